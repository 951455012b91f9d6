package com.jalralin.instashou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalralin.instashou.crop.CropImageView;
import com.jalralin.instashou.filter.ISCropFilter;
import com.jalralin.instashou.filter.ISGPUFilter;
import com.jalralin.instashou.ga.ScreenTracker;
import com.jalralin.util.AnalyticsTracker;
import com.jalralin.util.BitmapUtils;
import com.jalralin.util.DebugLog;

/**
 * Crops the photo the editor is showing. The editor finishes when it opens this screen, so every
 * way out restarts ImageEditActivity with isFromCropPage and the editor's state bundle; apply adds
 * the cropFilter. The image is shown turned the way the editor shows it (the rotation and flips
 * of matrixValues) and with its colour filter.
 */
public class ImageCropActivity extends BaseActivity {
    View btnCrop16_9, btnCrop1_1, btnCrop3_2, btnCrop4_3, btnCrop5_4, btnCropOriginal;
    /**
     * true gives the ratio as written on the button (16:9), false the turned one (9:16). All start
     * from the photo's orientation.
     */
    boolean landscape16_9, landscape5_4, landscape4_3, landscape3_2;
    boolean fixedRatioSelected = true;
    volatile boolean destroyed = false;
    final Handler handler = new Handler();
    Bitmap sourceBitmap;
    View progressView;
    CropImageView cropImageView;

    private String filePath;
    private Bundle editState;
    private Matrix orientationMatrix;
    private ISGPUFilter gpuFilter;
    private View selectedRatioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        DebugLog.log("ImageCropActivity", "onCreate");

        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        editState = intent.getBundleExtra("savedInstanceState");
        orientationMatrix = getOrientation(intent.getFloatArrayExtra("matrixValues"));
        gpuFilter = (ISGPUFilter) intent.getParcelableExtra("gpuFilter");
        boolean horizontal = intent.getBooleanExtra("isImageHorizontal", true);
        landscape16_9 = horizontal;
        landscape5_4 = horizontal;
        landscape4_3 = horizontal;
        landscape3_2 = horizontal;

        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        progressView = findViewById(R.id.crop_progress);
        btnCropOriginal = findViewById(R.id.btn_crop_original);
        btnCrop1_1 = findViewById(R.id.btn_crop_1_1);
        btnCrop16_9 = findViewById(R.id.btn_crop_16_9);
        btnCrop3_2 = findViewById(R.id.btn_crop_3_2);
        btnCrop4_3 = findViewById(R.id.btn_crop_4_3);
        btnCrop5_4 = findViewById(R.id.btn_crop_5_4);
        // Each label is kept as written, so setRatioOrientation can turn it either way.
        for (View button : new View[]{btnCrop16_9, btnCrop3_2, btnCrop4_3, btnCrop5_4}) {
            button.setTag(((TextView) button).getText().toString());
        }
        btnCropOriginal.setOnClickListener(new CropOriginalClickListener(this));
        btnCrop1_1.setOnClickListener(new Crop1x1ClickListener(this));
        btnCrop16_9.setOnClickListener(new Crop16x9ClickListener(this));
        btnCrop3_2.setOnClickListener(new Crop3x2ClickListener(this));
        btnCrop4_3.setOnClickListener(new Crop4x3ClickListener(this));
        btnCrop5_4.setOnClickListener(new Crop5x4ClickListener(this));
        findViewById(R.id.btn_crop_reset).setOnClickListener(new ImageCropResetClickListener(this));
        findViewById(R.id.btn_cancel).setOnClickListener(new ImageCropClickListener(this));
        findViewById(R.id.btn_apply).setOnClickListener(new ImageCropApplyClickListener(this));

        progressView.setVisibility(View.VISIBLE);
        new Thread(new ImageCropLoader(this)).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("ImageCropActivity");
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AnalyticsTracker.trackAlert(this, "ImageCrop", "Crop", "KeyBack");
            closeCrop();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The rotation and flips of the editor's matrix, without its scale and position.
     */
    private static Matrix getOrientation(float[] values) {
        Matrix matrix = new Matrix();
        if (values != null && values.length == 9) {
            float scale = (float) Math.sqrt(Math.abs(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y] - values[Matrix.MSKEW_X] * values[Matrix.MSKEW_Y]));
            if (scale > 0) {
                matrix.setValues(new float[]{values[Matrix.MSCALE_X] / scale, values[Matrix.MSKEW_X] / scale, 0,
                        values[Matrix.MSKEW_Y] / scale, values[Matrix.MSCALE_Y] / scale, 0, 0, 0, 1});
            }
        }
        return matrix;
    }

    /**
     * Runs on the loader thread: decodes the file at about screen size, turns it and applies the
     * colour filter. True means it failed.
     */
    boolean failedToLoadBitmap() {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int size = Math.max(metrics.widthPixels, metrics.heightPixels);
            Bitmap bitmap = BitmapUtils.decodeSampled(this, size, size, Uri.parse(filePath));
            if (bitmap == null) {
                DebugLog.log("ImageCropActivity", "Crop: decode failed " + filePath);
                return true;
            }
            ISCropFilter turn = new ISCropFilter();
            turn.setMatrix(orientationMatrix);
            Bitmap turned = turn.doFilter(bitmap);
            if (turned != bitmap) {
                BitmapUtils.recycle(bitmap);
            }
            if (gpuFilter != null) {
                turned = gpuFilter.doFilter(turned);
            }
            sourceBitmap = turned;
            return !BitmapUtils.isValid(sourceBitmap);
        } catch (Exception | OutOfMemoryError e) {
            DebugLog.log("ImageCropActivity", "Crop: load failed " + e);
            return true;
        }
    }

    final void selectRatioButton(View button) {
        for (View view : new View[]{btnCropOriginal, btnCrop1_1, btnCrop16_9, btnCrop3_2, btnCrop4_3, btnCrop5_4}) {
            view.setSelected(view == button);
        }
        selectedRatioButton = button;
    }

    /**
     * 0, 0 is Original: a free crop of the whole image.
     */
    final void setCropRatio(int w, int h) {
        DebugLog.log("ImageCropActivity", "Crop: ratio " + w + ":" + h);
        cropImageView.setCropRatio(w, h);
    }

    /**
     * Shows on the selected ratio button the orientation about to be applied: 16:9 or 9:16.
     */
    final void setRatioOrientation(boolean landscape) {
        if (!(selectedRatioButton instanceof TextView) || selectedRatioButton.getTag() == null) {
            return;
        }
        String label = (String) selectedRatioButton.getTag();
        int colon = label.indexOf(':');
        if (!landscape && colon > 0) {
            label = label.substring(colon + 1) + ":" + label.substring(0, colon);
        }
        ((TextView) selectedRatioButton).setText(label);
    }

    /**
     * Back to Original with the whole image, as after loading.
     */
    final void resetCrop() {
        AnalyticsTracker.trackAlert(this, "ImageCrop", "Crop", "Reset");
        setCropRatio(0, 0);
        selectRatioButton(btnCropOriginal);
    }

    /**
     * The crop rect goes to the editor as fractions of the turned image, with the turn itself.
     */
    final void applyCrop() {
        RectF rect = cropImageView.getCropRect();
        if (!BitmapUtils.isValid(sourceBitmap) || rect == null) {
            closeCrop();
            return;
        }
        AnalyticsTracker.trackAlert(this, "ImageCrop", "Crop", "Apply");
        float width = sourceBitmap.getWidth();
        float height = sourceBitmap.getHeight();
        ISCropFilter filter = new ISCropFilter();
        filter.setMatrix(orientationMatrix);
        filter.setCropRect(new RectF(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height));
        returnToEditor(filter);
    }

    /**
     * Leaves without a crop; the editor reloads as it was.
     */
    final void closeCrop() {
        returnToEditor(null);
    }

    private void returnToEditor(ISCropFilter cropFilter) {
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("isFromCropPage", true);
        intent.putExtra("filePath", filePath);
        intent.putExtra("savedInstanceState", editState);
        // A later crop starts again from this file, not from the cropped picture.
        intent.putExtra("orgFilePath", filePath);
        if (cropFilter != null) {
            intent.putExtra("cropFilter", cropFilter);
        }
        startActivity(intent);
        finish();
    }
}
