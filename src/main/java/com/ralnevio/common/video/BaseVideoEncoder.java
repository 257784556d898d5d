/*
 * Drives a frame recorder through a one-way state machine. startRecording, recordFrame and
 * stopRecording run on the caller's thread and only queue work. The subclass's start, addFrame and
 * stop then run in that order on one executor thread. Each queued frame carries its own copy of
 * the bytes and the time since the previous frame. After stop, the listener receives the end
 * reason and the output path, and the executor is shut down, so an instance records only once.
 */
package com.ralnevio.common.video;

import android.content.Context;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records preview frames into a video file. Frames are handed to {@link #addFrame(VideoFrame)} on
 * one background thread, between {@link #start()} and {@link #stop()}; after stop the callback
 * gets the end reason and the file path.
 */
public abstract class BaseVideoEncoder {
    /** Color format of the encoder input, see {@link VideoFrame#getFrameBytes()}. */
    protected int colorFormat;
    /** Frames added since start. */
    protected int frameCount;

    private final boolean encrypted;
    private final String outputPath;
    /**
     * A single thread keeps start, every addFrame and stop in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private VideoRecorder.OnVideoRecordedListener callback;
    private int width;
    private int height;
    private int flagState;
    private long lastFrameTime;
    // 0 not started, 1 recording, 2 stopped; a recorder is used once
    private int state;

    public BaseVideoEncoder(Context context, boolean encrypted, String outputPath) {
        this.encrypted = encrypted;
        this.outputPath = outputPath;
    }

    protected abstract void start();

    protected abstract void addFrame(VideoFrame videoFrame);

    protected abstract void stop();

    /** Starts recording frames of the given size; does nothing once started. */
    public void startRecording(int width, int height) {
        if (state != 0) return;
        state = 1;
        this.width = width;
        this.height = height;
        executor.execute(this::start);
    }

    /** Queues a copy of an NV21 frame while recording; the time since the last frame is its duration. */
    public void recordFrame(byte[] data, int mode, boolean mirrored) {
        if (state != 1) return;
        long now = SystemClock.elapsedRealtime();
        // The first frame gets duration 0. After that, frames arriving at 1000 ms and 1033 ms give
        // the second one a duration of 33 ms.
        final VideoFrame frame = new VideoFrame(Arrays.copyOf(data, data.length),
                lastFrameTime == 0 ? 0 : now - lastFrameTime, mode, mirrored, width, height, colorFormat);
        lastFrameTime = now;
        executor.execute(() -> addFrame(frame));
    }

    /** Stops recording with the session's end reason, then calls the callback with the file. */
    public void stopRecording(final int flagState) {
        if (state != 1) return;
        state = 2;
        this.flagState = flagState;
        executor.execute(() -> {
            stop();
            // The listener is read when the task runs, so a setCallback made after stopRecording
            // but before this task executes is still used.
            VideoRecorder.OnVideoRecordedListener listener = callback;
            if (listener != null) {
                listener.onVideoRecorded(flagState, getOutputPath());
            }
        });
        // shutdown lets the already queued stop task finish and rejects later tasks. State 2 keeps
        // recordFrame and startRecording from trying to queue any.
        executor.shutdown();
    }

    public void setCallback(VideoRecorder.OnVideoRecordedListener callback) {
        this.callback = callback;
    }

    /** True when the file is a face capture recording rather than a liveness one. */
    public boolean isEncrypted() {
        return encrypted;
    }

    public int getFlagState() {
        return flagState;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
