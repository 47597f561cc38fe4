/*
 * Turns the Retrofit status reply into a Result: fetchStatus checks the HTTP outcome and body, and
 * getRadioStatus runs it through safeApiCall with a fixed failure message.
 */
package com.bravelia.data

import com.lorrobex.radio.core.data.Result
import com.lorrobex.radio.core.util.safeApiCall
import retrofit2.Response
import java.io.IOException

class StatusRepositoryImpl(private val statusApi: StatusApi) : StatusRepository {

    override suspend fun getRadioStatus(): Result<Status> {
        return safeApiCall(
            { fetchStatus() },
            "Failed to fetch radio status"
        )
    }

    private suspend fun fetchStatus(): Result<Status> {
        val response: Response<Status> = statusApi.getRadioStatus()
        return if (response.isSuccessful) {
            // A 2xx reply with a null body, such as an empty 204, still becomes an Error carrying
            // its code and message.
            response.body()?.let {
                Result.Success(it)
            } ?: Result.Error(IOException("Error getting status ${response.code()} ${response.message()}"))
        } else {
            // A non-2xx code, for example 404, yields an IOException naming the status code and
            // reason phrase.
            Result.Error(IOException("Error getting status ${response.code()} ${response.message()}"))
        }
    }
}
