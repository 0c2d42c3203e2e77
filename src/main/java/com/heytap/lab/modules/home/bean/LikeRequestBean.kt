/*
 * Carries an integer score together with the card id it belongs to.
 */
package com.heytap.lab.modules.home.bean

data class LikeRequestBean(val score: Int, val cardId: String)
