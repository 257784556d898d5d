/*
 * Forwards its own intent to the target activity class, either at once when the camera permission
 * is already held or after the permission dialog answers. The target learns whether the permission
 * was granted and whether any camera exists.
 */
package com.ralnevio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the camera permission, then starts the activity class in extra "camActivityType" with
 * the extras it was given plus "PermissionGranted" and "AnyCameraAvailable", and finishes.
 */
public class CameraPermissionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCameraActivity(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as denied; requestCode
        // is not checked.
        startCameraActivity(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    public void startCameraActivity(boolean granted) {
        // Copying the incoming intent keeps all its extras, camActivityType included.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, (Class<?>) getIntent().getSerializableExtra("camActivityType"));
        intent.putExtra("PermissionGranted", granted);
        intent.putExtra("AnyCameraAvailable", Camera.getNumberOfCameras() > 0);
        startActivity(intent);
        // finish removes this activity, so Back from the target does not return here.
        finish();
    }
}
