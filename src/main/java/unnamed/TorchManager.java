/*
 * The constructor picks the first camera id that reports a flash and registers a torch callback
 * that keeps enabled in step for that camera. setTorch switches the torch and sets enabled right
 * away. It returns false when no flash camera was found or when the switch fails. EnableTask and
 * DisableTask run setTorch off the main thread, and as inner classes they are created from a
 * TorchManager instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;

/**
 * The flashlight from M on: the torch of the first camera that has a flash, switched through the
 * camera service. enabled follows the torch, also when another app switches it.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class TorchManager {
    public boolean enabled = false;
    public final CameraManager cameraManager;
    public String cameraId;

    public TorchManager(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
            // A null handler delivers the callbacks on the looper of the thread that builds this
            // object.
            cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String id, boolean on) {
                    // Events for other cameras are ignored, and while cameraId is null no event
                    // matches.
                    if (id.equals(cameraId)) {
                        enabled = on;
                    }
                }
            }, null);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public boolean setTorch(boolean on) {
        try {
            // No camera with a flash was found, so there is nothing to switch.
            if (cameraId == null) {
                return false;
            }
            cameraManager.setTorchMode(cameraId, on);
            // Set here as well, so enabled is already right before the callback arrives.
            enabled = on;
            return true;
        } catch (Throwable e) {
            e.getMessage();
            return false;
        }
    }

    public final class EnableTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return setTorch(true);
        }
    }

    public final class DisableTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return setTorch(false);
        }
    }
}
