/*
 * Keeps a list of APK downloads in a StateFlow, saves it as JSON in SharedPreferences, and fetches
 * the files one at a time into the app's external Downloads folder. addDownload, resumeDownload
 * and every finished, paused, failed or removed download call checkQueue. checkQueue starts the
 * next PENDING item only when nothing is DOWNLOADING or RECONNECTING. Each started download is a
 * coroutine held in activeJobs; it resumes from the bytes already on disk with an HTTP Range
 * request and retries after network errors. Status changes go through updateStatus, which saves
 * the list, while progress ticks go through updateProgress, which does not. A finished file's path
 * is emitted on installEvent.
 */
package com.beltalix.app.ui.downloads

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.beltalix.app.data.model.App
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The UI reads this list. Every change replaces the whole list with a modified copy, so
     * collectors see a new value each time.
     */
    private val _downloads = MutableStateFlow<List<AppDownloadItem>>(emptyList())
    val downloads: StateFlow<List<AppDownloadItem>> = _downloads

    /**
     * Carries the path of each completed file. There is no replay, so a path emitted while nothing
     * collects is not kept for later collectors.
     */
    private val _installEvent = MutableSharedFlow<String>()
    val installEvent: SharedFlow<String> = _installEvent.asSharedFlow()

    /**
     * With these timeouts, a connect or a stalled read can wait up to a minute before the attempt
     * fails and the job retries.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()
    private val sharedPrefs = application.getSharedPreferences("downloads_prefs", Context.MODE_PRIVATE)
    /**
     * Holds the running download coroutines by downloadId. It is concurrent because IO coroutines
     * remove their own entries while pause and remove run on the caller's thread.
     */
    private val activeJobs = ConcurrentHashMap<Long, Job>()

    companion object {
        // The thresholds are strict, so exactly 1024 B/s prints as "1024 B/s", while 1536 B/s
        // gives "1.5 KB/s".
        fun formatSpeed(bytesPerSec: Double): String {
            return when {
                bytesPerSec > 1024 * 1024 -> String.format(Locale.US, "%.1f MB/s", bytesPerSec / (1024 * 1024))
                bytesPerSec > 1024 -> String.format(Locale.US, "%.1f KB/s", bytesPerSec / 1024)
                else -> String.format(Locale.US, "%.0f B/s", bytesPerSec)
            }
        }
        
        fun formatFileSize(bytes: Long): String {
            if (bytes <= 0) return "0 B"
            val units = arrayOf("B", "KB", "MB", "GB")
            // The base-1024 logarithm picks the unit. For 1536 bytes it gives 1.058, truncated to
            // 1, so the result is "1.5 KB"; 1023 bytes gives 0 and prints "1023.0 B".
            val digitGroups = (Math.log10(bytes.toDouble()) / Math.log10(1024.0)).toInt()
            return String.format(Locale.US, "%.1f %s", bytes / Math.pow(1024.0, digitGroups.toDouble()), units[digitGroups])
        }
    }

    init {
        loadDownloads()
    }

    /**
     * Restores the saved list at startup. No job survives the process, so in-flight states become
     * PAUSED and must be resumed by hand. A missing key leaves the list empty.
     */
    private fun loadDownloads() {
        val json = sharedPrefs.getString("downloads_list", null)
        if (json != null) {
            try {
                val type = object : TypeToken<List<AppDownloadItem>>() {}.type
                val loadedList: List<AppDownloadItem> = gson.fromJson(json, type)
                
                _downloads.value = loadedList.map { item ->
                    val correctedStatus = if (item.status == AppDownloadStatus.DOWNLOADING || item.status == AppDownloadStatus.PENDING || item.status == AppDownloadStatus.RECONNECTING) {
                        AppDownloadStatus.PAUSED
                    } else {
                        item.status
                    }
                    // Gson does not enforce Kotlin nullability, so the size texts fall back to "0
                    // B". A speed saved before a restart no longer means anything, so it is
                    // cleared.
                    item.copy(
                        status = correctedStatus,
                        downloadSpeed = "", // Reset speed
                        downloadedSizeText = item.downloadedSizeText ?: "0 B",
                        totalSizeText = item.totalSizeText ?: "0 B"
                    )
                }
            } catch (e: Exception) {
                // JSON that cannot be parsed drops the whole saved list, not just the bad entries.
                _downloads.value = emptyList()
            }
        }
    }

    /**
     * Writes the whole list on every call. The androidx edit helper applies asynchronously by
     * default, so the disk write finishes in the background.
     */
    private fun saveDownloads() {
        val json = gson.toJson(_downloads.value)
        sharedPrefs.edit { putString("downloads_list", json) }
    }

    private fun formatDisplayName(rawName: String): String {
        val cleanName = rawName.replace(".apk", "", ignoreCase = true)
            .replace(Regex("[_\\-]"), " ")
        val versionRegex = Regex("(\\d+\\.\\d+(\\.\\d+)*)")
        val match = versionRegex.find(cleanName)
        if (match != null) {
            val version = match.value
            val before = cleanName.substringBefore(version).trim()
            val after = cleanName.substringAfter(version).trim()
            return "$before $version $after".replace(Regex("\\s+"), " ").trim()
        }
        return cleanName.trim()
    }

    /**
     * Allows only one transfer at a time. RECONNECTING counts as busy, so a download waiting out
     * its retry delay still holds the slot.
     */
    private fun checkQueue() {
        val current = _downloads.value
        if (current.any { it.status == AppDownloadStatus.DOWNLOADING || it.status == AppDownloadStatus.RECONNECTING }) return
        // New items go in at index 0, so the last PENDING item is the one queued earliest. A
        // resumed item keeps its old position in the list.
        val nextInQueue = current.findLast { it.status == AppDownloadStatus.PENDING }
        if (nextInQueue != null) {
            startDownload(getApplication(), nextInQueue.downloadId, nextInQueue.app.downloadUrl, nextInQueue.app.name)
        }
    }

    fun addDownload(context: Context, app: App) {
        val secureUrl = if (app.downloadUrl.startsWith("http://")) app.downloadUrl.replaceFirst("http://", "https://") else app.downloadUrl
        val currentList = _downloads.value.toMutableList()
        val fileName = secureUrl.substringAfterLast("/").substringBefore("?")
        // Stored items hold the rewritten URL, so an http link and an https link to the same file
        // count as one item.
        if (currentList.any { it.app.downloadUrl == secureUrl }) return
        // The id is the current time in milliseconds and also forms part of the file name on disk.
        val newItem = AppDownloadItem(
            app = app.copy(downloadUrl = secureUrl, name = fileName),
            status = AppDownloadStatus.PENDING,
            downloadId = System.currentTimeMillis(),
            lastTimestamp = System.currentTimeMillis()
        )
        _downloads.value = _downloads.value.toMutableList().apply { add(0, newItem) }
        saveDownloads()
        checkQueue()
    }

    /**
     * Launches the retry loop for one item and records its Job. URLs that are blank or not http(s)
     * are marked FAILED at once, and the queue moves on.
     */
    private fun startDownload(context: Context, downloadId: Long, url: String, fileName: String) {
        if (url.isBlank() || !url.startsWith("http")) {
            updateStatus(downloadId, AppDownloadStatus.FAILED)
            checkQueue()
            return
        }

        val job = viewModelScope.launch(Dispatchers.IO) {
            var rIn: InputStream? = null
            var fOut: FileOutputStream? = null
            val data = ByteArray(65536)
            // Each pass is one connection attempt. The loop ends on completion, on a permanent
            // failure, or when pause or remove cancels the job.
            while (isActive) {
                try {
                    // The id keeps apart two downloads whose addresses end in the same file name
                    val destFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$downloadId-$fileName.apk")
                    // A partial file left by an earlier attempt, a pause or an app restart sets
                    // the resume offset. For example, 4 MB on disk sends "bytes=4194304-".
                    var totalBytesRead = if (destFile.exists()) destFile.length() else 0L
                    
                    // Setting the path before any bytes arrive lets removeDownload delete a
                    // partial file.
                    updateStatus(downloadId, AppDownloadStatus.DOWNLOADING, destFile.absolutePath)

                    // Resume from the bytes already on disk
                    val request = Request.Builder().url(url)
                        .addHeader("Connection", "keep-alive")
                        .addHeader("Range", "bytes=$totalBytesRead-").build()
                    
                    // use closes the response and its body on every exit, including the early
                    // returns.
                    client.newCall(request).execute().use { resp ->
                        if (resp.code == 404 || resp.code == 410) {
                            // 404 and 410 end the job for good. Other error codes reach the throw
                            // below and are retried.
                            updateStatus(downloadId, AppDownloadStatus.FAILED)
                            activeJobs.remove(downloadId)
                            checkQueue()
                            return@launch
                        }

                        // Range not satisfiable: the file is already fully downloaded
                        if (resp.code == 416) {
                            handleComplete(downloadId, destFile.absolutePath)
                            return@launch
                        }

                        // Any other unsuccessful code goes to the catch below, which retries after
                        // 5 seconds.
                        if (!resp.isSuccessful || resp.body == null) throw Exception("Network Error")

                        val body = resp.body!!
                        // A server that ignores Range sends the whole file (200): start it over
                        if (resp.code != 206) totalBytesRead = 0L
                        val responseBodyLength = body.contentLength()
                        // A 206 Content-Length covers only the remaining bytes, so the bytes on
                        // disk are added: 4 MB on disk plus 6 MB sent gives 10 MB. An unknown
                        // length keeps the total at -1 and progress at 0.
                        val totalSize = if (responseBodyLength != -1L) responseBodyLength + totalBytesRead else -1L
                        val input = body.byteStream()
                        rIn = input
                        // Appends only to a partial response. Otherwise the file is truncated,
                        // matching totalBytesRead reset to zero.
                        val output = FileOutputStream(destFile, resp.code == 206)
                        fOut = output
                        
                        var count = 0
                        var lastUpdate = System.currentTimeMillis()

                        while (isActive && (input.read(data).also { count = it }) != -1) {
                            // Paused or removed while the read waited: keep no more bytes, leave the status
                            if (!isActive) break
                            output.write(data, 0, count)
                            totalBytesRead += count
                            val now = System.currentTimeMillis()
                            // Progress is pushed at most about once per second, which limits how
                            // often the StateFlow changes.
                            if (now - lastUpdate > 1000) {
                                val prog = if (totalSize > 0) totalBytesRead.toFloat() / totalSize else 0f
                                updateProgress(downloadId, prog, AppDownloadStatus.DOWNLOADING, totalBytesRead, totalSize)
                                lastUpdate = now
                            }
                        }

                        output.flush()
                        
                        // A stream that ends short of totalSize skips completion, and the outer
                        // loop sends a new Range request from the file's current length. A
                        // cancelled job stops here without touching the status that pause or
                        // remove set.
                        if (isActive && (totalSize == -1L || totalBytesRead >= totalSize)) {
                            // Final sizes, which the once-a-second update misses for short downloads
                            updateProgress(downloadId, 1f, AppDownloadStatus.DOWNLOADING, totalBytesRead, totalBytesRead)
                            handleComplete(downloadId, destFile.absolutePath)
                            return@launch
                        }
                    }
                } catch (e: Exception) {
                    // Failures whose message mentions cleartext are treated as permanent and are
                    // not retried.
                    if (e.message?.contains("cleartext", ignoreCase = true) == true) {
                        updateStatus(downloadId, AppDownloadStatus.FAILED)
                        activeJobs.remove(downloadId)
                        checkQueue()
                        return@launch
                    }
                    // Every other failure, including timeouts and bad status codes, marks the item
                    // RECONNECTING and waits 5 seconds before the loop tries again. A cancel
                    // during the wait ends the job.
                    updateStatus(downloadId, AppDownloadStatus.RECONNECTING)
                    delay(5000) 
                } finally {
                    // Errors while closing are ignored, so they cannot replace the attempt's real
                    // outcome.
                    try { rIn?.close() } catch (e: Exception) {}
                    try { fOut?.close() } catch (e: Exception) {}
                }
            }
        }
        activeJobs[downloadId] = job
    }

    /**
     * Runs inside the download coroutine. The path and full progress are saved before the event
     * fires; then the slot is freed and the next queued item starts.
     */
    private suspend fun handleComplete(downloadId: Long, path: String) {
        updateStatus(downloadId, AppDownloadStatus.COMPLETED, path, 1f)
        _installEvent.emit(path)
        activeJobs.remove(downloadId)
        checkQueue()
    }

    /**
     * Saves nothing, so byte counts and progress reach SharedPreferences only at the next status
     * change. Speed is the bytes since the previous update over the elapsed seconds: 3,145,728
     * bytes over 2 s is 1,572,864 B/s, shown as "1.5 MB/s". If no time has passed, the previous
     * speed is kept.
     */
    fun updateProgress(id: Long, progress: Float, status: AppDownloadStatus, currentBytes: Long, totalBytes: Long) {
        val updatedList = _downloads.value.toMutableList()
        val index = updatedList.indexOfFirst { it.downloadId == id }
        if (index != -1) {
            val current = updatedList[index]
            val now = System.currentTimeMillis()
            val elapsed = (now - current.lastTimestamp) / 1000.0
            val speed = if (elapsed > 0) {
                val bytesPerSec = (currentBytes - current.lastBytesDownloaded) / elapsed
                formatSpeed(bytesPerSec)
            } else current.downloadSpeed

            updatedList[index] = current.copy(
                progress = progress, 
                status = status,
                downloadSpeed = speed,
                downloadedSizeText = formatFileSize(currentBytes),
                totalSizeText = formatFileSize(totalBytes),
                downloadedBytes = currentBytes,
                totalBytes = totalBytes,
                lastBytesDownloaded = currentBytes,
                lastTimestamp = now
            )
            _downloads.value = updatedList
        }
    }

    /**
     * Cancellation is cooperative: the coroutine stops at its next isActive check or suspension,
     * and the partial file stays for a later resume. The slot is freed at once, so another PENDING
     * item may start.
     */
    fun pauseDownload(downloadId: Long) {
        activeJobs[downloadId]?.cancel()
        activeJobs.remove(downloadId)
        updateStatus(downloadId, AppDownloadStatus.PAUSED)
        checkQueue()
    }

    /**
     * Only requeues the item. It starts now if the slot is free, else it waits its turn, and it
     * continues from the same partial file because the file name depends only on the id and name.
     */
    fun resumeDownload(context: Context, downloadId: Long) {
        updateStatus(downloadId, AppDownloadStatus.PENDING)
        checkQueue()
    }

    /**
     * Deletes the recorded file, whether partial or complete, then drops the item. Items that
     * never started have no path, so nothing is deleted for them.
     */
    fun removeDownload(downloadId: Long) {
        activeJobs[downloadId]?.cancel()
        activeJobs.remove(downloadId)
        _downloads.value.find { it.downloadId == downloadId }?.filePath?.let { path ->
            File(path).delete()
        }
        _downloads.value = _downloads.value.filter { it.downloadId != downloadId }
        saveDownloads()
        checkQueue()
    }

    /**
     * All status changes pass through here, and unknown ids are ignored. Speed text is kept only
     * for DOWNLOADING and RECONNECTING, and path and progress change only when given. The list is
     * saved on every call.
     */
    private fun updateStatus(id: Long, status: AppDownloadStatus, path: String? = null, progress: Float? = null) {
        val updatedList = _downloads.value.toMutableList()
        val index = updatedList.indexOfFirst { it.downloadId == id }
        if (index != -1) {
            var updated = updatedList[index].copy(status = status)
            if (status != AppDownloadStatus.DOWNLOADING && status != AppDownloadStatus.RECONNECTING) {
                updated = updated.copy(downloadSpeed = "")
            }
            if (path != null) updated = updated.copy(filePath = path)
            if (progress != null) updated = updated.copy(progress = progress)
            updatedList[index] = updated
            _downloads.value = updatedList
            saveDownloads()
        }
    }
}
