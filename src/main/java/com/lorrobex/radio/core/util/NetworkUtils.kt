/*
 * Runs a suspending call and turns any thrown Exception into an error Result that wraps an
 * IOException.
 */
package com.lorrobex.radio.core.util

import com.lorrobex.radio.core.data.Result
import java.io.IOException

suspend fun <T : Any> safeApiCall(call: suspend () -> Result<T>, errorMessage: String): Result<T> =
    try {
        call()
    } catch (e: Exception) {
        Result.Error(IOException(errorMessage, e))
    }
