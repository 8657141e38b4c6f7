/*
 * Crop screen for a photo. onCreate reads the source path and optional crop settings from the
 * intent, and a LoadTask then decodes the image off the main thread into the shared bitmap field
 * and hands it to the crop view. Confirming starts a CropTask, which redraws that bitmap through
 * the view's matrix and scale into a new bitmap at most 720 pixels wide and saves it as JPEG at
 * picPath. The caller gets RESULT_OK, with picPath under the tagKey extra when both are set, or
 * RESULT_CANCELED on cancel or failure. onDestroy cancels both tasks and dismisses the dialogs.
 */
package com.renvozo.library.account.photocrop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.photocrop.widget.AccountSdkPhotoCropView;
import com.renvozo.library.account.util.AccountSdkLog;

import java.io.File;

import com.renvozo.wide.R;
import unnamed.BitmapUtils;
import unnamed.FileCheckUtil;
import unnamed.LoadingDialog;
import unnamed.PhotoCropPaths;
import unnamed.PhotoErrorDialog;

/**
 * Sdk拍照/截图调用的裁剪功能页
 */
public class AccountSdkPhotoCropActivity extends BaseAccountSdkActivity implements View.OnClickListener {

    private AccountSdkPhotoCropView cropView;
    private AccountSdkCropExtra cropExtra;
    private LoadingDialog progressDialog;
    private PhotoErrorDialog errorDialog;
    private LoadTask loadTask;
    private CropTask cropTask;
    private String oriPicPath = "";
    private String picPath = "";
    /**
     * Read from the ACCOUNT_PATH_TAG extra, which neither start method puts in the intent, so it
     * is null unless the caller adds it; the path is returned only under this key.
     */
    private String tagKey;
    private String tempPath = "";
    /**
     * Written by LoadTask on a background thread and read by CropTask, so a crop only has
     * something to draw after a successful load.
     */
    private Bitmap bitmap;

    /**
     * Starts without crop settings, so cropExtra is null and the crop view keeps its own defaults.
     */
    public static void start(Activity activity, String oriPicPath, int reqCode) {
        Intent intent = new Intent(activity, AccountSdkPhotoCropActivity.class);
        intent.putExtra("ACCOUNT_PATH_ORI", oriPicPath);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * 启动裁剪页
     *
     * @param activity     Activity
     * @param oriPicPath   原路径
     * @param cropExtra    裁剪参数
     * @param requestCode  请求码
     */
    public static void start(Activity activity, String oriPicPath, AccountSdkCropExtra cropExtra, int requestCode) {
        Intent intent = new Intent(activity, AccountSdkPhotoCropActivity.class);
        intent.putExtra("ACCOUNT_PATH_ORI", oriPicPath);
        // The key is the class's simple name, and onCreate reads it back with the same key.
        intent.putExtra(AccountSdkCropExtra.class.getSimpleName(), cropExtra);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_photo_crop_activity);
        // Must be read before initViews, which applies these settings to the crop view.
        cropExtra = getIntent().getParcelableExtra(AccountSdkCropExtra.class.getSimpleName());
        initViews();
        // 获取路径
        picPath = PhotoCropPaths.getCropPhotoPath();
        oriPicPath = getIntent().getStringExtra("ACCOUNT_PATH_ORI");
        tagKey = getIntent().getStringExtra("ACCOUNT_PATH_TAG");
        // A temporary path that LoadTask deletes and recreates as a directory before decoding.
        tempPath = PhotoCropPaths.getCompressedPhotoPath();

        AccountSdkLog.debug("mOriPicPath:" + oriPicPath);
        loadTask = new LoadTask();
        // Runs on the thread pool rather than AsyncTask's default serial executor, as CropTask
        // does too.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oriPicPath);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 点击事件
        findViewById(R.id.account_crop_cancel).setOnClickListener(this);
        // Both buttons route to onClick, which tells them apart by id.
        findViewById(R.id.account_crop_sure).setOnClickListener(this);

        // 界面
        cropView = (AccountSdkPhotoCropView) findViewById(R.id.pcv_crop_photo);

        if (cropExtra != null) {
            cropView.setClipBoxPadding(cropExtra.mClipBoxPadding);
            cropView.setClipBoxRadius(cropExtra.mClipBoxRadius);
            cropView.setClipBoxRatio(cropExtra.mClipBoxRatio);
            cropView.setClipBoxWidth(cropExtra.mClipBoxWidth);
        }

        // 设置载入动画框
        progressDialog = new LoadingDialog.Builder(AccountSdkPhotoCropActivity.this)
                .setCanceledOnTouchOutside(false)
                .setCancelable(true)
                .create();

    }

    /**
     * Any old file at picPath is deleted first, and BitmapUtils' success flag becomes CropTask's
     * result.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        // 路径为空时重新获取
        if (TextUtils.isEmpty(picPath)) {
            picPath = PhotoCropPaths.getCropPhotoPath();
        }
        // 删除旧文件后保存最终照片
        FileCheckUtil.deleteFile(picPath);
        return BitmapUtils.saveBitmap(bitmap, picPath, Bitmap.CompressFormat.JPEG);
    }

    @Override
    public void onClick(View v) {
        // Returns early when isWithinInterval(500L) is true, before either button does anything.
        if (isWithinInterval(500L)) {
            return;
        }
        if (v.getId() == R.id.account_crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.account_crop_sure) {
            if (cropView != null) {
                // The crop rect, scale and matrix are read here on the main thread and passed in,
                // so the background work does not query the view.
                cropTask = new CropTask(cropView.getCropRect(), cropView.getBitmapScale(), cropView.getBitmapMatrix());
                cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with true may interrupt doInBackground, and a cancelled AsyncTask skips
        // onPostExecute, so setResult and finish are not reached after destroy.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (cropTask != null) {
            cropTask.cancel(true);
            cropTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Any exception from dismissing the error dialog is caught and only printed.
        try {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CropTask extends AsyncTask<String, Void, Boolean> {
        private RectF cropRect;
        private Matrix matrix;
        private float scale = 1f;

        public CropTask(RectF cropRect, float scale, Matrix matrix) {
            this.cropRect = cropRect;
            this.matrix = matrix;
            this.scale = scale;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (cropRect != null && matrix != null && BitmapUtils.isBitmapValid(bitmap)) {
                // 确定最终裁剪区域宽高
                int width = (int) cropRect.width();
                int height = (int) cropRect.height();

                // 宽度上限720，高度按比例计算
                if (width > 720) {
                    width = 720;
                    height = (int) ((720f / cropRect.width() * cropRect.height()) + 0.5f);
                }
                // ARGB_8888 is used while drawing, even though the file is saved as JPEG.
                Bitmap clipBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(clipBmp);

                // 设置图片显示起始位置
                Matrix newMatrix = new Matrix();
                newMatrix.reset();
                // Scales by the view's bitmap scale, then shifts the result so the crop box's
                // top-left becomes the origin of the new bitmap.
                newMatrix.postScale(scale, scale);
                RectF mRectF = new RectF();
                // Mapping the empty rect at the origin gives the point where the view's matrix
                // places the bitmap's origin, and subtracting the crop box corner makes that point
                // relative to the box.
                matrix.mapRect(mRectF);
                newMatrix.postTranslate(mRectF.left - cropRect.left, mRectF.top - cropRect.top);
                // 宽度超过720时按比例缩小
                if (cropRect.width() > 720) {
                    float scaleTemp = (720f / cropRect.width());
                    newMatrix.postScale(scaleTemp, scaleTemp);
                }

                // 显示最终裁剪图片
                canvas.drawBitmap(bitmap, newMatrix, null);

                // 保存最终裁剪图
                return saveBitmap(clipBmp);
            }
            // With no rect, no matrix or no valid bitmap, the task returns false and the activity
            // ends with RESULT_CANCELED.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                // Without a tag key the caller gets RESULT_OK with no data, so it cannot learn the
                // path from the result.
                if (TextUtils.isEmpty(picPath) || TextUtils.isEmpty(tagKey)) {
                    setResult(RESULT_OK);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(tagKey, picPath);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * 加载图片
     */
    class LoadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set from params[0], and only after the params check passes.
         */
        String oriPath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (params == null || params.length <= 0) {
                AccountSdkLog.debug("CompressOriTask params = " + params);
                return false;
            }
            oriPath = params[0];
            // 先删除再创建
            if (new File(tempPath).exists()) {
                FileCheckUtil.deleteFile(tempPath);
            }
            FileCheckUtil.createDirectory(tempPath);
            try {
                // The decode is bounded by 720 by 720. An exception is printed and leaves bitmap
                // as it was, so the validity check alone decides the result.
                bitmap = BitmapUtils.decodeFile(oriPath, 720, 720);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return BitmapUtils.isBitmapValid(bitmap);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Runs on the main thread, and the crop view gets a bitmap only after a valid
                // decode.
                cropView.setBitmap(bitmap);
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                errorDialog = new PhotoErrorDialog.Builder(AccountSdkPhotoCropActivity.this).create();
                // Closing the error dialog in any way finishes the activity without setResult, so
                // the caller receives the default canceled result.
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                errorDialog.show();
            }
        }
    }
}
