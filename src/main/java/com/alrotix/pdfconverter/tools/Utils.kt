/*
 * Collects stateless helpers for version lookups, string filtering, MD5 hex hashing, dp/px
 * conversion, a network check, a device identifier, readable file sizes and date formatting.
 * obtainDeviceId is the one helper that chains the others. It tries IMEI, OAID, Android ID and a
 * pseudo ID in that order, and hashes the first non-empty value through md5 with resultbyte 16.
 * Each date helper builds a fresh SimpleDateFormat per call.
 */
package com.alrotix.pdfconverter.tools

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

object Utils {

    fun getVersionCode(context: Context): Int {
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // Returns the manifest version code; if the package lookup fails, the method falls
            // through to 0.
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 0
    }

    fun filter(character: String): String {
        // Keeps ASCII letters, digits, the CJK range U+4E00 to U+9FA5 and the literal parentheses
        // in the character class, and removes everything else; for example, "a-b(c)!" becomes
        // "ab(c)".
        return Regex("[^(a-zA-Z0-9\\u4e00-\\u9fa5)]").replace(character, "")
    }

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // This is the inverse rounding; for example, 28px at density 2.75 gives 10.18 + 0.5, which
        // truncates to 10.
        return (pxValue / scale + 0.5f).toInt()
    }

    fun getAppVersionNameInt(context: Context): Int {

        var versionName = ""
        try {
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            if (versionName == null || versionName.length <= 0) {
                return 0
            }
        } catch (e: Exception) {
        }
        // The dots are removed and the digits read as one number; for example, "1.2.3" gives 123.
        val version = versionName.replace(".", "")
        return Integer.parseInt(version)
    }

    /**
     * @param resultbyte (只有16和32两种取值，16取32bit结果中间16bit,32取全部）
     */
    fun md5(str: String, encoding: String?, resultbyte: Int): String {
        var strr = str
        try {
            val instance: MessageDigest = MessageDigest.getInstance("MD5")
            // If hashing fails, for instance on a null or unknown encoding, the input string is
            // carried forward unchanged.
            val charset = Charset.forName(encoding!!)
            instance.update(strr.toByteArray(charset))
            val digest: ByteArray = instance.digest()
            val buffer = StringBuffer("")
            for (i in digest.indices) {
                // Kotlin bytes are signed, so negatives are shifted into 0..255; for example, -1
                // becomes 255 and then "ff", and 10 becomes "0a" because of the leading zero.
                var key = digest[i].toInt()
                if (key < 0) {
                    key += 256
                }
                if (key < 16) {
                    buffer.append("0")
                }
                buffer.append(Integer.toHexString(key))
            }
            strr = buffer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (resultbyte == 16) {
            // Hex characters 8 through 23 of the 32 are kept, which is the middle 16.
            strr = strr.substring(8, 24)
        }
        return strr
    }

    fun obtainDeviceId(context: Context): String {
        var deviceID = ""
        // 获取IMEI
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                val method = telephonyManager::class.java.getMethod("getImei", Int::class.java)
                deviceID = method.invoke(telephonyManager, 0) as String
            } catch (e: java.lang.Exception) {
                deviceID = ""
            }
        }
        if (!TextUtils.isEmpty(deviceID)) {
            return md5(deviceID, "utf-8", 16)
        }
        //获取OAID
        if (DeviceID.supportedOAID(context)) {
            // The callback assigns deviceID, and the check below reads whatever value is set when
            // getOAID returns.
            DeviceID.getOAID(context, object : IGetter {
                override fun onOAIDGetComplete(result: String) {
                    deviceID = result
                }

                override fun onOAIDGetError(error: java.lang.Exception) {
                    deviceID = ""
                }
            })
        }
        if (!TextUtils.isEmpty(deviceID)) {
            return md5(deviceID, "utf-8", 16)
        }
        // 获取android_id
        deviceID = DeviceID.getAndroidID(context)
        if (!TextUtils.isEmpty(deviceID)) {
            return md5(deviceID, "utf-8", 16)
        }
        // 获取伪设备号
        deviceID = DeviceID.getPseudoID()
        return md5(deviceID, "utf-8", 16)
    }

    fun checkNetworkState(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //检查网络
        val activeNetwork = connectivityManager.activeNetworkInfo
        // A null active network means there is no default connection, so the method reports false.
        if (activeNetwork != null)
            return activeNetwork.isAvailable
        return false
    }

    fun readableFileSize(size: Long): String {
        // Zero and negative sizes both print "0B".
        if (size <= 0) return "0B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups =
            (log10(size / 1.0) / log10(1024.0)).toInt()
        return DecimalFormat("#").format(size / 1024.0.pow(digitGroups.toDouble())) + units[digitGroups]
    }

    /**
     * 时间处理
     */
    fun getYMD(time: Long): String {
        // Uses the device's default time zone with fixed CHINA locale formatting, giving strings
        // such as 2020-01-31.
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time))
    }

    fun gettime(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(time))
    }
}
