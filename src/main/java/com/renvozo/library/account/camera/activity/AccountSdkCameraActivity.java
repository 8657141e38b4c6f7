package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import unnamed.PhotoCropPaths;
import unnamed.SsoAuthorityUtils;

/**
 * Takes an ID-card photo (type 1 front, 2 back, 3 passport, 4 hand-held) with the device camera
 * into PhotoCropPaths.getCameraCropPhotoPath() and returns RESULT_OK once it is written.
 */
public class AccountSdkCameraActivity extends Activity {
    private static final String EXTRA_TYPE = "type";

    public static void a(Activity activity, int type, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AccountSdkCameraActivity.class).putExtra(EXTRA_TYPE, type), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            File file = new File(PhotoCropPaths.getCameraCropPhotoPath());
            file.getParentFile().mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, SsoAuthorityUtils.getAccountSdkAuthority(this), file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode);
        finish();
    }
}
