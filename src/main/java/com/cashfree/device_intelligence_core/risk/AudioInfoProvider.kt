/*
 * Reads the volume of four audio streams, the ringer mode and the microphone mute state from
 * AudioManager, and returns them as one flat JSONObject.
 */
package com.cashfree.device_intelligence_core.risk

import android.content.Context
import android.media.AudioManager
import org.json.JSONObject

class AudioInfoProvider {
    companion object AudioInfoReader {
        /**
         * Volumes are raw stream indices as AudioManager reports them, not percentages, and each
         * stream has its own maximum.
         */
        fun collectAudioInfo(context: Context): JSONObject {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            val alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
            val ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
            val ringerMode = audioManager.ringerMode
            // Any ringer mode other than the three known constants is reported as "Unknown".
            val ringerModeString = when (ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> "Normal"
                AudioManager.RINGER_MODE_SILENT -> "Silent"
                AudioManager.RINGER_MODE_VIBRATE -> "Vibrate"
                else -> "Unknown"
            }
            // This is the microphone's mute state, not whether any output stream is silenced.
            val isMuted = audioManager.isMicrophoneMute
            val jsonObject = JSONObject()
            jsonObject.put("musicVolume", musicVolume)
            jsonObject.put("callVolume", callVolume)
            jsonObject.put("alarmVolume", alarmVolume)
            jsonObject.put("ringVolume", ringVolume)
            jsonObject.put("ringerMode", ringerModeString)
            jsonObject.put("isMicrophoneMuted", isMuted)
            return jsonObject
        }
    }
}
