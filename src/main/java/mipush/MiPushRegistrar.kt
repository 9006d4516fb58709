package mipush

import android.app.Application
import android.text.TextUtils
import app.push.PushChannel
import app.push.PushManager
import com.xiaomi.mipush.sdk.MiPushClient

/**
 * Registers the app with Xiaomi push and hands a non-empty registration id to PushManager's listener.
 */
object MiPushRegistrar {
    fun register(application: Application, appId: String, appKey: String) {
        MiPushClient.registerPush(application, appId, appKey)
        val regId = MiPushClient.getRegId(application)
        if (!TextUtils.isEmpty(regId)) {
            PushManager.getListener()?.onSuccessRegId(PushChannel.Kind.XiaoMi, regId!!)
        }
    }
}
