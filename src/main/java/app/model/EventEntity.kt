package app.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored event. status is 0 while pending and 1 once marked for upload; priority orders the
 * uploads, lower first.
 */
@Entity(tableName = "Event")
data class EventEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val providerGeneratedId: String,
    @ColumnInfo(name = "session")
    val sessionId: String,
    @ColumnInfo(name = "json")
    val jsonEvent: String,
    val providerId: String,
    @ColumnInfo(name = "priority")
    val priority: Int,
    val pinned: Int,
    @ColumnInfo(name = "at")
    val created: Long,
    @ColumnInfo(name = "event")
    val eventName: String,
    val maxEventLifetime: Int,
    @ColumnInfo(name = "status")
    val status: Int = 0
)
