/*
 * Defaults to Main for UI work and IO for blocking work. Passing other dispatchers, such as test
 * ones, replaces them.
 */
package com.lorrobex.radio.core.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class CoroutineDispatcherProviderImpl(
    override val ui: CoroutineDispatcher = Dispatchers.Main,
    override val io: CoroutineDispatcher = Dispatchers.IO
) : CoroutineDispatcherProvider
