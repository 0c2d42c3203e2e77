/*
 * Shows the signed-in account's name, ID and avatar, and starts sign-in when the layout is tapped.
 * On first display, initData fills the views from the view model's stored user info. It falls back
 * to placeholder text and a bundled default avatar when no one is logged in or a field is
 * unusable. Each onResume asks the view model to add an account listener, and results arrive
 * through liveData. A non-null value refreshes the views, sets the feedback account and saves the
 * entity, while null resets everything to the placeholders.
 */
package com.heytap.lab.modules.setting.ui

import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseVMFragment
import com.heytap.lab.databinding.FragmentUserInfoBinding
import com.heytap.lab.modules.setting.bean.UserInfoEntity
import com.heytap.lab.modules.setting.viewmodel.UserInfoViewModel
import com.heytap.lab.utils.DoubleClickGuard
import com.heytap.lab.utils.FeedBackUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.account.AccountHelper
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 用户信息
 */
class UserInfoFragment : BaseVMFragment<UserInfoViewModel, FragmentUserInfoBinding>() {

    companion object {
        private val TAG = UserInfoFragment::class.java.simpleName
    }

    override val viewModel: UserInfoViewModel by viewModel()

    /**
     * Read from the application's resources once, when the fragment instance is created.
     */
    private val unloginName = BaseApp.INSTANCE.resources.getString(R.string.account_unlogin_name)
    private val unloginDescription = BaseApp.INSTANCE.resources.getString(R.string.account_unlogin_description)
    private val defaultAvatarRes = R.drawable.ic_default_avatar

    override fun getLayoutResId(): Int {
        return R.layout.fragment_user_info
    }

    override fun initView() {
        mBinding.rootLayout.setOnClickListener {
            // Rapid repeat taps return early, so sign-in is not started twice.
            if (DoubleClickGuard.isDoubleClick()) return@setOnClickListener
            OLabLogger.warn(TAG, "onClick actionForSignIn")
            // Once the fragment is detached, activity is null and the tap does nothing.
            val act = activity ?: return@setOnClickListener
            AccountHelper.signIn(act.lifecycleScope, act)
        }
    }

    override fun initData() {
        val name = viewModel.getUserInfo().userName
        val id = viewModel.getUserInfo().userID
        val avatarUrl = viewModel.getUserInfo().avatarPath
        if (AccountHelper.isLoggedIn()) {
            // A field is shown only if it is non-blank and not the literal text "null"; otherwise
            // the placeholder is used.
            if (!name.isNullOrBlank() && name != "null") {
                mBinding.nameText.text = name
            } else {
                mBinding.nameText.text = unloginName
            }
            if (!id.isNullOrBlank() && id != "null") {
                mBinding.idText.text = id
            } else {
                mBinding.idText.text = unloginDescription
            }
            if (!avatarUrl.isNullOrBlank() && avatarUrl != "null") {
                context?.let {
                    // An all-digit avatarPath such as "123" is loaded as an Int resource ID, and
                    // any other value as a string model. This branch uses 32 px rounded corners,
                    // unlike the circle crop in the live-data path.
                    Glide.with(it)
                        .load(avatarUrl.toIntOrNull() ?: avatarUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(32)))
                        .into(mBinding.avatarImage)
                }
            } else {
                ResourcesCompat.getDrawable(resources, defaultAvatarRes, null)?.let { loadAvatarDrawable(it) }
            }
        } else {
            mBinding.nameText.text = unloginName
            mBinding.idText.text = unloginDescription
            ResourcesCompat.getDrawable(resources, defaultAvatarRes, null)?.let { loadAvatarDrawable(it) }
        }
    }

    override fun observeData() {
        // Bound to viewLifecycleOwner, so the observer stops receiving updates after the view is
        // destroyed.
        viewModel.liveData.observe(viewLifecycleOwner, Observer {
            if (it != null){
                FeedBackUtils.setUserAccount(it.userName, it.ssoid)
                mBinding.nameText.text = it.userName
                mBinding.idText.text = it.userID
                loadAvatarUrl(it.avatarPath)
                viewModel.saveUserInfo(UserInfoEntity(it.avatarPath, it.userName, it.userID, it.ssoid))
            } else{
                // Empty strings clear the account that feedback reports are tagged with.
                FeedBackUtils.setUserAccount("", "")
                mBinding.nameText.text = unloginName
                mBinding.idText.text = unloginDescription
                ResourcesCompat.getDrawable(resources, defaultAvatarRes, null)?.let { loadAvatarDrawable(it) }
            }
        })
    }

    private fun requestUserInfo() {
        viewModel.addAccountListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so addAccountListener is called again each time the fragment comes
        // back to the foreground.
        requestUserInfo()
    }

    private fun loadAvatarUrl(url: String?) {
        context?.let {
            // Uses the same Int-or-string choice as initData, but a null url is passed on to Glide
            // as null.
            Glide.with(it)
                .load(url?.toIntOrNull() ?: url)
                .transform(CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mBinding.avatarImage)
        }
    }

    /**
     * Routes the default avatar through Glide so it gets the same circle crop and target as a
     * loaded avatar.
     */
    private fun loadAvatarDrawable(drawable: Drawable) {
        context?.let {
            Glide.with(it)
                .load(drawable)
                .transform(CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mBinding.avatarImage)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
