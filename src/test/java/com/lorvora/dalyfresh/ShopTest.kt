package com.lorvora.dalyfresh

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.stubserver.ShopServer
import com.lorvora.dalyfresh.util.getPref
import com.lorvora.dalyfresh.view.activity.HomeActivity
import com.lorvora.dalyfresh.view.activity.SplashActivity

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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
        // A snackbar of an earlier test, whose timeout went with that test's looper, would hold back every later one.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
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

    /** A raw POST to the server, with the app's credentials, for making the data a test starts from. */
    fun serverPost(path: String, body: String): JSONObject {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"; connection.doOutput = true
        connection.setRequestProperty("Authorization", "Basic ${ShopServer.TOKEN}")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /** A new customer with a unique 10-digit mobile and a Bengaluru shipping address; returns its id. */
    fun freshCustomer(): Int {
        val mobile = 6000000000L + System.nanoTime() % 3999999999L
        return serverPost("wp-json/wc/v3/customers", """{"username":"$mobile","email":"$mobile@dalyfresh.example","first_name":"Ravi",
            "last_name":"Kumar","billing":{"first_name":"Ravi","last_name":"Kumar","phone":"$mobile"},"shipping":{"first_name":"Ravi",
            "last_name":"Kumar","address_1":"5 Hill St","city":"Bengaluru","state":"Karnataka","postcode":"560034"}}""").getInt("id")
    }

    /** A product as the server serves it. */
    fun product(id: Int): ProductModel = Gson().fromJson(serverGet("wp-json/wc/v2/products/$id"), ProductModel::class.java)

    /** Row i of a list, laid out first so that its view exists. */
    fun RecyclerView.row(i: Int): View {
        measure(0, 0); layout(0, 0, 1000, 20000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** For views whose performClick returns false (radio buttons, check boxes without a listener), where click() would fail. */
    fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    /** Picks a drawer item, as a tap on it does. */
    fun HomeActivity.drawer(item: Int) {
        assertTrue(findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0))
        settle()
    }

    /** Answers the alert dialog on screen. */
    fun answer(yes: Boolean) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
    }

    /** Waits for the activity to start another and returns its intent, checking the screen when given. */
    fun started(from: Activity, type: Class<*>? = null): Intent {
        var intent: Intent? = null
        waitFor(type?.simpleName ?: "a started screen") { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!.also { if (type != null) assertEquals(type.name, it.component!!.className) }
    }
}
