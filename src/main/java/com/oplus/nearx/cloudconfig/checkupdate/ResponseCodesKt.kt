/*
 * Sorts integer response codes by numeric range and by last digit.
 */
package com.oplus.nearx.cloudconfig.checkupdate

fun isRedirectCode(code: Int) = code in 101..199


fun endsWithOne(code: Int) = code % 10 == 1

fun isServerErrorCode(code: Int) = code >= 200
