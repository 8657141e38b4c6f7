/*
 * Binds the profile edit screen to a UserInfoViewModel. The layout's handlers call the select
 * methods, each picker hands its choice to a view-model setter, and the profile LiveData returned
 * by updateUserInfo redraws the binding. The avatar takes three steps through onActivityResult:
 * pick an image, copy it to the cache for the crop page, then upload the cropped file. Errors from
 * the view model appear as toasts.
 */
package com.renvozo.wide.community.ui.userinfo

import android.app.Activity
import android.app.DatePickerDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity
import com.renvozo.library.account.city.util.AccountSdkPlace
import com.renvozo.library.account.photocrop.AccountSdkPhotoCropActivity
import com.renvozo.wide.community.ui.userinfo.mvvm.UserInfoViewModel
import com.renvozo.wide.framework.db.entity.userpage.Location
import com.renvozo.wide.framework.db.entity.userpage.UserInfo
import java.io.File
import unnamed.AlertDialogBuilder
import unnamed.EditUserInfoBinding
import unnamed.FrameworkActivity
import unnamed.GenderSelectDialog
import unnamed.PhotoCropPaths
import unnamed.R
import unnamed.ToastUtils
import unnamed.UserInfoContract

/**
 * Edits the signed-in user's profile: nickname, gender ("m"/"f"), birthday, region and avatar.
 * Each change goes to the view model; save sends the profile to the account SDK, then
 * user/update, then Room.
 */
class UserInfoActivity : FrameworkActivity(), UserInfoContract.UserInfoActions {
    private lateinit var binding: EditUserInfoBinding
    private lateinit var viewModel: UserInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_info_community)
        viewModel = ViewModelProviders.of(this, UserInfoViewModel.ViewModelFactory(application))
            .get(UserInfoViewModel::class.java)
        binding.setViewModel(viewModel)
        binding.setHandlers(this)
        // The profile must come in through start; without the extra, !! throws and the screen
        // fails to open.
        viewModel.updateUserInfo(intent.getParcelableExtra(EXTRA_USER_INFO)!!)
            .observe(this, Observer { binding.setUserInfo(it) })
        viewModel.getErrorMsg().observe(this, Observer { ToastUtils.show(it?.msg) })
    }

    override fun selectAvatar(v: View?) {
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK)
    }

    override fun selectGender(v: View?) {
        val dialog = GenderSelectDialog(layoutInflater, R.style.DonStyle)
            .setFirstText(getString(R.string.male_userinfo_community))
            .setSecondText(getString(R.string.female_userinfo_community))
            .setFirstClickListener { viewModel.setGender("m") }
            .setSecondClickListener { viewModel.setGender("f") }
        AlertDialogBuilder.Builder(this).setContent(dialog).build().show()
    }

    /**
     * A birthday with a missing or non-numeric part falls back to the default, because mapNotNull
     * drops that part and the size check then fails.
     */
    override fun selectBirthday(v: View?) {
        // The picker opens on the current birthday ("yyyy-MM-dd"), else on 1 January 1995.
        val day = binding.getUserInfo()?.birthday?.split('-')?.mapNotNull { it.toIntOrNull() }
            ?.takeIf { it.size == 3 } ?: listOf(1995, 1, 1)
        // For example, a birthday of 2001-07-09 opens the picker at month index 6, because the
        // dialog counts months from 0. Choosing 5 March 1990 returns month 2, which is saved as
        // 1990-03-05.
        DatePickerDialog(this, { _, year, month, dayOfMonth ->
            viewModel.setBirthday("%04d-%02d-%02d".format(year, month + 1, dayOfMonth))
        }, day[0], day[1] - 1, day[2]).show()
    }

    override fun selectAdress(v: View?) {
        startActivityForResult(Intent(this, AccountSdkChooseCityActivity::class.java), REQUEST_PLACE)
    }

    override fun updateUserInfo(v: View?) {
        viewModel.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker changes nothing; only RESULT_OK results go on.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_PICK -> data?.data?.let { uri ->
                // The crop page reads a file, so the picked picture is copied into the cache first.
                val picked = File(cacheDir, "avatar_picked.jpg")
                // The copy always goes to the same cache file, which replaces the previous pick.
                contentResolver.openInputStream(uri)?.use { input -> picked.outputStream().use { input.copyTo(it) } }
                AccountSdkPhotoCropActivity.start(this, picked.absolutePath, REQUEST_CROP)
            }
            // The crop page's Intent data is not read; the path of the cropped file comes from
            // PhotoCropPaths.
            REQUEST_CROP -> viewModel.uploadPicture(PhotoCropPaths.getCropPhotoPath())
            // The profile holds a province and a city of China (its country is always 100000).
            REQUEST_PLACE -> (data?.getSerializableExtra(AccountSdkChooseCityActivity.EXTRA_PLACE) as? AccountSdkPlace)?.let {
                // A place without a province or a city passes null for that name.
                viewModel.setLocation(Location(it.province?.name, it.city?.name))
            }
        }
    }

    companion object {
        private const val EXTRA_USER_INFO = "extra_user_info"
        /**
         * These request codes only need to differ from each other within this activity.
         */
        private const val REQUEST_PICK = 1
        private const val REQUEST_CROP = 2
        private const val REQUEST_PLACE = 3

        fun start(context: Context, userInfo: UserInfo) {
            // The cast picks the Parcelable overload of putExtra, which matches the
            // getParcelableExtra read in onCreate.
            context.startActivity(Intent(context, UserInfoActivity::class.java).putExtra(EXTRA_USER_INFO, userInfo as Parcelable))
        }
    }
}
