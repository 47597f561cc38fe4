/*
 * Supplies the app's radio endpoints from remote config. The API base and stream URLs fall back to
 * built-in defaults when the remote value is empty, while the forum, song request, podcast and
 * info URLs have no fallback and may be empty.
 */
package com.lorrobex.radio.config

class RadioConfig : BaseConfig() {

    /**
     * An empty remote api_base_url yields DEFAULT_API_BASE_URL, and any non-empty value is used
     * unchanged.
     */
    val apiBaseUrl: String
        get() = getString(API_BASE_URL, DEFAULT_API_BASE_URL)

    val serverUrl: String
        get() = getString(SERVER_URL, DEFAULT_SERVER_URL)

    val forumUrl: String
        get() = getString(FORUM_URL)

    val songRequestUrl: String
        get() = getString(SONG_REQUEST_URL)

    val podcastUrl: String
        get() = getString(PODCAST_URL)

    val radioInfoUrl: String
        get() = getString(RADIO_INFO_URL)

    companion object {
        private const val DEFAULT_API_BASE_URL = "https://api.radio.example/android/api/"
        private const val API_BASE_URL = "api_base_url"
        private const val DEFAULT_SERVER_URL = "https://stream.radio.example:4432/radio/8000/radio.mp3"
        private const val SERVER_URL = "server_url"
        private const val FORUM_URL = "forum_url"
        private const val SONG_REQUEST_URL = "song_request_url"
        private const val PODCAST_URL = "podcast_url"
        private const val RADIO_INFO_URL = "radio_info_url"
    }
}
