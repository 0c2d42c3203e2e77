/*
 * Drives the decision editors from the main decision screen and checks where each add, edit or
 * delete ends up. It looks in three places: the user's record on the server through
 * DecisionRoutes, the local rows from localDecisions, and the list the main screen shows. Each
 * editor is reached by holding a row or tapping the add icon, then taken from next. The edit
 * screen's subject field is awaited before any edit. Signed in, a change reaches the server at
 * once and leaves isNeedSyncData false. Signed out, changes stay local with the flag set until a
 * later signed-in opening of the main screen uploads them.
 */
package com.heytap.lab.decision.ui

import android.view.View
import android.widget.EditText
import com.heytap.lab.decision.DecisionTestBase
import com.heytap.lab.decision.R
import com.heytap.lab.stub.DecisionRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Adding, editing and deleting a decision from the decision screen.
 */
@RunWith(RobolectricTestRunner::class)
class DecisionEditorTest : DecisionTestBase() {

    @Test
    fun aDecisionAddedSignedInIsSavedOnTheServerAndThenListed() {
        val user = signIn("amy")
        val main = openMain().get()
        main.findViewById<View>(R.id.iv_add).performClick()
        val add = next(DecisionAddActivity::class.java).get()
        fill(add, "Tea or coffee?", "Tea")
        // One option is not enough to save: with the subject and only "Tea" filled, the toolbar's
        // first menu item stays disabled.
        assertFalse(add.findViewById<androidx.appcompat.widget.Toolbar>(R.id.decision_edit_toolbar).menu.getItem(0).isEnabled)
        // The second fill passes null in the subject slot and two options; with two options the
        // save goes through.
        fill(add, null, "Tea", "Coffee")
        save(add)

        // Four rows means the three decisions the server starts with plus the new one.
        awaitList(main) { it.size == 4 }
        assertTrue(add.isFinishing)
        // The new decision is expected first in the user's server list, and its server id must
        // match the local row's.
        val held = DecisionRoutes.decisionsOf(user)[0]
        assertEquals("Tea or coffee?", held.get("subject").asString)
        val saved = localDecisions().first()
        assertEquals(held.get("decisionId").asString, saved.decisionId)
        assertEquals(listOf("Tea", "Coffee"), saved.options)
        // Source 1 is what the rows that come from the server carry in the main screen's tests, so
        // the new row counts as held on the server.
        assertEquals(1, saved.source)
        assertFalse(prefs.isNeedSyncData)
    }

    /**
     * Editing a template signed in saves a new decision in the template's place on the server.
     * Locally, t2 is kept with source -1 next to the new row, and the list shows only the new
     * subject.
     */
    @Test
    fun aTemplateEditedSignedInBecomesTheUsersOwnOnTheServer() {
        val user = signIn("eve")
        val main = openMain().get()
        touchRow(main, "Who does the dishes?", hold = true)
        val edit = next(DecisionEditActivity::class.java).get()
        await("the decision") { edit.findViewById<EditText>(R.id.et_subject).text.isNotEmpty() }
        fill(edit, "Who cooks?", "Me", "You", "Both")
        save(edit)

        await("the edit saved") { edit.isFinishing }
        val held = DecisionRoutes.decisionsOf(user).map { it.get("subject").asString }
        // "Who cooks?" takes the second place, where "Who does the dishes?" stood among the three
        // starting decisions.
        assertEquals(listOf("What to eat today?", "Who cooks?", "What to do this weekend?"), held)
        val local = localDecisions()
        assertEquals(-1, local.first { it.decisionId == "t2" }.source)
        assertEquals(listOf("Me", "You", "Both"), local.first { it.subject == "Who cooks?" }.options)
        awaitList(main) { "Who cooks?" in it && "Who does the dishes?" !in it }
    }

    /**
     * Signed out, an edit and a delete change only the list. The two templates keep their local
     * rows marked -1, and a signed-in start is awaited to empty the pending flag.
     */
    @Test
    fun editsAndDeletesMadeSignedOutStayOnTheDeviceUntilTheNextSignedInEntry() {
        // The user has seen the sign-in prompt and goes on without an account.
        prefs.isFirstLoginPrompt = true
        val signedOut = openMain()
        touchRow(signedOut.get(), "Who does the dishes?", hold = true)
        val edit = next(DecisionEditActivity::class.java).get()
        await("the decision") { edit.findViewById<EditText>(R.id.et_subject).text.isNotEmpty() }
        fill(edit, "Who cooks?")
        save(edit)
        await("the edit saved") { edit.isFinishing }
        // The edited decision is expected at the top of the list, not in the template's old place.
        awaitList(signedOut.get()) { it[0] == "Who cooks?" }
        touchRow(signedOut.get(), "What to eat today?", hold = true)
        val delete = next(DecisionEditActivity::class.java).get()
        await("the decision") { delete.findViewById<EditText>(R.id.et_subject).text.isNotEmpty() }
        delete.findViewById<View>(R.id.txt_decision_del).performClick()
        await("the delete") { delete.isFinishing }

        // Both templates stay on the device, out of the list, until the server has heard of them.
        assertEquals(listOf(-1, -1), localDecisions().filter { it.decisionId in listOf("t1", "t2") }.map { it.source })
        awaitList(signedOut.get()) { it == listOf("Who cooks?", "What to do this weekend?") }
        assertTrue(prefs.isNeedSyncData)
        // The signed-out screen is torn down before signing in, so the next openMain starts a
        // fresh screen.
        signedOut.pause().stop().destroy()

        val user = signIn("fay")
        openMain(rows = 2)
        // The pending flag dropping to false is what marks the upload as done.
        await("the upload") { !prefs.isNeedSyncData }
        // After the upload the user's server list holds only t3; neither template t1 nor t2 is
        // left there.
        assertEquals(listOf("t3"), DecisionRoutes.decisionsOf(user).map { it.get("decisionId").asString })
    }

    /**
     * Signed in, deleting takes t1 off the server and also drops its local row entirely. This
     * differs from the signed-out delete, which keeps a row marked -1.
     */
    @Test
    fun aDecisionDeletedSignedInGoesFromTheServerAndTheList() {
        val user = signIn("dan")
        val main = openMain().get()
        touchRow(main, "What to eat today?", hold = true)
        val edit = next(DecisionEditActivity::class.java).get()
        await("the decision") { edit.findViewById<EditText>(R.id.et_subject).text.isNotEmpty() }
        edit.findViewById<View>(R.id.txt_decision_del).performClick()

        await("the delete") { edit.isFinishing }
        assertEquals(listOf("t2", "t3"), DecisionRoutes.decisionsOf(user).map { it.get("decisionId").asString })
        assertNull(localDecisions().firstOrNull { it.decisionId == "t1" })
        awaitList(main) { it == listOf("Who does the dishes?", "What to do this weekend?") }
    }
}
