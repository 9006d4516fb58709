// Stand-in for vivo's push client: registers where vivo's push service app is installed.
package com.vivo.push

import android.content.Context
import android.content.pm.PackageManager
import java.util.UUID

class PushClient private constructor(private val context: Context) {
    companion object {
        const val PUSH_SERVICE = "com.vivo.pushservice"
        private var instance: PushClient? = null

        /** One client per process, i.e. per application. */
        fun getInstance(context: Context): PushClient {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: PushClient(app).also { instance = it }
        }
    }

    private var initialized = false
    var regId = ""
        private set

    fun initialize() {
        initialized = true
    }

    fun isSupport() =
        initialized && runCatching { context.packageManager.getPackageInfo(PUSH_SERVICE, 0) }.isSuccess

    fun turnOnPush(listener: IPushActionListener) {
        val apiKey = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("com.vivo.push.api_key")
        if (!isSupport() || apiKey.isNullOrEmpty()) {
            listener.onStateChanged(101)
            return
        }
        // This stub makes the id locally from the package name and api key, whereas vivo's client
        // gets it from its push server.
        regId = UUID.nameUUIDFromBytes("${context.packageName}/$apiKey".toByteArray()).toString()
        listener.onStateChanged(0)
    }
}
