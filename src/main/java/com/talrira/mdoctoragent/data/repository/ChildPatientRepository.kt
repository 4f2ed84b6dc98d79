/*
 * Wraps the remote API's patient create, update, delete and list calls, turning each response into
 * a Resource posted to a fresh MutableLiveData that the suspend function returns. Every call
 * builds the API client from the base URL stored in PrefManager, and uses the application context
 * kept in the companion for preferences and string resources. Each response goes through the same
 * checks: HTTP success, then a non-null body, then either a status equal to "true" or, for the
 * list, a non-empty result; any miss becomes a Resource.error with a message. Thrown errors are
 * split into network failures (IOException) and everything else.
 */
package com.talrira.mdoctoragent.data.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonSyntaxException
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.CreatePatientResponse
import com.talrira.mdoctoragent.network.models.DeletePatientResponse
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.ui.activity.MyApplication
import com.talrira.mdoctoragent.utils.NETWORK_FAILURE_MESSAGE
import com.talrira.mdoctoragent.utils.ON_FAILURE_MESSAGE
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.Resource
import java.io.IOException

/**
 * Holds no per-request state; each method creates its own LiveData, so every request gets a
 * separate holder that is not shared with other calls.
 */
class ChildPatientRepository {

    /**Create Patient request*/
    suspend fun createPatient(
        userID: String?,
        name: String?,
        dateOfBirth: String?,
        gender: Int?,
        phone: String?,
        email: String?
    ): LiveData<Resource<CreatePatientResponse>> {

        // The holder is returned only after the request finishes, so by the time the caller
        // observes it the single result value has already been posted.
        val response = MutableLiveData<Resource<CreatePatientResponse>>()
        // postValue hands values to the main thread and keeps only the latest pending one, so if
        // the result is posted before the main thread runs, an observer may see only the final
        // success or error and never loading.
        response.postValue(Resource.loading())

        try {
            // The stored base URL is read on every call; if it is null, the !! throws
            // NullPointerException, which the catch below turns into ON_FAILURE_MESSAGE.
            val api = RetrofitClient.instance(PrefManager(mContext).baseURL!!)

            val result = api.createPatient(
                userid = userID,
                name = name,
                dateOfBirth = dateOfBirth,
                gender = gender,
                phone = phone,
                email = email
            )

            // Non-2xx codes skip the body and go to the else branch: a 500, for example, becomes
            // an error whose message is ON_FAILURE_MESSAGE followed by ": 500".
            if (result.isSuccessful) {
                result.body()?.let { res ->
                    if (res.status == "true") {
                        response.postValue(Resource.success(res))
                    } else {
                        response.postValue(Resource.error(mContext.getString(R.string.msg_false_status)))
                        Log.e(TAG, "createPatient: Status is false")
                    }
                } ?: run {
                    Log.e(TAG, "createPatient: Null Response")
                    response.postValue(Resource.error(ON_FAILURE_MESSAGE))
                }
            } else {
                Log.e(TAG, "createPatient: Unsuccessful response: ${result.code()}")
                response.postValue(Resource.error("$ON_FAILURE_MESSAGE: ${result.code()}"))
            }


        } catch (t: Throwable) {
            // Because Throwable is caught, any error from building the client, making the call or
            // parsing ends here, including coroutine cancellation, which is not rethrown; only
            // IOException gets the network message.
            if (t is IOException) {
                response.postValue(Resource.error(NETWORK_FAILURE_MESSAGE))
            } else {
                response.postValue(Resource.error(ON_FAILURE_MESSAGE))
            }
        }
        return response
    }


    /**Update Patient request*/
    suspend fun updatePatient(
        userID: String?,
        name: String?,
        dateOfBirth: String?,
        gender: Int?,
        phone: String?,
        email: String?,
        patientID: String?
    ): LiveData<Resource<CreatePatientResponse>> {

        val response = MutableLiveData<Resource<CreatePatientResponse>>()
        response.postValue(Resource.loading())

        try {
            val api = RetrofitClient.instance(PrefManager(mContext).baseURL!!)

            val result = api.updatePatient(
                userid = userID,
                name = name,
                dateOfBirth = dateOfBirth,
                gender = gender,
                phone = phone,
                email = email,
                patientID = patientID
            )

            if (result.isSuccessful) {
                result.body()?.let { res ->
                    if (res.status == "true") {
                        response.postValue(Resource.success(res))
                    } else {
                        response.postValue(Resource.error(mContext.getString(R.string.msg_false_status)))
                        Log.e(TAG, "updatePatient: Status is false")
                    }
                } ?: run {
                    Log.e(TAG, "updatePatient: Null Response")
                    response.postValue(Resource.error(ON_FAILURE_MESSAGE))
                }
            } else {
                Log.e(TAG, "updatePatient: Unsuccessful response: ${result.code()}")
                response.postValue(Resource.error("$ON_FAILURE_MESSAGE: ${result.code()}"))
            }

        } catch (t: Throwable) {
            // Only updatePatient logs the exception; the message chosen after it follows the same
            // IOException split as createPatient.
            Log.e(TAG, "updatePatient: Exception: ${t.localizedMessage}")
            if (t is IOException) {
                response.postValue(Resource.error(NETWORK_FAILURE_MESSAGE))
            } else {
                response.postValue(Resource.error(ON_FAILURE_MESSAGE))
            }
        }
        return response
    }


    /**Delete Patient request*/
    suspend fun deletePatient(
        userID: String?,
        patientID: String?
    ): LiveData<Resource<DeletePatientResponse>> {

        // No loading state is posted here, so the holder's only value is the final success or
        // error.
        val response = MutableLiveData<Resource<DeletePatientResponse>>()

        try {
            val api = RetrofitClient.instance(PrefManager(mContext).baseURL!!)

            val result = api.deletePatient(
                userID = userID,
                patientID = patientID
            )

            if (result.isSuccessful) {
                result.body()?.let { res ->
                    if (res.status == "true") {
                        response.postValue(Resource.success(res))
                    } else {
                        response.postValue(Resource.error(mContext.getString(R.string.msg_false_status)))
                        Log.e(TAG, "deletePatient: Status is false")
                    }
                } ?: run {
                    Log.e(TAG, "deletePatient: Null Response")
                    response.postValue(Resource.error(ON_FAILURE_MESSAGE))
                }
            } else {
                Log.e(TAG, "deletePatient: Unsuccessful response: ${result.code()}")
                response.postValue(Resource.error("$ON_FAILURE_MESSAGE: ${result.code()}"))
            }

        } catch (t: Throwable) {
            if (t is IOException) {
                response.postValue(Resource.error(NETWORK_FAILURE_MESSAGE))
            } else {
                response.postValue(Resource.error(ON_FAILURE_MESSAGE))
            }
        }
        return response
    }


    /**Patient List request*/
    suspend fun patientList(
        userID: String?
    ): LiveData<Resource<List<PatientListResponseItem>>> {

        // This holder also starts empty and gets no loading value; the list outcome is the first
        // and only value posted.
        val response = MutableLiveData<Resource<List<PatientListResponseItem>>>(
           )

        try {
            val api = RetrofitClient.instance(PrefManager(mContext).baseURL!!)

            val result = api.getPatientList(
                userId = userID
            )

            if (result.isSuccessful) {
                result.body()?.let { res ->
                    when{
                        // An empty array is treated as an error carrying the no-result string, so
                        // observers get success only when at least one patient is returned.
                        res.isNotEmpty()->response.postValue(Resource.success(res))
                        else->response.postValue(Resource.error(mContext.getString(R.string.label_no_result_available)))
                    }
                } ?: run {
                    Log.e(TAG, "patientList: Null Response")
                    response.postValue(Resource.error(ON_FAILURE_MESSAGE))
                }
            } else {
                Log.e(TAG, "patientList: Unsuccessful response: ${result.code()}")
                response.postValue(Resource.error("$ON_FAILURE_MESSAGE: ${result.code()}"))
            }

        }catch (e:Throwable){
            // Unlike the other methods, a JsonSyntaxException (a body that Gson cannot parse as
            // the expected list) gets its own "Wrong UserID" message; other non-IO errors fall
            // back to ON_FAILURE_MESSAGE.
            when (e) {
                is IOException -> {
                    response.postValue(
                        Resource.error(
                            NETWORK_FAILURE_MESSAGE
                        )
                    )
                }
                is JsonSyntaxException-> {
                    response.postValue(
                        Resource.error("Wrong UserID")
                    )
                }
                else -> {
                    response.postValue(Resource.error(ON_FAILURE_MESSAGE))
                }
            }

        }
        return response
    }


    /**
     * TAG labels the log lines of all four methods.
     */
    companion object {

        const val TAG = "PATIENT_REPOSITORY"
        /**
         * This is read once, when the companion is first initialized, and then used by every
         * method for PrefManager and string lookups.
         */
        private var mContext = MyApplication.context
    }


}
