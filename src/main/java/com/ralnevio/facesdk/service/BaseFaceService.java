/*
 * Runs face matching and liveness checks off the calling thread and posts the results back to a
 * Looper. Subclasses supply the work through createMatchExecutor and createLivenessExecutor, which
 * are called on the caller's thread before the worker thread starts. Both entry points pick the
 * caller's Looper, or the main Looper when the caller has none, start a new Thread per call, and
 * post the result through a Handler bound to that Looper. processLiveness decodes, checks and
 * delivers the result for one pair of frames.
 */
package com.ralnevio.facesdk.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResult;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import image.ImageData;
import imaging.ImageUtils;
import result.ProcessResult;
import result.ResultWrapper;

public abstract class BaseFaceService implements ServiceCallbacks {

    public interface LivenessExecutor {
        ProcessResult executeLiveness(Context context, Bitmap firstImage, Bitmap secondImage, int targetWidth, String sessionId, int tryId, boolean frontCamera);
    }

    public interface MatchExecutor {
        MatchFacesResult executeMatch(MatchFacesRequest request);
    }

    public void matchAsync(final MatchFacesRequest request, final MatchCallback callback) {
        final MatchExecutor executor = createMatchExecutor();
        // The Looper is captured here, on the caller's thread, so the callback runs back on that
        // thread; called from the worker thread, myLooper would return null.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        final Handler handler = new Handler(looper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MatchFacesResult result = executor.executeMatch(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed: the match still runs and its result is
                        // dropped.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void checkLivenessInBackground(final Context context, final ImageData firstImage, final ImageData secondImage, final int targetWidth, final ServiceRequest request) {
        final LivenessExecutor executor = createLivenessExecutor();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        final Handler handler = new Handler(looper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Hands off to the static method, so every executor goes through the same
                // decode-and-deliver path.
                BaseFaceService.processLiveness(firstImage, secondImage, executor, context, targetWidth, request, handler);
            }
        }).start();
    }

    public abstract MatchExecutor createMatchExecutor();

    public abstract LivenessExecutor createLivenessExecutor();

    public static void processLiveness(ImageData firstImage, ImageData secondImage, LivenessExecutor executor, Context context, int targetWidth, ServiceRequest request, Handler handler) {
        // Both frames are decoded with their width, height and rotation before the executor sees
        // them; the same decoded bitmaps are later returned in the wrapper.
        Bitmap firstBitmap = ImageUtils.decode(firstImage.data, firstImage.width, firstImage.height, firstImage.rotation);
        Bitmap secondBitmap = ImageUtils.decode(secondImage.data, secondImage.width, secondImage.height, secondImage.rotation);
        // This runs on the worker thread, so a blocking network call inside the executor does not
        // hold up the Looper thread.
        ProcessResult result = executor.executeLiveness(
                context,
                firstBitmap,
                secondBitmap,
                targetWidth,
                request.getSessionId(),
                request.getTryId(),
                request.isRetryable()
        );
        final ResultWrapper wrapper = new ResultWrapper(
                request.getSessionId(),
                result,
                new Bitmap[]{firstBitmap, secondBitmap}
        );
        // deliverResult runs on the Handler's Looper thread, not on the worker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverResult(wrapper);
            }
        });
    }
}
