package com.lorvora.dalyfresh

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.stubserver.ShopServer
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.view.activity.SplashActivity

import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs the app under Robolectric against the shop server replacement, started once as the start
 * command starts it, with the admin token stored by the app's own splash screen.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {

    companion object {
        val baseUrl: String = System.getProperty("server.url") ?: ShopServer(File(System.getProperty("server.seed"))).start()
            .also { System.setProperty("server.url", it) }
    }

    val app get() = RuntimeEnvironment.getApplication()
    val pref get() = getPref(app)

    @Before
    fun splash() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
    }

    /** Stores the login record the way the login screen does. */
    fun signIn(id: Int = 11, name: String = "Asha Rao") {
        pref.userData = Gson().toJson(AdminAuthResponseModel(true, "", "a@b.example", "", name, id.toString(), ""))
        pref.isLogin = true
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** Lets the main looper and the Rx io threads run until the condition holds. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun settle() = repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity
        ?: throw AssertionError("no activity started")

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) {
        assertTrue(findViewById<View>(id).performClick())
        settle()
    }

    /** The text of the snackbar on screen, if any. */
    fun snackbarText(root: View): String? {
        val view = root.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        return view?.text?.toString()
    }

    /** A raw GET to the server, with the app's credentials, for checking what reached it. */
    fun serverGet(path: String): String {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Basic ${ShopServer.TOKEN}")
        return connection.inputStream.bufferedReader().readText()
    }
}
