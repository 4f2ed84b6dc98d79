/*
 * Shows one appointment's prescription, with the header built from launch extras and the body
 * fetched from the server. onCreate reads the launching Intent's extras to fill the date, doctor
 * name, details and specialty. It also wires two buttons to AppointmentDetails and one to a web
 * view of the prescription, and clears a stored notification when the screen was opened from one.
 * onResume runs the fetch through RetrofitClient whenever a network is available, and the callback
 * either fills the views or shows a message in the press_progress overlay. Up and Back either
 * finish or start HomeActivity or DoctorView, depending on the noti extra and USER_TYPE.
 */
package com.talrira.mdoctoragent.ui.activity

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataDelete
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.PresDrugData
import com.talrira.mdoctoragent.network.models.PrescriptionModels
import com.talrira.mdoctoragent.ui.adapter.PrescribedDrugAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.getMonthName
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.viewNoInternet
import kotlinx.android.synthetic.main.layout_prescription.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrescriptionDetails : AppCompatActivity() {
    /**
     * Holds the launching Intent, assigned in onCreate; click lambdas, the network callback and
     * the navigation overrides all read it, so it stays null until onCreate runs.
     */
    internal var intent: Intent? = null
    lateinit var prefManager: PrefManager
    var pdfLink = ""
    val dbDelete = DataDelete(this)

    companion object {
        const val TAG = "PRESCRIPTION_DETAILS"
    }

    lateinit var _patientName: String
    lateinit var _patientAge: String
    lateinit var _patientWeight: String
    lateinit var _date: String
    lateinit var _advice: String
    lateinit var _presNote: String
    lateinit var _diagnosisText: String
    lateinit var _ccText: String
    lateinit var _investigationText: String
    lateinit var _drugData: Array<PresDrugData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        setContentView(R.layout.layout_prescription)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = resources.getString(R.string.prescription_details)


        // Shared Preference: PrefManager
        prefManager = PrefManager(this)


        // Change App Language by checking prefManager
        if (prefManager.IS_BANGLA) {
            setLocale(this, "bn")
        } else {
            setLocale(this, "en")
        }

        // Prescription Intent
        intent = getIntent()

        // split date
        val date = intent?.getStringExtra("app_date")!!.split("-")
        // Expects app_date as exactly three dash-separated parts and shows them in reverse order
        // with the middle part turned into a month name, so "A-B-C" becomes "C <month of B> A"; a
        // missing extra throws at the !! and fewer than three parts throw on indexing.
        this.date.text = "${date[2]} ${getMonthName(date[1])} ${date[0]}"

        // Doctor Name
        val doctorName = intent?.getStringExtra("appointed_to_name")
        // Drops a single leading space only, so " X Y" becomes "X Y" while "  X" keeps one space;
        // when the extra is absent the if yields null and toString() puts the text "null" in the
        // view.
        doctor_name.text = if (doctorName?.take(1) == " ") {
            doctorName?.subSequence(1, doctorName.length)
        } else {
            doctorName
        }.toString()

        // Doctor Details
        doctor_details.text = if (intent?.getStringExtra("details") != null){
            intent?.getStringExtra("details")
        }else{
            prefManager.USER_DETAILS
        }.toString()

       // Doctor Specialty
        doctor_specialty.text = if (intent?.getStringExtra("specialty") != null){
            intent?.getStringExtra("specialty")
        }else{
            prefManager.SPECIALTY
        }.toString()

        // The fab is made visible only for the "list" origin; for any other value it keeps
        // whatever visibility the layout gives it.
        if(intent!!.getStringExtra("from") == "list"){
            fab.visibility = View.VISIBLE
        }

        // open prescription PDF
        pdf_icon.setOnClickListener {
            // Every "api/" in the base URL is removed, so a base ending in api/ points at its
            // parent path, then view_prescription is appended with app_id and a bare pdf flag; the
            // intent used here is still the field, because the local of the same name is declared
            // on the next line.
            val newURL = prefManager.baseURL!!.replace("api/", "")
            val url = Uri.parse("${newURL}view_prescription?app_id=${intent?.getStringExtra("app_id")}&pdf")
            val intent = Intent(Intent.ACTION_VIEW)
            // The MIME type is text/html so a browser-type app receives it; if no installed app
            // matches, startActivity throws ActivityNotFoundException.
            intent.setDataAndType(url, "text/html")
            startActivity(intent)
        }

        // open appointment details
        view_appointment_details.setOnClickListener {
            // Forwards the launch extras unchanged and adds the constants email_send "1" and from
            // "pres"; the fab handler below builds the same Intent, so both must be changed
            // together.
            startActivity(
                Intent(this, AppointmentDetails::class.java)
                    .putExtra("status_type", intent?.getStringExtra("status_type"))
                    .putExtra("app_date", intent!!.getStringExtra("app_date"))
                    .putExtra("status", intent?.getStringExtra("status"))
                    .putExtra("appointed_to_name", intent?.getStringExtra("appointed_to_name"))
                    .putExtra("fee", intent?.getStringExtra("fee"))
                    .putExtra("slot_id", intent?.getStringExtra("slot_id"))
                    .putExtra("app_id", intent?.getStringExtra("app_id"))
                    .putExtra("name", intent?.getStringExtra("name"))
                    .putExtra("email_send", "1")
                    .putExtra("from", "pres")
            )
        }

        // click on fab btn
        fab.setOnClickListener {
            // Same destination and extras as view_appointment_details.
            startActivity(
                Intent(this, AppointmentDetails::class.java)
                    .putExtra("status_type", intent?.getStringExtra("status_type"))
                    .putExtra("app_date", intent!!.getStringExtra("app_date"))
                    .putExtra("status", intent?.getStringExtra("status"))
                    .putExtra("appointed_to_name", intent?.getStringExtra("appointed_to_name"))
                    .putExtra("fee", intent?.getStringExtra("fee"))
                    .putExtra("slot_id", intent?.getStringExtra("slot_id"))
                    .putExtra("app_id", intent?.getStringExtra("app_id"))
                    .putExtra("name", intent?.getStringExtra("name"))
                    .putExtra("email_send", "1")
                    .putExtra("from", "pres")
            )
        }

        // Delete notification item
        if (intent?.getStringExtra("noti") != null) {
            // Only runs when opened with the noti extra; app_id must then be present or the !!
            // throws before the row is deleted.
            dbDelete.deleteNotificationByAppId(intent?.getStringExtra("app_id")!!)
        }
    }


    /**
     * Because the fetch lives here rather than in onCreate, the prescription is reloaded every
     * time the screen comes back to the front, for example after returning from
     * AppointmentDetails.
     */
    override fun onResume() {
        super.onResume()

        // Check Internet connection
        if (isNetwork(this)) {
            loadPrescription()   // Load Prescription
        } else {
            viewNoInternet(this)
        }
    }


    // Load Prescription function
    private fun loadPrescription() {

        // if PatientId is not exist then take userId into patientId
        if (prefManager.patientID == null) {
            // The fallback is written into preferences, so it also becomes the patient id for
            // later requests made with this PrefManager.
            prefManager.patientID = prefManager.USER_ID
        }

        Log.d(
            TAG,
            "loadPrescription: UserID: ${prefManager.USER_ID} :: AppID: ${intent!!.getStringExtra("app_id")} :: PatientID: ${prefManager.patientID}"
        )

        // Call loadPrescription From API
        RetrofitClient.instance(prefManager.baseURL!!)
            .getPrescription(prefManager.USER_ID!!, intent!!.getStringExtra("app_id")!!, prefManager.patientID)
            .enqueue(object : Callback<PrescriptionModels> {

                // On failure
                override fun onFailure(call: Call<PrescriptionModels>, t: Throwable) {
                    // A transport failure shows the press_progress overlay with its spinner hidden
                    // and the failure text in its place.
                    Log.e(TAG, t.toString())
                    press_progress.visibility = View.VISIBLE
                    pb_pres.visibility = View.GONE
                    tv_pres.text = getString(R.string.msg_failure)
                }

                // On response
                override fun onResponse(call: Call<PrescriptionModels>, response: Response<PrescriptionModels>) {
                    // Any code other than exactly 200, including other 2xx codes, is treated as
                    // failure, and the code is appended to the message, giving for example
                    // "<failure text>: 404".
                    if (response.code() != 200) {
                        Log.e(TAG, "Response Code: ${response.code()}")
                        press_progress.visibility = View.VISIBLE
                        pb_pres.visibility = View.GONE
                        tv_pres.text = getString(R.string.msg_failure) + ": ${response.code()}"
                        return
                    }

                    // A 200 with a null body skips every branch below, leaving the views exactly
                    // as the layout or an earlier load left them.
                    val prescriptionResponse = response.body()
                    Log.e("pres_res", prescriptionResponse.toString())

                    // If prescription is exists
                    if (prescriptionResponse != null) {

                        // status arrives as text, so it is compared with the string "true"; an
                        // absent or empty appointment_data or prescription_data list counts as not
                        // found.
                        if (prescriptionResponse.status == "true" && !prescriptionResponse.data?.appointment_data.isNullOrEmpty() && !prescriptionResponse.data?.prescription_data.isNullOrEmpty()) {  // check response status

                            // Only the first appointment_data and first prescription_data entries
                            // are used.
                            val appointment = prescriptionResponse.data!!.appointment_data!![0]
                            val prescription = prescriptionResponse.data!!.prescription_data!![0]

                            // Hides the overlay only on success; the fab is collapsed five seconds
                            // later on the main looper, where Retrofit delivers Android callbacks.
                            press_progress.visibility = View.GONE
                            Handler(Looper.myLooper()!!).postDelayed({ fab.collapse(true) },5000)

                            // The list element itself is nullable, so a null first entry throws
                            // here.
                            patient_name.text = "Name: ${appointment!!.patients_name}"

                            // Age
                            if(!appointment.patients_age.isNullOrEmpty()){
                                age.text = "Age: ${appointment.patients_age} Years"
                            }else {
                                age.visibility = View.GONE
                            }

                            // Weight
                            if(!appointment.weight.isNullOrEmpty()){
                                weight.text = "Weight: ${appointment.weight} Kg"
                            }else{
                                weight.visibility = View.GONE
                            }

                            // Diagnosis
                            if (!prescription!!.diagnosis_text.isNullOrEmpty()) {
                                // Empty or null sections hide their container view; a later reload
                                // never makes a hidden container visible again.
                                diagnosis_text.text = prescription.diagnosis_text
                            } else {
                                diagnosis_view.visibility = View.GONE
                            }

                            // Drug List
                            drug_item.adapter = PrescribedDrugAdapter(
                                this@PrescriptionDetails,
                                prescriptionResponse.data!!.prescription_drug_data
                            )

                            // Investigation
                            if (!prescription.investigation_text.isNullOrEmpty()) {
                                investigation_text.text = prescription.investigation_text
                            } else {
                                investigation_view.visibility = View.GONE
                            }

                            // OnExamination
                            if (!prescription.onexam_text.isNullOrEmpty()) {
                                onExam_text.text = prescription.onexam_text
                            } else {
                                onExam_view.visibility = View.GONE
                            }

                            // Prescription note
                            p_note.text = prescription.note?.replace("\n", "")
                            Log.e("P_Note", "${prescription.note} \n and ${prescription.note?.replace("\n", "")}")

                            // Chief complain
                            if (!prescription.cc_text.isNullOrBlank()) {
                                // isNullOrBlank is used here, unlike the isNullOrEmpty checks
                                // above, so a chief complaint made only of spaces hides cc_view
                                // while a blank diagnosis would still be shown.
                                cheif_complain.text = prescription.cc_text
                            } else {
                                cc_view.visibility = View.GONE
                            }

                            // Next visit Date
                            if (!appointment.next_visit.isNullOrBlank()) {
                                // Same three-part, reversed format as the header date; a value
                                // with fewer than three parts throws on indexing.
                                val date = appointment.next_visit?.split("-")
                                val newText = SpannableStringBuilder()
                                newText.append("${getString(R.string.hint_next_visit)}: ")
                                // start is taken after the label is appended, so the bold span
                                // covers only the date text.
                                val start = newText.length
                                newText.append("${date!![2]} ${getMonthName(date[1])} ${date[0]}")
                                // the date part is shown in bold
                                newText.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    start,
                                    newText.length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                // SpannedString makes an immutable copy of the builder together
                                // with its bold span.
                                p_nvd.text = SpannedString(newText)
                            } else {
                                p_nvd.visibility = View.GONE
                            }

                            // Ask for a review if none was given yet
                            if(!prefManager.reviewGiven){
                                // Only sets the flag; every successful load sets it again until
                                // reviewGiven becomes true.
                                prefManager.showReviewPrompt = true
                            }

                        } else {  // If status is false or a list is empty
                            // Reached when status is not "true" or either list is missing or
                            // empty, and shows the not-found message in the overlay.
                            Log.e(TAG, "Status: False")
                            press_progress.visibility = View.VISIBLE
                            pb_pres.visibility = View.GONE
                            tv_pres.text = getString(R.string.msg_not_found)
                        }
                    }
                }
            })
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Without the noti extra the screen just finishes; when it came from a notification,
        // USER_TYPE "4" opens HomeActivity and any other value opens DoctorView, and this screen
        // is not finished in that case.
        if (intent?.getStringExtra("noti") == null) {
            finish()
        } else {
            startActivity(
                Intent(
                    this,
                    if (prefManager.USER_TYPE == "4") HomeActivity::class.java else DoctorView::class.java
                )
            )
        }
        // Runs for every menu item after the navigation above, so any item, not only Up, triggers
        // it.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Mirrors onOptionsItemSelected, but super.onBackPressed below runs in both branches, so
        // this activity is closed either way.
        if (intent?.getStringExtra("noti") == null) {
            finish()
        } else {
            startActivity(
                Intent(
                    this,
                    if (prefManager.USER_TYPE == "4") HomeActivity::class.java else DoctorView::class.java
                )
            )
        }
        super.onBackPressed()
    }
}
