package app.push

object PushChannel {
    /** The maker's push service that PushManager registered with. */
    enum class Kind { HuaWei, XiaoMi, Vivo, Oppo, JPush }
}
