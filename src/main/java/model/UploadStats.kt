package model

/**
 * The counters of events delivered, deleted as expired and uploaded.
 */
data class UploadStats(
    val allCount: Int = 0,
    val deletedCount: Int = 0,
    val uploadedCount: Int = 0
)
