package com.beltalix.app.ui.downloads

/**
 * Stored by name in the saved queue, so renaming a value drops the status of saved downloads.
 */
enum class AppDownloadStatus {
    PENDING,
    DOWNLOADING,
    RECONNECTING,
    PAUSED,
    COMPLETED,
    FAILED
}
