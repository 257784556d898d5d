/*
 * Decides frame by frame whether a detected face fits the capture oval, and hands the frame bytes
 * to the listener once the face has kept fitting past a timeout. FaceDetectionTask runs detection
 * and calls processFaces. That method classifies the first face into a status code, resets or
 * advances the frame counter and a delayed timeout flag, and posts onFaceStatus to the main thread
 * to update the hint text. The listener is cast to BaseCaptureActivity for its views and size
 * thresholds. finished stops further evaluation until reset(), and release() also drops the
 * detector and listener.
 */
package face.detection;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.common.utils.Logger;
import com.ralnevio.facesdk.BaseCaptureActivity;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.view.FaceAreaView;
import landmark.FaceResult;
import overlay.FaceBoxOverlayView;
import overlay.OverlayView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class FaceDetectionController extends FaceDetectorHolder {
    /**
     * Cleared after each frame is processed and on reset().
     */
    public boolean busy;
    public Handler delayHandler;
    public boolean finished;
    /**
     * Holds each distinct tracking id seen since construction or the last reset(), in first-seen
     * order.
     */
    public List<Integer> faceIds;
    /**
     * Counts consecutive frames with status 2; any other status, or an empty face list, sets it
     * back to 0.
     */
    public int frameCount;
    public FrameListener listener;
    public Handler mainHandler;
    /**
     * The time of the first fitting frame in a run, used only for the elapsed-time log.
     */
    public long startTime;
    /**
     * Set true by the delayed runnable timeoutMs after the first fitting frame; a fitting frame
     * seen after that completes the capture.
     */
    public boolean timeoutElapsed;
    /**
     * The delay in milliseconds before a run of fitting frames can complete; it is 1000 here and
     * after reset().
     */
    public int timeoutMs;

    public FaceDetectionController(Context context, boolean preferHuawei, FrameListener listener) {
        super(DetectorFactory.createDetector(context, preferHuawei));
        this.timeoutMs = 1000;
        this.busy = false;
        this.finished = false;
        this.timeoutElapsed = false;
        this.faceIds = new ArrayList();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The no-argument Handler uses the Looper of the thread running this constructor, so the
        // timeout callback runs on that thread.
        this.delayHandler = new Handler();
        this.listener = listener;
        this.frameCount = 0;
    }

    private void onNoFace() {
        onFaceStatus(3);
    }

    // status: 0 too big, 1 too small, 2 ok, 3 no face, 4 not centered, 5 head turned
    public void onFaceStatus(int status) {
        boolean faceIntoFrame;
        Logger.debug("face detection in progress, frame count: " + this.frameCount);
        FrameListener listener = this.listener;
        if (listener != null) {
            // The listener must be a BaseCaptureActivity; any other implementation fails this
            // cast.
            BaseCaptureActivity activity = (BaseCaptureActivity) listener;
            // Any status other than 3 cancels the pending hint and restarts resetRunnable 3000 ms
            // later, so that runnable fires only after 3000 ms with no status other than 3.
            if (status != 3) {
                activity.mainHandler.removeCallbacks(activity.hintRunnable);
                activity.mainHandler.removeCallbacks(activity.resetRunnable);
                activity.mainHandler.postDelayed(activity.resetRunnable, 3000);
            }
            FaceAreaView faceAreaView = activity.faceAreaView;
            if (status == 2) {
                faceIntoFrame = true;
            } else {
                faceIntoFrame = false;
            }
            // The frame is marked as holding the face only for status 2.
            faceAreaView.setFaceIntoFrame(faceIntoFrame);

            switch (status) {
                case 0:
                    Logger.debug("Face too big, move away");
                    activity.uiFragment.setNotificationText(activity.getString(R.string.hint_moveAway));
                    break;
                case 1:
                    Logger.debug("Move closer");
                    activity.uiFragment.setNotificationText(activity.getString(R.string.hint_moveCloser));
                    break;
                case 2:
                    Logger.debug("Face OK, incrementing successful count");
                    activity.uiFragment.clearNotification();
                    activity.uiFragment.setNotificationText(activity.getString(R.string.hint_stayStill));
                    break;
                // Status 3 leaves the current hint text unchanged.
                case 3:
                    Logger.debug("No face found");
                    break;
                case 4:
                    Logger.debug("Face not centered");
                    activity.uiFragment.setNotificationText(activity.getString(R.string.hint_fit));
                    break;
                case 5:
                    Logger.debug("Look straight");
                    activity.uiFragment.setNotificationText(activity.getString(R.string.hint_lookStraight));
                    break;
            }
        }
    }

    public void processFaces(List<FaceResult> faces, ByteBuffer buffer) {
        Logger.debug("Run face detection");
        // A null or empty list ends the run and cancels the pending timeout, so the next fitting
        // frame starts a fresh timeoutMs wait.
        if (faces == null || faces.size() == 0) {
            Logger.debug("Face not found, reset counter");
            Logger.debug("internal reset face counter");
            this.frameCount = 0;
            this.delayHandler.removeCallbacksAndMessages(null);
            this.timeoutElapsed = false;
            this.mainHandler.post(() -> onNoFace());
            this.busy = false;
            return;
        }
        // Only the first face is judged, while the loop below records every face's id.
        FaceResult face = faces.get(0);
        int faceCnt = faces.size();
        for (int i = 0; i < faceCnt; ++i) {
            int currentId = faces.get(i).id;
            Logger.debug("Face id: " + currentId);
            if (!this.faceIds.contains(currentId)) {
                this.faceIds.add(currentId);
            }
        }

        // After a capture or stopDetection, ids are still recorded, but no status is posted and
        // busy is left as it was.
        if (this.finished) {
            return;
        }

        BaseCaptureActivity activity = (BaseCaptureActivity) this.listener;

        // Starts as 1 (too small), and stays 1 when the size ratio falls at or below the minimum.
        int status = 1;

        // Yaw or roll beyond 8 in either direction gives status 5 without any size or position
        // check.
        if (!(Math.abs(face.eulerY) > 8.0f) && !(Math.abs(face.eulerZ) > 8.0f)) {
            FaceAreaView faceAreaView = activity.faceAreaView;
            FaceBoxOverlayView frameView = faceAreaView.frameView;
            // The face is handed to the box overlay, and postInvalidate requests the redraw from
            // this thread.
            frameView.face = face;
            frameView.postInvalidate();
            float minFaceSizeRatio = activity.getMinFaceSizeRatio();
            float maxFaceSizeRatio = activity.getMaxFaceSizeRatio();
            OverlayView overlay = faceAreaView.ovalView;
            Rect faceRect = overlay.mapFaceToRect(face);
            int faceHeight = faceRect.bottom - faceRect.top;
            int faceWidth = faceRect.right - faceRect.left;

            Logger.debug("Face height: " + faceHeight);
            Logger.debug("Oval height: " + overlay.innerRect.height());
            Logger.debug("Face width: " + faceWidth);
            Logger.debug("Oval width: " + overlay.innerRect.width());

            // Face height over the inner oval height, times max zoom, is compared to
            // maxFaceSizeRatio (too big above it) and minFaceSizeRatio (too small at or below it). E.g. 300/400 at zoom 2
            // gives 1.5.
            if ((faceHeight / overlay.innerRect.height()) * overlay.getMaxZoom() > maxFaceSizeRatio) {
                // size not OK - too big
                status = 0;
            } else if ((faceHeight / overlay.innerRect.height()) * overlay.getMaxZoom() <= minFaceSizeRatio) {
                // size not OK - too small
                Logger.debug("Too small: " + (faceHeight / overlay.innerRect.height()));
            } else {
                Logger.debug("===SIZE OK===");
                Logger.debug("Face center x: " + faceRect.centerX());
                Logger.debug("Face center y: " + faceRect.centerY());
                Logger.debug("Frame center x: " + overlay.innerRect.centerX());
                Logger.debug("Frame center y: " + overlay.innerRect.centerY());
                Logger.debug("=============");
                // Centre offsets are compared as percentages of the oval size against 10 per unit
                // of max zoom. For example, at max zoom 2 a centre 45 px off in a 400 px-wide oval
                // is 11.25%, within the 20% limit.
                float dx = Math.abs(faceRect.centerX() - overlay.innerRect.centerX());
                float dy = Math.abs(faceRect.centerY() - overlay.innerRect.centerY());
                if (dx / overlay.innerRect.width() * 100.0f > overlay.getMaxZoom() * 10.0f || dy / overlay.innerRect.height() * 100.0f > overlay.getMaxZoom() * 10.0f) {
                    // size OK, position not OK - face not centered
                    status = 4;
                } else {
                    // size OK, position OK
                    status = 2;
                }
            }
        } else {
            // head turned
            status = 5;
        }

        // Any status other than 2 ends the current run: the counter goes back to 0, the timeout is
        // cancelled and the flag is cleared.
        if (status != 2) {
            Logger.debug("Face not in area, reset counter");
            Logger.debug("internal reset face counter");
            this.frameCount = 0;
            this.delayHandler.removeCallbacksAndMessages(null);
            this.timeoutElapsed = false;
        } else {
            // The first fitting frame (counter 0 before the increment) records the start time and
            // arms the timeout; later fitting frames only check whether it has fired.
            if (this.frameCount++ == 0) {
                this.startTime = System.currentTimeMillis();
                this.delayHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        setTimeoutElapsed(FaceDetectionController.this, true);
                    }
                }, this.timeoutMs);
            } else {
                // Capture needs a fitting frame after the timeout has fired. For example, with
                // timeoutMs 1000, a first fitting frame at t=0 and another fitting frame at
                // t=1100, with no break between them.
                if (this.timeoutElapsed) {
                    Logger.debug("Face detection time, ms: " + (System.currentTimeMillis() - this.startTime) + " (frame count: " + this.frameCount + ")");
                    FrameListener frameListener = this.listener;
                    if (frameListener != null) {
                        // buffer.array() needs an array-backed buffer; the bytes reach the
                        // listener once, and finished then blocks further evaluation.
                        frameListener.onFrame(buffer.array());
                    }

                    this.finished = true;
                    // Returning here skips the status post; FaceDetectionTask still clears busy
                    // afterwards.
                    return;
                }
            }
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final int fStatus = status;
        // The hint update is posted to the main thread because onFaceStatus changes the activity's
        // views.
        this.mainHandler.post(new Runnable() {
            @Override public void run() {
                onFaceStatus(fStatus);
            }
        });

        this.busy = false;
    }

    /**
     * Setting finished makes later processFaces calls return before the listener is used, and
     * onFaceStatus skips all UI work once the listener is null.
     */
    public void release() {
        this.detector.release();
        this.listener = null;
        this.finished = true;
    }

    /**
     * Stops delivering frames and cancels a pending timeout; unlike release() the detector and
     * listener stay.
     */
    public void stopDetection() {
        this.finished = true;
        this.delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A static setter that returns the value it stored; FaceDetectionTask uses it after each
     * frame.
     */
    public static boolean setBusy(FaceDetectionController controller, boolean busy) {
        controller.busy = busy;
        return busy;
    }

    /**
     * Called by the delayed timeout runnable; returns the value it stored.
     */
    public static boolean setTimeoutElapsed(FaceDetectionController controller, boolean timeoutElapsed) {
        controller.timeoutElapsed = timeoutElapsed;
        return timeoutElapsed;
    }

    /**
     * Also cancels delayHandler callbacks, so a timeout armed earlier cannot set timeoutElapsed.
     */
    public void reset() {
        // Restores every field to its constructor value, including finished, so a finished
        // controller evaluates frames again; faceIds gets a new list instead of being cleared.
        Logger.debug("Public reset face detector module");
        this.delayHandler.removeCallbacksAndMessages(null);
        this.frameCount = 0;
        this.busy = false;
        this.timeoutElapsed = false;
        this.finished = false;
        this.timeoutMs = 1000;
        this.faceIds = new ArrayList();
    }

    /**
     * Receives the raw bytes of the frame that completed the capture; onFaceStatus and
     * processFaces require the implementation to be a BaseCaptureActivity.
     */
    public interface FrameListener {
        void onFrame(byte[] data);
    }
}
