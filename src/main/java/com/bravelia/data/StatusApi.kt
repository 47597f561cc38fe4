/*
 * Retrofit endpoint that fetches status.php with a GET relative to the base URL.
 */
package com.bravelia.data

import retrofit2.Response
import retrofit2.http.GET

interface StatusApi {

    @GET("status.php")
    suspend fun getRadioStatus(): Response<Status>
}
