/*
 * Shows the prescription screen. onCreate applies the shared bar colour through changeBarColor and
 * then inflates activity_prescription_p_d_f, without setting any of the declared fields.
 */
package com.talrira.mdoctoragent

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrira.mdoctoragent.network.models.PresDrugData
import com.talrira.mdoctoragent.utils.changeBarColor

/**
 * Prescription values are held in lateinit fields. Each one must be assigned before its first
 * read, because reading an unset one throws UninitializedPropertyAccessException.
 */
class PrescriptionPDF : AppCompatActivity() {

    // UI
    lateinit var _doctorDetails:String
    lateinit var _doctorName:String
    lateinit var _doctorSpecialty:String
    lateinit var _patientName:String
    lateinit var _patientAge:String
    lateinit var _patientWeight:String
    lateinit var _advice:String
    lateinit var _presNote:String
    lateinit var _ccText:String
    lateinit var _investigationText:String
    lateinit var _diagnosisText:String
    lateinit var  _drugData: Array<PresDrugData>
    lateinit var _date:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        setContentView(R.layout.activity_prescription_p_d_f)

    }

}
