// Stand-in for OPPO's push SDK: registers where OPPO's push service app is installed.
package com.heytap.msp.push

import android.content.Context
import android.util.Log
import com.heytap.msp.push.callback.ICallBackResultService
import java.util.UUID

object HeytapPushManager {
    const val PUSH_SERVICE = "com.heytap.mcs"
    private var context: Context? = null
    private var callback: ICallBackResultService? = null
    private var registerId: String? = null

    fun init(context: Context, debug: Boolean) {
        this.context = context.applicationContext
        Log.i("HeytapPush", "init ${context.packageName}, debug=$debug")
    }

    fun isSupportPush(): Boolean {
        val context = context ?: return false
        return runCatching { context.packageManager.getPackageInfo(PUSH_SERVICE, 0) }.isSuccess
    }

    fun register(context: Context, appKey: String?, appSecret: String?, callback: ICallBackResultService) {
        this.callback = callback
        registerId = UUID.nameUUIDFromBytes("${context.packageName}/$appKey".toByteArray()).toString()
        callback.onRegister(0, registerId)
    }

    /** Hands the current registration to the kept callback again; never calls back a failure. */
    fun getRegister() {
        registerId?.let { callback?.onRegister(0, it) }
    }

    /** Stands in for the system's notification permission prompt. */
    fun requestNotificationPermission() {
        Log.i("HeytapPush", "notification permission requested")
    }
}
