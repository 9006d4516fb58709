// Stand-in for the JPush client SDK, which no registry here serves: keeps and logs what it was started with.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    var debugMode = false
        private set
    var context: Context? = null
        private set

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    fun init(context: Context) {
        this.context = context
        Log.i("JPush", "init ${context.packageName}, debug=$debugMode")
    }
}
