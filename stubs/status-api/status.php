{"listeners": {"current": 17, "max": 500, "bitrate": 128, "peak": 64, "iphoneMix": 4, "androidOthers": 3, "website": 6, "officialAndroidApp": 4},
 "info": {"currentSong": "Now playing Dhol Beats - Night Drive", "serverURL": "http://127.0.0.1:8765/radio.mp3", "serverTitle": "BraveLia Radio", "webHitsCount": "1024", "streamHitsCount": "2048"}}
