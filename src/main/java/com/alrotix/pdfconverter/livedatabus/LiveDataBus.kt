/*
 * Keeps one lazily created MutableLiveData per string key in a shared instance. with() is
 * synchronized, so concurrent first calls for a key get the same object, cast unchecked to the
 * caller's type.
 */
package com.alrotix.pdfconverter.livedatabus

import androidx.lifecycle.MutableLiveData

class LiveDataBus {
    val map: HashMap<String, MutableLiveData<Any>> = HashMap()

    @Synchronized
    fun <T> with(key: String, objects: Class<T>?): MutableLiveData<T> {
        return if (!map.containsKey(key)) {
            val liveData: MutableLiveData<Any> = MutableLiveData()
            map[key] = liveData
            liveData as MutableLiveData<T>
        } else {
            map[key] as MutableLiveData<T>
        }
    }

    object Holder {
        val INSTANCE = LiveDataBus()
    }

    companion object {
        var instance: LiveDataBus = Holder.INSTANCE
    }
}
