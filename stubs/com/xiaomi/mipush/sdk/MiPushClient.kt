// Stand-in for Xiaomi's push client: registers an app id and key and keeps the registration id.
package com.xiaomi.mipush.sdk

import android.content.Context
import java.util.UUID

object MiPushClient {
    private var regId: String? = null

    fun registerPush(context: Context, appId: String, appKey: String) {
        regId = UUID.nameUUIDFromBytes("${context.packageName}/$appId/$appKey".toByteArray()).toString()
    }

    fun getRegId(context: Context) = regId
}
