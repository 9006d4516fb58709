package app.push

/**
 * The app's side: receives the registration id of the channel that PushManager chose.
 */
interface PushListener {
    fun onSuccessRegId(kind: PushChannel.Kind, regId: String)
}
