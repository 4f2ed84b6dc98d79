/*
 * Gives the UI patient create, update, list and delete calls by passing each one to a
 * ChildPatientRepository that the ViewModel owns. Each call returns that repository's LiveData of
 * Resource results as is. Every method is a suspend function, so callers must invoke it from a
 * coroutine.
 */
package com.talrira.mdoctoragent.ui.activity.childPatients

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.talrira.mdoctoragent.data.repository.ChildPatientRepository
import com.talrira.mdoctoragent.network.models.CreatePatientResponse
import com.talrira.mdoctoragent.network.models.DeletePatientResponse
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.utils.Resource

class PatientViewModel : ViewModel() {
    /**
     * Created along with the ViewModel, so one repository instance serves every call for as long
     * as the ViewModel lives.
     */
    private  val mPatientRepository = ChildPatientRepository()


    suspend fun createPatient(
        userID: String,
        name: String,
        dateOfBirth: String,
        gender: Int?,
        phone: String,
        email: String
    ): LiveData<Resource<CreatePatientResponse>> {
        return mPatientRepository.createPatient(userID,name,dateOfBirth,gender,phone,email)
    }

    /**
     * Takes the same arguments as createPatient with patientID added last, and passes them on in
     * this order.
     */
    suspend fun updatePatient(
        userID: String,
        name: String,
        dateOfBirth: String,
        gender: Int?,
        phone: String,
        email: String,
        patientID: String
    ): LiveData<Resource<CreatePatientResponse>> {
        return mPatientRepository.updatePatient(userID,name,dateOfBirth,gender,phone,email,patientID)
    }

    suspend fun patientList(userID: String): LiveData<Resource<List<PatientListResponseItem>>> {
        return  mPatientRepository.patientList(userID)
    }

    suspend  fun deletePatient(userID: String,patientID: String):LiveData<Resource<DeletePatientResponse>>{
        return mPatientRepository.deletePatient(userID,patientID)
    }
}
