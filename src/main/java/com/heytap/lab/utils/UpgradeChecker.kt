package com.heytap.lab.utils

import com.heytap.lab.data.db.entity.Card

object UpgradeChecker {
    fun needsUpgrade(card: Card): Boolean {
        // Only upgradeType 1 with a known latestVersion can need an upgrade.
        if (card.upgradeType == null || card.upgradeType != 1 || card.latestVersion == null) {
            return false
        }

        var needsUpgrade = false

        // Status 1 checks debugVersions and status 2 checks releaseVersions. Any other status
        // gives false.
        when (card.status) {
            1 -> {
                card.debugVersions?.let { needsUpgrade = isVersionMatched(it, card.latestVersion!!, card) }
            }
            2 -> {
                card.releaseVersions?.let { needsUpgrade = isVersionMatched(it, card.latestVersion!!, card) }
            }
        }

        return needsUpgrade
    }

    private fun isVersionMatched(
        versions: List<String>,
        latestVersion: String,
        card: Card
    ): Boolean {
        // With one entry, compatible == 1 means latest must be at least that version; otherwise it
        // must be equal. With more entries, latest must lie in the inclusive range [versions[0],
        // versions[1]], and later entries are ignored. An empty list matches nothing.
        if (versions.isEmpty()) {
            return false
        }
        if (versions.size == 1) {
            // 单版本处理
            if (card.compatible == 1) {
                if(AppInfoUtils.compareVersion(latestVersion, versions[0]) < 0) {
                    return false
                }
            } else {
                if(AppInfoUtils.compareVersion(latestVersion, versions[0]) != 0) {
                    return false
                }
            }
        } else {
            // 区间版本处理
            if(AppInfoUtils.compareVersion(latestVersion, versions[0]) < 0 ) {
                return false
            }
            if(AppInfoUtils.compareVersion(latestVersion, versions[1]) > 0 ) {
                return false
            }
        }
        return true  // 最新版本在有效范围内且匹配条件
    }
}
