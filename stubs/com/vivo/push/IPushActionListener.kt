// Stand-in for vivo's push SDK: told the state of a push action, 0 for success.
package com.vivo.push

interface IPushActionListener {
    fun onStateChanged(state: Int)
}
