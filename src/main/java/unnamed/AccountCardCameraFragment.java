/*
 * Camera screen for photographing an identity card or, when the action is 3, a passport. A shutter
 * tap goes through takePicture in the base class, and the captured photo comes back in
 * onPhotoTaken, which starts a CropTask to decode, rotate and crop the image to the on-screen card
 * frame in the background. The result is stored in CapturedImageHolder, and then the confirm
 * activity is opened with the card frame's measurements, or the host activity is finished if no
 * valid bitmap came out.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.account.camera.activity.AccountCameraConfirmActivity;
import com.renvozo.library.account.camera.widget.AccountSdkCardView;
import com.renvozo.library.camera.MTCamera;

/***
 * 证件相机界面
 */
public class AccountCardCameraFragment extends BaseCameraFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate, defaulting to 1 when the key is absent, and left at 0
     * if there are no arguments at all; it is handed to the card view and to the confirm activity.
     */
    protected int cardAction;
    private ImageView takeButton;
    private View torchButton;
    private TextView titleView;
    private ImageView backButton;
    private View coverView;
    private boolean cardShowPending = true;// 为false时，视图创建后立即显示卡片
    private AccountSdkCardView cardView;
    /**
     * Kept so onDestroy can cancel a crop that is still running when the fragment goes away.
     */
    private CropTask cropTask;

    public static AccountCardCameraFragment newInstance(int action) {
        AccountCardCameraFragment fragment = new AccountCardCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ACCOUNT_CARD_ACTION", action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cardAction = getArguments().getInt("ACCOUNT_CARD_ACTION", 1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        takeButton = (ImageView) view.findViewById(R.id.account_camera_take_iv);
        takeButton.setOnClickListener(this);

        torchButton = view.findViewById(R.id.account_camera_torch_btn);
        torchButton.setSelected(false);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTorchButton();
            }
        });
        View torchTextView = view.findViewById(R.id.account_camera_torch_tv);
        torchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTorchButton();
            }
        });

        backButton = (ImageView) view.findViewById(R.id.account_camera_back_iv);
        backButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.account_camera_title);
        if (cardAction == 3) {
            titleView.setText(R.string.accountsdk_camera_passport);
        }

        cardView = (AccountSdkCardView) view.findViewById(R.id.account_camera_card_v);
        cardView.setAction(cardAction);
        if (!cardShowPending) {
            cardView.setVisibility(View.VISIBLE);
        }
        coverView = view.findViewById(R.id.account_camera_cover_v);
    }

    /**
     * The selected state mirrors toggleTorch, which returns true only when the torch was just
     * switched on; when the torch cannot be toggled the button is deselected.
     */
    private void updateTorchButton() {
        if (toggleTorch()) {
            torchButton.setSelected(true);
        } else {
            torchButton.setSelected(false);
        }
    }

    /**
     * May be called before onViewCreated; then it only clears cardShowPending, and onViewCreated
     * later makes the card visible.
     */
    public void showCardView() {
        if (cardView != null) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardShowPending = false;
        }
    }

    /**
     * Before the views exist this takes the same path as showCardView and only clears
     * cardShowPending, so the card is shown on view creation and the cover is not hidden then.
     */
    public void hideCoverView() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        } else {
            cardShowPending = false;
        }
    }


    @Override
    void onPhotoTaken(@NonNull MTCamera.d cameraInfo, @NonNull MTCamera.m photoData) {

        // executeOnExecutor with the thread pool runs the crop alongside other AsyncTasks instead
        // of on the default serial executor.
        cropTask = new CropTask(photoData, cameraInfo);
        cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_camera_take_iv) {
            takePhoto();
        } else if (v.getId() == R.id.account_camera_back_iv) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask does not call
        // onPostExecute, so neither the confirm screen nor finish() follows.
        if (cropTask != null) {
            cropTask.cancel(true);
            cropTask = null;
        }
    }

    public void takePhoto() {
        takePicture(true);
    }

    /**
     * Card measurements stay 0 when the card view is gone; the constant arguments 0 and 1 go to
     * the confirm activity alongside them.
     */
    private void openConfirmActivity() {
        if (getActivity() != null) {
            float cardWidth = 0;
            float cardHeight = 0;
            float offset = 0;
            float cardCenterY = 0;
            if (cardView != null) {
                cardWidth = cardView.getScaledBmpWidth();
                cardHeight = cardView.getScaleBmpHeight();
                offset = cardView.getCropPadding();
                cardCenterY = cardView.getCropMarginBottom();
            }
            AccountCameraConfirmActivity.a(getActivity(), 0, cardAction,
                    cardWidth, cardHeight, offset, cardCenterY, 1);
        }
    }


    class CropTask extends AsyncTask<Void, Void, Boolean> {
        private MTCamera.m photo;
        private MTCamera.d cameraInfo;
        private RectF cropRect;

        private CropTask(MTCamera.m photo, MTCamera.d cameraInfo) {
            this.photo = photo;
            this.cameraInfo = cameraInfo;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the card view's bounds, in view
            // pixels relative to its parent, are read here rather than on the worker thread.
            cropRect = new RectF();
            cropRect.set(cardView.getLeft(), cardView.getTop(), cardView.getRight(), cardView.getBottom());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Bitmap bitmap = null;

            try {
                Bitmap rawBitmap = BitmapUtils.decodeByteArray(photo.a, 720, 1280);
                // The rotation is 90 minus the value of m() from the camera info, for example 90
                // gives 0 degrees and 0 gives 90.
                float deg = 90 - getCameraInfo().m();
                Bitmap rotatedBitmap = ImageUtils.rotateBitmap(
                        ImageUtils.transformBitmap(rawBitmap, photo.e, photo.h, photo.c, true), deg, true);
                int width = rotatedBitmap.getWidth();
                int height = rotatedBitmap.getHeight();
                //是否裁切
                if (cropRect.width() != 0f && cropRect.height() != 0f) {
                    // rate converts view pixels to bitmap pixels, and the rect becomes fractions
                    // of the rotated bitmap at full width. Example: bitmap 720x1280, frame
                    // 1080x680, crop margin 200 give rate 0.667, top 200/1280/2 = 0.078 and bottom
                    // 680*0.667/1280 = 0.354.
                    float rate = width * 1f / cropRect.width();
                    float h = cardView.getCropMarginBottom();
                    cropRect.set(0f, h / height / 2f, 1f, cropRect.height() * rate / height);
                } else {
                    // A zero-sized frame, as when the card view is not laid out, keeps the whole
                    // image.
                    cropRect.set(0f, 0f, 1f, 1f);
                }
                bitmap = ImageUtils.cropBitmap(rotatedBitmap, cropRect, true);
                // Stored in the shared holder for other screens to read; an exception before this
                // line leaves the holder's previous bitmap in place.
                CapturedImageHolder.getInstance().setBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return BitmapUtils.isBitmapValid(bitmap);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onCropFinished(success);
        }

        /**
         * A valid bitmap opens the confirm screen, anything else closes the host activity.
         */
        protected void onCropFinished(Boolean success) {
            if (success) {
                openConfirmActivity();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }
}
