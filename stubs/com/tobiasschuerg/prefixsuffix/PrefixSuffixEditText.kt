// Stand-in for PrefixSuffixEditText (com.tobiasschuerg.prefixsuffix), which no registry serves here.
// The app only calls setText and text on it (AppointmentDetails, AppointmentSetCallback), which
// AppCompatEditText already provides, so the stand-in is a plain AppCompatEditText.
package com.tobiasschuerg.prefixsuffix

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class PrefixSuffixEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs)
