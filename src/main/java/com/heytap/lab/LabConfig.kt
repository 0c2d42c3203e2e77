package com.heytap.lab

object LabConfig {

    /**
     * Private setters mean only this object can change these values.
     */
    var isEnabled: Boolean = true
        private set

    var isDebug: Boolean = false
        private set

    /**
     * The system property lab.server, when set, points both servers elsewhere (the local stand-in
     * server of the start command and the tests).
     */
    var baseUrl: String = System.getProperty("lab.server") ?: "https://main.example"
        private set

    var fallbackUrl: String = System.getProperty("lab.server") ?: "https://backup.example"
        private set
}
