package com.heytap.nearx.track.internal.base

/**
 * The values DeviceInfo matches the device against: brand names (A, B, C), the system property of
 * the OS version (D) and a system feature (E). None is known here, so every one is empty and
 * nothing matches: the brand is Build.BRAND and the OS version Build.VERSION.RELEASE.
 */
object Constants {

    class RomProps private constructor() {
        fun getRomPropA() = ""
        fun getRomPropB() = ""
        fun getRomPropC() = ""
        fun getRomPropD() = ""
        fun getRomPropE() = ""

        companion object {
            val instance by lazy { RomProps() }
        }
    }
}
