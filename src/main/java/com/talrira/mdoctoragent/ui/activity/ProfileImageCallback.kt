/*
 * Picasso callback for the profile image that ignores success and errors.
 */
package com.talrira.mdoctoragent.ui.activity

import com.squareup.picasso.Callback

class ProfileImageCallback : Callback {

    override fun onSuccess() {
    }

    override fun onError(e: Exception?) {
    }

}
