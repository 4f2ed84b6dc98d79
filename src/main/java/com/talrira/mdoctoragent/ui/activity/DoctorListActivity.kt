/*
 * Loads the doctors of one specialty and runs the booking flow over a chain of dialogs.
 * onDoctorSelect keeps the doctor's name and asks whether to book for the active patient; yes
 * opens appointmentConfirmation, switch opens showPatientList, whose rows make a patient active
 * and book for them, and whose done button or footer opens showAddPatient. Child dialogs are
 * dismissed together with their parent so no question is left behind. The fields date, slotId and
 * app_time_i carry the booking's state between the booking dialog, the slot list and this
 * activity's helper listeners and callbacks.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.data.db.DataInsert
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.DoctorList
import com.talrira.mdoctoragent.ui.activity.childPatients.PatientViewModel
import com.talrira.mdoctoragent.ui.adapter.ChildPatientListAdapter
import com.talrira.mdoctoragent.ui.adapter.DoctorListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.toolbarStyle
import com.talrira.mdoctoragent.utils.interfaces.DoctorSelect
import com.talrira.mdoctoragent.utils.interfaces.SlotIdSelect
import com.tobiasschuerg.prefixsuffix.PrefixSuffixEditText

import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_doctor_list.*
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Doctors of the specialty in the "specialty" extra. Taking an appointment asks for whom (the
 * active patient, another one from the patient list, or a new one), then opens the booking dialog:
 * date, slot, weight, complaints and medicine taken.
 */
class DoctorListActivity : AppCompatActivity(), DoctorSelect, SlotIdSelect {
    lateinit var prefManager: PrefManager
    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity and outlives
     * configuration changes; it supplies the patient list and the patient creation.
     */
    lateinit var mViewModel: PatientViewModel
    /**
     * One adapter instance is reused by every patient list dialog; setUpRecyclerView reassigns its
     * click handlers each time.
     */
    lateinit var mAdapter: ChildPatientListAdapter
    lateinit var dbGet: DataGet
    lateinit var dbInser: DataInsert
    var calendarDOB: Calendar = Calendar.getInstance()

    /** The picked appointment day as yyyy-MM-dd; app_date_i holds the same text. */
    var date = ""
    var app_date_i = ""
    /**
     * Text of the chosen slot, set together with slotId in onSlotSelected.
     */
    var app_time_i = ""

    /** "0" while no slot of the shown list is chosen; booking is refused then. */
    var slotId = "0"
    /**
     * Set in onDoctorSelect and exposed through getDoctorName.
     */
    private var doctorName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        prefManager = PrefManager(this)
        setLocale(this, if (prefManager.IS_BANGLA) "bn" else "en")
        setContentView(R.layout.activity_doctor_list)
        // A missing specialty_name extra shows as the text "null", since toString is called on the
        // nullable value.
        toolbarStyle(this, toolbar_doctor_list, intent.getStringExtra("specialty_name").toString())
        dbGet = DataGet(this)
        dbInser = DataInsert(this)
        mViewModel = ViewModelProvider(this).get(PatientViewModel::class.java)
        mAdapter = ChildPatientListAdapter()
        // The doctor list is requested once, when the activity is created.
        get_doctorList()
    }

    /**
     * Sends the user id with the "specialty" extra; only a 200 reply with a body whose status is
     * "true" fills the list, and anything else shows the empty text.
     */
    private fun get_doctorList() {
        RetrofitClient.instance(prefManager.baseURL!!)
            .doctorList(prefManager.USER_ID!!, intent.getStringExtra("specialty"))
            .enqueue(object : Callback<DoctorList> {
                override fun onResponse(call: Call<DoctorList>, response: Response<DoctorList>) {
                    pb_doctor_list.visibility = View.GONE
                    val list = response.body()
                    // Example: a 200 reply with status "false" and a msg shows that msg in
                    // tv_no_doctor.
                    if (response.code() == 200 && list != null && list.status == "true") {
                        rv_doctor_list.adapter = DoctorListAdapter(
                            this@DoctorListActivity,
                            list.data,
                            intent.getStringExtra("specialty_name").toString(),
                            this@DoctorListActivity
                        )
                    } else {
                        tv_no_doctor.visibility = View.VISIBLE
                        // An error reply has a null body, so the generic failure text is shown.
                        tv_no_doctor.text = list?.msg ?: getString(R.string.msg_failure)
                    }
                }

                override fun onFailure(call: Call<DoctorList>, t: Throwable) {
                    pb_doctor_list.visibility = View.GONE
                    tv_no_doctor.visibility = View.VISIBLE
                    tv_no_doctor.text = getString(R.string.msg_failure)
                    // Posting onto tv_no_doctor runs RetryDoctorListRunnable on the main thread
                    // after the failure text is set.
                    tv_no_doctor.post(RetryDoctorListRunnable)
                }
            })
    }

    fun getDoctorName(): String = doctorName

    /** A yes/no dialog on quit_message_show, already shown; "no" only closes it. */
    private fun question(message: String): Pair<View, AlertDialog> {
        // Inflated with no parent because the dialog becomes its container.
        val view = layoutInflater.inflate(R.layout.quit_message_show, null, false)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        view.findViewById<TextView>(R.id.quit_message).text = message
        // By default "no" only dismisses; callers may replace this listener, as onDoctorSelect
        // does.
        view.findViewById<TextView>(R.id.quit_no).setOnClickListener(DialogDismissListener(dialog))
        // A transparent window background lets the layout's own background and shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Shown before returning, so callers change texts and listeners on a live dialog.
        dialog.show()
        return Pair(view, dialog)
    }

    override fun onDoctorSelect(doctorId: String, _doctorName: String) {
        doctorName = _doctorName
        // The question names the active patient from prefManager.patientName, the one the booking
        // will be sent for.
        val (view, dialog) = question(getString(R.string.appointment_for, prefManager.patientName))
        view.findViewById<TextView>(R.id.quit_yes).setOnClickListener {
            // The question is dismissed before the booking dialog opens.
            dialog.dismiss()
            appointmentConfirmation(doctorId)
        }
        // "No" is relabelled as switch and its dismiss listener replaced, so the question stays
        // open under the patient list and is dismissed with it once a choice is made.
        view.findViewById<TextView>(R.id.quit_no).text = getString(R.string.text_switch_msg)
        view.findViewById<TextView>(R.id.quit_no).setOnClickListener { showPatientList(doctorId, dialog) }
    }

    private fun showPatientList(doctorId: String, parentDialog: Dialog) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_child_patient_list)
        dialog.findViewById<TextView>(R.id.title_list).text = getString(R.string.title_switch_patient)
        // The cancel icon is handled by PatientListCancelListener, which receives only the list
        // dialog.
        dialog.findViewById<View>(R.id.iv_dismiss).setOnClickListener(PatientListCancelListener(dialog))
        // Done dismisses both the list and the question before the add form opens.
        dialog.findViewById<View>(R.id.btn_done).setOnClickListener {
            dialog.dismiss()
            parentDialog.dismiss()
            showAddPatient(doctorId)
        }
        lifecycleScope.launch {
            // Observed with this activity as lifecycle owner; the observer receives the dialog's
            // progress bar, empty text and list, both dialogs and the doctor id.
            mViewModel.patientList(prefManager.USER_ID!!).observe(
                this@DoctorListActivity, FetchPatientListObserver(
                    this@DoctorListActivity,
                    dialog.findViewById(R.id.progress_list),
                    dialog.findViewById(R.id.tv_no_result),
                    dialog.findViewById(R.id.rv_patient_list),
                    dialog, doctorId, parentDialog
                )
            )
        }
        dialog.show()
    }

    /** A tapped patient becomes the active one and is booked for; a long press offers to delete. */
    fun setUpRecyclerView(recyclerView: RecyclerView?, dialog: Dialog, doctorId: String, parentDialog: Dialog) {
        // recyclerView may be null, and then every step on it is skipped.
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = mAdapter
        // A tap copies the patient into PrefManager's patient fields, so this booking and later
        // screens use that patient.
        mAdapter.onItemClicked {
            prefManager.patientID = it.uuid
            prefManager.patientEmail = it.email
            prefManager.patientPhone = it.phone
            prefManager.patientName = it.name
            prefManager.patientSex = it.sex
            prefManager.patientDob = it.dob
            dialog.dismiss()
            parentDialog.dismiss()
            // appointmentConfirmation sends prefManager.patientID, which was just set above.
            appointmentConfirmation(doctorId)
        }
        // The account holder's own entry (parent "1") cannot be deleted.
        mAdapter.onLongClicked { patient ->
            if (patient.parent != "1") {
                // The confirm dialog's "no" only closes it; "yes" runs DeletePatientTask with the
                // patient's uuid and all three dialogs.
                val (view, confirm) = question(getString(R.string.text_delete_msg))
                view.findViewById<TextView>(R.id.quit_yes).setOnClickListener {
                    lifecycleScope.launch {
                        DeletePatientTask(this@DoctorListActivity, patient.uuid.toString(), confirm, dialog, parentDialog).execute()
                    }
                }
            }
            // The returned Boolean is true only for a patient that may be deleted.
            patient.parent != "1"
        }
        // The footer acts like the done button: both dialogs close and the add form opens.
        mAdapter.onFooterClicked {
            dialog.dismiss()
            parentDialog.dismiss()
            showAddPatient(doctorId)
        }
    }

    /**
     * The add form collects name, birth date, gender, phone and email; only the name is required.
     */
    private fun showAddPatient(doctorId: String) {
        val view = layoutInflater.inflate(R.layout.dialog_add_patient, null, false)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        val dob = view.findViewById<TextView>(R.id.tv_patient_dob)
        dob.setOnClickListener {
            val now = Calendar.getInstance()
            // DatePickerDialog months count from 0, hence month + 1; Locale.US keeps ASCII digits
            // in every app language, so month index 2 with day 5 is written as "-03-05".
            val picker = DatePickerDialog(this, { _, year, month, dayOfMonth ->
                dob.text = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, dayOfMonth)
            }, now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH])
            picker.show()
            // The negative button exists only after show, so its listener is replaced after show.
            picker.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(BirthDateCancelListener(picker))
        }
        val name = view.findViewById<EditText>(R.id.et_patient_name)
        val add = view.findViewById<TextView>(R.id.btn_save_patient)
        add.setOnClickListener {
            // Only an empty name is refused; date, phone and email may be left empty.
            if (name.text.isEmpty()) {
                name.error = getString(R.string.name_error)
            } else {
                // The checked button maps to 1 for male, 2 for female and null when none is
                // chosen.
                val gender = view.findViewById<RadioGroup>(R.id.rg_patient_gender).checkedRadioButtonId
                lifecycleScope.launch {
                    // The save button and its progress bar go along, together with the dialog and
                    // the doctor id.
                    createPatientAndObserve(
                        mViewModel,
                        name.text.toString(),
                        dob.text.toString(),
                        if (gender == R.id.rb_male) 1 else if (gender == R.id.rb_female) 2 else null,
                        view.findViewById<EditText>(R.id.et_patient_phone).text.toString(),
                        view.findViewById<EditText>(R.id.et_patient_email).text.toString(),
                        add,
                        view.findViewById(R.id.pb_save_patient),
                        dialog,
                        doctorId
                    )
                }
            }
        }
        view.findViewById<View>(R.id.cancel_add_patient).setOnClickListener(PatientAddDialogCancelListener(dialog))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /** The booking dialog: the date comes first, then its free slots load. */
    fun appointmentConfirmation(doctorId: String) {
        val view = layoutInflater.inflate(R.layout.dialog_book_appointment, null, false)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        // Cleared so a slot chosen in an earlier dialog cannot be sent with this one.
        slotId = "0"
        // Tapping the date hands this activity, the doctor id and the dialog's view to
        // AppointmentConfirmationListener.
        view.findViewById<TextView>(R.id.tv_app_date).setOnClickListener(AppointmentConfirmationListener(this, doctorId, view))
        view.findViewById<TextView>(R.id.appointment_now).setOnClickListener {
            // Refused until onSlotSelected has stored a slot.
            if (slotId == "0") {
                Toast.makeText(this, getString(R.string.select_appointment_time), Toast.LENGTH_SHORT).show()
            } else {
                // The button is hidden while the request runs, so it cannot be sent twice.
                it.visibility = View.GONE
                view.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                // Sends the stored date and slotId, the weight, complaint and medicine as typed
                // (empty text allowed) and the active patient's id; AppointmentSetCallback
                // receives the view, the doctor id and the dialog.
                RetrofitClient.instance(prefManager.baseURL!!)
                    .createAppointment(
                        prefManager.USER_ID!!,
                        doctorId,
                        date,
                        slotId,
                        view.findViewById<PrefixSuffixEditText>(R.id.weight).text.toString(),
                        view.findViewById<EditText>(R.id.complain).text.toString(),
                        view.findViewById<EditText>(R.id.medicine_taken).text.toString(),
                        prefManager.patientID
                    )
                    .enqueue(AppointmentSetCallback(this, view, doctorId, dialog))
            }
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /** Loads the doctor's free slots on date into the booking dialog's view. */
    fun slot(doctorId: String, view: View) {
        // Cleared so a slot of an earlier date cannot be booked; the request reads date, so date
        // must be set before this is called.
        slotId = "0"
        RetrofitClient.instance(prefManager.baseURL!!)
            .appointmentAvailableSlot(prefManager.USER_ID!!, doctorId, date)
            .enqueue(SlotCallback(this, view, GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false), doctorId))
    }

    override fun onSlotSelected(slot_id: String?, slot_text: String?) {
        // Stores the chosen slot, which lets the appointment_now check pass.
        slotId = slot_id.toString()
        app_time_i = slot_text.toString()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item, not only the home arrow, finishes this screen.
        finish()
        return super.onOptionsItemSelected(item)
    }
}
