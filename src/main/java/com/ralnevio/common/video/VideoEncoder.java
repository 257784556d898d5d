/*
 * Encodes raw YUV frames to H.264 ("video/avc") with MediaCodec and writes them to an MPEG-4 file
 * through MediaMuxer. The constructor picks an encoder and a color format, start() configures the
 * codec and creates the muxer, addFrame() queues one frame and then drains output, and stop()
 * drains once more and releases both. The inherited frameCount and the local encodedCount track
 * queued versus written-out frames, and muxerStarted decides whether output reaches the file.
 * Calls are expected in the order start, addFrame any number of times, then stop; addFrame does
 * nothing unless start succeeded.
 */
package com.ralnevio.common.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ralnevio.common.utils.Logger;

import java.nio.ByteBuffer;

public class VideoEncoder extends BaseVideoEncoder {

    private MediaCodec codec;
    private MediaMuxer muxer;
    private MediaCodec.BufferInfo bufferInfo;
    private int trackIndex;

    private boolean muxerStarted = false;
    private boolean running = false;

    /**
     * Counts output format changes since the last stop; only the first one starts the muxer, and
     * stop resets it to 0.
     */
    private int formatChangeCount = 0;

    /**
     * Read by start() to choose the dimension order; it is separate from the portrait value passed
     * to the constructor, so it stays false until setPortrait is called.
     */
    private boolean portrait = false;

    /**
     * Presentation time given to the next queued frame; start() and stop() do not reset it, so it
     * keeps growing across recordings on the same instance.
     */
    private long presentationTimeUs = 0;

    /**
     * Number of output buffers taken from the codec; addFrame drains until this catches up with
     * frameCount.
     */
    private int encodedCount;

    private MediaCodecInfo codecInfo;

    public VideoEncoder(Context context, boolean portrait, String path) {
        super(context, portrait, path);
        // findEncoder may return null, which selectColorFormat and start() each handle with a
        // fallback.
        codecInfo = findEncoder("video/avc");
        this.colorFormat = selectColorFormat(codecInfo);
    }

    private void drainEncoder() {
        // Waits up to 10 ms; a non-negative status is the index of an encoded output buffer.
        int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000L);
        Logger.log("Video encoderStatus = " + encoderStatus + ", presentationTimeUs = " + bufferInfo.presentationTimeUs);

        if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            final MediaFormat newFormat = codec.getOutputFormat();
            Logger.log(String.format("output format changed. video format: %s", newFormat.toString()));
            // A track is added on every format change, but the muxer is started only on the first.
            trackIndex = muxer.addTrack(newFormat);

            formatChangeCount++;
            final int formatChange_THRESHOLD_COUNT = 1;
            if (formatChangeCount == formatChange_THRESHOLD_COUNT) {
                Logger.log("started media muxer.");
                muxer.start();
                muxerStarted = true;
            }
        } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            Logger.log("no output from video encoder available");
        } else {
            ByteBuffer encoderOutputBuffer = getOutputBuffer(encoderStatus);
            if (encoderOutputBuffer != null) {
                // Position and limit restrict the buffer to the encoded bytes the codec reported,
                // for example offset 0 and size 1500 give the range 0 to 1500.
                encoderOutputBuffer.position(bufferInfo.offset);
                encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                // Output that arrives before the muxer starts is released without being written,
                // but it is still counted.
                if (muxerStarted) {
                    muxer.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo);
                }
                codec.releaseOutputBuffer(encoderStatus, false);
                // Incrementing here is what lets the drain loop in addFrame end.
                encodedCount++;
            } else {
                Logger.log("encoderOutputBuffer " + encoderStatus + " was null");
            }
        }
    }

    // Picks the first YUV420 color format the encoder supports.
    private int selectColorFormat(MediaCodecInfo codecInfo) {
        if (codecInfo == null)
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            // The range test covers Planar, PackedPlanar and SemiPlanar, whose constants are
            // consecutive; PackedSemiPlanar and Flexible are matched separately.
            if (colorFormat >= MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    && colorFormat <= MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                    || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
                    || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                if (colorFormat >= 0) {
                    logColorFormat(colorFormat);
                    return colorFormat;
                }
            }
        }
        // Returns 0 when the encoder lists no YUV420 format, and that 0 is then set as the codec
        // color format.
        return 0;
    }

    private void logColorFormat(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                Logger.log("COLOR_FormatYUV420Planar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                Logger.log("COLOR_FormatYUV420PackedPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                Logger.log("COLOR_FormatYUV420SemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                Logger.log("COLOR_FormatYUV420PackedSemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                Logger.log("COLOR_FormatYUV420Flexible");
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first encoder in MediaCodecList order that lists the MIME type, compared without
     * case, or null if none does.
     */
    private static MediaCodecInfo findEncoder(String mime) {
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (String s : types) {
                if (s.equalsIgnoreCase(mime)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    @Override
    protected void addFrame(final VideoFrame videoFrame) throws OutOfMemoryError {
        // running is false before start(), after a failed start(), and after a completed stop().
        if (!running) {
            Logger.log("already finished. can't add Frame");
            return;
        }
        if (videoFrame == null) {
            Logger.log("frame is null");
            return;
        }

        // Waits up to 10 ms for a free input buffer. When none comes, the frame is dropped and not
        // counted, since no output will come for it.
        int inputBufferIndex = codec.dequeueInputBuffer(10000L);
        if (inputBufferIndex >= 0) {
            byte[] frameBytes = videoFrame.getFrameBytes();
            if (frameBytes == null) return;
            ByteBuffer inputBuffer = null;
            try {
                inputBuffer = getInputBuffer(inputBufferIndex);
            } catch (IllegalStateException e) {
                Logger.logError(e);
            }
            if (inputBuffer != null) {
                inputBuffer.clear();
                inputBuffer.put(frameBytes);
                // The frame is queued at the current time, and its own timestamp then sets the gap
                // to the next frame; a frame with timestamp 40 is queued at 0 and moves the next
                // one to 40000.
                codec.queueInputBuffer(inputBufferIndex, 0, frameBytes.length, presentationTimeUs, 0);
                presentationTimeUs += toPresentationTimeUs(videoFrame.getTimestamp());
                frameCount++;
            }
        }
        // Keeps draining, each call waiting up to 10 ms, until every queued frame has produced an
        // output buffer.
        while (frameCount > encodedCount) {
            drainEncoder();
        }
    }

    @Override
    protected void start() {
        running = true;
        frameCount = 0;
        encodedCount = 0;

        try {
            bufferInfo = new MediaCodec.BufferInfo();

            // Uses the encoder chosen in the constructor by name, or the platform default for the
            // MIME type when none was found.
            codec = codecInfo != null ? MediaCodec.createByCodecName(codecInfo.getName()) : MediaCodec.createEncoderByType("video/avc");
            // Portrait keeps width by height; otherwise the two are swapped, so a 640 by 480
            // source is configured as 480 by 640.
            MediaFormat format = portrait ? MediaFormat.createVideoFormat("video/avc", getWidth(), getHeight()) :
                    MediaFormat.createVideoFormat("video/avc", getHeight(), getWidth());
            // 3.6 Mbit/s at 30 fps with a key frame every 5 seconds.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 3600000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The muxer gets its track and starts later, when drainEncoder sees the first output
            // format change.
            muxer = new MediaMuxer(getOutputPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        } catch (Exception e) {
            // Failures are logged rather than rethrown; the encoder stops taking frames.
            Logger.logError(new RuntimeException("MediaMuxer creation failed", e));
            running = false;
        }
    }

    @Override
    protected void stop() {
        if (!running) return;
        try {
            // Drains only once, so output still pending in the codec may not reach the file.
            drainEncoder();
            // With at least one frame queued, the codec and muxer are stopped before release so
            // the file is finalized.
            if (frameCount > 0) {
                Logger.log(String.format("Total frame count = %s", frameCount));
                if (codec != null) {
                    codec.stop();
                    codec.release();
                    codec = null;
                    Logger.log("Release video codec");
                }
                if (muxer != null) {
                    muxer.stop();
                    muxer.release();
                    muxer = null;
                    Logger.log("Release media muxer");
                }
            } else {
                Logger.log("ot added any frame");
                // The muxer never started, so it is only released.
                codec.release();
                codec = null;
                muxer.release();
                muxer = null;
            }
            // Reached only when release succeeded; if an exception is caught, running stays true.
            running = false;
            formatChangeCount = 0;
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private ByteBuffer getInputBuffer(final int inputBufferIndex) {
        return codec.getInputBuffer(inputBufferIndex);
    }

    private ByteBuffer getOutputBuffer(final int outputBufferIndex) {
        return codec.getOutputBuffer(outputBufferIndex);
    }

    // Frame duration in microseconds; a missing timestamp falls back to one frame at 30 fps.
    private static long toPresentationTimeUs(final long timestamp) {
        return timestamp == 0 ? 33333L : timestamp * 1000;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

}
