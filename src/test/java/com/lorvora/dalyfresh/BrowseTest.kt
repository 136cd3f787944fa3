/*
 * Walks the browsing screens against the ShopServer stub: splash and onboarding, categories with
 * their filter, the product grid with paging and the add-to-cart dialog, meal kit detail with its
 * video, and search. Carts are read back from the cartProduct preference as triples of id,
 * variation and quantity. rebind imitates recycling by binding a holder that showed one row to
 * another item. That catches views that keep the earlier row's picture, price or strike-through.
 */
package com.lorvora.dalyfresh

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.youtube.player.YouTubePlayerView
import com.google.gson.Gson
import com.lorvora.dalyfresh.data.model.CartProductModel
import com.lorvora.dalyfresh.view.activity.*
import com.lorvora.dalyfresh.view.adapter.CategoryAdapter
import com.lorvora.dalyfresh.viewmodel.HomeViewModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

import java.util.concurrent.TimeUnit.MILLISECONDS

class BrowseTest : ShopTest() {

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * The text of one view in every row, in adapter order.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    /**
     * Taps a row, requires the click to be handled, then lets the app react.
     */
    private fun RecyclerView.tap(pos: Int) { assertTrue(row(pos).performClick()); settle() }

    /** Binds the holder that shows row [from] to item [to], as recycling does; returns its view. */
    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.rebind(from: Int, to: Int): View {
        // The adapter's holder type is a wildcard, so the unchecked cast lets any holder be bound
        // to any position through the adapter's own binding.
        val holder = row(from).let { findViewHolderForAdapterPosition(from)!! }
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, to)
        return holder.itemView
    }

    /**
     * The cart lines as the app saved them in preferences.
     */
    private fun lines() = Gson().fromJson(pref.cartProduct, CartProductModel::class.java).listOfProduct
    /**
     * Simple products and kits carry variation 0, as the checks below expect.
     */
    private fun cart() = lines().map { Triple(it.id, it.variation_id, it.quantity) }

    /**
     * Opens the product grid for a category id and title, both passed as strings.
     */
    private fun grid(id: String, name: String) =
        open(ProductGridActivity::class.java, Intent().putExtra("category_id", id).putExtra("category_name", name))

    @Test
    fun splashShowsOnboardingOnceThenHome() {
        val first = open(SplashActivity::class.java)
        // The splash waits between 2.9 and 3.1 seconds: nothing has started at 2900 ms, and
        // onboarding has by 3100 ms.
        ShadowLooper.idleMainLooper(2900, MILLISECONDS)
        assertNull(shadowOf(first).nextStartedActivity)
        ShadowLooper.idleMainLooper(200, MILLISECONDS)
        assertEquals(OnBoardingActivity::class.java.name, next(first).component!!.className)
        assertTrue(first.isFinishing)

        val onboarding = open(OnBoardingActivity::class.java)
        val pager = onboarding.findViewById<ViewPager>(R.id.onboarding_Viewpager)
        // Lays the pager out on each call so its attached pages are current. It then returns the
        // first visible next button among them.
        fun button(): View? { pager.measure(0, 0); pager.layout(0, 0, 1000, 2000)
            return (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.button_next) }
                .firstOrNull { it.visibility == View.VISIBLE } }
        assertNull(button()) // not on page 1
        // The third page is index 2, and only there does the next button show.
        pager.currentItem = 2; settle()
        assertEquals(2, onboarding.findViewById<com.rd.PageIndicatorView>(R.id.pageindicator_view).selection)
        assertTrue(button()!!.performClick())
        assertEquals(HomeActivity::class.java.name, next(onboarding).component!!.className)
        assertTrue(onboarding.isFinishing && pref.isOnBoardingDisplayed)

        // With onboarding marked done, a new splash goes straight to Home.
        val again = open(SplashActivity::class.java)
        ShadowLooper.idleMainLooper(3100, MILLISECONDS)
        assertEquals(HomeActivity::class.java.name, next(again).component!!.className)
    }

    @Test
    fun categoryWithChildrenOpensThemAndTheFilterSwitchesCategory() {
        val home = open(HomeActivity::class.java)
        // Fruits opens the sub-category screen for id 188.
        home.click(R.id.fruits_category_layout)
        val intent = started(home)
        assertEquals(SubCategoryActivity::class.java.name, intent.component!!.className)
        assertEquals("188", intent.getStringExtra("category_id"))

        val sub = open(SubCategoryActivity::class.java, intent)
        val rv = sub.list(R.id.subcategory_recyclerview)
        waitFor("fruit children") { rv.adapter?.itemCount == 2 }
        assertEquals(listOf("Exotic Fruits", "Seasonal Fruits"), rv.texts(R.id.category_name_textview))
        assertEquals("Fruits & Vegetables", sub.text(R.id.category_name_textview))
        // Then each child's products are fetched and the list turns linear.
        val children = { rv.adapter as CategoryAdapter }
        // mType 1 marks the switch to a linear list, and each child then holds two products.
        waitFor("products per child") { children().mType == 1 }
        assertEquals(listOf(2, 2), children().mListOfCategory.map { it.productList!!.size })

        sub.click(R.id.open_category_filter_layout)
        val filterIntent = next(sub)
        // The filter screen is told it was opened from a category.
        assertEquals("category", filterIntent.getStringExtra("navigation_from"))
        val filter = open(CategotyListActivity::class.java, filterIntent)
        assertEquals("Grocery", filter.list(R.id.recycler_catogory).texts(R.id.category_name_textview)[6])
        // Row 6, Grocery, answers with the Int id 21, while the screens are opened with String
        // ids.
        filter.list(R.id.recycler_catogory).tap(6) // has children
        waitFor("filter result") { filter.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        val result = shadowOf(filter).resultIntent
        assertEquals(21, result.getIntExtra("category_id", 0))
        shadowOf(sub).receiveResult(filterIntent, Activity.RESULT_OK, result)
        // The answer replaces the children with Grocery's three and updates the header. There is
        // still only one item decoration, so reloading adds none.
        waitFor("grocery children") { children().itemCount == 3 && children().mType == 1 }
        assertEquals(listOf("Pulses", "Rice", "Spices"), rv.texts(R.id.category_name_textview))
        assertEquals("Grocery", sub.text(R.id.category_name_textview))
        assertEquals(1, rv.itemDecorationCount)
        rv.tap(1)
        // The second child, Rice, opens id 193.
        assertEquals("193", next(sub).getStringExtra("category_id"))

        // Juices opens the product grid directly, for id 220.
        home.click(R.id.juices_category_layout)
        val products = started(home)
        assertEquals(ProductGridActivity::class.java.name, products.component!!.className)
        assertEquals("220", products.getStringExtra("category_id"))

        // The filter answers a screen made anew before its first list arrived.
        val remade = Robolectric.buildActivity(SubCategoryActivity::class.java, intent).create()
        // Its first list has come back, but the screen, not yet started, has not taken it when the answer comes.
        waitFor("first list") { ViewModelProvider(remade.get()).get(HomeViewModel::class.java).subCategoryLiveList.value != null }
        remade.get().findViewById<View>(R.id.open_category_filter_layout).performClick()
        // The filter's answer lands before start, and the screen must still end on Grocery's
        // children once started and resumed.
        shadowOf(remade.get()).receiveResult(next(remade.get()), Activity.RESULT_OK, result)
        val again = remade.start().resume().visible().get().list(R.id.subcategory_recyclerview)
        waitFor("grocery again") { (again.adapter as CategoryAdapter?)?.run { mType == 1 && mListOfCategory.map { it.name } == listOf("Pulses", "Rice", "Spices") } == true }
    }

    @Test
    fun gridPagesHidesAndDialogAddsMergingSameVariation() {
        val juices = grid("220", "Juices")
        val rv = juices.list(R.id.recyclerview_product)
        // The first page holds 20 products.
        waitFor("first page") { rv.adapter?.itemCount == 20 }
        // Lays the list out and scrolls to row 19, the last one, so the next scroll reaches the
        // end and brings a second page of 2.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000); rv.scrollToPosition(19); rv.layout(0, 0, 1000, 2000)
        rv.smoothScrollBy(0, 50)
        waitFor("second page") { rv.adapter?.itemCount == 22 }

        fun addFromDialog(row: Int, chip: Int?, plus: Int) {
            rv.tap(row)
            val dialog = ShadowDialog.getLatestDialog()
            chip?.let { dialog.findViewById<RecyclerView>(R.id.product_variation_recyclerview).tap(it) }
            // Minus at 1 leaves 1, so the quantity ends at 1 plus the number of plus taps.
            dialog.findViewById<View>(R.id.quantity_minus_imageview).performClick() // stays 1
            repeat(plus) { dialog.findViewById<View>(R.id.quantity_add_imageview).performClick() }
            assertEquals("${1 + plus}", dialog.findViewById<TextView>(R.id.product_quantity_textview).text.toString())
            dialog.findViewById<View>(R.id.add_to_cart_textview).performClick(); settle()
        }
        addFromDialog(0, 1, 2) // Orange Juice 1 L x3
        assertEquals(listOf(Triple(301, "3012", 3)), cart())
        // The badge shows the sum of all quantities.
        assertEquals("3", juices.text(R.id.cart_badge_count_textview))
        addFromDialog(0, 1, 0) // same variation: merged
        addFromDialog(0, null, 1) // preselected 500 ml: new line
        addFromDialog(1, null, 0) // Apple Juice, simple
        // 3012 merged to 3+1=4, 3011 is a new line of 1+1=2, and Apple Juice adds 1 under
        // variation 0. So the badge reads 4+2+1=7.
        assertEquals(listOf(Triple(301, "3012", 4), Triple(301, "3011", 2), Triple(302, "0", 1)), cart())
        assertEquals("7", juices.text(R.id.cart_badge_count_textview))

        val bread = grid("219", "Bread & Bakery").list(R.id.recyclerview_product)
        waitFor("bread") { bread.adapter?.itemCount == 2 }
        assertEquals(listOf("Whole Wheat Bread", "Multigrain Bread"), bread.texts(R.id.product_name_textview))

        // A chip that showed the sold-out size loses its strike when it shows an in-stock one.
        val seasonal = grid("191", "Seasonal Fruits").list(R.id.recyclerview_product)
        waitFor("seasonal fruits") { seasonal.adapter?.itemCount == 2 }
        seasonal.tap(0)
        val chips = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.product_variation_recyclerview)
        val soldOut = chips.rebind(1, 0)
        // After rebinding to size 0, the strike flag must be gone.
        assertEquals(0, soldOut.findViewById<TextView>(R.id.variation_textview).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
    }

    @Test
    fun mealKitDetailAddsToCartAndPlaysItsVideo() {
        val kits = grid("22", "Meal Kits")
        val rv = kits.list(R.id.recyclerview_product)
        waitFor("meal kits") { rv.adapter?.itemCount == 6 }
        // A kit with an empty spicy index lists; with no picture, its row keeps no other kit's.
        val kit = rv.row(5)
        // Row 0's picture must load first; otherwise a null drawable after rebinding would prove
        // nothing.
        waitFor("picture") { rv.row(0).findViewById<ImageView>(R.id.product_imageview).drawable != null }
        assertNull(rv.rebind(0, 5).findViewById<ImageView>(R.id.product_imageview).drawable)
        // Tapping a kit opens its detail inside the grid activity, and Back returns to the list.
        assertTrue(kit.performClick()); settle()
        assertEquals("Khichdi Kit", kits.text(R.id.product_name))
        kits.onBackPressed(); settle()
        rv.tap(0)
        assertEquals("Paneer Tikka Kit", kits.text(R.id.product_name))
        assertEquals("420", kits.text(R.id.calories_textview))
        assertEquals("25 min", kits.text(R.id.preparation_time_textview))
        // One plus tap from 1 puts 2 in the cart, as a line with variation 0.
        kits.click(R.id.quantity_add_imageview)
        kits.click(R.id.add_to_cart_textview)
        assertEquals(listOf(Triple(401, "0", 2)), cart())
        assertEquals("2", kits.text(R.id.cart_badge_count_textview))

        kits.click(R.id.video_thumnail_layout)
        val video = next(kits)
        // The thumbnail passes the kit's video id to MealKitVideoActivity, whose player loads it.
        assertEquals("vidPaneer01", video.getStringExtra("video_id"))
        val player = open(MealKitVideoActivity::class.java, video); settle()
        assertEquals("vidPaneer01", player.findViewById<YouTubePlayerView>(R.id.youtube_player).loadedVideoId)

        kits.onBackPressed(); settle()
        kits.list(R.id.recyclerview_product).tap(1)
        assertEquals("Chicken Curry Kit", kits.text(R.id.product_name))
        kits.click(R.id.add_to_cart_textview)
        assertEquals(listOf(Triple(401, "0", 2), Triple(402, "0", 1)), cart())
        // Kits added from the detail screen are flagged as meal kit lines.
        assertTrue(lines().all { it.isMealKitProduct })

        // The first size opens selected; a size with no sale price shows and stores the regular price.
        kits.onBackPressed(); settle()
        // The kit is found by name, not by position.
        kits.list(R.id.recyclerview_product).run { tap(texts(R.id.product_name_textview).indexOf("Egg Bhurji Kit")) }
        val sizes = kits.list(R.id.product_variation_recyclerview)
        // Size 0 opens in colorPrimaryDark, the selected look.
        assertEquals(app.getColor(R.color.colorPrimaryDark), sizes.row(0).findViewById<TextView>(R.id.variation_textview).currentTextColor)
        // Selecting size 1 and going back to 0 runs the price update through a real selection.
        sizes.tap(1); sizes.tap(0)
        // 149 shows as the sale price, and the second price view is hidden.
        assertEquals(listOf("149", View.GONE), listOf(kits.text(R.id.sale_price_textview), kits.findViewById<View>(R.id.discard_price_textview).visibility))
        kits.click(R.id.add_to_cart_textview)
        assertEquals("149", lines().single { it.id == 404 }.sale_price)
    }

    @Test
    fun searchListsMatchesSkipsHiddenAndShowsPlaceholder() {
        val home = open(HomeActivity::class.java)
        home.click(R.id.search_imageview)
        val search = open(ProductSearchActivity::class.java, next(home))
        val field = search.findViewById<EditText>(R.id.search_edittext)
        val rv = search.list(R.id.search_recyclerview)
        fun find(word: String) { field.setText(word); field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); settle() }

        // An all-space word trims to empty, so no search is sent and loading never shows.
        find("   ") // blank: nothing asked
        assertEquals(View.GONE, search.findViewById<View>(R.id.layout_loading).visibility)
        find("juice")
        waitFor("juices") { rv.adapter!!.itemCount > 1 }
        assertTrue(rv.texts(R.id.product_name_textview).all { it.contains("Juice") })
        find("bread")
        waitFor("bread") { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("Whole Wheat Bread", "Multigrain Bread"), rv.texts(R.id.product_name_textview))
        // A variable kit with no sizes shows its own price, also in a row that showed another kit.
        find("kit")
        waitFor("kits") { rv.adapter!!.itemCount == 6 }
        // After rebinding row 0's holder to kit 5, its price shows 189, the kit's own price.
        assertEquals("189", rv.rebind(0, 5).findViewById<TextView>(R.id.sale_price_textview).text.toString())
        find("zzqx")
        // A word with no match empties the list and shows the placeholder.
        waitFor("placeholder") { search.findViewById<View>(R.id.norecord_placeholder_textview).visibility == View.VISIBLE }
        assertEquals(0, rv.adapter!!.itemCount)
    }
}
