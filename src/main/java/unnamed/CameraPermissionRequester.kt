/*
 * Asks for the CAMERA permission through MTPermission and reduces every outcome to one boolean
 * callback. requestPermission starts the flow. The host must then pass its permission results to
 * onRequestPermissionsResult, which dispatches them back into this listener's grant and denial
 * methods. Results carrying any other request code are ignored. The companion shows and dismisses
 * the permission dialog by a shared tag.
 */
package unnamed

import android.app.Activity
import com.renvozo.library.camera.MTCamera
import com.renvozo.mtpermission.MTPermission
import com.renvozo.mtpermission.listener.PermissionResultListener

internal class CameraPermissionRequester(
        private val activity: Activity?,
        private val callback: (granted: Boolean) -> Unit
) : PermissionResultListener {

    override fun onGrand(requestCode: Int) {
        when (requestCode) {
            // Only this class's own request code reaches the callback; other codes fall through
            // silently.
            PERMISSION_REQUEST_CODE_CAMERA -> {
                callback.invoke(true)
            }
        }
    }

    override fun onNoShowRationable(requestCode: Int, permission: Array<out String>, noShowPermission: Array<out String>) {
        when (requestCode) {
            // A denial with "don't ask again" and a plain denial both report false; the caller
            // cannot tell them apart.
            PERMISSION_REQUEST_CODE_CAMERA -> callback.invoke(false)
        }
    }


    override fun onDined(requestCode: Int, permission: Array<out String>) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE_CAMERA -> callback.invoke(false)
        }
    }

    @Suppress("PrivatePropertyName")
    private inline val PERMISSION_REQUEST_CODE_CAMERA
        get() = 10086

    fun requestPermission(): Boolean {
        // With no activity, the result is false and the callback is never called.
        if (activity == null) {
            return false
        }
        val has = MTPermission.hasPermission(activity, "android.permission.CAMERA")
        if (!has) {
            MTPermission.bind(activity)
                    .permissions("android.permission.CAMERA")
                    .requestCode(PERMISSION_REQUEST_CODE_CAMERA)
                    .request(activity)
        } else {
            // When the permission is already held, the callback fires synchronously before true is
            // returned.
            callback.invoke(true)
        }
        // A false return only means a request was started; the real answer comes later through the
        // callback.
        return has
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        activity?.let { MTPermission.onRequestPermissionsResult(it, requestCode, permissions, grantResults, this) }
    }

    companion object CameraPermissionUtil {
        const val TAG_SECURITY_PERMISSION = "CameraPermissionUtil"

        fun dismissPermissionDialog(activity: Activity) {
            activity.dismissDialog(TAG_SECURITY_PERMISSION)
        }

        fun showPermissionDialog(activity: Activity, securityPrograms: List<MTCamera.SecurityProgram>?) {
            // Any open dialog is closed first, so only this one remains showing.
            activity.dismissAllDialog()
            // A program list shows one item per program, and a tap launches the program at that
            // position; without a list, a settings shortcut is shown instead.
            if (securityPrograms != null) {
                AlertDialogBuilder.Builder(activity)
                        .margin(5)
                        .dimAmount(0.5f)
                        .theme(R.style.DonStyle)
                        .message(R.string.camera_unknow_permission_tips_videotool)
                        .cancelable(true)
                        .canceledOnTouchOutside(false)
                        .title(null as String?)
                        .tag(TAG_SECURITY_PERMISSION)
                        .items(securityPrograms.map { it.getName() }.toList())
                        .onItemClickListener(object : AlertDialogBuilder.OnItemClickListener {
                            override fun onItemClick(dialogTag: String?, position: Int) {
                                securityPrograms[position].launch(activity)
                            }
                        })
                        .create()
                        .show()
            } else {
                AlertDialogBuilder.Builder(activity)
                        .margin(5)
                        .dimAmount(0.5f)
                        .theme(R.style.DonStyle)
                        .message(R.string.camera_permission_tips_framework)
                        .cancelable(true)
                        .canceledOnTouchOutside(false)
                        .tag(TAG_SECURITY_PERMISSION)
                        .positiveText(R.string.goto_settings_videotool)
                        .onPositiveClick(Runnable { ImageUtils.openAppSettings(activity) })
                        .create()
                        .show()
            }
        }

    }
}
