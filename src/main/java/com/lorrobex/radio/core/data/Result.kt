/*
 * Wraps an outcome as Success with non-null data or as Error with an exception. Error extends
 * Result<Nothing>, so it fits any Result<T>.
 */
package com.lorrobex.radio.core.data

sealed class Result<out T : Any> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
