/*
 * onCreate shows the held bitmap and wires both buttons to onClick, which always ends the screen.
 * Only a confirm whose JPEG save succeeds sets RESULT_OK, so retake or a failed save leaves the
 * default RESULT_CANCELED. The bitmap must be in CapturedImageHolder before the screen starts.
 */
package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import unnamed.BitmapUtils;
import unnamed.CapturedImageHolder;
import unnamed.PhotoCropPaths;
import unnamed.R;

/**
 * Shows the cropped card photo (CapturedImageHolder) at the frame's size; confirming writes it to
 * PhotoCropPaths.getCameraCropPhotoPath() and returns RESULT_OK, retaking returns to the camera.
 */
public class AccountCameraConfirmActivity extends Activity implements View.OnClickListener {
    /**
     * Only the card width and height reach the screen, as float extras; the result comes back
     * under requestCode.
     */
    public static void a(Activity activity, int from, int action, float cardWidth, float cardHeight,
                         float padding, float marginBottom, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AccountCameraConfirmActivity.class)
                .putExtra("width", cardWidth).putExtra("height", cardHeight), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_camera_confirm_activity);
        ImageView image = findViewById(R.id.account_camera_confirm_iv);
        image.setImageBitmap(CapturedImageHolder.getInstance().getBitmap());
        // A width of 0 or less keeps the layout's own size. Otherwise both values are cast to int,
        // e.g. 600.8 becomes 600, and a missing height becomes 0.
        if (getIntent().getFloatExtra("width", 0) > 0) {
            image.getLayoutParams().width = (int) getIntent().getFloatExtra("width", 0);
            image.getLayoutParams().height = (int) getIntent().getFloatExtra("height", 0);
        }
        findViewById(R.id.account_camera_retake_btn).setOnClickListener(this);
        findViewById(R.id.account_camera_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap = CapturedImageHolder.getInstance().getBitmap();
        if (v.getId() == R.id.account_camera_confirm_btn
                && BitmapUtils.saveBitmap(bitmap, PhotoCropPaths.getCameraCropPhotoPath(), Bitmap.CompressFormat.JPEG)) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
