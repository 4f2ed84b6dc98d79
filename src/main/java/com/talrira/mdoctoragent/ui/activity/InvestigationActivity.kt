package com.talrira.mdoctoragent.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.InvListModels
import com.talrira.mdoctoragent.ui.adapter.InvestigationListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.getTimeSerial
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.showErrorToast
import com.talrira.mdoctoragent.utils.toolbarStyle
import com.talrira.mdoctoragent.utils.interfaces.InvestigationClick

import kotlinx.android.synthetic.main.activity_attachments.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The investigation reports of the appointment in the app_id extra. Add image picks one through a
 * content Intent, asks for its name and uploads it; a row's delete button removes it.
 */
class InvestigationActivity : AppCompatActivity(), InvestigationClick {
    lateinit var prefManager: PrefManager
    var app_id: String? = null

    companion object {
        const val PICK_IMAGE = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        prefManager = PrefManager(this)
        setLocale(this, if (prefManager.IS_BANGLA) "bn" else "en")
        setContentView(R.layout.activity_attachments)
        toolbarStyle(this, toolbar_images, getString(R.string.att_investigation_title))
        app_id = intent.getStringExtra("app_id")
        add_image.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
        loadImages()
    }

    private fun loadImages() {
        pb_images.visibility = View.VISIBLE
        RetrofitClient.instance(prefManager.baseURL!!)
            .getInvestigationList(prefManager.USER_ID, app_id)
            .enqueue(object : Callback<InvListModels> {
                override fun onResponse(call: Call<InvListModels>, response: Response<InvListModels>) {
                    pb_images.visibility = View.GONE
                    val list = response.body()?.data ?: emptyArray()
                    rv_images.adapter = InvestigationListAdapter(this@InvestigationActivity, list, this@InvestigationActivity)
                    tv_no_image.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onFailure(call: Call<InvListModels>, t: Throwable) {
                    pb_images.visibility = View.GONE
                    showErrorToast(this@InvestigationActivity)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            val name = EditText(this)
            name.hint = getString(R.string.att_image_name)
            AlertDialog.Builder(this)
                .setTitle(R.string.att_image_name)
                .setView(name)
                .setPositiveButton(R.string.att_upload) { _, _ -> upload(uri, name.text.toString()) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /** Sends the picked image's bytes with its name as one multipart request, then reloads the list. */
    private fun upload(uri: Uri, invName: String) {
        pb_images.visibility = View.VISIBLE
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val file = bytes.toRequestBody("image/*".toMediaTypeOrNull())
        RetrofitClient.instance(prefManager.baseURL!!)
            .uploadInvestigationReport(
                MultipartBody.Part.createFormData("userid", prefManager.USER_ID!!),
                MultipartBody.Part.createFormData("app_id", app_id!!),
                MultipartBody.Part.createFormData("file", getTimeSerial() + ".jpg", file),
                MultipartBody.Part.createFormData("inv_name", invName)
            )
            .enqueue(jsonCallback())
    }

    override fun onInvClick(invId: String?) {
        pb_images.visibility = View.VISIBLE
        RetrofitClient.instance(prefManager.baseURL!!)
            .removeInvestigation(prefManager.USER_ID, invId)
            .enqueue(jsonCallback())
    }

    /** Shows the server's message and reloads the list after an upload or a removal. */
    private fun jsonCallback() = object : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            val body = response.body()
            if (body != null) {
                Toast.makeText(this@InvestigationActivity, JSONObject(body.toString()).optString("msg"), Toast.LENGTH_SHORT).show()
            }
            loadImages()
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            pb_images.visibility = View.GONE
            showErrorToast(this@InvestigationActivity)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
