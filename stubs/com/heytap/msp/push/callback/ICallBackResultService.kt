// Stand-in for OPPO's push SDK: the callbacks of HeytapPushManager.
package com.heytap.msp.push.callback

interface ICallBackResultService {
    fun onRegister(code: Int, msg: String?)
    fun onUnRegister(code: Int)
    fun onGetPushStatus(code: Int, status: Int)
    fun onGetNotificationStatus(code: Int, status: Int)
    fun onSetPushTime(code: Int, s: String?)
}
