/*
 * Mutable holder of user profile fields, each defaulting to empty.
 */
package com.heytap.lab.modules.setting.bean

data class UserInfoEntity(
    var avatarPath: String = "",
    var userName: String = "",
    var userID: String = "",
    var ssoid: String = ""
)
