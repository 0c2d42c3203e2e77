/*
 * Checks DecisionRepository2.fetchDecisions, which merges the decision templates served from
 * DecisionRoutes into the decision table. DecisionTestBase's @Before runs first and leaves the
 * table empty, then keepLocalDecisions adds two device rows: x1 at position 9 with source 1 and t2
 * at position 5 with source -1. The templates map is shared by every test, so a test that empties
 * it puts the entries back in finally.
 */
package com.heytap.lab.data.decision

import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.decision.DecisionTestBase
import com.heytap.lab.stub.DecisionRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * How the server's decision list is merged into the decisions kept on the device.
 */
@RunWith(RobolectricTestRunner::class)
class DecisionRepository2Test : DecisionTestBase() {

    private lateinit var repository: DecisionRepository2

    @Before
    fun keepLocalDecisions() {
        // Taken from Koin only now, since the base class's @Before, which starts Koin, runs before
        // this one.
        repository = GlobalContext.get().koin.get()
        runBlocking {
            db.decisionDao().insertAll(listOf(
                DecisionEntity("x1", "Mine", mutableListOf("a", "b"), position = 9, type = 1, source = 1),
                DecisionEntity("t2", "Old dishes", mutableListOf("A", "B"), position = 5, source = -1)
            ))
        }
    }

    @Test
    fun localDecisionsKeepTheirPlaceAndNewOnesFollowInTheServersOrder() {
        assertTrue(runBlocking { repository.fetchDecisions() } is Result2.Success)

        val merged = localDecisions()
        assertEquals(listOf("x1", "t2", "t1", "t3"), merged.map { it.decisionId })
        // After the merge, positions run from 3 down to 0 in list order, replacing the local 9 and
        // 5, with both local rows still first.
        assertEquals(listOf(3, 2, 1, 0), merged.map { it.position })
        // A decision both hold takes the server's text and keeps what the device marked it.
        assertEquals("Who does the dishes?", merged[1].subject)
        assertEquals(listOf("Me", "You"), merged[1].options)
        // t2 keeps its source -1 while taking the server's subject and options; t1 and t3 arrive
        // with source 1.
        assertEquals(listOf(1, -1, 1, 1), merged.map { it.source })
        assertEquals("Mine", merged[0].subject)
    }

    @Test
    fun anEmptyServerListLeavesTheDeviceAsItWas() {
        // A LinkedHashMap copy keeps the templates' order for the restore.
        val templates = LinkedHashMap(DecisionRoutes.templates)
        DecisionRoutes.templates.clear()
        try {
            assertTrue(runBlocking { repository.fetchDecisions() } is Result2.Success)
        } finally {
            DecisionRoutes.templates.putAll(templates)
        }
        val kept = localDecisions()
        assertEquals(listOf("x1", "t2"), kept.map { it.decisionId })
        assertEquals(listOf(9, 5), kept.map { it.position })
        assertEquals("Old dishes", kept[1].subject)
    }
}
