/*
 * Runs a one-shot chain of callbacks. onCreate either asks for storage or goes straight to
 * startCapture, the system's capture consent comes back to onActivityResult, which mirrors the
 * screen into an ImageReader, and onImageAvailable writes the first frame to MediaStore as a PNG.
 * A denial, a failure or a saved frame each end in done, which tears down the projection, starts
 * OverlayService with extraStopEverything set to true and finishes. The fields carry the
 * projection objects and the screen metrics between callbacks, so the size read in
 * onActivityResult also sizes the bitmap later.
 */
package com.solteno.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.solteno.assistivetouch.R;
import com.solteno.services.OverlayService;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The popup's screenshot where the accessibility service has no screenshot action (before P):
 * asks for the storage permission where it is not granted (the pictures need it up to P), then for
 * screen capture, saves one frame to the pictures, then brings the floating button back (the popup
 * removed every overlay so that none shows in the picture).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureScreenActivity extends Activity implements ImageReader.OnImageAvailableListener {

    /**
     * Used for both the permission request and the capture intent. Only onActivityResult checks
     * it; onRequestPermissionsResult accepts any code.
     */
    public static final int REQUEST_CODE = 1;

    public MediaProjectionManager projectionManager;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    /**
     * Filled by getRealMetrics, which includes the system bars, so the capture covers the whole
     * physical screen.
     */
    public final DisplayMetrics metrics = new DisplayMetrics();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 the permission is granted at install, so capture starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        } else {
            startCapture();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a denial and ends
        // the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCapture();
        } else {
            done();
        }
    }

    public final void startCapture() {
        try {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The consent screen answers in onActivityResult with REQUEST_CODE. If the service or
            // the screen cannot be reached, a toast is shown and the activity ends.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
        } catch (Throwable e) {
            Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            done();
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user declining consent gives a result other than RESULT_OK, which goes straight to
        // cleanup.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            done();
            return;
        }
        try {
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            projection = projectionManager.getMediaProjection(resultCode, data);
            // Four bytes per pixel, the layout copyPixelsFromBuffer expects for an ARGB_8888
            // bitmap. One buffered image is enough because only the first frame is saved.
            imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 1);
            // The Handler binds to the looper of the calling thread, which here is the UI thread,
            // so onImageAvailable can show a toast and finish directly.
            imageReader.setOnImageAvailableListener(this, new Handler());
            // The virtual display has the screen's size and density and mirrors the default
            // display, so one captured pixel matches one screen pixel.
            virtualDisplay = projection.createVirtualDisplay("screenshot", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        } catch (Throwable e) {
            e.getMessage();
            done();
        }
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        Image image = null;
        try {
            // If no frame is ready, the return still passes through finally, so the activity ends
            // without saving.
            image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Rows may be padded: the bitmap is as wide as a row, then cut to the screen.
            int rowWidth = plane.getRowStride() / plane.getPixelStride();
            // With a 1080-pixel-wide screen, a row stride of 4352 and a pixel stride of 4,
            // rowWidth is 1088, so the bitmap is 1088 wide and the crop below keeps the left 1080
            // columns.
            Bitmap padded = Bitmap.createBitmap(rowWidth, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, metrics.widthPixels, metrics.heightPixels);
            ContentValues values = new ContentValues();
            // The millisecond timestamp gives each screenshot its own name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // If insert or opening the stream fails, the catch below skips the toast and finally
            // still runs done.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = getContentResolver().openOutputStream(uri);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(this, R.string.screenshot_saved, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.getMessage();
        } finally {
            // Closing the image frees the reader's single buffer before teardown.
            if (image != null) {
                image.close();
            }
            done();
        }
    }

    /**
     * Each step is guarded by a null check, so this works even when capture never started, for
     * example after a permission denial.
     */
    public final void done() {
        try {
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (projection != null) {
                projection.stop();
            }
            if (imageReader != null) {
                // Removing the listener stops any further frame from reaching onImageAvailable
                // after teardown.
                imageReader.setOnImageAvailableListener(null, null);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        // Clearing the fields makes a second call skip the release and stop.
        virtualDisplay = null;
        projection = null;
        Intent intent = new Intent(this, OverlayService.class);
        intent.putExtra("extraStopEverything", true);
        startService(intent);
        finish();
    }
}
