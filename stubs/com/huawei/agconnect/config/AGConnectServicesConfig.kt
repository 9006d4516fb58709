// Stand-in for Huawei's AGConnect config: reads the app's assets/agconnect-services.json.
package com.huawei.agconnect.config

import android.content.Context
import java.io.IOException
import org.json.JSONObject

class AGConnectServicesConfig private constructor(private val json: JSONObject?) {
    companion object {
        fun fromContext(context: Context) = AGConnectServicesConfig(
            try {
                JSONObject(context.assets.open("agconnect-services.json").reader().use { it.readText() })
            } catch (e: IOException) {
                null
            }
        )
    }

    /** The string at a '/'-separated path, or null where the file or the key is missing. */
    fun getString(path: String): String? {
        val keys = path.split('/')
        var node = json
        keys.dropLast(1).forEach { node = node?.optJSONObject(it) }
        return node?.takeIf { it.has(keys.last()) }?.getString(keys.last())
    }
}
