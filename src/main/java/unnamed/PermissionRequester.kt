/*
 * Requests runtime permissions for one fragment or activity through MTPermission and reacts to the
 * outcome. Each requester takes its own request code from a shared counter, and the listener acts
 * only on results carrying that code. requestPermissions either reports a grant at once or starts
 * a request. The host must pass its permission results into onRequestPermissionsResult, so the
 * listener can call the grant callback or show a dialog that leads to the app settings.
 */
package unnamed

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.renvozo.mtpermission.MTPermission
import com.renvozo.mtpermission.listener.PermissionResultListener
import java.util.concurrent.atomic.AtomicInteger

class PermissionRequester {

    /**
     * A grant goes to grantCallback. Both a denial and a denial whose rationale will not be shown
     * open the settings dialog. Results with another request code are ignored.
     */
    private val permissionListener = object : PermissionResultListener {
        override fun onGrand(code: Int) {
            when (code) {
                requestCode -> grantCallback?.onGranted()
            }
        }

        override fun onDined(code: Int, permissions: Array<String>) {
            when (code) {
                requestCode -> showPermissionDialog()
            }
        }

        override fun onNoShowRationable(code: Int, permissions: Array<String>, rationalePermissions: Array<String>) {
            when (code) {
                requestCode -> showPermissionDialog()
            }
        }
    }

    /**
     * Set from nextRequestCode in both constructors, so it differs between requesters in one
     * process: the first gets 0, the next 1.
     */
    private var requestCode: Int
    private var notifyMessage: String? = null

    /**
     * Falls back to the fragment's current context whenever the stored value is null.
     */
    private var context: Context? = null
        get() = field ?: fragment?.context

    /**
     * Each constructor sets only one of activity and fragment, so only one of the branches that
     * use them runs.
     */
    private var activity: FragmentActivity? = null
    private var fragment: Fragment? = null

    private var grantCallback: GrantCallback? = null
    private var dialogCallback: DialogCallback? = null

    /**
     * The fragment's context is read when it is needed, so a requester built before the fragment
     * is attached still reaches it.
     */
    constructor(fragment: Fragment) {
        this.fragment = fragment
        this.context = this.fragment?.context
        this.requestCode = nextRequestCode()
    }

    constructor(activity: FragmentActivity) {
        this.activity = activity
        this.context = this.activity
        this.requestCode = nextRequestCode()
    }

    fun setNotifyMessageResId(notifyMsgResId: Int) = this.setNotifyMessage(ResourceUtils.getString(notifyMsgResId))

    fun setNotifyMessage(notifyMsg: String) {
        this.notifyMessage = notifyMsg
    }

    fun requestPermissions(vararg permissions: String) {
        // When every permission is already granted, no request is made and the grant callback runs
        // synchronously through the listener.
        when (MTPermission.hasPermission(context, *permissions)) {
            false -> {
                fragment?.let { mFragment ->
                    MTPermission.bind(mFragment)
                            .permissions(*permissions)
                            .requestCode(requestCode)
                            .request(context)
                }
                activity?.let { mActivity ->
                    MTPermission.bind(mActivity)
                            .permissions(*permissions)
                            .requestCode(requestCode)
                            .request(context)
                }
            }
            else -> Unit.also {
                permissionListener.onGrand(requestCode)
            }
        }
    }

    fun setGrantCallback(grantCallback: GrantCallback) {
        this.grantCallback = grantCallback
    }

    /**
     * Needs an activity, taken from activity or from the fragment's host; with neither, no dialog
     * is built.
     */
    protected fun showPermissionDialog() {
        (activity ?: fragment?.activity)?.let { mActivity ->
            AlertDialogBuilder.Builder(mActivity)
                    .setPriority(5)
                    .setDimAmount(0.5f)
                    .setTheme(R.style.DonStyle)
                    .setMessage(notifyMessage)
                    .setCancelable(false)
                    .setNegativeAction { dialogCallback?.onCancel() }
                    .setPositiveText(R.string.permission_go_setting_framenwork)
                    .setPositiveAction {
                        // Settings are opened, and onSettingsOpened reported, only when a context
                        // is available.
                        context?.let { context ->
                            DeviceInfo.openAppSettings(context)
                            dialogCallback?.onSettingsOpened()
                        }
                    }
                    .build()
                    .show()
        }
    }

    /**
     * Must be called from the host's permission-result callback; MTPermission then routes the
     * outcome to permissionListener.
     */
    fun onRequestPermissionsResult(code: Int, permissions: Array<String>, grantResults: IntArray) {
        fragment?.let { mFragment ->
            MTPermission.onRequestPermissionsResult(mFragment, code, permissions, grantResults, permissionListener)
        }
        activity?.let { mActivity ->
            MTPermission.onRequestPermissionsResult(mActivity, code, permissions, grantResults, permissionListener)
        }
    }

    companion object {
        private val REQUEST_CODE_INCREMENTER = AtomicInteger(0)

        fun nextRequestCode(): Int = REQUEST_CODE_INCREMENTER.andIncrement
    }

    interface GrantCallback {
        fun onGranted()
    }

    interface DialogCallback {
        fun onCancel()
        fun onSettingsOpened()
    }
}
