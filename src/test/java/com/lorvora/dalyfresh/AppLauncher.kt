/*
 * start follows the app from its launcher intent. Each activity is built through resume, left to
 * settle and dumped by show. It then gets five seconds of main-looper time, and the intent it
 * started becomes the next screen. show prints the visible view tree through printTree and draws
 * the decor view into a PNG.
 */
package com.lorvora.dalyfresh

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lorvora.dalyfresh.stubserver.ShopServer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The app's start as its host plays it: `mvn -q test -Dtest=AppLauncher` (not part of the suite).
 * Serves the shop replacement on 127.0.0.1, opens the launcher activity from the manifest and each
 * screen the app then opens by itself, and prints and saves (target/screens/) what each shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    companion object {
        /**
         * Runs once when the class loads, before the test, so server.url names the running stub.
         * The server.seed property must name the seed file.
         */
        init {
            val server = ShopServer(File(System.getProperty("server.seed")))
            System.setProperty("server.url", server.start())
        }
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var shown = 0
        // Stops when a screen starts nothing, or after four screens, so screens that open each
        // other cannot loop forever.
        while (intent != null && shown < 4) {
            val activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className) as Class<out Activity>, intent
            ).setup().get()
            settle()
            show(activity, ++shown)
            // Lets delayed posts due within five seconds run.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
            settle()
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun settle() {
        // Twenty-five rounds of 20 ms give about half a second of real time. That lets background
        // replies arrive and then run what they post to the main looper.
        repeat(25) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun show(activity: Activity, index: Int) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        printTree(root, "")
        // createBitmap refuses a zero width or height, so an unmeasured view still gets a 1 by 1
        // bitmap.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$index-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path}")
    }

    private fun printTree(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Ids of zero or less, and ids with no resource entry, print no name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // Views with neither a name nor text are skipped, but their children are still walked.
        if (id != null || text.isNotEmpty()) println("$indent${view.javaClass.simpleName} ${id ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
}
