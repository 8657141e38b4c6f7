/*
 * Hosts a card camera fragment over the whole screen, built from the type handed to the static
 * launcher, and closes with RESULT_OK once a screen started from here returns RESULT_OK. The
 * camera callbacks drive the fragment: an opened camera shows the card view, a started preview
 * hides the cover, and a list of blocking programs shows the camera permission tip.
 */
package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

import unnamed.AccountCardCameraFragment;
import unnamed.BaseCameraFragment;
import unnamed.R;

/**
 * The ID-card camera (type 1 front, 2 back, 3 passport, 4 hand-held): AccountCardCameraFragment
 * over the camera; the confirmed photo is in PhotoCropPaths.getCameraCropPhotoPath() and the
 * screen returns RESULT_OK.
 */
public class AccountSdkCameraActivity extends FragmentActivity implements BaseCameraFragment.CameraCallback {
    /**
     * The extra key that the launcher writes and onCreate reads.
     */
    private static final String EXTRA_TYPE = "type";
    private AccountCardCameraFragment fragment;

    /**
     * Starts this screen for a result, so the caller's onActivityResult gets RESULT_OK under the
     * same requestCode.
     */
    public static void a(Activity activity, int type, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AccountSdkCameraActivity.class).putExtra(EXTRA_TYPE, type), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager has
        // already restored it, so looking it up by container id keeps a second fragment from
        // stacking on top.
        if (savedInstanceState == null) {
            // With no type extra, type 1 is used.
            fragment = AccountCardCameraFragment.newInstance(getIntent().getIntExtra(EXTRA_TYPE, 1));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (AccountCardCameraFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onCameraOpened(@NonNull MTCamera.d cameraInfo) {
        // Both branches of onCreate set the fragment field, so it is set before any camera
        // callback.
        fragment.showCardView();
    }

    /** Called with null when the camera is refused or not open yet. */
    @Override
    public void onProgramsLoaded(List<MTCamera.SecurityProgram> programs) {
        // The tip is shown whatever the list holds; its contents are not read.
        Toast.makeText(this, R.string.accountsdk_tip_permission_camera, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPreviewStarted() {
        fragment.hideCoverView();
    }

    @Override
    public void onPreviewStopped() {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is passed on and closes the screen; any other result code leaves the
        // camera open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
