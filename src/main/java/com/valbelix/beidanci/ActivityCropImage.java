/*
 * Loads the image named by the launching intent's URI, lets the user pick a region, and saves that
 * region as a JPEG whose path is returned as the result. onCreate reads aspect and output sizes
 * from the extras and resolves the URI to a file path. It decodes the file, retrying at half
 * resolution if the first decode fails, and then starts cropping through a progress runner on the
 * handler. saveCroppedImage copies the overlay's crop rectangle into a new bitmap, scales it to
 * the requested output size if one was given, and writes it to the images directory.
 */
package com.valbelix.beidanci;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.BitmapUtils;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.CropOverlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCropImage extends ActivityMonitored {

    CropImageView imageView;
    CropOverlay cropView;
    
    Bitmap bitmap;
    boolean saving;
    boolean cropping;

    boolean loaded = false;

    /**
     * Read from the extras, where missing keys give 0. If outputX or outputY is 0, the crop is
     * saved at its selected pixel size without scaling.
     */
    int aspectX, aspectY;
    private int outputX;
    private int outputY;

    final Handler handler = new Handler();

    Runnable prepareRunnable = new CropFitRunnable(this);

    /**
     * Static reference to the most recently created crop screen; onDestroy clears it only while it
     * still points to that same instance, so a newer screen's value is kept.
     */
    static Context instance;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropimage);

        imageView = (CropImageView) findViewById(R.id.image);
        instance = this;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.aspectX = extras.getInt("aspectX");
            this.aspectY = extras.getInt("aspectY");
            this.outputX = extras.getInt("outputX");
            this.outputY = extras.getInt("outputY");
        }

        Uri uri = intent.getData();
        String path = null;
        if (uri.toString().toLowerCase().startsWith("file://")) {
            path = uri.getPath();
        } else {
            Cursor cursor = getContentResolver().query(uri,
                    new String[] {
                        MediaStore.Images.ImageColumns.DATA
                    }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }

        FileInputStream is = null;
        try {
            File file = new File(path);
            is = new FileInputStream(file);
            // A plain full-size decode is tried first.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception | OutOfMemoryError e) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // Fallback after an exception or out-of-memory error: inSampleSize 2 halves each
                // side, so a 4000x3000 image decodes as 2000x1500, a quarter of the pixels.
                options.inSampleSize = 2;
                File file = new File(path);
                is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (Exception | OutOfMemoryError e2) {
                bitmap = null;
            }
        }
        if (is != null) {
        	try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        // If both decodes fail, the screen closes at once without setting a result.
        if (bitmap == null) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.discard).setOnClickListener(new CropCancelListener(this));
        findViewById(R.id.save).setOnClickListener(new CropSaveListener(this));

        // The flag is stored before the toast, so the hint appears only on the first launch.
        if (!PrefUtils.getBoolean(this, "crop_hint", false)) {
            PrefUtils.putBoolean(this, "crop_hint", true);
            AppUtils.showToast(this, R.string.cropimage_hint);
        }

        startCropping();
    }

    private void startCropping() {
        // Prevents cropping from starting once the activity is already finishing.
        if (isFinishing())
            return;

        imageView.setBitmap(bitmap, true);

        BitmapUtils.runWithProgress(
                this,
                null,
                "Please waiting...",
                new CropRunnable(this), handler);
    }

    final void saveCroppedImage() {
        // Ignores a save before the overlay exists and any repeated tap. cropping is set once and
        // never cleared here, so only the first call goes through.
        if (cropView == null || cropping)
            return;
        cropping = true;

        final Rect r = cropView.getCropRect();

        int width = r.width();
        int height = r.height();

        // The crop rectangle is drawn 1:1 into a new ARGB_8888 bitmap of the same size, so a
        // 300x200 rectangle yields a 300x200 bitmap.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, r, dstRect, null);
        }
        
        imageView.clearImage();
        // The source is recycled only after the crop has been copied out of it, and it must not be
        // drawn after this line.
        bitmap.recycle();

        // Scaling happens only when both output sizes are nonzero.
        if (outputX != 0 && outputY != 0) {
            croppedImage = BitmapUtils.cropScaleBitmap(new Matrix(), croppedImage, outputX, outputY, true, true);
        }
        imageView.setBitmap(croppedImage, true);
        imageView.center(true, true);
        imageView.cropRects.clear();

        try {
            if (FileUtil.initStorage(this)) {
                String filePath = FileUtil.getImagesDir();
                if (filePath != null) {
                    // The fixed file name is appended directly to the images directory, and
                    // FileOutputStream truncates any existing file, so each save replaces the
                    // previous one.
                    filePath += "user_define_bg";
                    FileUtil.createFile(filePath);
                    FileOutputStream fOut = new FileOutputStream(filePath);
                    // Saved as JPEG at quality 90, and the path goes back to the caller in the
                    // "path" extra with RESULT_OK.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.close();

                    Intent intent = new Intent();
                    intent.putExtra("path", filePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } catch (IOException e) {
            // Handled below with missing storage.
        }
        // A write error or missing storage saves nothing: the screen closes with a toast.
        if (!isFinishing()) {
            AppUtils.showToast(this, "保存图片出错");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
