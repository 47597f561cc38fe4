/*
 * Turns a service interface class into a working implementation.
 */
package com.lorrobex.radio.core.network

interface NetworkComponent {
    fun <T> create(service: Class<T>): T
}
