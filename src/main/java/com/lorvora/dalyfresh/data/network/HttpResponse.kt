/*
 * Named HTTP status codes, each holding its numeric value in code.
 */
package com.lorvora.dalyfresh.data.network

enum class HttpResponse(val code: Int) {

    HTTP_OK(200),
    HTTP_CREATED(201),
    HTTP_NO_CONTENT(204),
    HTTP_BAD_REQUEST(400),
    HTTP_INTERNAL_ERROR(500),
}
