/*
 * Small helpers: turning an image file into a Base64 string, either raw or re-encoded as a
 * scaled-down JPEG; showing a centred snackbar message; and starting a barcode scan through the
 * ZXing IntentIntegrator, limited to the chosen formats.
 */
package org.renmevik.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CCommon {
    // 圖檔壓縮為 base64 字串
    public static String base64Picture(String fileName, int size, boolean compress) throws Exception {
        String base64Picture = "";

        if (!compress) {
            // 直接壓成base64
            RandomAccessFile f = new RandomAccessFile(fileName, "r");
            try {
                long longlength = f.length();
                int length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                byte[] data = new byte[length];
                f.readFully(data);
                // Base64.DEFAULT breaks the output into lines, unlike the NO_WRAP used on the
                // compressed path, so the two paths give differently formatted strings.
                base64Picture = new String(Base64.encode(data, Base64.DEFAULT));
            } finally {
                f.close();
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            int newWidth = originalWidth;
            int newHeight = originalHeight;

            int quality = 80; // 壓縮比率

            // Only images larger than size on some side are scaled, and the aspect ratio is kept.
            // For example, 4000x3000 with size 1024 gives scale 0.256 and 1024x768, while
            // 3000x4000 takes the else branch and gives 768x1024. Equal sides also take the else
            // branch. Smaller images keep their size but are still re-encoded as JPEG.
            if (originalWidth > size || originalHeight > size) {
                // do resize
                if (originalWidth > originalHeight) {
                    newWidth = size;
                    float scale = (float) size / (float) originalWidth;
                    newHeight = (int) (originalHeight * scale);
                } else {
                    newHeight = size;
                    float scale = (float) size / (float) originalHeight;
                    newWidth = (int) (originalWidth * scale);
                }
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                // The original is recycled once the scaled copy exists, because only the copy is
                // compressed and recycled below.
                bitmap.recycle();
                bitmap = resizedBitmap;
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] outputData = baos.toByteArray();
            base64Picture = Base64.encodeToString(outputData, Base64.NO_WRAP);

            baos.flush();
            baos.close();

            bitmap.recycle();
        }


        return base64Picture;


    }

    public static void trySnackbar(Snackbar snack, String sMsg) {
        if (snack != null) {
            try {
                // The lookup uses the Material library's id for the snackbar text. If it fails,
                // the message is still shown, just not centred.
                TextView tv = snack.getView().findViewById(R.id.snackbar_text);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } catch (Exception e) {
            }
            // The duration is in milliseconds, so the message stays for three seconds.
            snack.setDuration(3000).setText(sMsg).show();
        }
    }

    public static class Scan {

        public static void ScanCustom(Activity appcompatActivity, String... code_type) {
            IntentIntegrator integrator = new IntentIntegrator(appcompatActivity);
            integrator.setDesiredBarcodeFormats(customScan.list(code_type));

            integrator.setCameraId(0);                                      // 前鏡頭 or 後鏡頭(0:後鏡頭; 1:前鏡頭)
            integrator.setOrientationLocked(false);
            // The scan result comes back to the given activity through its activity result
            // callback.
            integrator.initiateScan();
        }

        public static class customScan extends IntentIntegrator {

            public static java.util.List<String> list(String... code_type) {
                return Collections.unmodifiableList(Arrays.asList(code_type));
            }

            protected customScan() {
                // 呼叫父類別建構子
                super(null);
            }
        }
    }

}
