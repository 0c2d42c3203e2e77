/*
 * Each no-space dialog case sets its negative button text, whether to finish, and clear request
 * code.
 */
package com.heytap.lab.ringtone.bean

import com.heytap.lab.ringtone.R

enum class NoSpaceDialogType(val negBtnTxtId: Int, val finishAty: Boolean, val clearRequestCode: Int) {
    SAVE(R.string.cancel, false, 9401),
    FIRST_DECODE(R.string.statement_quit, true, 9402),
    CLICK_DECODE(R.string.cancel, false, 9403)
}
