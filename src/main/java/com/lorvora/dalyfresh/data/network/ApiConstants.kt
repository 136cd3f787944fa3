package com.lorvora.dalyfresh.data.network

object ApiConstants {

    /**
     * The base URL: the "server.url" system property when given, DEV otherwise.
     */
    val DEFAULT_SERVER_URL: String = System.getProperty("server.url") ?: ApiUrls.DEV.URL

    enum class ApiUrls(internal val URL: String) {

        DEV("https://dev.example/"),

        STAGING("https://staging.example/mobilehost/api/"),

        PRODUCTION("")
    }
}
