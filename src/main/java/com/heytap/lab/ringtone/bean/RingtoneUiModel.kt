package com.heytap.lab.ringtone.bean

/**
 * A null field means "leave unchanged" when merged by copyValidValueTo; name, showButton and
 * position are never copied.
 */
data class RingtoneUiModel(
    val name: String = "",
    var showProgress: Boolean?,
    var showLoading: Boolean?,
    val showButton: Boolean?,
    var process: Int?,                    // download/export process
    val position: Int,
    var decoded: Boolean?,
    var readyToDecode: Boolean?,
    var uiClicked: Boolean?,              // ui click state
    var uiDecoded: Boolean?,              // ui decoded state
    var isDownloadFailed: Boolean?,
    var decodeProcess: Int? = 0           // decode process

) {
    // copies the non-null values onto the given model; decodeProcess is always copied
    fun copyValidValueTo(model: RingtoneUiModel) {
        showProgress?.also { model.showProgress = it }
        showLoading?.also { model.showLoading = it }
        process?.also { model.process = it }
        decoded?.also { model.decoded = it }
        readyToDecode?.also { model.readyToDecode = it }
        uiClicked?.also { model.uiClicked = it }
        uiDecoded?.also { model.uiDecoded = it }
        isDownloadFailed?.also { model.isDownloadFailed = it }
        // Copied even when null, so a null decodeProcess overwrites the target's value.
        model.decodeProcess = decodeProcess
    }
}
