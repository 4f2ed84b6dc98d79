/*
 * Gives an ArrayList of PatientListResponseItem its own type name, adding no members.
 */
package com.talrira.mdoctoragent.network.models

class PatientListResponse : ArrayList<PatientListResponseItem>()
