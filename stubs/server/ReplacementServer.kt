// Replacement for the app's REST server (the backend behind network/Api.kt, ChildPatientRepository
// and Popup), which cannot be reached here. Written from the app's own calls and reads: it answers
// every endpoint the app calls under /telemedicine/api/, serves photos and uploads under
// /telemedicine/<path> and the prescription page at /telemedicine/view_prescription. State lives
// in memory and starts from seed.json; the files/ folder beside it holds the seed photos.
// The doctor's side, which the app does not drive, is plain methods (confirmAppointment,
// writePrescription).
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter

class Specialty(val id: String = "", val name: String = "", val mask: String = "", val bangla: String = "", val bangla_mask: String = "")
class TimeSlot(val id: String = "", val slot: String = "")
class Doctor(
    val id: String = "", val name: String = "", val specialty: String = "", val details: String = "",
    val available: String = "", val fee: String = "", val bmdc: String = "", val doctor_pic: String = "",
    val slots: List<String> = emptyList()
)
class User(
    var id: String = "", var type: String = "4", var name: String = "", var email: String = "",
    var password: String = "", var phone: String = "", var dob: String = "0000-00-00", var sex: String = "0",
    var maritual_status: String = "0", var height: String = "0", var height_unit: String = "in",
    var occupation: String = "", var address: String = "", var profile_img: String = "",
    var identifier: String = "", var push_id: String? = null
)
class Patient(var uuid: String = "", var user_id: String = "", var name: String = "", var dob: String = "", var sex: String = "0", var phone: String = "", var email: String = "")
class Appointment(
    val id: String = "", val user_id: String = "", val patient_id: String = "", val doctor_id: String = "",
    var app_date: String = "", var slot_id: String = "", var weight: String = "", var complaints: String = "",
    var medicine_taken: String = "", var status: String = "Pending", var status_type: String = "-2",
    var email_sent: String = "0", val sl_no: String = "1"
)
class Drug(val brand_name: String = "", val generic_name: String = "", val strength: String = "", val doze: String = "", val condition: String = "", val duration: String = "", val form: String = "")
class Prescription(
    val app_id: String = "", val cc_text: String = "", val diagnosis_text: String = "", val investigation_text: String = "",
    val onexam_text: String = "", val note: String = "", val next_visit: String = "", val created_at: String = "",
    val drugs: List<Drug> = emptyList()
)
class Image(val id: String = "", val app_id: String = "", val kind: String = "", val name: String = "", val url: String = "")
class Seed(
    val specialties: MutableList<Specialty> = mutableListOf(), val time_slots: MutableList<TimeSlot> = mutableListOf(),
    val doctors: MutableList<Doctor> = mutableListOf(), val users: MutableList<User> = mutableListOf(),
    val patients: MutableList<Patient> = mutableListOf(), val appointments: MutableList<Appointment> = mutableListOf(),
    val prescriptions: MutableList<Prescription> = mutableListOf(), val images: MutableList<Image> = mutableListOf()
)

/** A request's form fields, and for a multipart upload its one file. */
class Form(val fields: Map<String, String>, val fileName: String? = null, val file: ByteArray? = null) {
    operator fun get(key: String) = fields[key]
}

class ReplacementServer private constructor(private val http: HttpServer, private val s: Seed, private val files: MutableMap<String, ByteArray>) {
    val url = "http://127.0.0.1:${http.address.port}/telemedicine/api/"
    private val gson = Gson()
    private var lastId = (s.users.map { it.id } + s.doctors.map { it.id } + s.patients.map { it.uuid } +
            s.appointments.map { it.id } + s.images.map { it.id }).mapNotNull { it.toIntOrNull() }.maxOrNull() ?: 0

    fun stop() = http.stop(0)

    /** The doctor confirms a booked appointment; false when there is no such pending one. */
    @Synchronized
    fun confirmAppointment(appId: String): Boolean {
        val a = s.appointments.find { it.id == appId && it.status_type == "-2" } ?: return false
        a.status = "Confirmed"
        a.status_type = "0"
        return true
    }

    /** The doctor writes (or rewrites) the prescription of an appointment that is not cancelled. */
    @Synchronized
    fun writePrescription(
        appId: String, diagnosis: String, drugs: List<Drug>, chiefComplaint: String = "", investigation: String = "",
        onExamination: String = "", note: String = "", nextVisit: String = ""
    ): Boolean {
        val a = s.appointments.find { it.id == appId && it.status_type != "-1" } ?: return false
        s.prescriptions.removeAll { it.app_id == appId }
        s.prescriptions += Prescription(appId, chiefComplaint, diagnosis, investigation, onExamination, note, nextVisit,
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), drugs)
        a.status = "Prescription Ready"
        a.status_type = "1"
        a.email_sent = "1"
        return true
    }

    @Synchronized
    private fun handle(x: HttpExchange) {
        try {
            val path = x.requestURI.path.removePrefix("/telemedicine/").trim()
            when {
                path.startsWith("api/") -> {
                    val reply = api(path.removePrefix("api/").trim(), form(x), "http://${x.requestHeaders.getFirst("Host")}/telemedicine/")
                    if (reply == null) send(x, 404, "text/plain", "Not found".toByteArray())
                    else send(x, 200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
                }
                path == "view_prescription" -> {
                    val appId = x.requestURI.rawQuery.orEmpty().split("&").map { URLDecoder.decode(it, "UTF-8").split("=", limit = 2) }
                        .find { it[0] == "app_id" }?.getOrNull(1)
                    val page = prescriptionPage(appId)
                    send(x, if (page == null) 404 else 200, "text/html; charset=utf-8", (page ?: "<html><body>Prescription not found</body></html>").toByteArray())
                }
                files[path] != null -> send(x, 200, if (path.endsWith(".png")) "image/png" else "image/jpeg", files[path]!!)
                else -> send(x, 404, "text/plain", "Not found".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(x, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun send(x: HttpExchange, code: Int, type: String, body: ByteArray) {
        x.responseHeaders.set("Content-Type", type)
        x.sendResponseHeaders(code, body.size.toLong())
        x.responseBody.use { it.write(body) }
    }

    /** Parses a form-encoded body, or a multipart one (its fields plus the one part with a filename). */
    private fun form(x: HttpExchange): Form {
        val body = x.requestBody.readBytes()
        val type = x.requestHeaders.getFirst("Content-Type").orEmpty()
        if (!type.startsWith("multipart/")) {
            return Form(String(body).split("&").filter { it.isNotEmpty() }.map { it.split("=", limit = 2) }
                .associate { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") })
        }
        val fields = mutableMapOf<String, String>()
        var fileName: String? = null
        var file: ByteArray? = null
        val boundary = "--" + type.substringAfter("boundary=").trim('"')
        for (part in String(body, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1)) {
            val head = part.removePrefix("\r\n").substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val partFile = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (partFile != null) { fileName = partFile; file = content } else fields[name] = String(content)
        }
        return Form(fields, fileName, file)
    }

    private fun ok(data: Any?, msg: String = "Success") = mapOf("status" to "true", "msg" to msg, "data" to data)
    private fun no(msg: String, data: Any? = null) = mapOf("status" to "false", "msg" to msg, "data" to data)
    private fun nextId() = (++lastId).toString()
    private fun today() = LocalDate.now()
    private fun date(text: String?) = try { LocalDate.parse(text) } catch (e: Exception) { null }
    private fun slotText(id: String) = s.time_slots.find { it.id == id }?.slot.orEmpty()
    private fun specialtyName(id: String) = s.specialties.find { it.id == id }?.name.orEmpty()

    /** Slot ids the doctor already has booked (not cancelled) on that date, leaving one appointment out. */
    private fun booked(doctorId: String, date: String, except: String? = null) =
        s.appointments.filter { it.doctor_id == doctorId && it.app_date == date && it.status_type != "-1" && it.id != except }.map { it.slot_id }

    /** The account holder (parent "1", uuid = user id) or one of the holder's child patients. */
    private fun person(id: String?): Map<String, String>? {
        s.users.find { it.id == id }?.let {
            return mapOf("uuid" to it.id, "id" to it.id, "parent" to "1", "name" to it.name, "dob" to it.dob, "sex" to it.sex,
                "phone" to it.phone, "email" to it.email, "maritual_status" to it.maritual_status, "address" to it.address,
                "profile_img" to it.profile_img)
        }
        val p = s.patients.find { it.uuid == id } ?: return null
        return mapOf("uuid" to p.uuid, "id" to p.uuid, "parent" to "0", "name" to p.name, "dob" to p.dob, "sex" to p.sex,
            "phone" to p.phone, "email" to p.email, "maritual_status" to "0", "address" to "", "profile_img" to "")
    }

    private fun isPatientOf(patientId: String, userId: String) = patientId == userId || s.patients.any { it.uuid == patientId && it.user_id == userId }

    private fun account(u: User): Map<String, String> {
        val d = s.doctors.find { it.id == u.id }
        return mapOf("id" to u.id, "name" to u.name, "email" to u.email, "phone" to u.phone, "type" to u.type,
            "identifier" to u.identifier, "dob" to u.dob, "sex" to u.sex, "details" to (d?.details ?: ""),
            "profile_picture" to (d?.doctor_pic ?: u.profile_img), "specialty" to (d?.let { specialtyName(it.specialty) } ?: ""))
    }

    private fun appRow(a: Appointment): Map<String, String> {
        val d = s.doctors.find { it.id == a.doctor_id }
        val p = person(a.patient_id)
        return mapOf("app_id" to a.id, "app_date" to a.app_date, "slot_id" to a.slot_id, "name" to (p?.get("name") ?: ""),
            "phone" to (p?.get("phone") ?: ""), "patient_id" to a.patient_id, "weight" to a.weight, "complaints" to a.complaints,
            "medicine_taken" to a.medicine_taken, "status" to a.status, "status_type" to a.status_type, "email_sent" to a.email_sent,
            "sl_no" to a.sl_no, "fee" to (d?.fee ?: ""), "doctor_id" to a.doctor_id, "appointed_to_name" to (d?.name ?: ""),
            "details" to (d?.details ?: ""), "specialty" to (d?.let { specialtyName(it.specialty) } ?: ""))
    }

    private fun callRow(a: Appointment) = s.doctors.find { it.id == a.doctor_id }.let {
        mapOf("app_id" to a.id, "app_date" to a.app_date, "app_slot" to slotText(a.slot_id), "doctor_name" to it?.name, "doctor_img" to it?.doctor_pic)
    }

    private fun images(f: Form, kind: String, nameKey: String): Any {
        val a = s.appointments.find { it.id == f["app_id"] && (it.user_id == f["userid"] || it.doctor_id == f["userid"]) }
            ?: return no("Appointment not found", emptyList<Any>())
        return ok(s.images.filter { it.app_id == a.id && it.kind == kind }.map { mapOf("id" to it.id, nameKey to it.name, "url" to it.url) })
    }

    private fun upload(f: Form, kind: String, nameKey: String): Any {
        if (s.appointments.none { it.id == f["app_id"] && it.user_id == f["userid"] }) return no("Appointment not found")
        val file = f.file ?: return no("No image was sent")
        val id = nextId()
        val url = "uploads/$kind-$id." + (f.fileName?.substringAfterLast('.', "")?.ifEmpty { null } ?: "jpg")
        files[url] = file
        s.images += Image(id, f["app_id"]!!, kind, f[nameKey].orEmpty(), url)
        return ok(mapOf("id" to id, nameKey to f[nameKey].orEmpty(), "url" to url), "Image uploaded successfully")
    }

    private fun removeImage(f: Form, kind: String): Any {
        val image = s.images.find { i -> i.id == f["id"] && i.kind == kind && s.appointments.any { it.id == i.app_id && it.user_id == f["userid"] } }
            ?: return no("Image not found")
        s.images.remove(image)
        files.remove(image.url)
        return ok(null, "Image removed successfully")
    }

    /** Checks a date and slot for a doctor; returns the refusal message, or null when the slot is free. */
    private fun slotRefusal(d: Doctor, day: String?, slotId: String?, except: String? = null): String? = when {
        date(day)?.isBefore(today()) != false -> "Please select a valid date"
        slotId !in d.slots -> "Please select an appointment time"
        slotId in booked(d.id, day!!, except) -> "This time is already booked, please select another time"
        else -> null
    }

    private fun api(path: String, f: Form, root: String): Any? {
        val u = s.users.find { it.id == f["userid"] }
        return when (path) {
            "login/execute" -> s.users.find { it.email.equals(f["email"], true) && it.password == f["password"] }
                ?.let { ok(listOf(account(it)), "Login successful") } ?: no("Email or password is wrong")
            "login/registration" -> when {
                s.users.any { it.email.equals(f["email"], true) } -> no("This email is already registered")
                else -> {
                    val n = User(nextId(), "4", f["name"].orEmpty(), f["email"].orEmpty(), f["password"].orEmpty(), f["phone"].orEmpty())
                    n.identifier = "P-${n.id}"
                    s.users += n
                    ok(listOf(account(n)), "Registration successful")
                }
            }
            "specialty_list" -> ok(s.specialties)
            "appointment/get_doctor_list" -> ok(s.doctors.filter { it.specialty == f["specialty"] }.map {
                mapOf("id" to it.id, "name" to it.name, "details" to it.details, "available" to it.available, "fee" to it.fee,
                    "bmdc" to it.bmdc, "doctor_pic" to it.doctor_pic)
            })
            "time_slot" -> ok(s.time_slots)
            "appointment_available_slot" -> {
                val d = s.doctors.find { it.id == f["consultant_id"] } ?: return no("Doctor not found")
                val day = date(f["app_date"])
                val free = d.slots - booked(d.id, f["app_date"].orEmpty()).toSet()
                when {
                    day == null || day.isBefore(today()) -> no("Please select a valid date")
                    free.isEmpty() -> no("No time is free on this date, tap here to pick another date")
                    else -> ok(free.map { mapOf("slot_id" to it.toInt()) }, "Select your appointment time")
                }
            }
            "appointment_list" -> s.appointments.find { it.id == f["app_id"] && (it.user_id == f["userid"] || it.doctor_id == f["userid"]) }
                ?.let { ok(listOf(appRow(it))) } ?: no("Appointment not found", emptyList<Any>())
            "v2/appointment_list" -> if (u == null) no("Invalid user", emptyList<Any>()) else {
                val patient = f["patient_id"] ?: u.id
                ok(s.appointments.filter { it.user_id == u.id && it.patient_id == patient }
                    .sortedWith(compareByDescending<Appointment> { it.app_date }.thenByDescending { slotText(it.slot_id) }).map { appRow(it) })
            }
            "cancel_appointment" -> {
                val a = s.appointments.find { it.id == f["app_id"] && it.user_id == f["userid"] && it.status_type in listOf("-2", "0") }
                    ?: return no("This appointment cannot be canceled")
                a.status = "Appointment Canceled"
                a.status_type = "-1"
                ok(null, "Appointment canceled successfully")
            }
            "edit_appointment" -> {
                val a = s.appointments.find { it.id == f["app_id"] && it.user_id == f["userid"] && it.status_type in listOf("-2", "0") }
                    ?: return no("This appointment cannot be changed")
                slotRefusal(s.doctors.first { it.id == a.doctor_id }, f["date"], f["time_slot_id"], a.id)?.let { return no(it) }
                a.app_date = f["date"]!!
                a.slot_id = f["time_slot_id"]!!
                f["weight"]?.let { a.weight = it }
                f["complaints"]?.let { a.complaints = it }
                f["medicine_taken"]?.let { a.medicine_taken = it }
                mapOf("status" to "200", "msg" to "Appointment updated successfully")
            }
            "my_profile" -> if (u == null) no("Invalid user", emptyList<Any>()) else ok(listOf(mapOf(
                "name" to u.name, "dob" to u.dob, "sex" to u.sex, "maritual_status" to u.maritual_status, "phone" to u.phone,
                "email" to u.email, "height" to u.height, "height_unit" to u.height_unit, "occupation" to u.occupation,
                "address" to u.address, "profile_img" to (if (u.profile_img.isEmpty()) "" else root + u.profile_img))))
            "update_profile" -> if (u == null) no("Invalid user") else {
                f["name"]?.let { u.name = it }; f["dob"]?.let { u.dob = it }; f["sex"]?.let { u.sex = it }
                f["phone"]?.let { u.phone = it }; f["email"]?.let { u.email = it }; f["maritual_status"]?.let { u.maritual_status = it }
                f["height"]?.let { u.height = it }; f["height_unit"]?.let { u.height_unit = it }
                f["occupation"]?.let { u.occupation = it }; f["address"]?.let { u.address = it }
                ok(null, "Profile updated successfully")
            }
            "save_push_id" -> if (u == null) no("Invalid user") else { u.push_id = f["push_id"]; ok(null) }
            "remove_push_id" -> if (u == null) no("Invalid user") else { u.push_id = null; ok(null) }
            "get_video_token" -> if (u == null) no("Invalid user") else ok("token-${u.id}-${today()}")
            "get_patient_list" -> ok(s.appointments.filter { it.doctor_id == f["userid"] && it.app_date == f["date"] && it.status_type != "-1" }
                .sortedBy { slotText(it.slot_id) }.map {
                    mapOf("app_id" to it.id, "date" to it.app_date, "fee" to s.doctors.find { d -> d.id == it.doctor_id }?.fee,
                        "status" to (if (it.status_type == "1") "1" else "0"), "time_slot_id" to it.slot_id,
                        "time" to slotText(it.slot_id), "slot" to slotText(it.slot_id), "patient_data" to listOfNotNull(person(it.patient_id)))
                })
            "appointment_call_info" -> if (u == null) no("Invalid user") else {
                val open = s.appointments.filter { it.user_id == u.id && it.patient_id == (f["patient_id"] ?: u.id) && it.status_type in listOf("-2", "0") }
                    .sortedWith(compareBy<Appointment> { it.app_date }.thenBy { slotText(it.slot_id) })
                val future = open.filter { date(it.app_date)!!.isAfter(today()) }.map { callRow(it) }
                ok(mapOf("todays" to open.filter { date(it.app_date) == today() }.map { callRow(it) }, "future" to future.ifEmpty { null }))
            }
            "v2/my_prescription" -> {
                val a = s.appointments.find { it.id == f["app_id"] && (it.user_id == f["userid"] || it.doctor_id == f["userid"]) }
                val pr = s.prescriptions.find { it.app_id == a?.id } ?: return no("Prescription not found")
                val p = person(a!!.patient_id)
                val age = date(p?.get("dob"))?.let { Period.between(it, date(a.app_date) ?: today()).years.toString() } ?: ""
                ok(mapOf(
                    "appointment_data" to listOf(mapOf("patients_id" to a.patient_id, "patients_name" to p?.get("name"), "patients_dob" to p?.get("dob"),
                        "patients_sex" to p?.get("sex"), "patients_age" to age, "weight" to a.weight, "app_date" to a.app_date, "next_visit" to pr.next_visit)),
                    "prescription_drug_data" to pr.drugs,
                    "prescription_data" to listOf(mapOf("appointment_id" to a.id, "cc_text" to pr.cc_text, "diagnosis_text" to pr.diagnosis_text,
                        "investigation_text" to pr.investigation_text, "onexam_text" to pr.onexam_text, "note" to pr.note, "created_at" to pr.created_at))))
            }
            "v2/get_patient_child_list" -> if (u == null) no("Invalid user") else listOfNotNull(person(u.id)) + s.patients.filter { it.user_id == u.id }.map { person(it.uuid)!! }
            "v2/createChildPatient" -> if (u == null) no("Invalid user") else {
                val p = Patient(nextId(), u.id, f["name"].orEmpty(), f["dob"].orEmpty(), f["sex"] ?: "0", f["phone"].orEmpty(), f["email"].orEmpty())
                s.patients += p
                ok(listOf(person(p.uuid)), "Patient added successfully")
            }
            "v2/updateChildPatient" -> {
                val p = s.patients.find { it.uuid == f["patient_id"] && it.user_id == f["userid"] } ?: return no("Patient not found")
                f["name"]?.let { p.name = it }; f["dob"]?.let { p.dob = it }; f["sex"]?.let { p.sex = it }
                f["phone"]?.let { p.phone = it }; f["email"]?.let { p.email = it }
                ok(listOf(person(p.uuid)), "Patient updated successfully")
            }
            "v2/deleteChildPatient" -> if (s.patients.removeIf { it.uuid == f["patient_id"] && it.user_id == f["userid"] }) ok(null, "Patient deleted successfully")
                else no("Patient not found")
            "v2/create_appointment" -> {
                val d = s.doctors.find { it.id == f["consultant_id"] } ?: return no("Doctor not found")
                val patient = f["patient_id"] ?: f["userid"].orEmpty()
                if (u == null || !isPatientOf(patient, u.id)) return no("Invalid patient")
                slotRefusal(d, f["app_date"], f["time_slot_id"])?.let { return no(it) }
                val a = Appointment(nextId(), u.id, patient, d.id, f["app_date"]!!, f["time_slot_id"]!!, f["weight"].orEmpty(),
                    f["complaints"].orEmpty(), f["medicine_taken"].orEmpty(), sl_no = (booked(d.id, f["app_date"]!!).size + 1).toString())
                s.appointments += a
                ok(appRow(a), "Appointment booked successfully")
            }
            "diseases_images_list" -> images(f, "disease", "disease_name")
            "inv_report_list" -> images(f, "inv", "inv_name")
            "upload_diseases_images" -> upload(f, "disease", "disease_name")
            "upload_inv_report_image" -> upload(f, "inv", "inv_name")
            "diseases_images_remove" -> removeImage(f, "disease")
            "inv_report_remove" -> removeImage(f, "inv")
            else -> null
        }
    }

    /** The printable prescription page, or null when the appointment has none. */
    private fun prescriptionPage(appId: String?): String? {
        val pr = s.prescriptions.find { it.app_id == appId } ?: return null
        val a = s.appointments.first { it.id == appId }
        val row = appRow(a)
        fun e(t: String?) = t.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")
        val drugs = pr.drugs.joinToString("") { "<tr><td>${e(it.form)} ${e(it.brand_name)} ${e(it.strength)}</td><td>${e(it.doze)}</td><td>${e(it.condition)}</td><td>${e(it.duration)}</td></tr>" }
        return """<!DOCTYPE html><html><head><meta charset="utf-8"><title>Prescription ${e(a.id)}</title></head><body>
            |<h2>${e(row["appointed_to_name"])}</h2><p>${e(row["details"])}<br>${e(row["specialty"])}</p>
            |<p>Patient: ${e(row["name"])} &middot; Date: ${e(a.app_date)} &middot; Weight: ${e(a.weight)} Kg</p>
            |<h3>Chief complaints</h3><p>${e(pr.cc_text)}</p><h3>On examination</h3><p>${e(pr.onexam_text)}</p>
            |<h3>Diagnosis</h3><p>${e(pr.diagnosis_text)}</p><h3>Rx</h3><table border="1">$drugs</table>
            |<h3>Investigation</h3><p>${e(pr.investigation_text)}</p><h3>Advice</h3><p>${e(pr.note)}</p>
            |<p>Next visit: ${e(pr.next_visit)}</p></body></html>""".trimMargin()
    }

    companion object {
        /** Starts on the given port (0 picks a free one), seeded from stubs/server/seed.json or -Dserver.seed. */
        fun start(port: Int = 0): ReplacementServer {
            val seedFile = File(System.getProperty("server.seed", "stubs/server/seed.json"))
            val seed = Gson().fromJson(seedFile.readText(), Seed::class.java)
            val dir = File(seedFile.absoluteFile.parentFile, "files")
            val files = dir.walk().filter { it.isFile }.associate { it.relativeTo(dir).invariantSeparatorsPath to it.readBytes() }.toMutableMap()
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = ReplacementServer(http, seed, files)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}

/** Runs the replacement on its own: `main <port>`, until the process is stopped. */
fun main(args: Array<String>) {
    println("Replacement server at " + ReplacementServer.start(args[0].toInt()).url)
    Thread.currentThread().join()
}
