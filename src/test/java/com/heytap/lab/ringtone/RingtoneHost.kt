package com.heytap.lab.ringtone

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import com.coloros.bootreg.StatementPageActivity
import com.heytap.lab.stub.LabServer
import com.heytap.lab.stub.RingtoneRoutes
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import com.heytap.lab.data.decision.UserPrefs
import org.koin.core.context.GlobalContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.time.Duration

/**
 * The ringtone screens' host: the stand-in server and the device.
 */
object RingtoneHost {

    /** The server and the device, with the privacy statement agreed. */
    fun setUp(): String {
        val url = LabServer.start()
        device()
        GlobalContext.get().koin.get<UserPrefs>().ctaStatus = false
        return url
    }

    /**
     * The device as the ringtone screens need it (the start command can run the app on it too):
     * free storage, a validated network, the app in its default process, the media store (a
     * provider keeping rows and files, whose items the media player can open until they are
     * deleted), the media extractor fed from the bundled and served tracks, and the system's
     * statement page.
     */
    fun device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        for (dir in listOf(Environment.getDataDirectory(), Environment.getExternalStorageDirectory())) {
            ShadowStatFs.registerStats(dir, 1 shl 20, 1 shl 19, 1 shl 19)
        }
        val app = RuntimeEnvironment.getApplication()
        // WorkManager runs work at once only in the default process, named after the package.
        app.applicationInfo.processName = app.packageName
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        MediaFeed.fileDescriptors()
        for (name in RingtoneRoutes.packNames) {
            MediaFeed.pack(RingtoneRoutes.pack(name), File(RingtonePaths.ringtoneResourcesDir, name))
        }
        MediaStoreProvider.rows.clear()
        MediaStoreProvider.files.clear()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        statementPage()
    }

    /**
     * The boot-registration system app's statement page (its stand-in), installed as an activity of
     * com.coloros.bootreg that takes both statement page actions.
     */
    fun statementPage() {
        val page = ComponentName("com.coloros.bootreg", StatementPageActivity::class.java.name)
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(page)
        for (action in listOf("com.oplus.bootreg.activity.statementpage", "com.coloros.bootreg.activity.statementpage")) {
            packages.addIntentFilterForActivity(page, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    /**
     * Runs the main looper in step with the clock, with background work going on, until the
     * condition holds.
     */
    fun waitFor(seconds: Long = 60, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /** The media store of the device: rows by id, with their files. */
    class MediaStoreProvider : ContentProvider() {
        companion object {
            val rows = linkedMapOf<Long, ContentValues>()
            val files = linkedMapOf<Long, File>()
            private var nextId = 1L
        }

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val id = nextId++
            rows[id] = ContentValues(values).apply { put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 + id) }
            val file = File(context!!.cacheDir, "media$id").also { files[id] = it }
            val itemUri = ContentUris.withAppendedId(uri, id)
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(itemUri) { FileOutputStream(file) }
            shadowOf(context!!.contentResolver).registerInputStreamSupplier(itemUri) { FileInputStream(file) }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, itemUri), ShadowMediaPlayer.MediaInfo(2000, 0))
            return itemUri
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? {
            val row = rows[ContentUris.parseId(uri)] ?: return MatrixCursor(arrayOf(MediaStore.MediaColumns._ID))
            val columns = row.keySet().toTypedArray()
            return MatrixCursor(columns).apply { addRow(columns.map { row.get(it) }) }
        }

        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
            ShadowMediaPlayer.addException(DataSource.toDataSource(context, uri), IOException("deleted"))
            files.remove(ContentUris.parseId(uri))?.delete()
            return if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0
        }

        override fun getType(uri: Uri): String? = null

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
