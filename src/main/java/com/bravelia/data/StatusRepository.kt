/*
 * Gives callers the status wrapped in a Result rather than a raw HTTP response.
 */
package com.bravelia.data

import com.lorrobex.radio.core.data.Result

interface StatusRepository {
    suspend fun getRadioStatus(): Result<Status>
}
