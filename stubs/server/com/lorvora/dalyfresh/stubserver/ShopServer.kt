// Stand-in for the shop's WooCommerce-style REST server: serves the app's endpoints from a JSON seed file on 127.0.0.1.
package com.lorvora.dalyfresh.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Thrown by handlers to answer with the {"code","message","data":{"status"}} error shape. */
class ApiError(val status: Int, val code: String, message: String) : RuntimeException(message)

class ShopServer(private val seedFile: File) {

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private lateinit var store: ShopStore
    private val gson = GsonBuilder().serializeNulls().create()

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL ending in "/". */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val base = "http://127.0.0.1:" + http.address.port + "/"
        store = ShopStore(JsonParser().parse(seedFile.readText(Charsets.UTF_8)).asJsonObject, base)
        http.createContext("/") { exchange -> handle(exchange) }
        val pool = Executors.newCachedThreadPool()
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return base
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            if (exchange.requestMethod == "GET" && path.startsWith("/images/")) {
                val name = path.removePrefix("/images/").removeSuffix(".png")
                sendBytes(exchange, 200, "image/png", PlaceholderPng.forName(name))
                return
            }
            // One request at a time touches the store; the reply is serialized before the next one runs.
            val (status, text) = synchronized(this) {
                val (code, body) = try {
                    route(exchange)
                } catch (e: ApiError) {
                    e.status to error(e.code, e.message ?: "", e.status)
                } catch (e: RuntimeException) {
                    // Wrong JSON types in a request body (e.g. a string where an object or number belongs).
                    400 to error("rest_invalid_param", "Invalid parameter(s): " + e.message, 400)
                }
                code to gson.toJson(body)
            }
            sendBytes(exchange, status, "application/json; charset=UTF-8", text.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            exchange.close()
        }
    }

    private fun route(exchange: HttpExchange): Pair<Int, JsonElement> {
        val rawPath = exchange.requestURI.rawPath
        val at = rawPath.indexOf("/wp-json/")
        if (at < 0) throw noRoute()
        val seg = rawPath.substring(at + "/wp-json/".length).split("/").filter { it.isNotEmpty() }
            .map { URLDecoder.decode(it, "UTF-8") }
        val method = exchange.requestMethod
        val query = parseQuery(exchange.requestURI.rawQuery)
        val body: () -> JsonObject = { readBody(exchange) }

        if (seg.size >= 2 && seg[0] == "wc" && (seg[1] == "v2" || seg[1] == "v3")) {
            val auth = exchange.requestHeaders.getFirst("Authorization")
            // WooCommerce also accepts the consumer key and secret as consumer_key and
            // consumer_secret query parameters over HTTPS, but this stub answers 401 to any
            // request under wc/v2 or wc/v3 that lacks this exact Basic header.
            if (auth != "Basic $TOKEN") {
                throw ApiError(401, "woocommerce_rest_cannot_view", "Sorry, you cannot list resources.")
            }
            val version = seg[1]
            val r = seg.drop(2)
            return when {
                r == listOf("products", "categories") && method == "GET" -> 200 to store.listCategories(query)
                r == listOf("products") && method == "GET" -> 200 to store.listProducts(query)
                r.size == 2 && r[0] == "products" && method == "GET" -> 200 to store.getProduct(r[1])
                r == listOf("customers") && method == "GET" -> 200 to store.searchCustomers(query)
                r == listOf("customers") && method == "POST" -> 201 to store.createCustomer(body())
                r.size == 2 && r[0] == "customers" && method == "GET" -> 200 to store.getCustomer(r[1])
                r.size == 2 && r[0] == "customers" && (method == "PUT" || method == "POST") ->
                    200 to store.updateCustomer(r[1], body())
                r == listOf("orders") && method == "GET" -> 200 to store.listOrders(query)
                r == listOf("orders") && method == "POST" -> 201 to store.createOrder(body())
                r.size == 2 && r[0] == "orders" && method == "GET" -> 200 to store.getOrder(r[1])
                r.size == 2 && r[0] == "orders" && (method == "PUT" || method == "POST") ->
                    200 to store.updateOrder(r[1], body())
                r == listOf("coupons") && method == "GET" -> 200 to store.listCoupons(query)
                // WooCommerce answers the methods and locations routes for any numeric zone ID.
                // This stub routes only zone 1, so any other ID falls through to rest_no_route.
                r == listOf("shipping", "zones", "1", "methods") && method == "GET" ->
                    200 to store.zoneMethods(version == "v3")
                r == listOf("shipping", "zones", "1", "locations") && method == "GET" -> 200 to store.zoneLocations()
                else -> throw noRoute()
            }
        }
        if (seg.size == 3 && seg[0] == "dfsubscription" && seg[1] == "v1") {
            return when {
                seg[2] == "check" && method == "POST" -> 200 to store.checkSubscriptions(body())
                seg[2] == "add" && method == "POST" -> 200 to store.addSubscription(body())
                seg[2] == "get" && method == "GET" -> 200 to store.getSubscriptions(query)
                seg[2] == "cancel" && method == "GET" -> 200 to store.cancelSubscription(query)
                else -> throw noRoute()
            }
        }
        throw noRoute()
    }

    private fun noRoute() = ApiError(404, "rest_no_route", "No route was found matching the URL and request method.")

    private fun readBody(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val parsed = try {
            JsonParser().parse(text)
        } catch (e: Exception) {
            throw ApiError(400, "rest_invalid_json", "Invalid JSON body passed.")
        }
        if (!parsed.isJsonObject) throw ApiError(400, "rest_invalid_json", "Invalid JSON body passed.")
        return parsed.asJsonObject
    }

    /** Tolerates the empty leading parameter that "path/?" plus @Query produces ("?&per_page=20"). */
    private fun parseQuery(raw: String?): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        if (raw == null) return map
        for (part in raw.split("&")) {
            if (part.isEmpty()) continue
            val eq = part.indexOf('=')
            val key = URLDecoder.decode(if (eq < 0) part else part.substring(0, eq), "UTF-8")
            val value = if (eq < 0) "" else URLDecoder.decode(part.substring(eq + 1), "UTF-8")
            if (key.isNotEmpty()) map[key] = value
        }
        return map
    }

    private fun sendBytes(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        // WooCommerce list replies also carry the X-WP-Total and X-WP-TotalPages headers, but this
        // stub sets only Content-Type. A client therefore cannot learn the total count or the page
        // count from the headers and must page until it gets an empty array.
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** What the app sends after "Basic ": Base64 of the placeholder consumer key and secret. */
        val TOKEN: String = Base64.getEncoder()
            .encodeToString("CONSUMER_KEY_PLACEHOLDER:CONSUMER_SECRET_PLACEHOLDER".toByteArray(Charsets.UTF_8))

        fun error(code: String, message: String, status: Int): JsonObject {
            val data = JsonObject()
            data.addProperty("status", status)
            val o = JsonObject()
            o.addProperty("code", code)
            o.addProperty("message", message)
            o.add("data", data)
            return o
        }
    }
}

/** Manual runs: `ShopServerMain <seed.json> [port]` serves until killed. */
object ShopServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val seed = File(args.getOrNull(0) ?: System.getProperty("server.seed") ?: "seed.json")
        val port = args.getOrNull(1)?.toInt() ?: 8080
        val base = ShopServer(seed).start(port)
        println("Serving " + seed.absolutePath + " at " + base)
        Thread.currentThread().join()
    }
}
