/*
 * Holds the user profile for the settings screens in two separate ways. getUserInfo and
 * saveUserInfo read and write the UserPrefs fields directly. addAccountListener asks AccountHelper
 * for account info, and the listener publishes a UserInfoEntity through liveData. Nothing posted
 * to liveData is saved unless a caller passes it to saveUserInfo.
 */
package com.heytap.lab.modules.setting.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.setting.bean.UserInfoEntity
import com.heytap.lab.utils.account.AccountHelper

class UserInfoViewModel(private val spRepository: UserPrefs) : BaseViewModel() {

    companion object {
        private val TAG: String = UserInfoViewModel::class.java.simpleName
    }

    private val userInfoLiveData = MutableLiveData<UserInfoEntity>()

    val liveData: LiveData<UserInfoEntity> get() = userInfoLiveData
    private val accountListener: (AccountHelper.AccountInfo?) -> Unit = {
        val userInfo = UserInfoEntity()
        if (it != null) {
            // Each field falls back when it is blank or the literal text "null". For example, an
            // accountName of "null" becomes the account_unlogin_name string.
            userInfo.userName = if (it.accountName.isBlank() || it.accountName == "null")
                BaseApp.INSTANCE.resources.getString(R.string.account_unlogin_name) else it.accountName
            userInfo.userID = if (it.accountNum.isBlank() || it.accountNum == "null")
                BaseApp.INSTANCE.resources.getString(R.string.account_unlogin_description) else it.accountNum
            userInfo.avatarPath = if (it.iconPath.isBlank() || it.iconPath == "null")
                // The fallback avatar is the drawable's resource id written as a decimal string,
                // so readers of avatarPath may get either a path or a numeric id.
                R.drawable.ic_default_avatar.toString() else it.iconPath
            userInfo.ssoid = if (it.ssoid.isBlank() || it.ssoid == "null") "" else it.ssoid
            // postValue lets the callback run on any thread. If several posts happen before the
            // main thread runs, observers see only the last one.
            userInfoLiveData.postValue(userInfo)
        } else {
            // Null account info is published as a null entity, not as an entity filled with
            // fallbacks.
            userInfoLiveData.postValue(null)
        }
    }

    fun getUserInfo(): UserInfoEntity {
        return spRepository.run {
            UserInfoEntity(avatarPath, userName, userID, ssoid)
        }
    }

    fun saveUserInfo(value: UserInfoEntity) {
        spRepository.avatarPath = value.avatarPath
        spRepository.userName = value.userName
        spRepository.userID = value.userID
        spRepository.ssoid = value.ssoid
    }

    fun addAccountListener() {
        AccountHelper.requestAccountInfo(accountListener)
    }
}
