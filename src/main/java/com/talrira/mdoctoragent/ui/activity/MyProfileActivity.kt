/*
 * Shows the signed-in user's profile and lets them edit and resubmit it through Retrofit. onCreate
 * sets the locale, guards the height fields and fetches the profile with loadProfile, which copies
 * the first record into PrefManager, fills the views from it and locks them. onResume (when
 * online) wires the radio groups, the date picker and the update button: the first tap unlocks the
 * form, the second calls updateProfile, which validates and posts. bd, selected_gender and
 * selected_maritual_status carry the form's values between these steps. An intent extra "close"
 * opens straight in edit mode, keeps the form unlocked and sends the user to HomeActivity on
 * leaving.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.ProfileModels
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.getMonthName
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.viewNoInternet
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_my_profile.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyProfileActivity : AppCompatActivity() {
    //For Drop Down
    var isEditButtonPressed: Boolean = false
    /**
     * Holds a single unit label, so the height spinner only ever has position 0.
     */
    var height_valu = ArrayList<String>()

    /**
     * "1" married, "2" unmarried; set by the radio listener or copied from the server value, and
     * "0", empty or null blocks submission.
     */
    var selected_maritual_status: String? = null
    /**
     * "1" male, "2" female; like the marital code, "0", empty or null blocks submission.
     */
    var selected_gender: String? = null
    /**
     * Birth date as yyyy-MM-dd, sent unchanged to saveProfile; "0000-00-00" means unset and fails
     * validation.
     */
    var bd = ""

    lateinit var prefManager: PrefManager
    private var calendar: Calendar = Calendar.getInstance()
    /**
     * Backs the date picker; it is never loaded from the fetched birth date, so the picker opens
     * at the current date until one is picked.
     */
    private var calendarDOB: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        setContentView(R.layout.activity_my_profile)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setDisplayShowHomeEnabled(true);
            setDisplayHomeAsUpEnabled(true)
            title = resources.getString(R.string.my_account)
        }


        // Must be set before the locale check and loadProfile, which read its language flag,
        // baseURL and USER_ID.
        prefManager = PrefManager(this)

        //locale
        if (prefManager.IS_BANGLA) setLocale(this, "bn")
        else setLocale(this, "en")

        height_valu.add(resources.getString(R.string.fit_in))

        // Caps feet at 10 by dropping the last typed character, e.g. "1" then "2" gives 12 > 10
        // and reverts to "1"; the setText re-fires this watcher, but the shorter value passes.
        // Empty or non-numeric text throws NumberFormatException, which is caught, so clearing the
        // field is allowed.
        fit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    if (fit.text.toString().toInt() > 10)
                        fit.setText(
                            fit.text.subSequence(
                                0,
                                fit.text.length - 1
                            ).toString()
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Same cap for inches at 12, e.g. typing "13" reverts to "1" and shows the invalid-inch
        // error.
        inch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    if (inch.text.toString().toInt() > 12) {
                        inch.setText(
                            inch.text.subSequence(
                                0,
                                inch.text.length - 1
                            ).toString()
                        )
                        inch.error = resources.getString(R.string.invalid_inch)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Offline, nothing is fetched; onResume then shows the no-internet view instead of wiring
        // the form.
        if (isNetwork(this))
            loadProfile()
    }

    /**
     * Formats calendarDOB into bd, then splits it into [year, month, day] and shows "day monthName
     * year". Locale.US keeps ASCII digits so the "-" split and the later server call do not depend
     * on the Bangla/English locale.
     */
    private fun updateBirthDate() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        bd = sdf.format(calendarDOB.time)
        val parts = bd.split("-")
        birthday.text = parts[2] + " " + getMonthName(parts[1]) + " " + parts[0]
    }

    /**
     * Runs on every resume, so listeners are set again each time; each setter replaces the
     * previous listener rather than adding one.
     */
    override fun onResume() {
        super.onResume()
        if (isNetwork(this)) {
            spn_height.adapter =
                ArrayAdapter(this@MyProfileActivity, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, height_valu)

            // clearCheck reports id -1, which matches neither branch, so the previous code is
            // kept.
            gender_selection.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.female -> {
                        selected_gender = "2"
                    }
                    R.id.male -> {
                        selected_gender = "1"
                    }
                }
            }
            maritual_status.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.marride -> {
                        selected_maritual_status = "1"
                    }
                    R.id.unmarried -> {
                        selected_maritual_status = "2"
                    }
                }
            }

            // Writes the picked date into calendarDOB, then updateBirthDate refreshes both bd and
            // the label.
            val date_picker = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                calendarDOB[Calendar.YEAR] = year
                calendarDOB[Calendar.MONTH] = monthOfYear
                calendarDOB[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateBirthDate()
            }
            // Taps are ignored in read mode.
            birthday.setOnClickListener {
                if (isEditButtonPressed) {
                    DatePickerDialog(this@MyProfileActivity, date_picker, calendarDOB[Calendar.YEAR], calendarDOB[Calendar.MONTH], calendarDOB[Calendar.DAY_OF_MONTH]).show()
                }
            }


            // Two-state button: the first tap unlocks the fields and shows hints; later taps run
            // updateProfile and clear the hints, even when validation then stops the submit.
            update_btn.setOnClickListener {
                if (isEditButtonPressed.not()) {
                    update_btn.text = resources.getString(R.string.update)

                    isEditButtonPressed = true
                    enableAll()
                    birthday.hint = resources.getString(R.string.birthday_hint)
                    phone.hint = resources.getString(R.string.phone_number)
                    occupation.hint = resources.getString(R.string.occupation_hint)
                    address.hint = resources.getString(R.string.address_hint)

                } else {
                    updateProfile()
                    birthday.hint = ""
                    phone.hint = ""
                    occupation.hint = ""
                    address.hint = ""

                }
            }
        } else {
            viewNoInternet(this)
        }
        // Runs whether or not the device is online, putting the form in edit mode on every resume;
        // loadProfile checks the same extra so it does not lock the fields afterwards.
        if (intent.getStringExtra("close") != null) {
            isEditButtonPressed = true
            update_btn.text = resources.getString(R.string.update)

            isEditButtonPressed = true
            enableAll()
            birthday.hint = resources.getString(R.string.birthday_hint)
            phone.hint = resources.getString(R.string.phone_number)
            occupation.hint = resources.getString(R.string.occupation_hint)
            address.hint = resources.getString(R.string.address_hint)
        }
    }

    /**
     * Fetches the profile; every failure path hides pb_profile and shows the failure text while
     * leaving progress visible, and only a 200 with a non-empty data list fills the form.
     */
    private fun loadProfile() {
        // Throws if baseURL or USER_ID is null.
        val api = RetrofitClient.instance(prefManager.baseURL!!)
        api.getMyProfile(prefManager.USER_ID!!).enqueue(object : Callback<ProfileModels> {
            override fun onFailure(call: Call<ProfileModels>, t: Throwable) {
                Log.e("profile err", t.message.toString())
                progress.visibility = View.VISIBLE
                pb_profile.visibility = View.GONE
                tv_fail_profile.visibility = View.VISIBLE
                tv_fail_profile.text = getString(R.string.msg_failure)

            }

            override fun onResponse(call: Call<ProfileModels>, response: Response<ProfileModels>) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body()!!.data.isNullOrEmpty().not()) {

                            progress.visibility = View.GONE
                            // Only the first record is used.
                            val item_profile = response.body()!!.data[0]

                            prefManager.USER_NAME = item_profile.name
                            prefManager.USER_EMAIL = item_profile.email
                            prefManager.USER_PHONE = item_profile.phone
                            prefManager.DATE_OF_BIRTH = item_profile.dob
                            prefManager.GENDER = item_profile.sex
                            prefManager.MERITUAL_STATUS = item_profile.maritual_status
                            prefManager.HEIGHT = item_profile.height
                            prefManager.HEIGHT_UNIT = item_profile.height_unit
                            prefManager.OCCUPATION = item_profile.occupation
                            prefManager.PROFILE_IMAGE = item_profile.profile_img
                            prefManager.ADDRESS = item_profile.address

                            user_name.text = prefManager.USER_NAME
                            et_user_name.setText(prefManager.USER_NAME)
                            et_user_name.requestFocus()

                            email.text = prefManager.USER_EMAIL
                            et_email.setText(prefManager.USER_EMAIL)

                            if (prefManager.PROFILE_IMAGE != "")
                                Picasso.get().load(prefManager.PROFILE_IMAGE).into(image, ProfileImageCallback())

                            // The "0000-00-00" placeholder is kept as bd, so updateProfile refuses
                            // to submit until a date is picked.
                            bd = if (prefManager.DATE_OF_BIRTH != "0000-00-00") prefManager.DATE_OF_BIRTH!! else "0000-00-00"
                            // The label expects three '-' separated parts, as in yyyy-MM-dd.
                            val parts = bd.split("-")
                            birthday.text = parts[2] + " " + getMonthName(parts[1]) + " " + parts[0]
                            phone.setText(prefManager.USER_PHONE)
                            occupation.setText(prefManager.OCCUPATION)
                            address.setText(prefManager.ADDRESS)

                            // height is stored in inches
                            fit.setText((prefManager.HEIGHT!!.toInt() / 12).toString())
                            // Splits total inches into feet and inches, e.g. "70" gives 5 feet, 10
                            // inches; a null or non-numeric HEIGHT throws here.
                            inch.setText((prefManager.HEIGHT!!.toInt() % 12).toString())
                            Log.e("marital", prefManager.MERITUAL_STATUS.toString())
                            // "1" checks married, any other non-empty code except "0" checks
                            // unmarried, and "0" or empty leaves both unchecked.
                            if (prefManager.MERITUAL_STATUS.isNullOrEmpty().not() && prefManager.MERITUAL_STATUS != "0") {
                                maritual_status.check(if (prefManager.MERITUAL_STATUS == "1") R.id.marride else R.id.unmarried)
                            } else {
                                maritual_status.clearCheck()
                            }
                            // Copied even when "0" or empty, so updateProfile blocks submission
                            // until the user picks one.
                            selected_maritual_status = prefManager.MERITUAL_STATUS

                            if (prefManager.GENDER.isNullOrEmpty().not() && prefManager.GENDER != "0") {
                                gender_selection.check(if (prefManager.GENDER == "1") R.id.male else R.id.female)
                            } else {
                                gender_selection.clearCheck()
                            }
                            selected_gender = prefManager.GENDER
                            // Both branches give 0 because the spinner has only one entry.
                            spn_height.setSelection(if (prefManager.HEIGHT_UNIT == "in") 0 else 0)

                            // With "close" the form stays unlocked for editing.
                            if (intent.getStringExtra("close") == null) {
                                disableAll()
                            }
                        } else {
                            progress.visibility = View.VISIBLE
                            pb_profile.visibility = View.GONE
                            tv_fail_profile.visibility = View.VISIBLE
                            tv_fail_profile.text = getString(R.string.msg_failure)

                        }
                    } else {
                        progress.visibility = View.VISIBLE
                        pb_profile.visibility = View.GONE
                        tv_fail_profile.visibility = View.VISIBLE
                        tv_fail_profile.text = getString(R.string.msg_failure)

                    }
                } else {
                    // Non-200 answers append the HTTP code to the failure text.
                    progress.visibility = View.VISIBLE
                    pb_profile.visibility = View.GONE
                    tv_fail_profile.visibility = View.VISIBLE
                    tv_fail_profile.text = getString(R.string.msg_failure) + ": " + response.code()

                }
            }
        })

    }

    /**
     * Checks run in order and stop at the first failure, marking the field or showing a toast:
     * name, birth date, feet present, feet within 2..10, gender, marital status. Height is sent as
     * total inches, feet * 12 + inches, e.g. 5 and 10 give "70", with empty inches counted as 0;
     * the argument after it is a fixed "0". Email is taken from the email label filled by
     * loadProfile, not from et_email.
     */
    fun updateProfile() {
        if (TextUtils.isEmpty(et_user_name.text.toString())) {
            et_user_name.error = resources.getString(R.string.name_error)
        } else if (bd == "0000-00-00") {
            birthday.error = resources.getString(R.string.birthday_error)
        } else if (TextUtils.isEmpty(fit.text.toString())) {
            fit.error = resources.getString(R.string.height_error)
        } else if (fit.text.toString().toInt() > 10 || fit.text.toString().toInt() < 2) {
            fit.error = resources.getString(R.string.height_error_correctly)
        } else if (selected_gender.isNullOrEmpty()) {
            Toast.makeText(this@MyProfileActivity, resources.getString(R.string.gender_error), Toast.LENGTH_SHORT).show()
        } else if (selected_gender == "0") {
            Toast.makeText(this@MyProfileActivity, resources.getString(R.string.gender_error), Toast.LENGTH_SHORT).show()
        } else if (selected_maritual_status.isNullOrEmpty()) {
            Toast.makeText(this@MyProfileActivity, resources.getString(R.string.marital_status_error), Toast.LENGTH_SHORT).show()
        } else if (selected_maritual_status == "0") {
            Toast.makeText(this@MyProfileActivity, resources.getString(R.string.marital_status_error), Toast.LENGTH_SHORT).show()
        } else {
            // The button stays hidden while the request runs to stop a second submit; it comes
            // back on failure, a non-200 or empty answer, or a non-true status.
            update_btn.visibility = View.GONE
            progress_bar.visibility = View.VISIBLE
            val api = RetrofitClient.instance(prefManager.baseURL!!)
            api.saveProfile(
                prefManager.USER_ID!!,
                et_user_name.text.toString(),
                bd,
                selected_gender!!,
                phone.text.toString(),
                email.text.toString(),
                selected_maritual_status!!,
                ((fit.text.toString().toInt() * 12) + (if (TextUtils.isEmpty(inch.text.toString())) 0 else inch.text.toString().toInt())).toString(),
                "0",
                occupation.text.toString(),
                address.text.toString()

            ).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    update_btn.visibility = View.VISIBLE
                    progress_bar.visibility = View.GONE
                    Toast.makeText(this@MyProfileActivity, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            // The Gson JsonObject is reparsed with org.json to read "status";
                            // getString throws JSONException if the key is absent.
                            val jObj = JSONObject(response.body()!!.toString())
                            if (jObj.getString("status") == "true") {
                                // Stores the displayed "day monthName year" label rather than bd's
                                // yyyy-MM-dd form.
                                prefManager.DATE_OF_BIRTH = birthday.text.toString()
                                // With "close", HomeActivity is started and the success toast is
                                // shown twice; the activity finishes in both cases.
                                if (intent.getStringExtra("close") != null) {
                                    Toast.makeText(this@MyProfileActivity, resources.getString(R.string.profile_update_message), Toast.LENGTH_SHORT).show()
                                    startActivity(Intent(this@MyProfileActivity, HomeActivity::class.java))
                                }
                                Toast.makeText(this@MyProfileActivity, resources.getString(R.string.profile_update_message), Toast.LENGTH_SHORT).show()
                                finish()
                            } else {
                                update_btn.visibility = View.VISIBLE
                                progress_bar.visibility = View.GONE
                            }
                        } else {
                            update_btn.visibility = View.VISIBLE
                            progress_bar.visibility = View.GONE
                        }
                    } else {
                        update_btn.visibility = View.VISIBLE
                        progress_bar.visibility = View.GONE
                    }
                }
            })
        }
    }

    /**
     * Read mode: the edit fields and the spinner are disabled, the radios ignore taps and the name
     * label replaces the name input; et_email is not touched.
     */
    private fun disableAll() {
        disableEditText(phone)
        disableEditText(occupation)
        disableEditText(address)
        disableEditText(fit)
        disableEditText(inch)
        marride.isClickable = false
        unmarried.isClickable = false
        male.isClickable = false
        female.isClickable = false
        user_name.visibility = View.VISIBLE
        et_user_name.visibility = View.GONE
        spn_height.isEnabled = false
    }

    /**
     * Reverses disableAll and refills the name input from PrefManager, discarding any unsaved name
     * typed earlier.
     */
    private fun enableAll() {
        enableEditText(phone)
        enableEditText(occupation)
        enableEditText(address)
        enableEditText(fit)
        enableEditText(inch)
        marride.isClickable = true
        unmarried.isClickable = true
        male.isClickable = true
        female.isClickable = true
        spn_height.isEnabled = true
        user_name.visibility = View.GONE
        et_user_name.visibility = View.VISIBLE
        et_user_name.setText(prefManager.USER_NAME)
    }

    private fun disableEditText(editText: EditText) {
        editText.isEnabled = false
    }

    private fun enableEditText(editText: EditText) {
        editText.isEnabled = true
    }

    /**
     * Any menu item leaves the screen, going to HomeActivity first when opened with "close".
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (intent.getStringExtra("close") != null)
            startActivity(Intent(this@MyProfileActivity, HomeActivity::class.java))
        finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Same exit rule as the menu; finish is called before super.
     */
    override fun onBackPressed() {
        if (intent.getStringExtra("close") != null)
            startActivity(Intent(this@MyProfileActivity, HomeActivity::class.java))
        finish()
        super.onBackPressed()
    }

}
