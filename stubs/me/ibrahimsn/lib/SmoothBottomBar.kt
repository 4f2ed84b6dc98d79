// Stand-in for the SmoothBottomBar library (me.ibrahimsn.lib), which no registry serves here.
// Written from HomeActivity's calls only: setItemActiveIndex, setOnItemSelectedListener and
// OnItemSelectedListener.onItemSelect.
package me.ibrahimsn.lib

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.talrira.mdoctoragent.R

interface OnItemSelectedListener {
    fun onItemSelect(pos: Int): Boolean
}

/**
 * A row with one tappable item (icon above title) for each item of the menu given as app:menu.
 * The active item is drawn in the theme's primary colour, the others in grey. A tap makes the
 * item active and reports its index to the listener.
 */
class SmoothBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var listener: OnItemSelectedListener? = null
    private var activeIndex = 0
    private val activeColor: Int

    init {
        orientation = HORIZONTAL
        val colors = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
        activeColor = colors.getColor(0, Color.BLACK)
        colors.recycle()
        val a = context.obtainStyledAttributes(attrs, R.styleable.SmoothBottomBar)
        val menuRes = a.getResourceId(R.styleable.SmoothBottomBar_menu, 0)
        a.recycle()
        if (menuRes != 0) {
            val popup = PopupMenu(context, this)
            popup.menuInflater.inflate(menuRes, popup.menu)
            for (i in 0 until popup.menu.size()) {
                val item = popup.menu.getItem(i)
                val tab = TextView(context)
                tab.text = item.title
                tab.gravity = Gravity.CENTER
                tab.setCompoundDrawablesWithIntrinsicBounds(null, item.icon?.mutate(), null, null)
                tab.setOnClickListener {
                    setItemActiveIndex(i)
                    listener?.onItemSelect(i)
                }
                addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            }
        }
        setItemActiveIndex(0)
    }

    fun setItemActiveIndex(index: Int) {
        activeIndex = index
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as TextView
            val color = if (i == activeIndex) activeColor else Color.GRAY
            tab.isSelected = i == activeIndex
            tab.setTextColor(color)
            tab.compoundDrawables[1]?.setTint(color)
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }
}
