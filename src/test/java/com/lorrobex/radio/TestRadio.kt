package com.lorrobex.radio

import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorrobex.radio.launcher.launcher
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The radio's status API (a MockWebServer serving [status]) and the remote-config file that points
 * the app at it. Test classes call [start] before the app starts.
 */
object TestRadio {
    val server = MockWebServer()
    var status: MockResponse = statusReply("Artist - Song", 12)
    val streamUrl: String
        get() = server.url("/radio.mp3").toString()
    private val configFile = File.createTempFile("remote-config", ".properties").apply { deleteOnExit() }
    private var started = false

    fun start() {
        if (started) return
        started = true
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = status
        }
        server.start()
        writeConfig()
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, configFile.path)
    }

    /**
     * Remote config with these [values] over the defaults, fetched and activated by the app's own
     * code; the file is then back to the defaults that the next app start reads.
     */
    fun config(vararg values: Pair<String, String>) {
        writeConfig(*values)
        RuntimeEnvironment.getApplication().launcher.configComponent.remoteConfig.fetchAndActivate()
        writeConfig()
    }

    private fun writeConfig(vararg values: Pair<String, String>) {
        val all = mapOf("api_base_url" to server.url("/api").toString(), "server_url" to streamUrl) + values
        configFile.writeText(all.entries.joinToString("\n") { "${it.key}=${it.value}" })
    }

    fun statusReply(song: String, listeners: Int): MockResponse = MockResponse().setBody(
        """{"listeners":{"current":$listeners,"max":100,"bitrate":128,"peak":30,"iphoneMix":1,"androidOthers":2,""" +
            """"website":3,"officialAndroidApp":4},"info":{"currentSong":"$song","serverURL":"radio.mp3",""" +
            """"serverTitle":"Radio","webHitsCount":"5","streamHitsCount":"6"}}"""
    )

    /**
     * Runs the main looper until [done], for work that comes back from other threads.
     */
    fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }
}
