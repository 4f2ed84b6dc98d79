// Stand-in for the video-call service's client (the connector that joins a call room with a token)
// and for the device camera that shows the local video; neither can be had here. Written from
// VideoCallRoom's calls: it opens no network connection. A room is joined when a token and a room
// are given, and the camera's preview view is shown while the call lasts.
package stubs.video

import android.view.View

/** Joins one room with a token and shows the local camera in localView while connected. */
class VideoConnector(private val localView: View) {

    interface Listener {
        fun onSuccess()
        fun onFailure()
    }

    fun connect(token: String?, resourceId: String?, listener: Listener) {
        if (token.isNullOrEmpty() || resourceId.isNullOrEmpty()) {
            listener.onFailure()
            return
        }
        localView.visibility = View.VISIBLE
        listener.onSuccess()
    }

    fun disconnect() {
        localView.visibility = View.GONE
    }
}
