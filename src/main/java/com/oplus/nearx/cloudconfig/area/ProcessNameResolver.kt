/*
 * Finds the current process name by first matching this pid among ActivityManager's running
 * processes, then reading /proc/<pid>/cmdline. The cmdline result counts only when it contains the
 * package name. Null comes back when neither source gives a name or anything throws.
 */
package com.oplus.nearx.cloudconfig.area

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object ProcessNameResolver {

    fun getProcessName(context: Context): String? {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningApps = am.runningAppProcesses
            if (runningApps != null) {
                val myPid = Process.myPid()
                for (info in runningApps) {
                    // Entries for this pid with an empty name are skipped, so the cmdline fallback
                    // still gets a chance.
                    if (info.pid == myPid && !info.processName.isNullOrEmpty()) {
                        return info.processName
                    }
                }
            }

            val processName = readCmdline(Process.myPid())
            // For package "com.app", a cmdline of "com.app:remote" passes this check.
            if (!processName.isNullOrEmpty() && processName.contains(context.packageName)) {
                return processName
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun readCmdline(pid: Int): String? {
        var cmdline: BufferedReader? = null
        return try {
            cmdline = BufferedReader(FileReader("/proc/$pid/cmdline"))
            val procName = cmdline.readLine()
            if (!procName.isNullOrEmpty()) {
                // cmdline is NUL padded, so strip every control char as well as blanks
                return procName.trim { it <= ' ' }
            }
            // Gives back null for an empty file, or the empty first line as read.
            procName
        } catch (e: Exception) {
            null
        } finally {
            // A failure while closing is ignored so it cannot replace the result.
            try {
                cmdline?.close()
            } catch (ioe: IOException) {
            }
        }
    }

}
