package com.beltalix.app.ui.downloads

import com.beltalix.app.data.model.App

/**
 * One entry of the download queue, saved as JSON by Gson. Gson skips the defaults, so the size
 * texts stay nullable for entries saved without them.
 */
data class AppDownloadItem(
    val app: App,
    val status: AppDownloadStatus,
    val downloadId: Long,
    val progress: Float = 0f,
    val downloadSpeed: String = "",
    val downloadedSizeText: String? = "0 B",
    val totalSizeText: String? = "0 B",
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val lastBytesDownloaded: Long = 0L,
    val lastTimestamp: Long = 0L,
    val filePath: String? = null
)
