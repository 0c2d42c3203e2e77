package com.heytap.nearx.visulization_assist

/**
 * Key-value properties: the fields marked with [Property] of an implementing class.
 */
interface BaseProperties
