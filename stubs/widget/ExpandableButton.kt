// Stand-in for the expandable button library behind layout_prescription's `fab`, which no registry
// serves here. PrescriptionDetails uses visibility, setOnClickListener and collapse(true) on it.
package stubs.widget

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView

/**
 * A button showing an icon (android:drawableStart) and a label (android:text). It starts expanded;
 * collapse drops the label so only the icon stays, animating the shrink when asked.
 */
class ExpandableButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun collapse(animate: Boolean) {
        if (animate) {
            (parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it) }
        }
        text = null
        compoundDrawablePadding = 0
    }
}
