/*
 * Selects one push channel for the device from Build.BRAND, reads that vendor's credentials from
 * manifest meta-data, starts the vendor SDK and passes registration IDs to the shared listener.
 * Brands that match no branch fall back to JPush. The companion object holds process-wide state:
 * the singleton, the listener and the chosen channel kind. Callers obtain the manager through
 * getOrCreateInstance and then call init once. Results arrive later, from a background thread or
 * from vendor callbacks, and they read the listener and kind from the companion.
 */
package app.push

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import kotlin.concurrent.thread
import mipush.MiPushRegistrar

/**
 * The constructor is private, so instances come only from the companion, either through
 * getOrCreateInstance or through setInstance.
 */
class PushManager private constructor() {

    companion object {
        private val TAG = "PushCommonSdk"

        /**
         * These three fields are global to the process and shared by every caller. Calling init
         * again overwrites the listener and the kind.
         */
        private var instance: PushManager? = null
        private var listener: PushListener? = null
        private var pushType: PushChannel.Kind? = null
        /**
         * Builds the manager on the first call and returns that same object afterwards. Passing
         * null to setInstance clears it, and the next call then creates a fresh one.
         */
        fun getOrCreateInstance(): PushManager? {
            if (peekInstance() == null) {
                setInstance(PushManager())
            }
            return peekInstance()
        }

        fun peekInstance() = instance

        fun getListener() = listener
        fun getPushType() = pushType
        fun getTag() = TAG

        fun setInstance(pushManager: PushManager?) {
            instance = pushManager
        }

        fun setListener(pushListener: PushListener?) {
            listener = pushListener
        }

        /**
         * The kind records which vendor branch of init ran. It stays at its previous value when
         * init returns before setting it, for example when Xiaomi or vivo keys are missing.
         */
        fun setPushType(kind: PushChannel.Kind?) {
            pushType = kind
        }
    }

    /**
     * Returns the meta-data string with every comma removed, so "12,34" becomes "1234". It returns
     * null when the key is absent or its value is not a string.
     */
    fun getMetaValue(applicationInfo: ApplicationInfo, key: String): String? {
        val metaValue = applicationInfo.metaData.getString(key)
        return metaValue?.replace(",", "")
    }

    /**
     * Only the JPush branch reads the debug flag. Every vendor branch ignores it.
     */
    fun init(application: Application, sdkPushListener: PushListener, debug: Boolean = false) {
        // The listener is stored before any branch runs, so callbacks that fire during or after
        // init can find it.
        Companion.setListener(sdkPushListener)
        //获取清单文件中的metadata
        val applicationInfo = application.packageManager.getApplicationInfo(
                application.packageName, PackageManager.GET_META_DATA
        )

        //通过Build.BRAND区分厂商
        Log.e(TAG, "BRAND===>, ${Build.BRAND.toLowerCase()}")
        //判断厂商
        if (Build.BRAND.toLowerCase() == "huawei" || Build.BRAND
                .toLowerCase() == "honor"
        ) {
            //华为手机进来
            Log.e(TAG, "华为手机进来了")
            // The kind is set before the token thread starts. getPushType therefore reports HuaWei
            // while the token is still pending, and also when fetching it fails.
            Companion.setPushType(PushChannel.Kind.HuaWei)
            // 在子线程中获取token
            thread {
                try {
                    Log.i(getTag(), "read from agconnect-services.json")
                    // The app id comes from the agconnect-services.json config, not from the
                    // manifest meta-data.
                    val appId = AGConnectServicesConfig.fromContext(application).getString("client/app_id")
                    Log.i(getTag(), "get appId=$appId")
                    // getToken blocks until it returns. An empty token is not reported, so the
                    // listener hears nothing in that case.
                    val token = HmsInstanceId.getInstance(application)
                            .getToken(appId, "HCM")
                    Log.i(getTag(), "get token:$token")
                    if (!TextUtils.isEmpty(token)) {
                        getListener()?.onSuccessRegId(PushChannel.Kind.HuaWei, token)
                    }
                } catch (e: ApiException) {
                    // Only ApiException is caught here.
                    Log.e(getTag(), "get token failed, $e")
                }
            }
        } else if (Build.BRAND.toLowerCase() == "xiaomi" || Build.BRAND
                .toLowerCase() == "redmi"
        ) {
            //小米手机进来
            val appMetaId = getMetaValue(applicationInfo, "MI_APPID")
            val appMetaKey = getMetaValue(applicationInfo, "MI_APPKEY")
            Log.e(TAG, "配appMetaId:${appMetaId}")
            Log.e(TAG, "appMetaKey:${appMetaKey}")
            // Both the Xiaomi id and key must be present. If either is missing, init returns
            // without setting the kind or registering.
            if (appMetaId == null || appMetaKey == null) {
                Log.e(TAG, "配置文件中没有配置appid或者appkey")
                return
            }
            Companion.setPushType(PushChannel.Kind.XiaoMi)
            MiPushRegistrar.register(application, appMetaId, appMetaKey)
        } else if (Build.BRAND.toLowerCase() == "vivo") {
            val appMetaKey = getMetaValue(applicationInfo, "com.vivo.push.api_key")
            Log.e(TAG, "appMetaKey:${appMetaKey}")

            if (TextUtils.isEmpty(appMetaKey)) {
                Log.e(TAG, "配置文件中没有配置appid或者appkey")
                return
            }
            // The kind is set before the support check, so it reads Vivo even on devices where
            // vivo push is unsupported.
            Companion.setPushType(PushChannel.Kind.Vivo)

            // initialize must run before isSupport, turnOnPush and the regId read.
            PushClient.getInstance(application).initialize()
            val instance = PushClient.getInstance(application)
            if (!instance.isSupport()) {
                Log.e(TAG, "该手机不支持vivo推送")
                return
            }

            class VivoStateListener : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    Log.e(TAG, "vivo sdk open push, $state")
                }

            }
            // The listener only logs the state code. It does not report a registration ID.
            PushClient.getInstance(application).turnOnPush(VivoStateListener())
            // regId is read immediately after turnOnPush. If it is still empty at that moment,
            // init reports nothing for vivo.
            val regID = PushClient.getInstance(application).regId
            if (!TextUtils.isEmpty(regID)) {
                listener?.onSuccessRegId(PushChannel.Kind.Vivo, PushClient.getInstance(application).regId)
                Log.e(TAG, "regID:${PushClient.getInstance(application).regId}")
            }
        } else if (Build.BRAND.toLowerCase() == "oppo") {
            //oppo手机进来
            val appMetaKey = getMetaValue(applicationInfo, "OPPO_APPKEY")
            val appMetaSecret = getMetaValue(applicationInfo, "OPPO_APPSECRET")

            if (!TextUtils.isEmpty(appMetaKey) && !TextUtils.isEmpty(appMetaSecret)) {
                Companion.setPushType(PushChannel.Kind.Oppo)
                // The kind is set before this call and before the support check.
                HeytapPushManager.init(application, true)
                if (!HeytapPushManager.isSupportPush()) {
                    Log.e(TAG, "该手机不支持oppo推送")
                    return
                }
                class OppoCallback : ICallBackResultService {
                    override fun onRegister(code: Int, msg: String?) {
                        // A code of 0 means success, and msg then carries the register ID.
                        if (code == 0) {
                            Log.e(TAG, "注册成功 registerId:${msg}")
                            if (!TextUtils.isEmpty(msg)) {
                                listener?.onSuccessRegId(PushChannel.Kind.Oppo, msg!!)
                            }
                        } else {
                            Log.e(TAG, "注册失败 code=$code,msg=$msg")
                            // On a failure code, the SDK is asked for the register ID again.
                            HeytapPushManager.getRegister()
                        }
                    }

                    override fun onUnRegister(code: Int) {
                        Log.e(TAG, "注销状态 $code")
                    }

                    override fun onGetPushStatus(code: Int, status: Int) {
                        Log.e(TAG, "Push状态 $code  $status")
                    }

                    override fun onGetNotificationStatus(code: Int, status: Int) {
                        Log.e(TAG, "通知栏状态 $code  $status")
                    }

                    override fun onSetPushTime(code: Int, s: String?) {
                        Log.e(TAG, "onSetPushTime状态 $code  $s")
                    }

                }
                HeytapPushManager.register(application, appMetaKey, appMetaSecret, OppoCallback())
                // Notification permission is requested only after registration has started.
                HeytapPushManager.requestNotificationPermission()
            } else {
                Log.e(TAG, "配置文件中没有配置appid或者appkey")
                return
            }
        } else {
            //JPUSH进来
            Log.e(TAG, "JPUSH进来了")
            // JPush is used for every unmatched brand and needs no meta-data check.
            Companion.setPushType(PushChannel.Kind.JPush)
            JPushInterface.setDebugMode(debug)
            JPushInterface.init(application)
        }

    }


}
