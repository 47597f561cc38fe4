/*
 * Lets callers get UI and IO dispatchers without naming Dispatchers directly.
 */
package com.lorrobex.radio.core.coroutines

import kotlinx.coroutines.CoroutineDispatcher

interface CoroutineDispatcherProvider {
    val ui: CoroutineDispatcher
    val io: CoroutineDispatcher
}
