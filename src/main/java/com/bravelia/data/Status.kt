/*
 * Pairs the listener counts with the stream details returned by status.php.
 */
package com.bravelia.data

data class Status(val listeners: Listeners, val info: Info)
