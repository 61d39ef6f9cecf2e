/*
 * Exception that carries a numeric code and a hasMore flag, false by default.
 */
package com.selroza.player.data

class ApiException(
    val code: Int,
    message: String,
    val hasMore: Boolean = false,
) : Exception(message)
