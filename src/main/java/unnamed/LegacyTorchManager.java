package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;

/**
 * The flashlight before M: the back camera opened with its flash in torch mode, released when the
 * light goes off. The caller flips enabled before it runs a task.
 */
@SuppressWarnings("deprecation")
public final class LegacyTorchManager {
    public boolean enabled = false;
    public Camera camera;

    public final class EnableTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                // Some devices light the torch only while a preview runs.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
            } catch (Throwable e) {
                e.getMessage();
                enabled = false;
            }
            return null;
        }
    }

    public final class DisableTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }
            } catch (Throwable e) {
                e.getMessage();
            }
            camera = null;
            return null;
        }
    }
}
