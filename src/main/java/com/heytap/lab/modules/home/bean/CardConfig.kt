/*
 * Integer codes shared by the home card code: compatibility, card status, install-failure reasons,
 * view types, find source, uninstall permission, user operations, upgrade channels and dislike
 * state. Being const vals, they are inlined wherever they are used, so a changed value only takes
 * effect after the users are recompiled.
 */
package com.heytap.lab.modules.home.bean

object CardConfig {

    //是否兼容,0表示不兼容,1表示兼容
    const val IS_NOT_COMPATIBLE = 0
    const val IS_COMPATIBLE = 1

    //卡片状态
    const val STATUS_OFFLINE = -1   //已下架
    /**
     * The status codes skip 0, so a zero value matches no status constant.
     */
    const val STATUS_LAB = 1        //Lab待下载安装
    const val STATUS_ONLINE = 2     //上架待下载安装
    const val STATUS_SEARCHING = 3  //上架查找应用中

    //卡片安装记录
    const val EXTRA_STATUS_DEFAULT = 0
    const val EXTRA_STATUS_MODEL_NOT_MATCH = 1       // 手机型号不匹配
    const val EXTRA_STATUS_SYSTEM_NOT_MATCH = 2     //  OS版本不匹配
    const val EXTRA_STATUS_SYSTEM_CAN_UPDATE = 3     //  OS版本可升级
    const val EXTRA_STATUS_LAB_NOT_MATCH = 4         //  LAB版本不匹配
    const val EXTRA_STATUS_LAB_CAN_UPDATE = 5        // Lab版本可升级
    /**
     * -1 lies outside the 0..5 range of the other reasons, so it can never equal a listed reason.
     */
    const val EXTRA_STATUS_OTHER = -1               // 其它原因（用于状态码未收录）

    //卡片类型
    const val VIEW_TYPE_BANNER = 0    //banner卡片
    const val VIEW_TYPE_CARD = 1      //插卡

    // FIND_TYPE 0：来自colorOS，1：来自AppStore
    const val FINDTYPE_COLOROS = 0
    const val FINDTYPE_APPSTORE = 1

    // Uninstallable 0:不允许卸载 ,1允许卸载
    const val UNINSTALLABLE_NO = 0
    const val UNINSTALLABLE_YES = 1

    // 操作记录 0:跳转，1：点赞，2:分享 ,3:使用次数
    const val OPERATION_JUMP = 0
    const val OPERATION_LIKE = 1
    const val OPERATION_SHARE = 2
    const val OPERATION_USE_COUNT = 3
    /**
     * Codes 4 and 5 carry the operation sequence on past the codes listed in the comment above.
     */
    const val OPERATION_ADD_DESKTOP = 4
    // 用户反馈
    const val OPERATION_FEEDBACK = 5

    /**
     * Upgrade channel codes run from 0 to 2 and are separate from the FINDTYPE source codes.
     */
    const val UPGRADE_TYPE_SAU = 0
    const val UPGRADE_TYPE_APP_STORE = 1
    const val UPGRADE_TYPE_OTA = 2

    // 0:未点"不感兴趣" 1:点了"不感兴趣"
    const val DISLIKE_NOT_YET = 0
    /**
     * Only 0 and 1 are defined for the dislike flag.
     */
    const val DISLIKED = 1
}
