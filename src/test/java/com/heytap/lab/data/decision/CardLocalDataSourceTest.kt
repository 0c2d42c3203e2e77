/*
 * Exercises CardLocalDataSource on the AppDataBase that the app's base Koin modules provide. Each
 * test starts Koin, builds the source and empties the card table, and tearDown stops Koin so the
 * next setUp can start it again, since startKoin fails while a global Koin is already running.
 */
package com.heytap.lab.data.decision

import android.app.Application
import com.heytap.lab.BaseApp
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.di.BaseKoinModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Cards kept in Room (t_card) through the app's local card source, with the app's base module.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardLocalDataSourceTest {

    private lateinit var source: CardLocalDataSource

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        BaseApp.INSTANCE = app
        startKoin {
            androidContext(app)
            modules(BaseKoinModule().collectModules())
        }
        source = CardLocalDataSource(GlobalContext.get().koin.get<AppDataBase>())
        // Cards left by an earlier test would otherwise show up in getCardIds().
        runBlocking { source.clearCards() }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun cardIsSavedAndReadBack() = runBlocking {
        source.replaceCards(listOf(Card("KP01", title = "Decision wheel", debugVersions = listOf("1.0"))))

        val card = source.getCardById("KP01")!!
        assertEquals("Decision wheel", card.title)
        assertEquals(listOf("1.0"), card.debugVersions)
        assertEquals(listOf("KP01"), source.getCardIds())
        assertNull(source.getCardById("KP02"))
    }

    @Test
    fun eachSetterWritesItsOwnColumn() = runBlocking {
        source.insertCards(listOf(Card("KP01", title = "t"), Card("KP02", title = "t")))

        source.setCardStatus(80, "KP01")
        source.updateCardSort(1, "KP01")
        source.updateCardTitle("gone", "KP01")
        source.setCardsStatus(-1, listOf("KP01", "KP02"))

        val card = source.getCardById("KP01")!!
        assertEquals(80, card.score)
        assertEquals(1, card.dislike)
        assertEquals("gone", card.instruction)
        assertEquals(-1, card.status)
        assertEquals(-1, source.getCardById("KP02")!!.status)
        // KP02 never got setCardStatus, so -1 is the score it was inserted with; KP01 keeping its
        // 80 shows setCardsStatus leaves the score alone.
        assertEquals(-1, source.getCardById("KP02")!!.score)
    }

    @Test
    fun replacingKeepsOtherCardsAndRemovingDropsThem() = runBlocking {
        source.insertCards(listOf(Card("KP01", title = "old"), Card("KP02")))
        // Replacing upserts by id: KP01 takes the new title while KP02, absent from the list,
        // stays until removeCards drops it.
        source.replaceCards(listOf(Card("KP01", title = "new")))
        assertEquals("new", source.getCardById("KP01")!!.title)
        assertTrue(source.getCardIds().contains("KP02"))

        source.removeCards(listOf("KP02"))
        assertEquals(listOf("KP01"), source.getCardIds())
    }
}
