/*
 * Room data-access layer for the Event table, where status 0 marks a row pending, 1 marks it
 * uploaded, and the session column records which tracker session last set it. getPendingEvents
 * reads a batch by priority then age, adds the event from createFgEvent (if any) when the batch is
 * non-empty, and marks the whole batch uploaded, all in one transaction. purgeEvents deletes rows
 * older than a timestamp and returns rows held by other sessions to pending, reporting both
 * counts.
 */
package event.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.analytics.AnalyticsTracker
import analytics.session.FgEventHelper
import app.model.EventEntity
import timber.log.Timber

@Dao
abstract class EventDao {

companion object

@Insert(onConflict = OnConflictStrategy.REPLACE)
@Transaction
abstract fun insertEvent(event: EventEntity)

@Insert(onConflict = OnConflictStrategy.REPLACE)
@Transaction
abstract fun insertEvents(events: List<EventEntity>)

@Delete
@Transaction
abstract fun deleteEvents(events: List<EventEntity>)

@Query("DELETE FROM Event WHERE at < :timestamp")
abstract fun deleteBefore(timestamp: Long): Int

@Query("SELECT * FROM Event WHERE status = 0 ORDER BY priority ASC, at ASC LIMIT :limit")
abstract fun getPendingEventsQuery(limit: Int): List<EventEntity>

@Transaction
open fun getPendingEvents(limit: Int): List<EventEntity> {
  val events = getPendingEventsQuery(limit).toMutableList()
  if (events.isNotEmpty()) {
    Timber.tag("EventDao").d("loadAndMarkUploadEvents limit:$limit size:${events.size}")
    // Inserting and appending it makes it part of the returned batch, so it is marked uploaded
    // with the rest.
    FgEventHelper.getInstance().createFgEvent()?.let {
      insertEvent(it)
      events.add(it)
    }
  }
  markUploaded(events)
  return events
}

fun List<EventEntity>.extractIds() = map { it.providerGeneratedId }.toTypedArray()

fun markPending(events: List<EventEntity>) {
  val ids = events.extractIds()
  updateStatus(0, AnalyticsTracker.getSessionId(), ids)
}

fun markUploaded(events: List<EventEntity>) {
  val ids = events.extractIds()
  updateStatus(1, AnalyticsTracker.getSessionId(), ids)
}

@Query("UPDATE Event SET status = :status, session = :session WHERE id in (:keys)")
abstract fun updateStatus(status: Int, session: String, keys: Array<String>)

@Query("UPDATE Event SET status = 0 WHERE session != :exceptSession")
abstract fun releaseOtherSessions(exceptSession: String): Int

@Transaction
open fun purgeEvents(timestamp: Long): Pair<Int, Int> {
  val deleted = deleteBefore(timestamp)
  val sessionId = AnalyticsTracker.getSessionId()
  val released = releaseOtherSessions(sessionId)
  return deleted to released
}
}
