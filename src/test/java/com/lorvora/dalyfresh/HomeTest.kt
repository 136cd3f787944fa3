package com.lorvora.dalyfresh

import com.lorvora.dalyfresh.view.activity.HomeActivity
import com.lorvora.dalyfresh.view.activity.ProductGridActivity
import com.lorvora.dalyfresh.view.activity.SubCategoryActivity

import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : ShopTest() {

    @Test
    fun categoryWithChildrenOpensThemAndOneWithoutOpensProducts() {
        val home = open(HomeActivity::class.java)
        home.click(R.id.fruits_category_layout)
        var intent = null as android.content.Intent?
        waitFor("sub-category screen") { intent = org.robolectric.Shadows.shadowOf(home).nextStartedActivity; intent != null }
        assertEquals(SubCategoryActivity::class.java.name, intent!!.component!!.className)
        assertEquals("188", intent!!.getStringExtra("category_id"))

        home.click(R.id.juices_category_layout)
        waitFor("product grid") { intent = org.robolectric.Shadows.shadowOf(home).nextStartedActivity; intent != null }
        assertEquals(ProductGridActivity::class.java.name, intent!!.component!!.className)
        assertEquals("220", intent!!.getStringExtra("category_id"))
    }
}
