/*
 * Starts the replacement server and the launcher screen under Robolectric on a fixed 360x640dp
 * xhdpi screen. It saves a PNG screenshot of the screen and prints every visible non-blank text.
 * main runs this single test through JUnitCore, so it can be started without a test runner, and
 * returns the result as the exit code.
 */
package com.talrira.mdoctoragent

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrira.mdoctoragent.ui.activity.LoginActivity
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the app here: the replacement server, then the launcher screen under Robolectric. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // The server starts before the activity, because startServer sets the baseURL that the
        // screen's requests use.
        val server = startServer()
        println("Replacement server at ${server.url}")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val root = activity.window.decorView
        // After setup the window is laid out, so the decor view has a size. In NATIVE graphics
        // mode, drawing into this bitmap produces real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if the target
        // directory does not exist.
        File("target/launcher.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} shows (screenshot: target/launcher.png):")
        printTexts(root)
        server.stop()
    }

    private fun printTexts(view: View) {
        // A view that is not visible returns before its children are visited, so a hidden parent
        // hides its whole subtree from the output.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.javaClass.simpleName}: ${view.text}")
        // Walks the tree depth-first in child order, so the printed texts follow the layout order.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    // Exits with 0 only if the test passed, so a calling script can check the result.
    System.exit(if (result.wasSuccessful()) 0 else 1)
}
