/*
 * Drives the account flows through real screens against the ShopServer stub: sign-up, sign-in,
 * log-out, the drawer's login gate, the profile form and My Recipes. Each test acts through views,
 * then checks what the screen shows and what the server and preferences hold. send writes JSON
 * straight to the server to seed or change customers. newMobile keeps each created customer apart.
 * otp walks the code overlay using PhoneAuthProvider.lastSentCode. The sign-in tests use the
 * customer 9876543210, which the server already holds.
 */
package com.lorvora.dalyfresh

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.PhoneAuthProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvora.dalyfresh.data.model.AdminAuthResponseModel
import com.lorvora.dalyfresh.data.model.CartProductModel
import com.lorvora.dalyfresh.data.model.ProductModel
import com.lorvora.dalyfresh.stubserver.ShopServer
import com.lorvora.dalyfresh.view.activity.*
import com.lorvora.dalyfresh.view.fragment.MyContactUsFragment
import com.lorvora.dalyfresh.view.fragment.MySubscriptionFragment
import com.lorvora.dalyfresh.view.fragment.ProfileFragment
import com.onesignal.OneSignal
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL

class AccountTest : ShopTest() {

    /**
     * Writes the body with the ShopServer token as Basic authorization and parses the reply as one
     * JSON object. A reply with an error status makes getInputStream throw, so a refused call
     * fails the test right here.
     */
    private fun send(method: String, path: String, body: String): JsonObject {
        val c = URL(baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.doOutput = true
        c.setRequestProperty("Authorization", "Basic ${ShopServer.TOKEN}")
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser().parse(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /**
     * Gives ten digits starting with 7, from the last nine digits of nanoTime, left-padded. A
     * remainder of 42 gives 7000000042, and 789012345 gives 7789012345.
     */
    private fun newMobile() = "7" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')

    /**
     * Creates a customer named Ravi Kumar whose username and billing phone are the mobile, and
     * returns the id the server assigns.
     */
    private fun newCustomer(mobile: String = newMobile()): Int = send("POST", "wp-json/wc/v3/customers",
        """{"username":"$mobile","email":"$mobile@dalyfresh.example","first_name":"Ravi","last_name":"Kumar",
        "billing":{"first_name":"Ravi","last_name":"Kumar","email":"$mobile@dalyfresh.example","phone":"$mobile"}}""")
        .get("id").asInt

    /**
     * Reads the customer as the server stores it now, for checks after the app has written.
     */
    private fun customer(id: Int) = JsonParser().parse(serverGet("wp-json/wc/v3/customers/$id")).asJsonObject

    /**
     * Waits until a started intent is queued, then takes it.
     */
    private fun Activity.started(): Intent {
        waitFor("started activity") { shadowOf(this).peekNextStartedActivity() != null }
        return next(this)
    }

    /**
     * Sets the text directly, with no key events.
     */
    private fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /** Asks for the code and types it digit by digit into whichever field has the focus. */
    private fun Activity.otp(button: Int, code: (String) -> String = { it }) {
        click(button)
        waitFor("OTP overlay") { findViewById<View>(R.id.otp_view).visibility == View.VISIBLE }
        // Each digit goes into whichever box has focus, so this relies on the screen moving focus
        // on after every digit. focused fails unless exactly one box has focus.
        for (digit in code(PhoneAuthProvider.lastSentCode!!)) focused().append(digit.toString())
        click(R.id.submit_otp_textview)
    }

    /**
     * The six code boxes, in order from first to last.
     */
    private val otpFields = listOf(R.id.otp_first_digit_editetxt, R.id.otp_second_digit_editetxt, R.id.otp_third_digit_editetxt,
        R.id.otp_fourth_digit_editetxt, R.id.otp_fifth_digit_editetxt, R.id.otp_sixth_digit_editetxt)

    private fun Activity.focused() = otpFields.map { findViewById<EditText>(it) }.single { it.isFocused }

    /**
     * Waits until the snackbar under root shows exactly this text.
     */
    private fun snack(what: String, root: View, text: String) = waitFor(what) { snackbarText(root) == text }

    /**
     * The fragment Home is showing at the moment.
     */
    private fun HomeActivity.shown() = supportFragmentManager.findFragmentById(R.id.home_framelayout)

    /**
     * The signed-in customer, as the app stored it in preferences.
     */
    private fun user() = Gson().fromJson(pref.userData, AdminAuthResponseModel::class.java)

    @Test
    fun signUpWithOtpCreatesTheCustomerAndOpensHome() {
        val mobile = newMobile()
        val signUp = open(SignUpActivity::class.java)
        signUp.type(R.id.name_edittext, "Nila Menon")
        signUp.type(R.id.mobile_edittext, mobile)
        signUp.otp(R.id.sign_up_textview)
        assertEquals(HomeActivity::class.java.name, signUp.started().component!!.className)

        // The v2 search by the new mobile must find exactly one customer; single fails on none or
        // on duplicates.
        val found = JsonParser().parse(serverGet("wp-json/wc/v2/customers?search=$mobile")).asJsonArray
        val c = found.single().asJsonObject
        assertEquals(mobile, c["username"].asString)
        assertEquals(mobile + app.getString(R.string.temp_email_id), c["email"].asString)
        // The typed name is split at the space, so Nila Menon gives first name Nila and last name
        // Menon.
        assertEquals("Nila", c["billing"].asJsonObject["first_name"].asString)
        assertEquals("Menon", c["billing"].asJsonObject["last_name"].asString)
        assertEquals(mobile, c["billing"].asJsonObject["phone"].asString)
        assertTrue(pref.isLogin)
        // The stored session and the OneSignal user_id tag both carry the server's id, as a
        // string.
        assertEquals(c["id"].asString, user().user_id)
        assertEquals("Nila Menon", user().user_display_name)
        assertEquals(c["id"].asString, OneSignal.tags["user_id"])
    }

    @Test
    fun signUpRefusesBlankNameBadMobileAndAnExistingOne() {
        val signUp = open(SignUpActivity::class.java)
        // A valid fresh mobile with a blank name still gets the name error.
        signUp.type(R.id.mobile_edittext, newMobile())
        signUp.click(R.id.sign_up_textview)
        assertEquals(app.getString(R.string.blank_name_error), signUp.findViewById<EditText>(R.id.name_edittext).error)

        signUp.type(R.id.name_edittext, "Nila Menon")
        // With the name now filled, five digits fail the mobile check.
        signUp.type(R.id.mobile_edittext, "98765")
        signUp.click(R.id.sign_up_textview)
        assertEquals(app.getString(R.string.valid_mobile_error), signUp.findViewById<EditText>(R.id.mobile_edittext).error)

        // 9876543210 already belongs to a customer on the server. Sign-up stops with a snackbar,
        // the code overlay stays closed and no session is stored.
        signUp.type(R.id.mobile_edittext, "9876543210")
        signUp.click(R.id.sign_up_textview)
        val root = signUp.findViewById<View>(R.id.signup_root_layout)
        snack("user exists", root, app.getString(R.string.user_exist_error))
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.otp_view).visibility)
        assertFalse(pref.isLogin)
    }

    @Test
    fun signInWithOtpStoresTheCustomerAndOpensHome() {
        val login = open(LoginActivity::class.java)
        // The server holds 9876543210 as customer 11, Asha Rao.
        login.type(R.id.mobile_number_edittext, "9876543210")
        login.otp(R.id.sign_in_textview)
        assertEquals(HomeActivity::class.java.name, login.started().component!!.className)
        assertTrue(pref.isLogin)
        assertEquals("11", user().user_id)
        assertEquals("Asha Rao", user().user_display_name)
        assertEquals("11", OneSignal.tags["user_id"])
    }

    @Test
    fun signInRefusesWrongOtpAndUnknownMobile() {
        val login = open(LoginActivity::class.java)
        login.type(R.id.mobile_number_edittext, "9876543210")
        // Shifts every digit up by one, wrapping 9 to 0, so 123456 becomes 234567 and the code is
        // sure to be wrong.
        login.otp(R.id.sign_in_textview) { code -> code.map { '0' + (it - '0' + 1) % 10 }.joinToString("") }
        val root = login.findViewById<View>(R.id.sign_in_root_layout)
        snack("invalid otp", root, app.getString(R.string.invalid_otp))
        // A refused code leaves no session, no stored user and no started screen.
        assertFalse(pref.isLogin)
        assertEquals("", pref.userData)
        assertNull(shadowOf(login).nextStartedActivity)
        // Deleting the digits from the last field walks the focus back to the first.
        for (i in 0 until 6) login.focused().setText("")
        assertEquals(R.id.otp_first_digit_editetxt, login.focused().id)

        val other = open(LoginActivity::class.java)
        // 5550001111 is unknown to the server. Sign-in shows user_does_exist_error and keeps the
        // overlay hidden.
        other.type(R.id.mobile_number_edittext, "5550001111")
        other.click(R.id.sign_in_textview)
        val otherRoot = other.findViewById<View>(R.id.sign_in_root_layout)
        snack("unknown user", otherRoot, app.getString(R.string.user_does_exist_error))
        assertEquals(View.GONE, other.findViewById<View>(R.id.otp_view).visibility)
    }

    @Test
    fun logOutClearsTheSessionAndOpensLogin() {
        signIn()
        // Puts two of product 302 in the cart, so the log-out can be seen emptying it.
        val product = Gson().fromJson(serverGet("wp-json/wc/v2/products/302"), ProductModel::class.java)
        product.quantity = 2
        pref.cartProduct = Gson().toJson(CartProductModel(arrayListOf(product)))
        val home = open(HomeActivity::class.java)
        home.drawer(R.id.nav_logout)
        // The drawer item only asks. Nothing is cleared until the dialog's positive button is
        // pressed.
        assertTrue(pref.isLogin)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(pref.isLogin)
        assertEquals("", pref.cartProduct)
        assertEquals("", pref.userData)
        val login = next(home)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Together with Home finishing, the cleared task means the signed-out Home does not stay
        // behind Login.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(home.isFinishing)
    }

    @Test
    fun drawerAsksGuestsToLogInForProtectedItemsOnly() {
        val home = open(HomeActivity::class.java)
        home.drawer(R.id.nav_my_order)
        // A guest's protected item opens Login for a result, with is_callback set. Each item has
        // its own request code: 202 for orders, 201 for profile and 205 for subscriptions.
        val orders = shadowOf(home).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, orders.intent.component!!.className)
        assertTrue(orders.intent.getBooleanExtra("is_callback", false))
        assertEquals(202, orders.requestCode)

        home.drawer(R.id.nav_my_profile)
        val profile = shadowOf(home).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, profile.intent.component!!.className)
        assertEquals(201, profile.requestCode)
        // After signing in, answering RESULT_OK to that same request makes Home show the item the
        // guest asked for.
        signIn()
        shadowOf(home).receiveResult(profile.intent, Activity.RESULT_OK, Intent())
        settle()
        assertTrue(home.shown() is ProfileFragment)

        // Back to being a guest, for the subscriptions item.
        pref.isLogin = false
        home.drawer(R.id.nav_my_subscription)
        val subscriptions = shadowOf(home).nextStartedActivityForResult
        assertEquals(205, subscriptions.requestCode)
        signIn()
        shadowOf(home).receiveResult(subscriptions.intent, Activity.RESULT_OK, Intent())
        settle()
        assertTrue(home.shown() is MySubscriptionFragment)

        // Contact us needs no login, and dials the shop.
        home.drawer(R.id.nav_my_contact_us)
        assertTrue(home.shown() is MyContactUsFragment)
        home.click(R.id.contactNumbersTextView)
        val dial = next(home)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL only opens the dialler with the number, so it needs no call permission.
        assertEquals(Uri.parse("tel:202-555-0101"), dial.data)
    }

    @Test
    fun profileLoadsAndUpdatesTheName() {
        val mobile = newMobile()
        // A fresh customer, so its stored name, Ravi Kumar, is known and the update touches no
        // other test's data.
        val id = newCustomer(mobile)
        signIn(id, "Ravi Kumar")
        val home = open(HomeActivity::class.java)
        home.drawer(R.id.nav_my_profile)
        waitFor("profile") { home.text(R.id.first_name_edittext) == "Ravi" }
        assertEquals("Kumar", home.text(R.id.last_name_edittext))
        assertEquals(mobile, home.text(R.id.mobile_edittext))
        // The email field stays empty for this customer, though the server holds an email for it.
        assertEquals("", home.text(R.id.email_edittext))

        home.type(R.id.first_name_edittext, "Meena")
        home.type(R.id.last_name_edittext, "Iyer")
        // An incomplete email is refused on the screen, and the server's first name stays Ravi, so
        // nothing was sent.
        home.type(R.id.email_edittext, "meena@")
        home.click(R.id.update_textview)
        assertEquals(app.getString(R.string.valid_email_error), home.findViewById<EditText>(R.id.email_edittext).error)
        assertEquals("Ravi", customer(id)["first_name"].asString)

        home.type(R.id.email_edittext, "meena@mail.example")
        home.click(R.id.update_textview)
        val root = home.findViewById<View>(R.id.profile_root_layout)
        snack("updated", root, app.getString(R.string.profile_update_done))
        // Once the snackbar shows, the server holds the new first name, billing last name and
        // email. The drawer header then shows the new full name.
        val c = customer(id)
        assertEquals("Meena", c["first_name"].asString)
        assertEquals("Iyer", c["billing"].asJsonObject["last_name"].asString)
        assertEquals("meena@mail.example", c["email"].asString)
        assertEquals("Meena Iyer", home.text(R.id.nav_title_name_textview))
        assertEquals(id.toString(), user().user_id)
    }

    @Test
    fun profileShowsTheServersRefusal() {
        // 999999 is a customer id the server doesn't have, so the profile request fails. The
        // server's own message becomes the snackbar text, and loading is hidden again.
        signIn(999999)
        val home = open(HomeActivity::class.java)
        home.drawer(R.id.nav_my_profile)
        val root = home.findViewById<View>(R.id.profile_root_layout)
        snack("refusal", root, "Invalid resource ID.")
        assertEquals(View.GONE, home.findViewById<View>(R.id.layout_loading).visibility)
    }

    @Test
    fun myRecipesListsTheMealKitsAndOpensOne() {
        val id = newCustomer()
        signIn(id)
        // A new customer has no meta data: the placeholder shows.
        val empty = open(HomeActivity::class.java)
        empty.drawer(R.id.nav_my_recipe)
        val recipes = empty.shown()!!.requireView()
        waitFor("placeholder") { recipes.findViewById<View>(R.id.norecord_placeholder_textview).visibility == View.VISIBLE }
        assertEquals(View.GONE, recipes.findViewById<View>(R.id.layout_loading).visibility)

        // Stores the recipe ids as customer meta data, then opens Home again so the list is read
        // anew.
        send("PUT", "wp-json/wc/v3/customers/$id", """{"meta_data":[{"key":"my_recipe_ids","value":"401,404"}]}""")
        val home = open(HomeActivity::class.java)
        home.drawer(R.id.nav_my_recipe)
        val list = home.findViewById<RecyclerView>(R.id.recyclerview_product)
        waitFor("recipes") { list.adapter?.itemCount == 2 }
        // Robolectric does not lay views out by itself. Measuring and laying out gives the list
        // view holders to read.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // The rows follow the order of the ids, 401 and then 404.
        assertEquals(listOf("Paneer Tikka Kit", "Egg Bhurji Kit"),
            rows.map { it.findViewById<android.widget.TextView>(R.id.product_name_textview).text.toString() })
        assertEquals(View.GONE, home.findViewById<View>(R.id.norecord_placeholder_textview).visibility)

        // Tapping the second row opens the grid screen for kit 404, with is_my_recipe set.
        rows[1].performClick()
        val grid = next(home)
        assertEquals(ProductGridActivity::class.java.name, grid.component!!.className)
        assertEquals(404, (grid.getSerializableExtra("product_model") as ProductModel).id)
        grid.writeToParcel(android.os.Parcel.obtain(), 0) // the kit and its sizes serialize, as starting the screen needs
        assertTrue(grid.getBooleanExtra("is_my_recipe", false))
    }
}
