/*
 * The launcher screen: a stored LOGIN_STATUS skips the form and goes on at once. Otherwise sign-in
 * checks the network, sends email and password, and on status "true" copies the first data row
 * into PrefManager, both as the user and as the active patient, before routing by USER_TYPE.
 * Sign-up opens RegistrationActivity with a shared-element transition and finishes this screen
 * shortly after.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.viewNoInternet
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher. A stored login goes straight on; otherwise the email and password form signs in
 * and keeps the same user fields RegistrationActivity keeps after sign-up.
 */
class LoginActivity : AppCompatActivity() {
    lateinit var prefManager: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        // Returning after goHome keeps a layout from being set on an activity that is already
        // finishing.
        if (prefManager.LOGIN_STATUS) {
            goHome()
            return
        }
        changeBarColor(this)
        setContentView(R.layout.activity_login)

        signin.setOnClickListener {
            // When offline no request is sent and viewNoInternet is shown.
            if (isNetwork(this)) loginProcess() else viewNoInternet(this)
        }

        signup.setOnClickListener {
            // The names match the ones RegistrationActivity uses for its way back.
            val options = ActivityOptions.makeSceneTransitionAnimation(this,
                    Pair.create(logo, "logo"),
                    Pair.create(sign, "sign_text"),
                    Pair.create(signin, "button"),
                    Pair.create(r1, "r1"),
                    Pair.create(signup, "sign"))

            startActivity(Intent(this@LoginActivity, RegistrationActivity::class.java), options.toBundle())
            // Finishing is delayed by 700 ms so the shared-element transition can run from this
            // screen's views before it is destroyed.
            Handler().postDelayed({
                finish()
            }, 700)
        }
    }

    fun loginProcess() {
        // Only emptiness is checked, not the address format; the error texts are fixed English
        // strings.
        if (TextUtils.isEmpty(email.text.toString())) {

            email.error = "Please enter your email address correctly"
        } else if (TextUtils.isEmpty(password.text.toString())) {

            password.error = "Please enter your password"
        } else {
            // The button is hidden while the request runs so it cannot be sent twice; both reply
            // paths restore it.
            signin.visibility = View.GONE
            avi.visibility = View.VISIBLE
            RetrofitClient
                    .instance(prefManager.baseURL!!)
                    .loginExecute(email.text.toString(), password.text.toString())
                    .enqueue(object : Callback<JsonObject> {
                        // A network failure only restores the button and shows no message.
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                            avi.visibility = View.GONE
                            signin.visibility = View.VISIBLE
                        }

                        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                            avi.visibility = View.GONE
                            signin.visibility = View.VISIBLE
                            // An error reply has a null body and ends here with nothing shown.
                            val body = response.body() ?: return
                            // getString throws JSONException when a key is absent, so the reply
                            // must carry status, and on success every field read below.
                            val jsonObject = JSONObject(body.toString())
                            if (jsonObject.getString("status") == "true") {
                                // Only the first row of data is used.
                                val data = jsonObject.getJSONArray("data").getJSONObject(0)

                                prefManager.USER_NAME = data.getString("name")
                                // The account holder starts as the active patient: each patient
                                // field copies the user's value, so bookings and call lists use
                                // the user's own id until another patient is chosen.
                                prefManager.patientName = data.getString("name")
                                prefManager.USER_EMAIL = data.getString("email")
                                prefManager.patientEmail = data.getString("email")
                                prefManager.USER_PHONE = data.getString("phone")
                                prefManager.patientPhone = data.getString("phone")
                                prefManager.USER_ID = data.getString("id")
                                prefManager.patientID = data.getString("id")
                                prefManager.USER_DETAILS = data.getString("details")
                                prefManager.USER_PICTURE = data.getString("profile_picture")
                                prefManager.SPECIALTY = data.getString("specialty")
                                prefManager.USER_TYPE = data.getString("type")
                                prefManager.USER_IDENTIFIER = data.getString("identifier")
                                prefManager.DATE_OF_BIRTH = data.getString("dob")
                                prefManager.GENDER = data.getString("sex")
                                // Set after all the fields, so the next launch's shortcut in
                                // onCreate finds them stored.
                                prefManager.LOGIN_STATUS = true

                                goHome()
                            } else {
                                Toast.makeText(this@LoginActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        }
    }

    // Patients (type "4") go to HomeActivity, every other type to DoctorView.
    private fun goHome() {
        startActivity(Intent(this, if (prefManager.USER_TYPE == "4") HomeActivity::class.java else DoctorView::class.java))
        // Finishing keeps Back on the home screen from returning to the login form.
        finish()
    }
}
