/*
 * Takes JPEG photos with CameraX and starts one upload per saved photo. onCreate reads the chart
 * number, IDNO and hospital from the intent, wires the capture and close buttons, and then calls
 * startCamera. startCamera waits for the camera provider on the main thread, binds a preview and
 * an image capture to this activity, and only then stores imageCapture. takePicture does nothing
 * until that field is set. Each shot goes to a new timestamped file, and its path is passed on to
 * startUpload together with the three intent values. Any failure while setting up the camera logs
 * the error, shows a short toast and closes the screen.
 */
package org.renmevik.M16;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.renmevik.M16.M16_Presenter.F_F16_ActionListPresenter;
import org.renmevik.imageupload.R;

/**
 * Takes pictures with CameraX for the chart number, IDNO and hospital it is started with; each
 * picture is saved to a file and handed to MyUpload with UploadFlag 0, so a failed upload is kept
 * for the retry offer.
 */
public class M16_CameraView extends AppCompatActivity {
    private static final String TAG = "M16_CameraView";

    /**
     * These come straight from the intent extras and are passed on unchanged, null included when
     * an extra is missing.
     */
    public String patNumber, idNumber, hospitalID;
    public PreviewView previewView;
    /**
     * Null until binding succeeds, and only written on the main thread.
     */
    public ImageCapture imageCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m16_camera_view);
        // The extra keys are the same ones startUpload puts on its MyUpload intent, so the values
        // travel under one set of names.
        patNumber = getIntent().getStringExtra("PatNumber");
        idNumber = getIntent().getStringExtra("IDNumber");
        hospitalID = getIntent().getStringExtra("HospitalID");
        previewView = findViewById(R.id.m16_preview);
        findViewById(R.id.m16_capture).setOnClickListener(v -> takePicture());
        findViewById(R.id.m16_close).setOnClickListener(v -> finish());
        // Called last, because the provider listener uses previewView, which must already be
        // found.
        startCamera();
    }

    /**
     * Binds a preview and an image capture to the back camera; without a camera the screen says
     * so and closes.
     */
    public final void startCamera() {
        try {
            final ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
            // The listener runs on the main executor, so the preview surface and imageCapture are
            // touched only from the main thread.
            providerFuture.addListener(() -> {
                try {
                    ProcessCameraProvider cameraProvider = providerFuture.get();
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());
                    ImageCapture capture = new ImageCapture.Builder().build();
                    // Unbinding first means a second run does not leave earlier use cases bound
                    // alongside the new ones.
                    cameraProvider.unbindAll();
                    // The camera now opens and closes with this activity's lifecycle. A device
                    // without a back camera throws here, which leads to cameraFailed.
                    cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture);
                    // Assigned only after a successful bind, so takePicture never uses a capture
                    // that is not bound.
                    imageCapture = capture;
                } catch (Exception e) {
                    cameraFailed(e);
                }
            }, ContextCompat.getMainExecutor(this));
        } catch (Exception e) {
            // Catches failures raised while asking for the provider, before any listener exists.
            cameraFailed(e);
        }
    }

    public final void cameraFailed(Exception e) {
        Log.e(TAG, "camera", e);
        Toast.makeText(this, "無法開啟相機", Toast.LENGTH_SHORT).show();
        finish();
    }

    public final void takePicture() {
        // Taps that arrive before the camera is bound, or after binding failed, are ignored.
        if (imageCapture == null) {
            return;
        }
        // getExternalFilesDir returns null when shared storage is unavailable; the app's cache
        // folder is then used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        // The pattern gives names such as IMG_<day>_<time>_<milliseconds>.jpg. The millisecond
        // part keeps quick consecutive shots apart, and Locale.US keeps the digits ASCII.
        final File file = new File(dir, "IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
        ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(file).build();
        imageCapture.takePicture(options, ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        // Runs on the main executor once the JPEG is on disk. The screen stays
                        // open for more shots.
                        F_F16_ActionListPresenter.startUpload(M16_CameraView.this, file.getAbsolutePath(), hospitalID, idNumber, patNumber, 0);
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        // A failed shot is only logged and toasted; nothing is uploaded, and the
                        // camera stays bound.
                        Log.e(TAG, "takePicture", exception);
                        Toast.makeText(M16_CameraView.this, "拍照失敗", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
