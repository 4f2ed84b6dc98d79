/*
 * Handles the logout tap. When isNetwork returns true, it passes view and dialog to
 * HomeActivity.removePush. Otherwise it builds a message_show dialog whose connect_button opens
 * the wireless settings screen.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.utils.isNetwork

class HomeActivityLogoutShowClickListener(
    private val activity: HomeActivity,
    private val view: View,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isNetwork(activity)) {
            activity.removePush(view, dialog)
        } else {
            val dialogView =
                activity.layoutInflater.inflate(R.layout.message_show, null, false)
            val builder = AlertDialog.Builder(activity)
            builder.setView(dialogView)
            val alertDialog = builder.create()
            dialogView.findViewById<TextView>(R.id.connect_button).setOnClickListener(
                HomeActivityLogoutShowConnectClickListener(activity)
            )
            // The transparent window background leaves only the inflated layout to draw, without
            // the default dialog frame.
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.show()
        }
    }
}
