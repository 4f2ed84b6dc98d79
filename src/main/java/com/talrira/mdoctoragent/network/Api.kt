/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, and RetrofitClient.instance
 * builds the implementation against a base URL passed in by the caller. Every method is a POST.
 * All but two send a form-encoded body of named fields; the two upload methods send multipart
 * bodies. Most methods return a Call, which the caller must execute or enqueue. The four
 * child-patient methods are suspend functions that run when called from a coroutine and return a
 * Response. Gson decodes each reply either into a model class or into a raw JsonObject that the
 * caller reads by key.
 */
package com.talrira.mdoctoragent.network

import com.google.gson.JsonObject
import com.talrira.mdoctoragent.network.models.AppointmentListModel
import com.talrira.mdoctoragent.network.models.AvailableSlotModel
import com.talrira.mdoctoragent.network.models.CallDetailsModels
import com.talrira.mdoctoragent.network.models.CreatePatientResponse
import com.talrira.mdoctoragent.network.models.DeletePatientResponse
import com.talrira.mdoctoragent.network.models.DiseaseListModels
import com.talrira.mdoctoragent.network.models.DoctorList
import com.talrira.mdoctoragent.network.models.InvListModels
import com.talrira.mdoctoragent.network.models.PatientListModel
import com.talrira.mdoctoragent.network.models.PatientListResponse
import com.talrira.mdoctoragent.network.models.PrescriptionModels
import com.talrira.mdoctoragent.network.models.ProfileModels
import com.talrira.mdoctoragent.network.models.SlotModel
import com.talrira.mdoctoragent.network.models.SpecialtyListModel
import com.talrira.mdoctoragent.network.models.VidyoTokenModels
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface Api {
    /**
     * The reply comes back as an untyped JsonObject, so the caller must read whatever keys signal
     * success or failure.
     */
    @FormUrlEncoded
    @POST("login/execute")
    fun loginExecute(
        @Field("email") email: String?,
        @Field("password") password: String?
    ): Call<JsonObject>

    /**
     * forgotPassword, checkOtp and resetPassword use the same email and otp keys. The same email
     * value therefore has to be passed to each of them.
     */
    @POST("forgot_password")
    @FormUrlEncoded
    fun forgotPassword(@Field("email") email: String?): Call<JsonObject>


    @POST("forgot_password_execute")
    @FormUrlEncoded
    fun checkOtp(@Field("email") email: String?, @Field("otp") otp: String?): Call<JsonObject>

    @FormUrlEncoded
    @POST("reset_password_execute")
    fun resetPassword(
        @Field("email") email: String?,
        @Field("otp") otp: String?,
        @Field("password") password: String?
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("login/registration")
    fun registration(
        @Field("name") name: String?,
        @Field("email") email: String?,
        @Field("phone") phone: String?,
        @Field("password") password: String?
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("specialty_list")
    fun specialtyList(@Field("userid") userid: String?): Call<SpecialtyListModel>

    @FormUrlEncoded
    @POST("appointment/get_doctor_list")
    fun doctorList(
        @Field("userid") userid: String?,
        @Field("specialty") specialty: String?
    ): Call<DoctorList>

    @FormUrlEncoded
    @POST("get_user_info")
    fun getUserDetails(@Field("userid") userid: String?): Call<JsonObject>

    @FormUrlEncoded
    @POST("time_slot")
    fun timeSlot(@Field("slot") slot: String?): Call<SlotModel>

    /**
     * app_date is sent as plain text, and nothing here checks its format.
     */
    @FormUrlEncoded
    @POST("appointment_available_slot")
    fun appointmentAvailableSlot(
        @Field("userid") userid: String?,
        @Field("consultant_id") consultant_id: String?,
        @Field("app_date") app_date: String?
    ): Call<AvailableSlotModel>

    /**
     * This posts to the unversioned appointment_list path with an app_id. appointmentList further
     * down posts to v2/appointment_list with a patient_id, and both decode into
     * AppointmentListModel.
     */
    @FormUrlEncoded
    @POST("appointment_list")
    fun app_details(
        @Field("userid") userid: String?,
        @Field("app_id") app_id: String?
    ): Call<AppointmentListModel>

    @FormUrlEncoded
    @POST("cancel_appointment")
    fun cancelAppointment(
        @Field("userid") userid: String?,
        @Field("app_id") appId: String?
    ): Call<JsonObject>

    /**
     * A null among these seven fields drops that key from the form entirely instead of sending it
     * blank.
     */
    @FormUrlEncoded
    @POST("edit_appointment")
    fun editAppointment(
        @Field("userid") userid: String?,
        @Field("app_id") app_id: String?,
        @Field("weight") weight: String?,
        @Field("complaints") complaints: String?,
        @Field("medicine_taken") medicine_taken: String?,
        @Field("date") date: String?,
        @Field("time_slot_id") time_slot_id: String?
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("my_profile")
    fun getMyProfile(@Field("userid") userid: String?): Call<ProfileModels>

    @FormUrlEncoded
    @POST("update_profile")
    fun saveProfile(
        @Field("userid") userid: String?,
        @Field("name") name: String?,
        @Field("dob") dob: String?,
        @Field("sex") sex: String?,
        @Field("phone") phone: String?,
        @Field("email") email: String?,
        @Field("maritual_status") maritual_status: String?,
        @Field("height") height: String?,
        @Field("height_unit") height_unit: String?,
        @Field("occupation") occupation: String?,
        @Field("address") address: String?
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("save_push_id ")
    fun savePushId(
        @Field("userid") userId: String?,
        @Field("push_id") fcmId: String?
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("remove_push_id")
    fun removePushId(
        @Field("userid") userId: String?
    ): Call<JsonObject>

    /**
     * This overload takes a date and returns a Call. The suspend getPatientList further down takes
     * only the user id and posts to the v2 path, and Kotlin tells the two apart by argument count.
     */
    @FormUrlEncoded
    @POST("get_patient_list")
    fun getPatientList(
        @Field("userid") userid: String?,
        @Field("date") date: String?
    ): Call<PatientListModel>

    @FormUrlEncoded
    @POST("diseases_images_list")
    fun getDiseaseImageList(
        @Field("userid") userid: String?,
        @Field("app_id") app_id: String?
    ): Call<DiseaseListModels>

    @FormUrlEncoded
    @POST("get_video_token")
    fun vidyo_token(
        @Field("userid") userid: String?
    ): Call<VidyoTokenModels>

    @FormUrlEncoded
    @POST("inv_report_list")
    fun getInvestigationList(
        @Field("userid") userid: String?,
        @Field("app_id") appId: String?
    ): Call<InvListModels>

    @Multipart
    @POST("upload_inv_report_image")
    fun uploadInvestigationReport(
        @Part userId: MultipartBody.Part?,
        @Part appId: MultipartBody.Part?,
        @Part filepart: MultipartBody.Part?,
        @Part invName: MultipartBody.Part?
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("diseases_images_remove")
    fun removeDiseaseImages(
        @Field("userid") userid: String?,
        @Field("id") id: String?
    ): Call<JsonObject>

    /**
     * This has the same four-part shape as uploadInvestigationReport but posts to
     * upload_diseases_images.
     */
    @Multipart
    @POST("upload_diseases_images")
    fun uploadDiseaseImages(
        @Part userId: MultipartBody.Part?,
        @Part appId: MultipartBody.Part?,
        @Part filePart: MultipartBody.Part?,
        @Part diseaseName: MultipartBody.Part?
    ): Call<JsonObject>

    /**
     * The appId argument is sent under the key id, the same key removeDiseaseImages uses for its
     * record id.
     */
    @FormUrlEncoded
    @POST("inv_report_remove")
    fun removeInvestigation(
        @Field("userid") userid: String?,
        @Field("id") appId: String?
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("appointment_call_info")
    fun appointmentCallInfo(
        @Field("userid") userid: String?,
        @Field("patient_id") patientID: String?
    ): Call<CallDetailsModels>

    @FormUrlEncoded
    @POST("v2/appointment_list")
    fun appointmentList(
        @Field("userid") userid: String?,
        @Field("patient_id") patientID: String?
    ): Call<AppointmentListModel>

    /**
     * Both app_id and patient_id are posted alongside userid, so all three need values for the
     * full request.
     */
    @FormUrlEncoded
    @POST("v2/my_prescription")
    fun getPrescription(
        @Field("userid") userid: String?,
        @Field("app_id") appId: String?,
        @Field("patient_id") patientID: String?
    ): Call<PrescriptionModels>

    /**
     * A non-2xx status comes back as an unsuccessful Response rather than an exception, while
     * network failures are thrown into the calling coroutine. Callers should check isSuccessful
     * before reading the body.
     */
    @FormUrlEncoded
    @POST("v2/get_patient_child_list")
    suspend fun getPatientList(
        @Field("userid") userId: String?,
    ): Response<PatientListResponse>

    /**
     * gender is an Int, so Retrofit writes it as decimal text under sex. saveProfile, by contrast,
     * passes sex as a String.
     */
    @FormUrlEncoded
    @POST("v2/createChildPatient")
    suspend fun createPatient(
        @Field("userid") userid: String?,
        @Field("name") name: String?,
        @Field("dob") dateOfBirth: String?,
        @Field("sex") gender: Int?,
        @Field("phone") phone: String?,
        @Field("email") email: String?
    ): Response<CreatePatientResponse>

    /**
     * This takes the same fields as createPatient plus patient_id to pick the record, and it
     * decodes into the same CreatePatientResponse.
     */
    @FormUrlEncoded
    @POST("v2/updateChildPatient")
    suspend fun updatePatient(
        @Field("userid") userid: String?,
        @Field("name") name: String?,
        @Field("dob") dateOfBirth: String?,
        @Field("sex") gender: Int?,
        @Field("phone") phone: String?,
        @Field("email") email: String?,
        @Field("patient_id") patientID: String?
    ): Response<CreatePatientResponse>

    @FormUrlEncoded
    @POST("v2/deleteChildPatient")
    suspend fun deletePatient(
        @Field("userid") userID: String?,
        @Field("patient_id") patientID: String?
    ): Response<DeletePatientResponse>

    /**
     * This returns a Call rather than suspending, even though it sits among the suspend methods,
     * so it still has to be executed or enqueued.
     */
    @FormUrlEncoded
    @POST("v2/create_appointment")
    fun createAppointment(
        @Field("userid") userid: String?,
        @Field("consultant_id") consultant_id: String?,
        @Field("app_date") app_date: String?,
        @Field("time_slot_id") time_slot_id: String?,
        @Field("weight") weight: String?,
        @Field("complaints") complaints: String?,
        @Field("medicine_taken") medicine_taken: String?,
        @Field("patient_id") patientID: String?
    ): Call<JsonObject>

}
