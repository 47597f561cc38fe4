/*
 * Stand-in for Firebase Cloud Messaging's message: sender, data payload and notification part.
 */
package com.google.firebase.messaging

class RemoteMessage(val from: String?, val data: Map<String, String>, val notification: Notification?) {

    class Notification(val title: String?, val body: String?)
}
