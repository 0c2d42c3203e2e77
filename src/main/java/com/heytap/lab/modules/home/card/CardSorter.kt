/*
 * Filters and orders cards for the home screen. sortCards first drops offline ids and copies
 * default background and shortcut icons from JSON maps cached in UserPrefs. It then decides
 * whether each card is shown and records cards per id by status, so that a status 2 card replaces
 * an earlier status 1 or 3 card with the same id. Hidden cards whose id matches no recorded card
 * are returned apart as cards to hide. notifyOffline points the desktop shortcuts of offline ids
 * at an intent that opens ToastActivity.
 */
package com.heytap.lab.modules.home.card

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.home.ui.ToastActivity
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.DesktopUtils

class CardSorter {

    /**
     * One instance is created when the companion loads, and getSorter always returns that same
     * instance.
     */
    companion object SorterProvider {
        private var sorter = CardSorter()
        fun getSorter() = sorter
    }

    fun sortCards(
        cardList: List<Card>,
        idsOffline: List<String>?
    ): CardInfoResult {

        val resultList = mutableListOf<Card>()
        val cardsNeedToHide = mutableListOf<Card>()
        // UserPrefs comes from the Koin global context, so Koin must be started before sortCards
        // is called.
        val userPrefs = org.koin.core.context.GlobalContext.get().koin.get<UserPrefs>()
        //shown cards with status=1
        val downCards = mutableMapOf<String, Card>()
        //shown cards with status=2
        val upCards = mutableMapOf<String, Card>()
        //cards with status=3
        val deleteCards = mutableMapOf<String, Card>()

        // A TypeToken keeps the generic Map<String,String> type at runtime, so Gson can parse into
        // it.
        val type = object : TypeToken<Map<String,String>>() {}.type

        var defBgMap: Map<String, String>? = null
        // An empty cached string skips parsing and leaves the map null, so cards keep their own
        // default background.
        if (userPrefs.cachedDefaultBg.isNotEmpty()) {
            defBgMap = Gson().fromJson(userPrefs.cachedDefaultBg, type)
        }

        var defShortcutMap: Map<String, String>? = null
        if (userPrefs.cachedDefaultShortcutIcon.isNotEmpty()) {
            defShortcutMap = Gson().fromJson(userPrefs.cachedDefaultShortcutIcon, type)
        }

        cardList.forEachIndexed { index, card ->
            //remove offline card
            if (idsOffline?.isNotEmpty() == true && idsOffline.contains(card.cardId)) {
                return@forEachIndexed
            }
            // Once a map exists, the value is overwritten even for ids missing from it, which sets
            // it to null.
            if (defBgMap != null) {
                card.defBgImage = defBgMap.get(card.cardId)
            }
            if (defShortcutMap != null) {
                card.defShortcutIcon = defShortcutMap.get(card.cardId)
            }

            // supportShortCut follows the presence of the "AddToDesk" key. That key's value
            // supplies the icon only when no cached default icon is set.
            card.functions?.let { functions ->
                card.supportShortCut = functions.has("AddToDesk")
                if (card.defShortcutIcon.isNullOrEmpty()) {
                    functions.get("AddToDesk")?.takeIf { !it.isJsonNull }?.let {
                        card.defShortcutIcon = it.asString?.toString()
                    }
                }
            }

            // Any non-null icon, including an empty string, turns shortcut support on.
            if (card.defShortcutIcon != null) {
                card.supportShortCut = true
            }
            OLabLogger.warn("getCardStatus", "card.title=${card.title} card.supportShortCut=${card.supportShortCut}")

            val status = CardStatusResolver.resolveCardStatus(card)
            if (!defBgMap.isNullOrEmpty() && defBgMap.containsKey(card.cardId)) {
                status.showCard = true
                status.statusVisible = false
            }
            // Read after the default-background override, so a card in that map is always shown.
            val iShowCard = status.showCard

            // Status 3 cards are recorded even when hidden. Status 1 and 2 cards are recorded only
            // when shown, and a later card with the same id replaces the map entry.
            when(card.status) {
                1 -> {
                    if (iShowCard) {
                        downCards[card.cardId] = card
                    }
                }
                2 -> {
                    if (iShowCard) {
                        upCards[card.cardId] = card
                    }
                }
                3 -> {
                    deleteCards[card.cardId] = card
                }
            }

            // The result depends on input order. For example, with A(status 3) at index 0 and
            // A(status 2) at index 1, A3 is added first. A2 then removes it and is added with
            // sortFlag 1.
            if (iShowCard) {
                when(card.status) {
                    1 -> {
                        //如果不在置顶列表则显示
                        if (!upCards.containsKey(card.cardId)) {
                            if (deleteCards.containsKey(card.cardId)) {
                                resultList.remove(deleteCards.getValue(card.cardId))
                            }
                            // sortFlag holds the card's position in the input list, offline cards
                            // included.
                            card.sortFlag = index
                            resultList.add(card)
                        }
                    }
                    2 -> {
                        //如果置顶列表则显示并移除已经加入的同 id 卡片
                        if (downCards.containsKey(card.cardId)) {
                            resultList.remove(downCards.getValue(card.cardId))
                        }
                        if (deleteCards.containsKey(card.cardId)) {
                            resultList.remove(deleteCards.getValue(card.cardId))
                        }
                        card.sortFlag = index
                        resultList.add(card)
                    }
                    3 -> {
                        // A shown status 3 card is added only when no shown status 1 or 2 card
                        // with its id came before it.
                        if (!upCards.containsKey(card.cardId) && !downCards.containsKey(card.cardId)) {
                            card.sortFlag = index
                            resultList.add(card)
                        }
                    }
                }
            } else {
                cardsNeedToHide.add(card)
            }
        }
        // Keeps only hidden cards whose id has no recorded status 1, 2 or 3 card.
        val finallyNeedToRemove = mutableListOf<Card>()
        cardsNeedToHide.forEach {
            if (!downCards.containsKey(it.cardId)
                && !upCards.containsKey(it.cardId)
                && !deleteCards.containsKey(it.cardId)) {
                finallyNeedToRemove.add(it)
            }
        }
        resultList.removeAll(finallyNeedToRemove)

        return CardInfoResult(resultList, finallyNeedToRemove)
    }

    /**
     * Shortcuts for the given ids are updated to open the toast intent built below.
     */
    fun notifyOffline(idsOffline: List<String>) {
        DesktopUtils.updateShortcutIntents(idsOffline, buildToastIntent())
    }

    //opens ToastActivity showing the error dialog title as tip
    private fun buildToastIntent(): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setClass(BaseApp.INSTANCE, ToastActivity::class.java)
        intent.putExtra("key_toast_tips", BaseApp.INSTANCE.getString(R.string.error_dialog_title))
        return intent
    }

    /**
     * resultList holds the cards to display, in order of addition. cardsNeedToHide holds the
     * hidden cards whose id matched no recorded card.
     */
    data class CardInfoResult(val resultList: List<Card>, val cardsNeedToHide: List<Card>)
}
