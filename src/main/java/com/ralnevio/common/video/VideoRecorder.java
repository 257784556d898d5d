/*
 * Declares the callback that BaseVideoEncoder calls on its executor thread once recording has
 * stopped, passing the session's end reason and the path of the output file.
 */
package com.ralnevio.common.video;

/**
 * Holder of the listener that is told about a finished recording.
 */
public final class VideoRecorder {
    private VideoRecorder() {
    }

    public interface OnVideoRecordedListener {
        /**
         * @param resultCode    end reason of the session handed over when recording stopped
         * @param videoFilePath path of the recorded file
         */
        void onVideoRecorded(int resultCode, String videoFilePath);
    }
}
