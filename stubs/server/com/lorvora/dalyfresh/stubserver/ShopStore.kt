// Stand-in shop data for the stub server: the in-memory catalogue, customers, orders, coupons and subscriptions loaded from the seed.
package com.lorvora.dalyfresh.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShopStore(seed: JsonObject, private val base: String) {

    private val categories = list(seed, "categories")
    private val products = list(seed, "products")
    private val customers = list(seed, "customers")
    private val orders = list(seed, "orders")
    private val coupons = list(seed, "coupons")
    private val methods = list(seed, "shipping_methods")
    private val locations = list(seed, "shipping_locations")
    private val subscriptions = list(seed, "subscriptions")

    private var nextCustomerId = nextId(customers, 1)
    private var nextOrderId = nextId(orders, 1001)
    private var nextSubscriptionId = nextId(subscriptions, 1)

    // ---- catalogue ----

    fun listCategories(q: Map<String, String>): JsonArray {
        var found = categories.toList()
        q["parent"]?.takeIf { it.isNotEmpty() }?.let { p ->
            val parent = intParam(p, "parent")
            found = found.filter { it.int("parent") == parent }
        }
        found = found.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.str("name") })
        return array(page(found, q).map { categoryJson(it) })
    }

    fun listProducts(q: Map<String, String>): JsonArray {
        // The seed order is kept here, unlike WooCommerce, which by default lists products by
        // date, newest first.
        var found = products.toList()
        q["category"]?.takeIf { it.isNotEmpty() }?.let { c ->
            val ids = descendants(intParam(c, "category"))
            found = found.filter { p -> p.getAsJsonArray("categories").any { ids.contains(it.asInt) } }
        }
        q["search"]?.takeIf { it.isNotEmpty() }?.let { s ->
            found = found.filter { it.str("name").contains(s, ignoreCase = true) }
        }
        return array(page(found, q).map { productJson(it) })
    }

    fun getProduct(id: String): JsonObject =
        productJson(products.find { it.int("id").toString() == id }
            ?: throw ApiError(404, "woocommerce_rest_product_invalid_id", "Invalid ID."))

    private fun descendants(root: Int): Set<Int> {
        val ids = linkedSetOf(root)
        var grew = true
        while (grew) {
            grew = false
            for (c in categories) if (ids.contains(c.int("parent")) && ids.add(c.int("id"))) grew = true
        }
        return ids
    }

    private fun categoryJson(c: JsonObject): JsonObject {
        val o = JsonObject()
        o.addProperty("id", c.int("id"))
        o.addProperty("name", c.str("name"))
        o.addProperty("slug", c.str("slug"))
        o.addProperty("parent", c.int("parent"))
        o.add("image", c.str("image").takeIf { it.isNotEmpty() }?.let { image(it) })
        o.addProperty("description", c.str("description"))
        o.addProperty("display", c.str("display").ifEmpty { "default" })
        return o
    }

    private fun productJson(p: JsonObject): JsonObject {
        val o = JsonObject()
        o.addProperty("id", p.int("id"))
        o.addProperty("name", p.str("name"))
        o.addProperty("type", p.str("type").ifEmpty { "simple" })
        o.addProperty("regular_price", p.str("regular_price"))
        o.addProperty("sale_price", p.str("sale_price"))
        o.add("images", array(p.arr("images").map { image(it.asString) }))
        o.addProperty("description", p.str("description"))
        o.addProperty("short_description", p.str("short_description"))
        o.add("meta_data", array(p.arr("meta_data").map { meta(it.asJsonObject) }))
        o.add("categories", array(p.arr("categories").mapNotNull { id ->
            categories.find { it.int("id") == id.asInt }?.let { categoryJson(it) }
        }))
        o.add("product_variations", array(p.arr("product_variations").map {
            val v = it.asJsonObject
            val r = JsonObject()
            r.addProperty("id", v.int("id"))
            r.addProperty("regular_price", v.str("regular_price"))
            r.addProperty("sale_price", v.str("sale_price"))
            r.addProperty("in_stock", v.bool("in_stock", true))
            r.addProperty("unit", v.str("unit"))
            r
        }))
        o.addProperty("unit", p.str("unit"))
        o.addProperty("in_stock", p.bool("in_stock", true))
        o.addProperty("catalog_visibility", p.str("catalog_visibility").ifEmpty { "visible" })
        return o
    }

    private fun image(name: String): JsonObject {
        val o = JsonObject()
        o.addProperty("src", base + "images/" + name + ".png")
        return o
    }

    // ---- customers ----

    fun searchCustomers(q: Map<String, String>): JsonArray {
        val term = q["search"] ?: ""
        val found = customers.filter {
            term.isEmpty() || it.str("username").contains(term, true) || it.str("email").contains(term, true) ||
                it.obj("billing").str("phone").contains(term, true)
        }
        return array(page(found, q).map { customerJson(it) })
    }

    fun createCustomer(b: JsonObject): JsonObject {
        val username = b.str("username").trim()
        val email = b.str("email").trim()
        if (username.isEmpty()) throw ApiError(400, "rest_missing_callback_param", "Missing parameter(s): username")
        if (email.isEmpty()) throw ApiError(400, "rest_missing_callback_param", "Missing parameter(s): email")
        if (customers.any { it.str("username").equals(username, true) }) throw ApiError(400,
            "registration-error-username-exists", "An account is already registered with that username. Please choose another.")
        if (customers.any { it.str("email").equals(email, true) }) throw ApiError(400,
            "registration-error-email-exists", "An account is already registered with your email address.")
        val c = JsonObject()
        c.addProperty("id", nextCustomerId++)
        c.addProperty("username", username)
        c.addProperty("email", email)
        c.addProperty("first_name", b.str("first_name"))
        c.addProperty("last_name", b.str("last_name"))
        c.add("billing", fields(b.obj("billing"), BILLING, null))
        c.add("shipping", fields(b.obj("shipping"), SHIPPING, null))
        c.add("meta_data", JsonArray())
        customers.add(c)
        return customerJson(c)
    }

    fun getCustomer(id: String): JsonObject = customerJson(customer(id))

    /** Partial update: only the keys present change; meta_data entries are upserted by key. */
    fun updateCustomer(id: String, b: JsonObject): JsonObject {
        val c = customer(id)
        for (k in listOf("email", "first_name", "last_name")) if (b.has(k) && !b.get(k).isJsonNull) c.addProperty(k, b.str(k))
        if (b.has("billing") && b.get("billing").isJsonObject) c.add("billing", fields(b.obj("billing"), BILLING, c.obj("billing")))
        if (b.has("shipping") && b.get("shipping").isJsonObject) c.add("shipping", fields(b.obj("shipping"), SHIPPING, c.obj("shipping")))
        if (b.has("meta_data") && b.get("meta_data").isJsonArray) {
            val metas = c.arr("meta_data")
            for (e in b.getAsJsonArray("meta_data")) {
                if (!e.isJsonObject) continue
                val key = e.asJsonObject.str("key")
                if (key.isEmpty()) continue
                val value = e.asJsonObject.str("value")
                val old = metas.map { it.asJsonObject }.find { it.str("key") == key }
                if (old != null) old.addProperty("value", value) else {
                    val m = JsonObject()
                    m.addProperty("key", key)
                    m.addProperty("value", value)
                    metas.add(m)
                }
            }
            c.add("meta_data", metas)
        }
        return customerJson(c)
    }

    private fun customer(id: String): JsonObject = customers.find { it.int("id").toString() == id }
        ?: throw ApiError(404, "woocommerce_rest_invalid_id", "Invalid resource ID.")

    private fun customerJson(c: JsonObject): JsonObject {
        val o = JsonObject()
        o.addProperty("id", c.int("id"))
        o.addProperty("username", c.str("username"))
        o.addProperty("email", c.str("email"))
        o.addProperty("first_name", c.str("first_name"))
        o.addProperty("last_name", c.str("last_name"))
        o.add("billing", fields(c.obj("billing"), BILLING, null))
        o.add("shipping", fields(c.obj("shipping"), SHIPPING, null))
        o.add("meta_data", array(c.arr("meta_data").map { meta(it.asJsonObject) }))
        return o
    }

    // ---- orders ----

    fun createOrder(b: JsonObject): JsonObject {
        val customerId = b.str("customer_id").ifEmpty { "0" }.toIntOrNull()
            ?: throw ApiError(400, "rest_invalid_param", "Invalid parameter(s): customer_id")
        if (customerId != 0 && customers.none { it.int("id") == customerId })
            throw ApiError(400, "woocommerce_rest_invalid_customer_id", "Customer ID is invalid.")
        val status = b.str("status").ifEmpty { "pending" }
        checkStatus(status)

        var itemsTotal = 0.0
        val lines = JsonArray()
        for (e in b.arr("line_items")) {
            val l = e.asJsonObject
            val productId = l.int("product_id")
            val subtotal = money(l.str("subtotal").ifEmpty { "0" }, "line_items")
            itemsTotal += subtotal
            val r = JsonObject()
            r.addProperty("product_id", productId)
            r.addProperty("quantity", l.int("quantity"))
            r.addProperty("name", l.str("name").ifEmpty { products.find { it.int("id") == productId }?.str("name") ?: "" })
            r.addProperty("subtotal", fmt(subtotal))
            r.addProperty("subtotal_tax", fmt(money(l.str("subtotal_tax").ifEmpty { "0" }, "line_items")))
            r.addProperty("variation_id", l.str("variation_id").ifEmpty { "0" })
            lines.add(r)
        }
        var shippingTotal = 0.0
        val shippingLines = JsonArray()
        for (e in b.arr("shipping_lines")) {
            val s = e.asJsonObject
            val total = money(s.str("total").ifEmpty { "0" }, "shipping_lines")
            shippingTotal += total
            val r = JsonObject()
            r.addProperty("method_id", s.str("method_id"))
            r.addProperty("method_title", s.str("method_title"))
            r.addProperty("instance_id", s.str("instance_id"))
            r.addProperty("total", fmt(total))
            r.addProperty("total_tax", fmt(money(s.str("total_tax").ifEmpty { "0" }, "shipping_lines")))
            shippingLines.add(r)
        }
        var discount = 0.0
        val couponLines = JsonArray()
        val used = ArrayList<JsonObject>()
        for (e in b.arr("coupon_lines")) {
            val cl = e.asJsonObject
            val coupon = coupons.find { it.str("code").equals(cl.str("code"), true) }
                ?: throw ApiError(400, "woocommerce_rest_invalid_coupon", "Coupon \"" + cl.str("code") + "\" does not exist!")
            // WooCommerce treats a coupon line's discount as read-only and works it out from the
            // coupon. This stub adds up whatever discount the request sends and never looks at the
            // coupon's amount, discount_type, minimum_amount or date_expires.
            val d = money(cl.str("discount").ifEmpty { "0" }, "coupon_lines")
            discount += d
            val r = JsonObject()
            r.addProperty("code", coupon.str("code"))
            r.addProperty("discount", fmt(d))
            couponLines.add(r)
            used.add(coupon)
        }
        for (coupon in used) coupon.arr("used_by").also { it.add(customerId.toString()); coupon.add("used_by", it) }

        val o = JsonObject()
        o.addProperty("id", nextOrderId++)
        o.addProperty("status", status)
        o.addProperty("date_created", now("yyyy-MM-dd'T'HH:mm:ss"))
        o.addProperty("customer_id", customerId)
        // This is a fixed value here. WooCommerce sums the line and shipping taxes into total_tax,
        // whereas this stub only copies the sent subtotal_tax and total_tax onto each line and
        // leaves them out of the order totals.
        o.addProperty("total_tax", "0.00")
        o.addProperty("shipping_total", fmt(shippingTotal))
        o.addProperty("discount_total", fmt(discount))
        o.addProperty("total", fmt(maxOf(0.0, itemsTotal + shippingTotal - discount)))
        o.addProperty("payment_method", b.str("payment_method"))
        o.addProperty("payment_method_title", b.str("payment_method_title"))
        o.addProperty("transaction_id", b.str("transaction_id"))
        o.add("billing", fields(b.obj("billing"), BILLING, null))
        o.add("shipping", fields(b.obj("shipping"), SHIPPING, null))
        o.add("line_items", lines)
        o.add("shipping_lines", shippingLines)
        o.add("coupon_lines", couponLines)
        orders.add(o)
        return o
    }

    fun listOrders(q: Map<String, String>): JsonArray {
        var found = orders.toList()
        q["customer"]?.takeIf { it.isNotEmpty() }?.let { c ->
            val id = intParam(c, "customer")
            found = found.filter { it.int("customer_id") == id }
        }
        found = found.sortedWith(compareByDescending<JsonObject> { it.str("date_created") }.thenByDescending { it.int("id") })
        return array(page(found, q))
    }

    fun getOrder(id: String): JsonObject = order(id)

    /** PUT: applies a new status when one is sent; returns the order. */
    fun updateOrder(id: String, b: JsonObject): JsonObject {
        // WooCommerce applies every writable field sent in an update. This stub changes only
        // status and ignores everything else in the body, including billing, shipping and line
        // items.
        val o = order(id)
        if (b.has("status") && !b.get("status").isJsonNull) {
            checkStatus(b.str("status"))
            o.addProperty("status", b.str("status"))
        }
        return o
    }

    private fun order(id: String): JsonObject = orders.find { it.int("id").toString() == id }
        ?: throw ApiError(404, "woocommerce_rest_shop_order_invalid_id", "Invalid ID.")

    private fun checkStatus(status: String) {
        if (status !in STATUSES) throw ApiError(400, "rest_invalid_param", "Invalid parameter(s): status")
    }

    // ---- coupons and shipping ----

    fun listCoupons(q: Map<String, String>): JsonArray = array(page(coupons, q).map { c ->
        val o = JsonObject()
        o.addProperty("id", c.int("id"))
        o.addProperty("code", c.str("code"))
        o.addProperty("amount", c.str("amount"))
        o.addProperty("discount_type", c.str("discount_type"))
        o.add("product_categories", array(c.arr("product_categories").map { JsonPrimitive(it.asInt) }))
        o.addProperty("minimum_amount", c.str("minimum_amount"))
        o.addProperty("date_expires", c.str("date_expires"))
        o.add("used_by", array(c.arr("used_by").map { JsonPrimitive(it.asString) }))
        o.addProperty("usage_limit_per_user", c.str("usage_limit_per_user"))
        o
    })

    /** v2 answers the zone-method shape (instance_id a number); v3 also carries the pick-up fields as text. */
    fun zoneMethods(v3: Boolean): JsonArray = array(methods.map { m ->
        val settings = m.obj("settings")
        val cost = settings.obj("cost").str("value")
        val o = JsonObject()
        // WooCommerce reports instance_id as an integer in both v2 and v3, and its zone-method
        // shape has no total or total_tax. For v3 this stub sends instance_id as text and adds
        // those two fields.
        if (v3) o.addProperty("instance_id", m.int("instance_id").toString()) else o.addProperty("instance_id", m.int("instance_id"))
        o.addProperty("title", m.str("title"))
        o.addProperty("method_id", m.str("method_id"))
        o.addProperty("method_title", m.str("method_title"))
        val s = JsonObject()
        s.add("cost", JsonObject().also { it.addProperty("value", cost) })
        s.add("min_amount", JsonObject().also { it.addProperty("value", settings.obj("min_amount").str("value")) })
        o.add("settings", s)
        if (v3) {
            o.addProperty("total", cost.ifEmpty { "0" })
            o.addProperty("total_tax", "0")
        }
        o
    })

    fun zoneLocations(): JsonArray = array(locations.map { l ->
        val o = JsonObject()
        o.addProperty("code", l.str("code"))
        o.addProperty("type", l.str("type"))
        o
    })

    // ---- subscriptions ----

    /** The customer's active subscriptions to the product; [] means not subscribed. */
    fun checkSubscriptions(b: JsonObject): JsonArray {
        val customerId = b.str("customer_id")
        val productId = b.str("product_id")
        return array(subscriptions.filter {
            it.str("customer_id") == customerId && it.str("product_id") == productId && it.str("is_active") == "1"
        }.map { s -> s.deepCopy().also { it.addProperty("shipping_method", s.str("shipping_method_id")) } })
    }

    fun addSubscription(b: JsonObject): JsonObject {
        val productId = b.str("product_id")
        val product = products.find { it.int("id").toString() == productId }
            ?: throw ApiError(400, "invalid_product", "Invalid product_id.")
        if (customers.none { it.int("id").toString() == b.str("customer_id") })
            throw ApiError(400, "invalid_customer", "Invalid customer_id.")
        val stamp = now("yyyy-MM-dd HH:mm:ss")
        val s = JsonObject()
        s.addProperty("id", (nextSubscriptionId++).toString())
        for (k in SUBSCRIPTION_FIELDS) s.addProperty(k, b.str(k))
        s.addProperty("is_active", "1")
        s.addProperty("date_created", stamp)
        s.addProperty("date_modified", stamp)
        s.addProperty("last_order_dt", "NA")
        s.addProperty("product_name", product.str("name"))
        s.addProperty("product_image_url", product.arr("images").firstOrNull()?.let { base + "images/" + it.asString + ".png" } ?: "")
        subscriptions.add(s)
        val r = JsonObject()
        r.addProperty("response", "Subscription " + s.str("id") + " added.")
        return r
    }

    fun getSubscriptions(q: Map<String, String>): JsonArray {
        val id = intParam(q["customer_id"] ?: "", "customer_id").toString()
        return array(subscriptions.filter { it.str("customer_id") == id })
    }

    fun cancelSubscription(q: Map<String, String>): JsonObject {
        val id = intParam(q["subscription_id"] ?: "", "subscription_id").toString()
        val s = subscriptions.find { it.str("id") == id }
            ?: throw ApiError(404, "invalid_subscription", "Invalid subscription_id.")
        s.addProperty("is_active", "0")
        s.addProperty("date_modified", now("yyyy-MM-dd HH:mm:ss"))
        return s
    }

    // ---- helpers ----

    private fun <T> page(all: List<T>, q: Map<String, String>): List<T> {
        val perPage = q["per_page"]?.takeIf { it.isNotEmpty() }?.let { intParam(it, "per_page") } ?: 10
        val page = q["page"]?.takeIf { it.isNotEmpty() }?.let { intParam(it, "page") } ?: 1
        if (perPage !in 1..100) throw ApiError(400, "rest_invalid_param", "Invalid parameter(s): per_page")
        if (page < 1) throw ApiError(400, "rest_invalid_param", "Invalid parameter(s): page")
        val from = (page - 1).toLong() * perPage
        if (from >= all.size) return emptyList()
        return all.subList(from.toInt(), minOf(all.size, from.toInt() + perPage))
    }

    private fun intParam(v: String, name: String): Int =
        v.trim().toIntOrNull() ?: throw ApiError(400, "rest_invalid_param", "Invalid parameter(s): $name")

    private fun money(v: String, name: String): Double =
        v.trim().toDoubleOrNull() ?: throw ApiError(400, "rest_invalid_param", "Invalid parameter(s): $name")

    private fun fmt(v: Double) = String.format(Locale.US, "%.2f", v)

    private fun now(pattern: String) = SimpleDateFormat(pattern, Locale.US).format(Date())

    /** An object with exactly the given keys as text: from src when present there, else from old, else "". */
    private fun fields(src: JsonObject, keys: List<String>, old: JsonObject?): JsonObject {
        val o = JsonObject()
        for (k in keys) o.addProperty(k, if (src.has(k) && !src.get(k).isJsonNull) src.str(k) else old?.str(k) ?: "")
        return o
    }

    private fun meta(m: JsonObject): JsonObject {
        val o = JsonObject()
        o.addProperty("key", m.str("key"))
        o.addProperty("value", m.str("value"))
        return o
    }

    private fun array(items: List<JsonElement>): JsonArray = JsonArray().also { a -> items.forEach { a.add(it) } }

    private fun list(seed: JsonObject, key: String): MutableList<JsonObject> =
        seed.arr(key).map { it.asJsonObject }.toMutableList()

    private fun nextId(items: List<JsonObject>, first: Int) = maxOf(first, (items.maxOfOrNull { it.str("id").toInt() } ?: 0) + 1)

    private fun JsonObject.str(k: String): String {
        val e = get(k)
        return if (e == null || e.isJsonNull) "" else if (e.isJsonPrimitive) e.asString else e.toString()
    }

    private fun JsonObject.int(k: String): Int = str(k).toDoubleOrNull()?.toInt() ?: 0

    private fun JsonObject.bool(k: String, default: Boolean): Boolean {
        val e = get(k)
        return if (e == null || e.isJsonNull) default else e.asBoolean
    }

    private fun JsonObject.obj(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

    private fun JsonObject.arr(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    companion object {
        val BILLING = listOf("first_name", "last_name", "email", "phone", "address_1", "address_2", "city", "state", "postcode", "country")
        val SHIPPING = listOf("first_name", "last_name", "address_1", "address_2", "city", "state", "postcode", "country")
        val STATUSES = listOf("pending", "on-hold", "processing", "ready-to-ship", "shipped", "completed", "cancelled", "refunded", "failed")
        val SUBSCRIPTION_FIELDS = listOf("customer_id", "product_id", "variation_id", "quantity", "payment_method", "start_dt",
            "frequency", "delivery_time", "sun", "mon", "tue", "wed", "thurs", "fri", "sat", "first_name", "last_name",
            "address_line_1", "address_line_2", "city", "pincode", "state", "country", "shipping_method_id",
            "shipping_method_title", "shipping_total", "phone", "email", "subtotal")
    }
}
