/*
 * Starts and stops a camera capture flow. startCamera launches the permissions activity with the
 * configuration, the camera activity class and the service URL as extras. stopCamera sends a
 * broadcast limited to this app to finish it. The launched flag records which of the two was
 * called last.
 */
package app.liveness;

import android.content.Context;
import android.content.Intent;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.facesdk.callback.ModelResultCallback;
import com.ralnevio.facesdk.callback.SessionResultCallback;
import com.ralnevio.facesdk.configuration.CameraConfiguration;

public abstract class FaceCaptureLauncher {
    public String serviceUrl = "https://faceapi.example";
    public boolean launched = false;

    public SessionResultCallback resultCallback;
    public ModelResultCallback livenessCallback;

    public void startCamera(Context fromActivity, CameraConfiguration configuration, Class<?> cameraActivity) {
        Intent intent = new Intent(fromActivity, CameraPermissionsActivity.class);
        intent.putExtra("configuration", configuration);
        intent.putExtra("camActivityType", cameraActivity);
        // liveness is only recorded when the default service is used
        intent.putExtra("DoRecordLiveness", serviceUrl.equals("https://faceapi.example"));
        intent.putExtra("serviceUrl", serviceUrl);
        // This flag is needed because fromActivity is only a Context, and starting an activity
        // from outside an activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fromActivity.startActivity(intent);
        launched = true;
    }

    public void stopCamera(Context fromActivity) {
        launched = false;
        Intent finishIntent = new Intent("finishActivity");
        // Limiting the broadcast to this app's package keeps other apps from receiving it.
        finishIntent.setPackage(fromActivity.getPackageName());
        fromActivity.sendBroadcast(finishIntent);
    }
}
