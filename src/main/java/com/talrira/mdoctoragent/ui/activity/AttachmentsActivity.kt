/*
 * Lists, uploads and removes the images of one appointment, with the server calls and the list
 * adapter supplied by a subclass through the constructor. onCreate reads the app_id extra and
 * calls loadImages; the add button opens the system content picker, whose result goes through
 * onActivityResult and a naming dialog into upload, while a subclass's row click calls remove.
 * Upload and removal share jsonCallback, which toasts the server's msg and reloads the list, so
 * the rows shown follow the server after each change. pb_images is shown when each request starts
 * and hidden when the list reply or a failure arrives.
 */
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
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.Api
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.getTimeSerial
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.showErrorToast
import com.talrira.mdoctoragent.utils.toolbarStyle

import kotlinx.android.synthetic.main.activity_attachments.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The images of the appointment in the app_id extra, listed by listCall. Add image picks one through a
 * content Intent, asks for its name and uploads it with uploadCall, the name under namePart; a row's
 * delete button removes it through removeCall. The subclasses give the calls and the list's adapter.
 */
abstract class AttachmentsActivity<T>(
    private val titleId: Int,
    private val namePart: String,
    private val listCall: Api.(String?, String?) -> Call<T>,
    private val uploadCall: Api.(MultipartBody.Part?, MultipartBody.Part?, MultipartBody.Part?, MultipartBody.Part?) -> Call<JsonObject>,
    private val removeCall: Api.(String?, String?) -> Call<JsonObject>
) : AppCompatActivity() {
    /**
     * Set in onCreate before any request; every call reads baseURL and USER_ID from it.
     */
    lateinit var prefManager: PrefManager
    /**
     * Read once in onCreate; listCall receives it unchanged, while upload passes it through
     * app_id!!, which throws a NullPointerException if the extra was absent.
     */
    var app_id: String? = null

    companion object {
        /**
         * Request code that onActivityResult matches, so results of any other request are ignored.
         */
        const val PICK_IMAGE = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        prefManager = PrefManager(this)
        // The locale must be set before setContentView so the layout's strings follow it.
        setLocale(this, if (prefManager.IS_BANGLA) "bn" else "en")
        setContentView(R.layout.activity_attachments)
        toolbarStyle(this, toolbar_images, getString(titleId))
        app_id = intent.getStringExtra("app_id")
        add_image.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
        loadImages()
    }

    /** The adapter for the images in the list reply's body. */
    abstract fun adapter(body: T?): RecyclerView.Adapter<*>

    /**
     * Asks for this user's images of app_id and builds a fresh adapter from the reply; a non-2xx
     * reply gives a null body, which both subclasses turn into an empty array.
     */
    private fun loadImages() {
        pb_images.visibility = View.VISIBLE
        RetrofitClient.instance(prefManager.baseURL!!)
            .listCall(prefManager.USER_ID, app_id)
            .enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    pb_images.visibility = View.GONE
                    val adapter = adapter(response.body())
                    rv_images.adapter = adapter
                    // The empty text depends only on the row count, so a null body from an error
                    // reply shows "no image" rather than an error toast.
                    tv_no_image.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    pb_images.visibility = View.GONE
                    // On failure the previous adapter stays in place, so the list keeps showing
                    // the last good load.
                    showErrorToast(this@AttachmentsActivity)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Backing out of the picker gives a non-OK result or no data, and then nothing happens.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            // Built in code as the dialog's only view; its text is read only when Upload is
            // pressed, and an empty name is sent as is.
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
    private fun upload(uri: Uri, name: String) {
        pb_images.visibility = View.VISIBLE
        // Reads the whole image into memory before sending; use closes the stream even when
        // reading throws, and the !! throws if the resolver returns no stream.
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val file = bytes.toRequestBody("image/*".toMediaTypeOrNull())
        // The four parts go in the order userid, app_id, file, name, which must match the
        // parameter order of the subclass's upload call; the name's field is "disease_name" or
        // "inv_name" as the subclass passes.
        RetrofitClient.instance(prefManager.baseURL!!)
            .uploadCall(
                MultipartBody.Part.createFormData("userid", prefManager.USER_ID!!),
                MultipartBody.Part.createFormData("app_id", app_id!!),
                MultipartBody.Part.createFormData("file", getTimeSerial() + ".jpg", file),
                MultipartBody.Part.createFormData(namePart, name)
            )
            .enqueue(jsonCallback())
    }

    /** Removes the image with this id; the subclasses call it from their adapter's click. */
    fun remove(id: String?) {
        // The progress bar stays up until the reload that jsonCallback starts has answered.
        pb_images.visibility = View.VISIBLE
        // Removal sends the user id and the image's own id, not app_id.
        RetrofitClient.instance(prefManager.baseURL!!)
            .removeCall(prefManager.USER_ID, id)
            .enqueue(jsonCallback())
    }

    /** Shows the server's message and reloads the list after an upload or a removal. */
    private fun jsonCallback() = object : Callback<JsonObject> {
        // Any HTTP reply, even an error, reloads the list; the toast appears only when a body came
        // back, and optString gives "" when msg is absent.
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            val body = response.body()
            if (body != null) {
                // The Gson JsonObject is turned back into text and parsed again with org.json to
                // read msg.
                Toast.makeText(this@AttachmentsActivity, JSONObject(body.toString()).optString("msg"), Toast.LENGTH_SHORT).show()
            }
            loadImages()
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            // A failed upload or removal does not reload, so the list stays as it was.
            pb_images.visibility = View.GONE
            showErrorToast(this@AttachmentsActivity)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home arrow finishes; super still runs for every item.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
