package com.heytap.nearx.track

import com.heytap.nearx.visulization_assist.BaseProperties

/**
 * A step of a module's work; its properties go with a crash that happens during it.
 */
abstract class TrackProcess : BaseProperties
