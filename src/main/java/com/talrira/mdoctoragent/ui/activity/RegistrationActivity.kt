/*
 * Runs the sign-up screen: it checks the form fields, posts them to the server through Retrofit
 * and, on success, stores the returned account data in PrefManager and opens HomeActivity. The
 * sign-in link and the back key both lead to LoginActivity, with a shared-element animation on
 * Lollipop and later or through backWork on older versions. A request goes out only when isNetwork
 * reports a connection; otherwise a dialog offers the wireless settings. While a request is in
 * flight the avi progress view replaces the signup button. The two swap back when the call fails,
 * when the server refuses the data or when a retry is scheduled.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.backWork
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.isNetwork
import kotlinx.android.synthetic.main.activity_registration.*
import kotlinx.android.synthetic.main.message_show.view.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationActivity : AppCompatActivity() {
    /**
     * Set in onCreate and read in signUpProcess for the base URL and to store the new account, so
     * touching it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var prefManager: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        setContentView(R.layout.activity_registration)
        prefManager = PrefManager(this)

        // The connection check comes first, so an offline tap shows the dialog and never reaches
        // the validation in signUpProcess.
        signup.setOnClickListener {
            if (isNetwork(this)) signUpProcess()
            else {
                // Inflated with no parent because the AlertDialog supplies its own container once
                // setView is called.
                val view = layoutInflater.inflate(R.layout.message_show, null, false)
                val builder = AlertDialog.Builder(this)
                builder.setView(view)
                val dialog = builder.create()
                view.connect_button.setOnClickListener {
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
                // The default dialog background is replaced by a transparent one, so only the
                // inflated layout is drawn.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()
            }
        }

        signin.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Each view is paired with a transition name that the shared-element animation
                // matches against views in the started activity.
                val options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(logo, "logo"),
                        Pair.create(sign, "sign_text"),
                        Pair.create(signup, "button"),
                        Pair.create(r1, "r1"),
                        Pair.create(signin, "sign"))

                startActivity(Intent(this@RegistrationActivity, LoginActivity::class.java), options.toBundle())
                // Finishing is delayed by 700 ms so this activity is still present while the
                // transition plays.
                Handler().postDelayed({
                    finish()
                }, 700)
            } else backWork(this, LoginActivity(), null, true)
        }
    }

    /**
     * The checks run in order, and only the first failing field gets an error while nothing is
     * sent. For example, the phone "12345" has 5 characters, fails the 10 to 15 range and stops
     * there. The email is only checked for being non-empty.
     */
    fun signUpProcess() {
        if (TextUtils.isEmpty(fullname.text.toString())) {

            fullname.error = "Please enter your full name"
        } else if (TextUtils.isEmpty(email.text.toString())) {

            email.error = "Please enter your email address correctly"
        } else if (TextUtils.isEmpty(phone.text.toString()) || phone.text.toString().length < 10 || phone.text.toString().length > 15) {

            phone.error = "Please enter your phone number correctly"
        } else if (TextUtils.isEmpty(password.text.toString()) || password.text.toString().length < 8) {

            password.error = "Please enter at least 8 character"
        } else if (password.text.toString() != repassword.text.toString()) {

            repassword.error = "Passwords are not matched"
        } else {
            // Hiding the button while avi spins keeps a second tap from sending a duplicate
            // request.
            signup.visibility = View.GONE
            avi.visibility = View.VISIBLE
            // The non-null assertion throws a NullPointerException if no base URL has been stored
            // in PrefManager.
            RetrofitClient
                    .instance(prefManager.baseURL!!)
                    .registration(fullname.text.toString(), email.text.toString(),
                            phone.text.toString(), password.text.toString())
                    .enqueue(object : Callback<JsonObject> {
                        // A transport failure only restores the button and shows no message.
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                            avi.visibility = View.GONE
                            signup.visibility = View.VISIBLE
                        }

                        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                            Log.d("mDoctor", "onResponse: Response code: ${response.code()}")
                            Log.d("mDoctor", "onResponse: Response Body: ${Gson().toJson(response.body())}")

                            when (response.code()) {

                                200 -> {
                                    // The Gson JsonObject is turned into text by the string
                                    // template and then parsed again with org.json below.
                                    val body = "${response.body()}"
                                    Log.d("mDoctor", "onResponse: Body: $body")

                                    if (body.isNotEmpty()) {
                                        val jsonObject = JSONObject(body)
                                        // The status is compared as text; getString turns a JSON
                                        // boolean true into "true", and a missing key throws
                                        // JSONException.
                                        if (jsonObject.getString("status") == "true") {

                                            Log.d("mDoctor", "onResponse: Status: ${jsonObject.getString("status")}")
                                            // Only the first element of the data array is read; a
                                            // missing or empty array throws JSONException.
                                            val data = jsonObject.getJSONArray("data").getJSONObject(0)

                                            // Each value is written under both a USER_ key and a
                                            // patient key, and the name, email and phone come from
                                            // the form rather than from the response.
                                            prefManager.USER_NAME = fullname.text.toString()
                                            prefManager.patientName = fullname.text.toString()
                                            prefManager.USER_EMAIL = email.text.toString()
                                            prefManager.patientEmail = email.text.toString()
                                            prefManager.USER_PHONE = phone.text.toString()
                                            prefManager.patientPhone = phone.text.toString()
                                            prefManager.USER_ID = data.getString("id")
                                            prefManager.patientID = data.getString("id")
                                            prefManager.USER_DETAILS = data.getString("details")
                                            prefManager.USER_PICTURE = data.getString("profile_picture")
                                            prefManager.SPECIALTY = data.getString("specialty")
                                            prefManager.USER_TYPE = data.getString("type")
                                            prefManager.newUser = true
                                            prefManager.USER_IDENTIFIER = data.getString("identifier")
                                            // LOGIN_STATUS is set last, after every field has been
                                            // stored.
                                            prefManager.LOGIN_STATUS = true

                                            // The activity finishes right after starting
                                            // HomeActivity, so back from the home screen does not
                                            // return to the form.
                                            startActivity(Intent(this@RegistrationActivity, HomeActivity::class.java))
                                            finish()
                                        } else {

                                            Log.d("mDoctor", "onResponse: Body null")
                                            avi.visibility = View.GONE
                                            signup.visibility = View.VISIBLE

                                            // The server's msg text is shown as given, after the
                                            // button has been restored for another attempt.
                                            Toast.makeText(this@RegistrationActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                                429 -> {
                                    // Too many requests: wait as long as the server asks
                                    retrySignup(response.headers()["retry-after"])
                                }
                                // Any other client error, such as a refused field, would fail
                                // the same way again, so the button comes back with an error.
                                in 400..499 -> {
                                    avi.visibility = View.GONE
                                    signup.visibility = View.VISIBLE
                                    Toast.makeText(this@RegistrationActivity, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    // Every other status, such as a server error, retries after
                                    // 10 seconds, and the retry is rescheduled each time the call
                                    // fails this way.
                                    retrySignup("10")
                                }
                            }
                        }
                    })

        }
    }

    // Runs the signup again after the given number of seconds
    private fun retrySignup(time: String?) {
        // A missing or non-numeric value, such as an HTTP-date, brings the button back with an
        // error instead of a retry. Negative values are clamped to zero, so "30" waits 30000 ms
        // and "-5" retries at once.
        val seconds = time?.trim()?.toIntOrNull() ?: run {
            // The button is restored before the error, so the user can submit again by hand.
            avi.visibility = View.GONE
            signup.visibility = View.VISIBLE
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
            return
        }
        // The Handler is created on the main thread, which is where Retrofit delivers callbacks on
        // Android, so the delayed block can touch the views.
        Handler().postDelayed({
            // The retry runs validation again on whatever the fields hold at that moment, so edits
            // made during the wait are what get sent; the button comes back first, so a field that
            // now fails leaves it usable.
            avi.visibility = View.GONE
            signup.visibility = View.VISIBLE
            signUpProcess()
        }, seconds.coerceAtLeast(0).toLong() * 1000L)
    }

    /**
     * The back key follows the same route as the sign-in link, but finishing waits 1300 ms instead
     * of 700.
     */
    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options = ActivityOptions.makeSceneTransitionAnimation(this,
                    Pair.create(logo, "logo"),
                    Pair.create(sign, "sign_text"),
                    Pair.create(signup, "button"),
                    Pair.create(r1, "r1"),
                    Pair.create(signin, "sign"))

            startActivity(Intent(this@RegistrationActivity, LoginActivity::class.java), options.toBundle())
            Handler().postDelayed({
                finish()
            }, 1300)
        } else backWork(this, LoginActivity(), null, true)

        // super.onBackPressed is called after LoginActivity has already been started.
        super.onBackPressed()
    }

}
