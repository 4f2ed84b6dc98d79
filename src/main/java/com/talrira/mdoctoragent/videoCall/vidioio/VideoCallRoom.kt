package com.talrira.mdoctoragent.videoCall.vidioio

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.ui.activity.DoctorView
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.setLocale
import kotlinx.android.synthetic.main.activity_video_call_room.*
import stubs.video.VideoConnector

/**
 * The video call of one appointment (extras app_id, doctor_name, patient_name, is_doctor, and
 * from_splash when the screen behind it was finished). It joins the room in VIDYO_RESOURCE with
 * the token in VIDYO_TOKEN; ending the call leaves the room and closes the screen.
 */
class VideoCallRoom : AppCompatActivity(), VideoConnector.Listener {
    lateinit var prefManager: PrefManager
    lateinit var connector: VideoConnector
    var isDoctor = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        prefManager = PrefManager(this)
        setLocale(this, if (prefManager.IS_BANGLA) "bn" else "en")
        setContentView(R.layout.activity_video_call_room)
        isDoctor = intent.getBooleanExtra("is_doctor", false)
        call_title.text = getString(R.string.video_title, intent.getStringExtra("app_id"))
        call_doctor.text = getString(R.string.video_doctor, intent.getStringExtra("doctor_name"))
        call_patient.text = getString(R.string.video_patient, intent.getStringExtra("patient_name"))
        call_room.text = getString(R.string.video_room, prefManager.VIDYO_RESOURCE)
        call_status.text = getString(R.string.video_connecting)
        end_call.setOnClickListener {
            // navigateToVideo finishes the screen it came from, so the home screen is opened again.
            if (intent.getBooleanExtra("from_splash", false))
                startActivity(Intent(this, if (isDoctor) DoctorView::class.java else HomeActivity::class.java))
            finish()
        }
        connector = VideoConnector(local_video)
        connector.connect(prefManager.VIDYO_TOKEN, prefManager.VIDYO_RESOURCE, this)
    }

    override fun onSuccess() {
        val me = intent.getStringExtra(if (isDoctor) "doctor_name" else "patient_name")
        call_status.text = getString(R.string.video_connected, me)
    }

    override fun onFailure() {
        call_status.text = getString(R.string.video_failed)
    }

    override fun onDestroy() {
        connector.disconnect()
        super.onDestroy()
    }
}
