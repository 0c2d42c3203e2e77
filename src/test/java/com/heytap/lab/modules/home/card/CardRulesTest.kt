/*
 * Calls CardSorter and CardStatusResolver directly on Card values, with no screen. Koin is started
 * per test because the sorter reads UserPrefs, whose values outlive a test. The sorter gets the
 * cards in server order plus the offline ids. It returns the cards to show and the hidden ones to
 * report. The resolver turns one card into showCard, statusVisible and statusText, and may set
 * jumpSoftStoreToUpdate on the card it is given. Installed packages come from Robolectric's
 * package manager, so version checks run against versionName.
 */
package com.heytap.lab.modules.home.card

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.home.HomeTests
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The rules the feed sorts and labels cards by: CardSorter (one card per id, offline ones out,
 * hidden ones reported) and CardStatusResolver (features, extra statuses, the installed app's
 * version against the card's ranges, a missing app).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var prefs: UserPrefs

    @Before
    fun setUp() {
        HomeTests.start(app)
        prefs = GlobalContext.get().koin.get()
        // Cleared so that no test starts with another test's cached backgrounds.
        prefs.cachedDefaultBg = ""
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Registers a package with a versionName to compare against a card's version ranges, labelled
     * "Notes".
     */
    private fun install(name: String, version: String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            versionName = version
            applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = "Notes" }
        })
    }

    private fun sort(vararg cards: Card, offline: List<String> = emptyList()) =
        CardSorter.getSorter().sortCards(cards.toList(), offline)

    @Test
    fun theSorterKeepsOneCardPerIdByStatusAndLeavesOfflineCardsOut() {
        // Two cards per id here: A keeps its status-2 copy and B keeps its status-1 copy, C stays
        // alone, and offline D is left out.
        val result = sort(
            Card("A", status = 1), Card("B", status = 3), Card("A", status = 2, title = "A online"),
            Card("B", status = 1, title = "B testing"), Card("C", status = 3), Card("D", status = 1),
            offline = listOf("D"))
        assertEquals(listOf("A online", "B testing"), result.resultList.take(2).map { it.title })
        assertEquals(listOf("A", "B", "C"), result.resultList.map { it.cardId })
        // The place in the server's list, offline cards counted
        assertEquals(listOf(2, 3, 4), result.resultList.map { it.sortFlag })
        assertTrue(result.cardsNeedToHide.isEmpty())
    }

    @Test
    fun hiddenCardsAreReportedUnlessTheirIdIsShownOrHasACachedBackground() {
        // cachedDefaultBg is a JSON map from card id to background image.
        prefs.cachedDefaultBg = "{\"G\":\"bg_g\"}"
        // A's hidden copy is not reported because A is shown through its other copy. G is hidden
        // but kept with its cached background. E is reported with no background.
        val result = sort(Card("A", status = 1), Card("A", status = 2, extraStatus = 2),
            Card("E", status = 1, extraStatus = 1), Card("G", status = 1, extraStatus = 1))
        assertEquals(listOf("A", "G"), result.resultList.map { it.cardId })
        assertEquals("bg_g", result.resultList.last().defBgImage)
        assertEquals(listOf("E"), result.cardsNeedToHide.map { it.cardId })
        assertEquals(null, result.cardsNeedToHide.single().defBgImage)
    }

    @Test
    fun unsupportedFeaturesAndExtraStatusesHideCardsOrTellWhatIsWaited() {
        // The test device declares no NFC feature, so a card depending on it is hidden.
        assertFalse(CardStatusResolver.resolveCardStatus(Card("A").apply { dependFeature = "android.hardware.nfc" }).showCard)
        // Extra statuses 1, 2 and 4 hide a card; 3 and 5 keep it shown with a text naming the
        // update needed.
        for (extra in listOf(1, 2, 4)) {
            assertFalse(CardStatusResolver.resolveCardStatus(Card("A", status = 1, extraStatus = extra)).showCard)
        }
        val system = CardStatusResolver.resolveCardStatus(Card("A", status = 1, extraStatus = 3))
        assertTrue(system.showCard)
        assertEquals("Update the system to use it", system.statusText)
        assertEquals("Update Lab to use it", CardStatusResolver.resolveCardStatus(Card("A", status = 2, extraStatus = 5)).statusText)
        // A web card only tells that it went offline
        val web = CardStatusResolver.resolveCardStatus(Card("A", status = -1, router = "labrouter://h5/https%3A%2F%2Flab.example%2Fnotes"))
        assertTrue(web.showCard && web.statusVisible)
        assertEquals("This feature has gone offline", web.statusText)
    }

    @Test
    fun theInstalledAppsVersionIsCheckedAgainstTheCardsRange() {
        // The installed 1.5 lies inside the 1.0–2.0 release range, so the status-2 card shows that
        // the app is now in the system.
        install("com.example.notes", "1.5")
        val online = CardStatusResolver.resolveCardStatus(Card("A", title = "Notes", status = 2,
            packageName = "com.example.notes", releaseVersions = listOf("1.0", "2.0")))
        assertTrue(online.showCard && online.statusVisible)
        assertEquals("Notes is now in the system", online.statusText)

        // Above the range: only a compatible card stays
        val above = listOf("1.0", "1.2")
        assertTrue(CardStatusResolver.resolveCardStatus(Card("A", status = 2, compatible = 1, packageName = "com.example.notes", releaseVersions = above)).showCard)
        assertFalse(CardStatusResolver.resolveCardStatus(Card("A", status = 2, compatible = 0, packageName = "com.example.notes", releaseVersions = above)).showCard)

        // Below the range: shown when the latest version reaches it, asking for the update
        val below = Card("A", status = 1, upgradeType = 1, latestVersion = "1.8", packageName = "com.example.notes", debugVersions = listOf("1.6", "2.0"))
        val update = CardStatusResolver.resolveCardStatus(below)
        assertTrue(update.showCard)
        assertEquals("Update Notes to use it", update.statusText)
        assertTrue(below.jumpSoftStoreToUpdate)
        // copy gives a fresh card, since resolving sets the store flag on the card passed in.
        assertFalse(CardStatusResolver.resolveCardStatus(below.copy(latestVersion = "2.1")).showCard)
    }

    @Test
    fun aMissingAppIsOfferedFromTheStoreOnlyWhenItsLatestVersionFits() {
        // The package is not installed, and its latest 2.0 falls within the [2.0] release range,
        // so installing from the store is offered; a latest 1.0 hides the card.
        val missing = Card("A", status = 2, upgradeType = 1, latestVersion = "2.0", packageName = "com.example.absent", releaseVersions = listOf("2.0"))
        val status = CardStatusResolver.resolveCardStatus(missing)
        assertTrue(status.showCard)
        assertEquals("Install the app to use it", status.statusText)
        assertTrue(missing.jumpSoftStoreToUpdate)
        assertFalse(CardStatusResolver.resolveCardStatus(missing.copy(latestVersion = "1.0")).showCard)
    }
}
