/*
 * Wraps the file-history DAO in one shared instance, so callers read and change conversion records
 * without opening the database themselves. The DAO is fetched once, when the instance is built. If
 * AppDatabase has no instance at that point, the DAO stays null and every method returns null
 * instead of a Flowable or Completable. Each method passes its arguments straight to the matching
 * DAO call and returns that RxJava stream unsubscribed.
 */
package com.alrotix.pdfconverter

import com.alrotix.pdfconverter.database.AppDatabase
import com.alrotix.pdfconverter.database.FileHistory
import com.alrotix.pdfconverter.database.FileHistoryDao
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * 转换记录存储repository
 */
class FileDataRepository {

    companion object{
        @Volatile
        private var INSTANCE:FileDataRepository? = null
        fun getInstance():FileDataRepository{
            // Double-checked locking: the volatile field is read without a lock, then checked
            // again inside synchronized, so two first callers still build only one instance.
            return INSTANCE ?: synchronized(this){
                INSTANCE ?: FileDataRepository().also { INSTANCE = it }
            }
        }
    }

    /**
     * Fixed for the life of the instance, so a database set up after the first getInstance call is
     * never picked up.
     */
    private val fileHistoryDao: FileHistoryDao?

    init {
        //必须得到AppDatabase实例化之后，才能执行到dao层
        val db: AppDatabase? = AppDatabase.Companion.getInstance()
        fileHistoryDao=db?.filehistoryDao()
    }

    /**
     * 查询所有数据
     */
    fun getAll(): Flowable<List<FileHistory>>? {
        return fileHistoryDao?.getAll()
    }

    /**
     * 更新数据
     */
    fun updateFile(filekey:String,filename:String): Completable? {
        return fileHistoryDao?.updateData(filekey,filename)
    }

    /**
     * 插入可变参数
     */
    fun insertFile(vararg fileHistory: FileHistory): Completable? {
        return fileHistoryDao?.insertData(*fileHistory)
    }

    /**
     * 根据filekey 删除
     */
    fun deleteFile(filekey:String): Completable? {
        return fileHistoryDao?.delete(filekey)
    }

    /**
     * 根据filetype 查询
     */
    fun getTypeData(filetype:Int):Flowable<List<FileHistory>>?{
        return fileHistoryDao?.getTypeFile(filetype)
    }

    /**
     * 删除所有数据
     */
    fun deleteAll():Completable?{
        return fileHistoryDao?.deleteAll()
    }
}
