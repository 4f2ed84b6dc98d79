/*
 * Stateless top-level helpers shared by the app's screens: window and toolbar styling, screen
 * navigation with slide animations, input checks, date and time strings and their arithmetic,
 * connectivity checks, dialogs, Play Store links and image loading. The functions keep no state of
 * their own. The ones that need preferences receive or build a PrefManager, and
 * hasInternetConnection reads MyApplication.context. getCurrentDate and getCurrentTime produce
 * "yyyy-MM-dd" and "hh:mm a" strings, and getDiff, getSyncDate, formatedDate, getTimeDifference,
 * isTimeOver and timeDifference parse strings of those shapes back. Helpers that call
 * requestWindowFeature must run before the activity sets its content view.
 */
package com.talrira.mdoctoragent.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.ui.activity.MyApplication
import com.talrira.mdoctoragent.videoCall.vidioio.VideoCallRoom
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

const val BRAND = 1
const val GENERIC = 2
const val INDICATION = 3
const val HERBAL_BRAND = 4

const val SUCCESS = 1
const val FAILURE = 2
const val INTERNET = 3

const val PACKAGE1 = 180
const val PACKAGE2 = 365

/**
 * Installs the toolbar as the action bar with an up arrow and the given title.
 */
fun toolbarStyle(context: AppCompatActivity, toolbar: Toolbar, title: String) {

    // This call must come first: until it runs, supportActionBar can be null and each !! below
    // would throw.
    context.setSupportActionBar(toolbar)
    context.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    context.supportActionBar!!.setDisplayShowHomeEnabled(true)
    context.supportActionBar!!.setDisplayShowTitleEnabled(true)
    context.supportActionBar!!.title = title
}

/**
 * Changes the resource configuration and the JVM default locale to lang, for example "bn" or "en".
 * A null lang throws at the !!. Only text loaded from resources after this call uses the new
 * locale.
 */
fun setLocale(context: Context, lang: String?) {
    val myLocale = Locale(lang!!)
    val res: Resources = context.getResources()
    val dm: DisplayMetrics = res.getDisplayMetrics()
    val conf: Configuration = res.getConfiguration()
    conf.locale = myLocale
    res.updateConfiguration(conf, dm)
    Locale.setDefault(myLocale)
}


/**
 * Returns true when the field is empty, so true means "missing input", not "valid".
 */
fun checkEditText(view: EditText): Boolean {
    return TextUtils.isEmpty(view.text)

}

/**
 * The whole text must match the platform email pattern, so leading or trailing spaces make it
 * fail.
 */
fun emailChecker(view: EditText): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(view.text).matches()
}

fun length(view: EditText): Int {
    return view.length()
}

fun showToast(activity: Activity, message: String, length: Int) {
    Toast.makeText(activity, message, length).show()
}

fun String.isValidEmail(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}


/**
 * Gives white status and navigation bars. On API 23 and above, the light-status-bar flag switches
 * the icons to dark so they stay visible on white. Assigning systemUiVisibility replaces any flags
 * set earlier.
 */
fun changeBarColor(context: Activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val decorView = context.window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // For Dark Icons

    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        context.window.statusBarColor = ContextCompat.getColor(context, R.color.white);
        context.window.navigationBarColor = ContextCompat.getColor(context, R.color.white);
    }

}

/**
 * requestWindowFeature must run before setContentView. Called later, the platform throws.
 */
@Suppress("DEPRECATION")
fun fullScreen(activity: Activity) {
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    activity.window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    )


}


/**
 * FLAG_LAYOUT_NO_LIMITS lets the layout draw under the status and navigation bars. The flags then
 * hide the navigation bar in sticky immersive mode, so a swipe shows it only for a moment.
 */
fun transparentTopBar(activity: Activity) {
////transparent Top bar/////
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

}


/**
 * Hides both bars in sticky immersive mode while keeping the layout stable. A swipe from an edge
 * shows the bars briefly, then they hide again.
 */
fun hideBottomNavigationAndTop(activity: Activity) {
    //hide bottom Navigation and top bar///
    activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LOW_PROFILE
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

}


/**
 * Like fullScreen, this must be called before the content view is set.
 */
fun hideTopBar(activity: Activity) {
    //hide top bar///
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
}


/**
 * Starts a new screen with the left-slide transition. Only the class of target is used, to build
 * an explicit Intent. Every map entry is copied as a String extra.
 */
fun backWork(
    currentActivity: Activity,
    target: Activity?,
    extras: HashMap<String, String>?, isFinish: Boolean
) {
    //backward animation
    if (target != null) {
        val intent = Intent(
            currentActivity,
            target::class.java
        )
        if (extras != null && !extras.isEmpty()) {
            val ir = extras.entries.iterator()
            while (ir.hasNext()) {
                val me = ir.next()
                intent.putExtra(me.key, me.value)
            }
        }
        currentActivity.startActivity(intent)
        // The transition override has to follow startActivity to apply to that launch.
        currentActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out)
    }
    // finish runs even when target is null, so this can also just close the current screen.
    if (isFinish)
        currentActivity.finish()
}

/**
 * Same as backWork, except that it uses the right-slide transition for forward moves.
 */
fun forWard(
    currentActivity: Activity,
    target: Activity?,
    extras: HashMap<String, String>?, isFinish: Boolean
) {
    //forward animation
    if (target != null) {
        val intent = Intent(
            currentActivity,
            target::class.java
        )
        if (extras != null && !extras.isEmpty()) {
            val ir = extras.entries.iterator()
            while (ir.hasNext()) {
                val me = ir.next()
                intent.putExtra(me.key, me.value)
            }
        }
        currentActivity.startActivity(intent)
        currentActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }
    if (isFinish)
        currentActivity.finish()
}

fun textToHtmlMode(htmlText: String, textView: TextView) {
    // Legacy mode puts a blank line between block elements such as paragraphs.
    textView.text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun searchViewMaxWidth(searchView: SearchView) {
    // Removes the default width cap so the search view can take the full toolbar width when
    // expanded.
    searchView.maxWidth = Integer.MAX_VALUE
}

/**
 * Returns a 12-digit string: day, month, two-digit year, hour, minute and second, in the device's
 * default locale. Two calls in the same second return the same value.
 */
fun getTimeSerial(): String {
    val cal = Calendar.getInstance()
    val today = cal.time
    // HH is the 24-hour field, so the serial tells morning from evening.
    val dateFormat = SimpleDateFormat("ddMMyyHHmmss")
    val value = dateFormat.format(today)
    Log.e("time", value)
    return value

}

/**
 * Uses the package lookup as a presence test. A missing package throws NameNotFoundException,
 * which becomes false.
 */
fun appInstalledOrNot(packageName: String, activity: Activity): Boolean {
    val pm = activity.packageManager
    return try {
        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}



fun getFacebookPageURL(context: Context): String? {
    val pm = context.packageManager
    return try {
        val versionCode = pm.getPackageInfo("com.facebook.katana", 0).versionCode
        "fb://page/100000000000001"
    } catch (e: java.lang.Exception) {
        ""
    }
}

/**
 * Same check as getFacebookPageURL, with a different page id in the returned URI.
 */
fun getFacebookPageUrlTALRIRA(context: Context): String? {
    val pm = context.packageManager
    return try {
        val versionCode = pm.getPackageInfo("com.facebook.katana", 0).versionCode
        "fb://page/100000000000002"
    } catch (e: java.lang.Exception) {
        ""
    }
}

fun getCurrentDate(): String {
    //FETCHING THE DATE AND TIME FROM THE DEVICE
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val cale = Calendar.getInstance()
    return dateFormat.format(cale.time)
}

fun getCurrentTime(): String {
    //FETCHING THE DATE AND TIME FROM THE DEVICE
    val dateFormat = SimpleDateFormat("hh:mm a")
    val cale = Calendar.getInstance()
    return dateFormat.format(cale.time)
}

fun getGetOneMonth(): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    val cal = Calendar.getInstance()
    // Adds exactly 30 days rather than one calendar month.
    cal.add(Calendar.DAY_OF_YEAR, 30)
    return dateFormat.format(Date(cal.timeInMillis))
}


fun getDiff(startDate: String): Int {
    //FETCHING THE DATE AND TIME FROM THE DEVICE
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    // Formatting then parsing today's date drops the time of day, so both operands fall at
    // midnight and the division counts whole days.
    val endDate = dateFormat.parse(dateFormat.format(Date()))
    val sDate = if (startDate.isNotEmpty()) dateFormat.parse(startDate) else null
    var difference: Long = 0
    // An empty startDate is not parsed and gives 0.
    if (startDate.isNotEmpty())
        // Positive when startDate is in the past. A startDate ten days back gives 10, and a future
        // date gives a negative count. The division truncates toward zero.
        return ((endDate!!.time - sDate!!.time) / (1000 * 60 * 60 * 24)).toInt()
    return difference.toInt()
}

fun isNetwork(context: Context): Boolean {
    val connectivityMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Only checks that some active network exists. Unlike hasInternetConnection, the transport
    // type is not looked at.
    return connectivityMgr.activeNetworkInfo != null
}


/**
 * Shows the message_show dialog with a transparent window background. Its button opens wireless
 * settings but does not dismiss the dialog.
 */
fun viewNoInternet(activity: Activity?) {
    if (activity != null) {
        val view: View =
            LayoutInflater.from(activity).inflate(R.layout.message_show, null, false)
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setView(view)
        val alertDialog: AlertDialog = builder.create()
        val connect=view.findViewById<TextView>(R.id.connect_button)
        connect.setOnClickListener {
            activity.startActivity(Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS))
        }
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }

}

/**
 * Reuses the message_show layout and fills it with a Bangla or English reminder, chosen by
 * IS_BANGLA, that an appointment starts in remains minutes.
 */
fun navigateToVideo(activity: Activity?, prefManager: PrefManager, remains: String) {
    if (activity != null) {
        val view: View =
            LayoutInflater.from(activity).inflate(R.layout.message_show, null, false)
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setView(view)
        val alertDialog: AlertDialog = builder.create()

        val text = if (prefManager.IS_BANGLA) "আপনার $remains মিনিটের মধ্যে একটি অ্যাপয়েন্টমেন্ট আছে" else "You have an appointment in $remains minutes"
        val message = view.findViewById<TextView>(R.id.message)
        message.text = text

        val connect=view.findViewById<TextView>(R.id.connect_button)
        connect.text = if (prefManager.IS_BANGLA) "সরাসরি ভিডিও কল এ যান" else "Go to Video Call Directly"
        connect.setOnClickListener {
            // The call details come from the values stored in PrefManager. from_splash is always
            // true here.
            activity.startActivity(
                Intent(activity, VideoCallRoom::class.java).putExtra(
                    "app_id", prefManager.CALL_APP_ID
                ).putExtra("doctor_name", prefManager.CALL_DOCTOR_NAME).putExtra(
                    "patient_name", prefManager.CALL_PATIENT_NAME
                ).putExtra("is_doctor", prefManager.CALL_IS_DOCTOR).putExtra("from_splash",true)
            )
            // The dialog is dismissed and the current activity finished, so the call room takes
            // its place.
            alertDialog.dismiss()
            activity.finish()
        }
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }

}

/**
 * Maps "01" to "11" to short English month names. Every other input, including "12" and malformed
 * values, falls to "Dec".
 */
fun getMonthName(month: String): String {
    return when (month) {
        "01" -> {
            "Jan"
        }
        "02" -> {
            "Feb"
        }
        "03" -> {
            "Mar"
        }
        "04" -> {
            "Apr"
        }
        "05" -> {
            "May"
        }
        "06" -> {
            "Jun"
        }
        "07" -> {
            "Jul"
        }
        "08" -> {
            "Aug"
        }
        "09" -> {
            "Sep"
        }
        "10" -> {
            "Oct"
        }
        "11" -> {
            "Nov"
        }
        else -> {
            "Dec"
        }
    }
}

/**
 * Inverse of getMonthName. Every string that is not one of the first eleven abbreviations maps to
 * "12".
 */
fun String.getMonthNumber(): String {
    return when (this) {
        "Jan" -> {
            "01"
        }
        "Feb" -> {
            "02"
        }
        "Mar" -> {
            "03"
        }
        "Apr" -> {
            "04"
        }
        "May" -> {
            "05"
        }
        "Jun" -> {
            "06"
        }
        "Jul" -> {
            "07"
        }
        "Aug" -> {
            "08"
        }
        "Sep" -> {
            "09"
        }
        "Oct" -> {
            "10"
        }
        "Nov" -> {
            "11"
        }
        else -> {
            "12"
        }
    }
}

/**
 * Turns "yyyy-MM-dd" into "dd Mon yy". With month "03", the middle part becomes "Mar", and the
 * year keeps characters 2 and 3, so a four-digit year gives its last two digits. Fewer than three
 * parts, or a year under four characters, throws.
 */
fun getSyncDate(date: String): String {
    val dateArr = date.split("-")
    val month = getMonthName(dateArr[1])
    return "${dateArr[2]} $month ${dateArr[0].subSequence(2,4)}"
}

/**
 * toggleSoftInput flips the keyboard: it shows it when hidden and hides it when shown. Failures
 * are only printed.
 */
fun keyDown(context: Context) {
    try {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Also a toggle. The forced-show flag keeps the keyboard up until it is explicitly hidden.
 * Exceptions are printed, not thrown.
 */
fun keyUp(context: Context) {
    try {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun showErrorToast(activity: Activity) {
    // Short toast with the app's error_message string.
    Toast.makeText(activity,activity.resources.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
}

/**
 * Same reshaping as getSyncDate, but keeps the full year: "dd Mon yyyy".
 */
fun formatedDate(date: String): String {
    val dateArr = date.split("-")
    val month = getMonthName(dateArr[1])
    return "${dateArr[2]} $month ${dateArr[0]}"
}

/**
 * Returns the minutes from _endTime to the current clock time. Both values are parsed with the
 * same time-only pattern, so they land on the same base day. Example: now 3:10 pm and _endTime
 * "2:40 pm" give 30. An end time later than now gives a negative value.
 */
@Throws(ParseException::class)
fun getTimeDifference(_endTime: String): Long {


    val cal = Calendar.getInstance()
    val simpleDateFormat = SimpleDateFormat("hh:mm a")
    Log.e("time formatter-> ", "${cal.get(Calendar.HOUR)}:${cal.get(Calendar.MINUTE)} ${cal.get(Calendar.AM_PM)}")

    // The current time is rebuilt from the 0-11 HOUR field and an am/pm word, so its shape matches
    // _endTime.
    val now: Date = simpleDateFormat.parse(
        "${cal.get(Calendar.HOUR)}:${cal.get(Calendar.MINUTE)} ${if (cal.get(Calendar.AM_PM) == Calendar.AM) "am" else "pm"}"
    )
    val end: Date = simpleDateFormat.parse(_endTime)
    val minutes: Long = TimeUnit.MILLISECONDS.toMinutes(now.time - end.time)

    Log.e("time_value", " my data-> $minutes")




    // Recomputes the value already logged as minutes.
    return TimeUnit.MILLISECONDS.toMinutes(now.time - end.time)
}

/**
 * Parses the current time and _endTime the same way as getTimeDifference. Returns true while the
 * current clock time is still earlier than _endTime. Only the time of day is compared, never the
 * date.
 */
@Throws(ParseException::class)
fun isTimeOver(_endTime: String): Boolean {

    val cal = Calendar.getInstance()
    val simpleDateFormat = SimpleDateFormat("hh:mm a")
    Log.e("time formatter-> ", "${cal.get(Calendar.HOUR)}:${cal.get(Calendar.MINUTE)} ${cal.get(Calendar.AM_PM)}")


    val now: Date = simpleDateFormat.parse(
        "${cal.get(Calendar.HOUR)}:${cal.get(Calendar.MINUTE)} ${if (cal.get(Calendar.AM_PM) == Calendar.AM) "am" else "pm"}"
    )
    val end: Date = simpleDateFormat.parse(_endTime)
    val minutes: Long = TimeUnit.MILLISECONDS.toMinutes(now.time - end.time)

    Log.e("time_value", " my data-> $minutes")




    // The minutes value above is used only for logging. The result is a strict comparison, so an
    // end equal to now gives false.
    return now.time < end.time
}

fun navigateToPlayStore(context: Context, packageName: String) {
    val appIntent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
    var playStoreFound = false
    val resolveInfos = context.packageManager.queryIntentActivities(appIntent, 0)
    for (resInfo in resolveInfos) {
        //Check if package name is Play store package name or not
        if (resInfo.activityInfo.applicationInfo.packageName != "com.android.vending") {
            continue
        }
        val componentName = ComponentName(
            resInfo.activityInfo.applicationInfo.packageName,
            resInfo.activityInfo.name
        )

        //start activity

        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        appIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The explicit component makes the intent go to the Play Store app without a chooser.
        appIntent.component = componentName
        context.startActivity(appIntent)
        playStoreFound = true
        break
    }
    // Reached when no handler belongs to com.android.vending. The https link then opens in
    // whatever app handles web links.
    if (!playStoreFound) {
        //If Play store is not app in user's device, fire action
        // view Intent with Play store app link
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
        )
    }
}


/**
 * Needs MyApplication.context to be initialised. Only Wi-Fi, cellular and Ethernet count as
 * connected. Any other transport, or no active network, gives false.
 */
fun hasInternetConnection(): Boolean {
    val connMgr = MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network=connMgr.activeNetwork?: return false
        val activeNetwork=connMgr.getNetworkCapabilities(network)?: return false
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }

    }else
    {
        // On versions below API 23, the type of the legacy NetworkInfo is used, and a null
        // NetworkInfo gives false.
        return connMgr.activeNetworkInfo?.run {
            when(type){
                ConnectivityManager.TYPE_WIFI ->true
                ConnectivityManager.TYPE_MOBILE ->true
                ConnectivityManager.TYPE_ETHERNET ->true
                 else -> false
            }
        } ?: false
    }
}


/**
 * Returns the span from start to end as "h:m:s" with no zero padding. Example: "10:00 PM" to
 * "01:30 AM" is negative at first, so the midnight branch gives 2 h plus 1 h 30 min and returns
 * "3:30:0".
 */
fun timeDifference(start: String, end: String): String {
    val formatter = SimpleDateFormat("hh:mm a")
    val date1 = formatter.parse(start)
    val date2 = formatter.parse(end)

    var difference = date2!!.time - date1!!.time

    // If the date2 goes to next day
    if (difference < 0) {
        val dateMax = formatter.parse("24:00 AM")
        val dateMin = formatter.parse("00:00 AM")
        // When the end time is earlier in the day than the start, the span is treated as crossing
        // midnight: time from start up to the parsed "24:00 AM" (the next midnight) plus time from
        // the parsed "00:00 AM" up to end.
        difference = dateMax!!.time - date1.time + (date2.time - dateMin!!.time)
    }

    // find the difference as integer hours, min, second
    val days = (difference / (1000 * 60 * 60 * 24)).toInt()
    // The days part is subtracted but not included in the returned string.
    var hours = ((difference - 1000 * 60 * 60 * 24 * days) / (1000 * 60 * 60)).toInt()
    var min =
        (difference - 1000 * 60 * 60 * 24 * days - 1000 * 60 * 60 * hours).toInt() / (1000 * 60)
    // Seconds are always 0 because the pattern has no seconds field.
    var second =
        (difference - 1000 * 60 * 60 * 24 * days - 1000 * 60 * 60 * hours).toInt() / (1000) - 60 * min
    Log.d("mDoctor", "timeDifference: $hours:$min:$second")
    return "$hours:$min:$second"
}

/**
 * Loads the image into imageView through Glide and shows a spinning placeholder while it loads.
 * zoomView, when given, becomes visible once loading ends, whether it succeeds or fails.
 */
fun loadImage(context: Context,imageView: ImageView,url: String,zoomView: CardView?)
{
    val circularProgressDrawable = CircularProgressDrawable(context)
    circularProgressDrawable.strokeWidth = 5f
    circularProgressDrawable.centerRadius = 48f
    circularProgressDrawable.start()

    // The given url is appended to the image host (baseURL less "api/"), so callers pass a relative path.
    Glide
        .with(context)
        .load(PrefManager(context).baseURL!!.replace("api/", "")+url)
        .placeholder(circularProgressDrawable)
        .addListener(object : RequestListener<Drawable> {
            // Returning false lets Glide go on with its normal error handling for the target.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                zoomView?.visibility = View.VISIBLE
                circularProgressDrawable.stop()
                return false
            }

            // Returning false lets Glide set the drawable on imageView itself.
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                zoomView?.visibility = View.VISIBLE
                circularProgressDrawable.stop()
                return false
            }
        }).into(imageView)
}
