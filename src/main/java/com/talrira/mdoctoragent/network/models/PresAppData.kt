/*
 * Carries a patient's name, id, age, birth date, sex, weight, area names and visit dates, all as
 * nullable strings.
 */
package com.talrira.mdoctoragent.network.models

/**
 * Being a data class, it gets equals, hashCode, copy and toString over all eleven properties.
 */
data class PresAppData(
    val patients_age: String?,
    val patients_dob: String?,
    val patients_name: String?,
    val weight: String?,
    val app_date: String?,
    val next_visit: String?,
    val patients_id: String?,
    val patients_sex: String?,
    val thana_name: String?,
    val district_name: String?,
    val patients_age_str: String?
)
