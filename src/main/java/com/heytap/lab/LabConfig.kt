package com.heytap.lab

object LabConfig {

    /**
     * Private setters mean only this object can change these values.
     */
    var isEnabled: Boolean = true
        private set

    var isDebug: Boolean = false
        private set

    var baseUrl: String = "https://main.example"
        private set

    var fallbackUrl: String = "https://backup.example"
        private set
}
