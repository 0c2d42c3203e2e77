/*
 * Checks UpgradeChecker.needsUpgrade on a card whose latestVersion is 2.0.0, varying only its
 * releaseVersions.
 */
package com.heytap.lab.utils

import com.heytap.lab.data.db.entity.Card
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpgradeCheckerTest {
    /**
     * status 2, upgradeType 1 and latestVersion 2.0.0 stay fixed, so only the release range
     * changes the answer.
     */
    private fun card(releaseVersions: List<String>) =
        Card("KP01", status = 2, upgradeType = 1, latestVersion = "2.0.0", releaseVersions = releaseVersions)

    @Test
    fun aCardNeedsTheUpgradeOnlyWhenTheLatestVersionIsInItsRange() {
        // 2.0.0 lies between 1.0.0 and 2.1.0, so an upgrade is needed.
        assertTrue(UpgradeChecker.needsUpgrade(card(listOf("1.0.0", "2.1.0"))))
        // 2.0.0 is below 2.1.0, so it falls outside this range.
        assertFalse(UpgradeChecker.needsUpgrade(card(listOf("2.1.0", "3.0.0"))))
        // With an empty range, no version matches.
        assertFalse(UpgradeChecker.needsUpgrade(card(emptyList())))
    }
}
