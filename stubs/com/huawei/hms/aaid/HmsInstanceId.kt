// Stand-in for HMS Core on the phone: gives a token only where HMS Core is installed.
package com.huawei.hms.aaid

import android.content.Context
import com.huawei.hms.common.ApiException
import java.util.UUID

class HmsInstanceId private constructor(private val context: Context) {
    companion object {
        const val HMS_CORE = "com.huawei.hwid"

        fun getInstance(context: Context) = HmsInstanceId(context)
    }

    fun getToken(appId: String?, scope: String): String {
        if (runCatching { context.packageManager.getPackageInfo(HMS_CORE, 0) }.isFailure) {
            throw ApiException(907135000, "no HMS Core")
        }
        if (appId.isNullOrEmpty()) throw ApiException(907135001, "no app id")
        return UUID.nameUUIDFromBytes("${context.packageName}/$appId/$scope".toByteArray()).toString()
    }
}
