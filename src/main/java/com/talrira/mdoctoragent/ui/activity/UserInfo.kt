/*
 * Shows one patient's details from the launching intent and, read-only, the disease images and
 * investigation reports of one appointment. onCreate fills every text field straight from intent
 * extras and turns the coded sex, marital and status values into labels. It then starts two
 * independent network requests, each keyed by the stored user ID and the app_id extra. Each
 * request fills its own list with a read-only adapter and sets its own empty label, so the two can
 * finish in either order.
 */
package com.talrira.mdoctoragent.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.DiseaseListModels
import com.talrira.mdoctoragent.network.models.InvListModels
import com.talrira.mdoctoragent.ui.adapter.ReadOnlyDiseaseListAdapter
import com.talrira.mdoctoragent.ui.adapter.ReadOnlyInvestigationListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.showErrorToast
import com.talrira.mdoctoragent.utils.toolbarStyle
import kotlinx.android.synthetic.main.activity_user_info.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One patient of the doctor's list (extras from PatientListAdapter) and, read-only, the disease
 * images and investigation reports of the appointment in the app_id extra.
 */
class UserInfo : AppCompatActivity() {
    lateinit var prefManager: PrefManager
    /**
     * Null when the intent has no app_id extra; it is passed as is to both requests.
     */
    var app_id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        // Must be set before loadDiseases and loadInvestigations run, since both read baseURL and
        // USER_ID from it.
        prefManager = PrefManager(this)
        setContentView(R.layout.activity_user_info)
        // toolbarStyle shows the up arrow, which onSupportNavigateUp handles.
        toolbarStyle(this, toolbar, getString(R.string.userinfo_title))
        app_id = intent.getStringExtra("app_id")
        ui_name.text = intent.getStringExtra("name")
        ui_patient_id.text = getString(R.string.userinfo_patient_id, intent.getStringExtra("patient_id"))
        // Sex and marital status are coded as the profile screen codes them: "1" and "2".
        ui_gender.text = getString(R.string.userinfo_gender, when (intent.getStringExtra("sex")) {
            "1" -> getString(R.string.userinfo_male)
            "2" -> getString(R.string.userinfo_female)
            else -> getString(R.string.userinfo_not_set)
        })
        ui_dob.text = getString(R.string.userinfo_dob, intent.getStringExtra("dob"))
        // The extra is read under the key maritual_status exactly as spelled, so the sender must
        // use the same key.
        ui_marital.text = getString(R.string.userinfo_marital, when (intent.getStringExtra("maritual_status")) {
            "1" -> getString(R.string.userinfo_married)
            "2" -> getString(R.string.userinfo_unmarried)
            else -> getString(R.string.userinfo_not_set)
        })
        ui_phone.text = getString(R.string.userinfo_phone, intent.getStringExtra("phone"))
        ui_email.text = getString(R.string.userinfo_email, intent.getStringExtra("email"))
        ui_address.text = getString(R.string.userinfo_address, intent.getStringExtra("address"))
        ui_app_date.text = getString(R.string.userinfo_app_date, intent.getStringExtra("app_date"))
        ui_fee.text = getString(R.string.userinfo_fee, intent.getStringExtra("fee"))
        // As in the patient list, only status "1" means the prescription is ready.
        ui_status.text = getString(R.string.userinfo_status,
            getString(if (intent.getStringExtra("status") == "1") R.string.userinfo_ready else R.string.userinfo_not_ready))
        // Both requests start here and neither waits for the other.
        loadDiseases()
        loadInvestigations()
    }

    private fun loadDiseases() {
        // baseURL!! throws if no base URL is stored.
        RetrofitClient.instance(prefManager.baseURL!!)
            .getDiseaseImageList(prefManager.USER_ID, app_id)
            .enqueue(object : Callback<DiseaseListModels> {
                override fun onResponse(call: Call<DiseaseListModels>, response: Response<DiseaseListModels>) {
                    // An HTTP error reaches onResponse with a null body, so it shows an empty list
                    // and the empty label, not the error toast.
                    val list = response.body()?.data ?: emptyArray()
                    disease_list.adapter = ReadOnlyDiseaseListAdapter(this@UserInfo, list)
                    no_disease.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }

                // Only a transport or conversion failure gets here; the list keeps no adapter and
                // the empty label keeps its layout visibility.
                override fun onFailure(call: Call<DiseaseListModels>, t: Throwable) {
                    showErrorToast(this@UserInfo)
                }
            })
    }

    private fun loadInvestigations() {
        RetrofitClient.instance(prefManager.baseURL!!)
            .getInvestigationList(prefManager.USER_ID, app_id)
            .enqueue(object : Callback<InvListModels> {
                override fun onResponse(call: Call<InvListModels>, response: Response<InvListModels>) {
                    // Same rule as the disease list: a null body becomes an empty array and shows
                    // no_investigation.
                    val list = response.body()?.data ?: emptyArray()
                    investigation_list.adapter = ReadOnlyInvestigationListAdapter(this@UserInfo, list)
                    no_investigation.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onFailure(call: Call<InvListModels>, t: Throwable) {
                    showErrorToast(this@UserInfo)
                }
            })
    }

    /**
     * Returning true after finish means the up arrow simply closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
