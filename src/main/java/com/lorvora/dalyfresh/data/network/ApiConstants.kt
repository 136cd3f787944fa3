package com.lorvora.dalyfresh.data.network

object ApiConstants {

    /**
     * The base URL used when no server is chosen explicitly points at DEV.
     */
    val DEFAULT_SERVER_URL: String = ApiUrls.DEV.URL

    enum class ApiUrls(internal val URL: String) {

        DEV("https://dev.example/"),

        STAGING("https://staging.example/mobilehost/api/"),

        PRODUCTION("")
    }
}
