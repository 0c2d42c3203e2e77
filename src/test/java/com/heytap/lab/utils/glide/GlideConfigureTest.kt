/*
 * Shows that the app's Glide module is in effect by downloading one drawable and finding files in
 * a GlideDisk folder under the cache directory.
 */
package com.heytap.lab.utils.glide

import android.app.Application
import android.os.Looper
import com.bumptech.glide.Glide
import com.heytap.lab.R
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlideConfigureTest {

    /** The app's Glide module is applied: images are kept in its own disk cache folder. */
    @Test
    fun glideKeepsImagesInTheAppsDiskCache() {
        val app = RuntimeEnvironment.getApplication()
        // downloadOnly writes the source into the disk cache, and submit returns a future that is
        // done when that finishes.
        val download = Glide.with(app).downloadOnly().load(R.drawable.ic_default_avatar).submit()
        val deadline = System.currentTimeMillis() + 60_000
        // Glide posts callbacks to the main looper, which Robolectric does not run on its own. The
        // loop idles it every 10 ms until the future is done or 60 s have passed.
        while (!download.isDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Uses the external cache directory and falls back to the internal one when it is null.
        val root = app.externalCacheDir ?: app.cacheDir
        // list() returns null when the folder does not exist, so a missing folder fails here with
        // an exception rather than an assertion.
        assertTrue(File(root, "GlideDisk").list()!!.isNotEmpty())
    }
}
