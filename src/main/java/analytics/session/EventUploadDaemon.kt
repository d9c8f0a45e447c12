/*
 * Uploads stored analytics events to a server in batches and deletes them once the server accepts
 * them. start runs once: it purges rows older than expireDays and registers the connection
 * monitor. After an optional delay it enables EventDispatcher, sends a first-open event and begins
 * polling. Polling merges buffered delivery signals with explicit triggers and gates them on the
 * latest network state. Each pass then loads pending rows, splits them into batches and posts each
 * one. Accepted batches are deleted, and failed ones are marked pending or reinserted. Counters
 * for all, uploaded and deleted events live in preferences.
 */
package analytics.session

import android.content.Context
import analytics.NetworkManager
import app.analytics2.EventCode
import app.analytics2.EventTracker
import app.preferences.AnalyticsPreferences
import guru.core.analytics.data.db.GuruAnalyticsDatabase
import guru.core.analytics.data.model.EventItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import app.model.EventEntity
import model.UploadStats
import config.EventOptions
import logging.Log2
import util.Clock
import util.EventSerializer
import api.EventTrackerBase
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * batchSize is both the number of rows per request and the count that flushes the delivery buffer
 * early. pollIntervalSeconds is the longest the buffer waits. baseUrl is handed to
 * NetworkManager.getService.
 */
class EventUploadDaemon(
    private val context: Context,
    private val batchSize: Int = 25,
    private val pollIntervalSeconds: Long = 60,
    private val expireDays: Int = 7,
    private val baseUrl: String? = null
) : EventSink {

    companion object {

        /**
         * Both schedulers wrap single-thread executors shared by every instance. The timer one
         * runs the delayed start and the upload pipeline after observeOn. The worker one runs
         * database loads, purges and upload-result handling.
         */
        private val timerScheduler = Schedulers.from(Executors.newSingleThreadExecutor())
        private val workerScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        fun log(message: String, vararg params: Any) {
            if (EventTrackerBase.getInstance().isDebug) {
                Log2.tag("UploadEvents").debug(message, params)
            }
        }

        fun logEntity(entity: EventEntity) {
            Log2.log(10000, "[${DATE_FORMAT.format(entity.created)}] ${entity.eventName} ${entity.jsonEvent}")
        }
    }

    /**
     * Lazy, so the service is built on the first upload, using the application context.
     */
    private val guruRepository by lazy {
        NetworkManager.getService(context.applicationContext, baseUrl)
    }

    private val counterStore by lazy {
        AnalyticsPreferences.getInstance(context)
    }

    private var disposables = CompositeDisposable()
    /**
     * Receives a 1 for each delivered event; the values are only counted by the buffer in
     * startPolling.
     */
    private val pendingCountSubject = PublishSubject.create<Int>()
    private val uploadStarted = AtomicBoolean(false)
    /**
     * Explicit upload trigger, merged with the buffered delivery signals.
     */
    private val connectedSubject = PublishSubject.create<Boolean>()

    fun signalConnected() {
        connectedSubject.onNext(true)
    }

    fun getUploadStats(): UploadStats {
        // A counter that was never written reads as 0.
        val allCount = counterStore.eventCountAll ?: 0
        val deletedCount = counterStore.eventCountDeleted ?: 0
        val uploadedCount = counterStore.eventCountUploaded ?: 0
        return UploadStats(allCount, deletedCount, uploadedCount)
    }

    /**
     * The item itself is not stored here. This only counts it and signals the buffer, and priority
     * 0 also triggers an upload attempt straight away.
     */
    override fun deliverEvent(item: EventItem, options: EventOptions) {
        pendingCountSubject.onNext(1)
        incrementSentCount()
        if (options.priority == 0) {
            signalConnected()
        }
    }

    override fun setUserProperty(name: String, value: String) {
        //do nothing
    }

    private fun incrementSentCount() {
        val current = counterStore.eventCountAll ?: 0
        counterStore.eventCountAll = current + 1
    }

    fun sendFirstOpenEvent() {
        // Compared with true, so both null and false skip the first-open event.
        val isFirstOpen = counterStore.isFirstOpen
        if (isFirstOpen == true) {
            EventTrackerBase.getInstance().trackEvent("first_open", options = EventOptions(0))
            counterStore.isFirstOpen = false
            if (EventTracker.instance.isEnabled()) {
                EventTracker.instance.track(EventCode.EVENT_FIRST_OPEN)
            }
        }
    }

    fun start(startUploadDelayInSecond: Long?) {
        // Only the first call proceeds; later calls are ignored, even when they pass a different
        // delay.
        if (uploadStarted.compareAndSet(false, true)) {
            validateExpiredEvents()
            ConnectionStateMonitor.register(context.applicationContext)
            // A null delay means 0 seconds. The block runs on the timer thread after the delay.
            timerScheduler.scheduleDirect(
                {
                    EventDispatcher.enable()
                    sendFirstOpenEvent()
                    startDaemon()
                    if (EventTracker.instance.isEnabled()) {
                        EventTracker.instance.track(EventCode.STATE_START_WORK, mapOf("startUploadDelayInSecond" to startUploadDelayInSecond))
                    }
                }, startUploadDelayInSecond ?: 0L, TimeUnit.SECONDS
            )
        }

    }

    fun startDaemon() {
        startPolling()
        // Must follow startPolling: a PublishSubject drops values that arrive before anything
        // subscribes, so this trigger would otherwise be lost.
        signalConnected()
        Log2.debug("UploadEventDaemon started!!")
    }

    private fun startPolling() {
        log("pollEvents()!! ${pollIntervalSeconds} ${batchSize}")

        // A timed buffer emits on every interval even when empty, so this also acts as a periodic
        // poll. With defaults, 25 deliveries inside 60 seconds emit at the 25th without waiting.
        val pendingCountFlowable = pendingCountSubject
            .buffer(pollIntervalSeconds, TimeUnit.SECONDS, batchSize)
            .toFlowable(BackpressureStrategy.DROP)
            .doOnNext { pendingCounts ->
                log("pendingEvent ${pendingCounts.size}")
            }

        val networkConnectedFlowable = ConnectionStateMonitor.observeConnectState().doOnNext {
            log("network ${it}")
        }
        // Buffered events or an explicit trigger start an upload, gated by the latest network state
        val networkFiltered = Flowable.combineLatest(
            Flowable.merge<Any>(pendingCountFlowable, connectedSubject.toFlowable(BackpressureStrategy.DROP)),
            networkConnectedFlowable,
            BiFunction<Any, Boolean, Boolean> { _, isConnected ->
                isConnected
            })
            .filter { isConnected ->
                log("pollEvent filter ${isConnected}")
                isConnected
            }

        disposables.add(
            networkFiltered.flatMap {
                // flatMap does not wait for a running upload, so attempts can overlap. A failed
                // attempt ends alone and leaves later triggers working.
                uploadEvents(500).onErrorReturn { t ->
                    Log2.error(t)
                    emptyList()
                }
            }
            .subscribe()
        )
    }

    /**
     * Rows load on the worker thread, and an empty result ends the pass. The rest is split into
     * batches that flatMapSingle uploads without waiting for one another. Only accepted batches go
     * on to be deleted. Example: 60 rows with batchSize 25 give batches of 25, 25 and 10.
     */
    fun uploadEvents(limit: Int): Flowable<List<EventEntity>> {
        val eventDao = GuruAnalyticsDatabase.instance.eventDao()
        log("uploadEvents: $limit")

        return Flowable
                .just(limit)
                .map { it -> eventDao.getPendingEvents(it) }
                .onErrorReturn {
                    // If the fallback load below also throws, the error reaches the onErrorReturn
                    // in startPolling and that pass ends.
                    if (EventTracker.instance.isEnabled()) {
                        EventTracker.instance.track(
                            EventCode.ERROR_LOAD_MARK,
                            mapOf(
                                "count" to limit,
                                "message" to it.message,
                                "cause" to it.cause?.toString(),
                                "stackTrace" to it.stackTrace.toString()
                            ))
                    }
                    // On failure, fall back to loading a single batch
                    eventDao.getPendingEvents(batchSize)
                }
                .filter { it: List<EventEntity> -> it.isNotEmpty()}
                .subscribeOn(workerScheduler)
                .observeOn(timerScheduler)
                .concatMap { events: List<EventEntity> -> splitIntoBatches(events) }
                .flatMapSingle { batch -> uploadEventBatch(batch) }
                .filter { uploaded: List<EventEntity> -> uploaded.isNotEmpty() }
                .doOnNext { success ->
                    eventDao.deleteEvents(success)
                    // Reached only for accepted batches, since failed ones arrive as empty lists
                    // and are filtered out before the deletion.
                    if (EventTrackerBase.getInstance().isDebug) {
                        success.forEach { logEntity(it) }
                    }
                }
    }

    /**
     * Never errors: a failed send becomes an empty list, so one bad batch does not stop the
     * others. insertOnError chooses between reinserting the rows and marking them pending.
     */
    fun uploadEventBatch(
        batch: List<EventEntity>,
        insertOnError: Boolean = false)
    : Single<List<EventEntity>> {

        val content = EventSerializer.serialize(batch)

        // firstOrError takes the first response and treats an empty response stream as an error.
        // The response content is ignored.
        return guruRepository.sendJson(content).firstOrError()
            .map { true }
            .observeOn(workerScheduler)
            .doOnError {

                    if (insertOnError) {
                        GuruAnalyticsDatabase.instance.eventDao().insertEvents(batch)
                    } else  {
                        GuruAnalyticsDatabase.instance.eventDao().markPending(batch)
                    }
                if (EventTracker.instance.isEnabled()) {
                        EventTracker.instance.track(EventCode.UPLOAD_FAIL, mapOf(
                            "count" to batch.size,
                            "eventNames" to batch.joinToString(separator = ",") { entry -> entry.eventName },
                            "message" to it.message,
                            "cause" to it.cause?.toString(),
                            "stackTrace" to it.stackTrace.toString()
                        ))
                    }
            }
            .doOnSuccess {
                // Counts rows per accepted batch, so the total grows by batch.size on each
                // success.
                val uploadedCount = counterStore.eventCountUploaded ?: 0
                counterStore.eventCountUploaded = uploadedCount + batch.size
                if (EventTracker.instance.isEnabled()) {
                    EventTracker.instance.track(EventCode.UPLOAD_SUCCESS, mapOf(
                        "count" to batch.size,
                        "eventNames" to batch.joinToString(separator = ",") { entry -> entry.eventName },
                        "allUploadedCount" to counterStore.eventCountUploaded
                    ))
                }
            }
            .onErrorReturn { false }
            .map{ value: Boolean ->
                if (value) batch else emptyList()
            }
        }

    /**
     * The batches are subList views over rawEvents, in order. An empty list gives zero batches and
     * an empty Flowable.
     */
    fun splitIntoBatches(rawEvents: List<EventEntity>)
    : Flowable<List<EventEntity>> {
        // Ceiling division: 60 rows at 25 per batch gives ceil(2.4) = 3.
        val batchCount = Math.ceil(rawEvents.size.toDouble()/batchSize.toDouble()).toInt()
        val batches = ArrayList<List<EventEntity>>(batchCount)
        for (i in 0 until batchCount) {
            batches.add(rawEvents.subList(i*batchSize, Math.min(rawEvents.size, (i+1)*batchSize)))
        }
        return Flowable.fromIterable(batches)
    }

    /**
     * Runs the purge asynchronously and logs the pair of counts, or the error.
     */
    fun validateExpiredEvents() {
        disposables.add(deleteExpiredEvents().subscribe(
            { result -> Log2.debug("validateEvents deleted:${result.first} reset:${result.second}") },
            { t -> Log2.error(t) }))
    }

    /**
     * Deletes rows created before a cutoff expireDays back; with 7 days the cutoff is now minus
     * 604,800,000 ms. The first value of the pair is the deleted count, which updates the counter.
     */
    fun deleteExpiredEvents(): Single<Pair<Int, Int>> {
        return Single.create<Pair<Int,Int>> { emitter ->
            val now = Clock.now()
            val expire = now - 86400L * 1000 * expireDays
            Log2.debug("validateEvents $now $expire $expireDays")
            val result = GuruAnalyticsDatabase.instance.eventDao().purgeEvents(expire)
            // The counter and tracking change only when rows were deleted.
            if (result.first > 0) {
                val deletedCount = counterStore.eventCountDeleted ?: 0
                counterStore.eventCountDeleted = deletedCount + result.first
                if (EventTracker.instance.isEnabled()) {
                    EventTracker.instance.track(EventCode.DELETE_EXPIRED, mapOf(
                        "expiredCount" to result.first,
                        "allDeleteCount" to counterStore.eventCountDeleted
                    ))
                }
            }
            emitter.onSuccess(result)
        }
            .subscribeOn(workerScheduler)
            .onErrorReturn { t: Throwable ->
                if (EventTracker.instance.isEnabled()) {
                    EventTracker.instance.track(EventCode.ERROR_DELETE_EXPIRED, mapOf(
                        "message" to t.message,
                        "cause" to t.cause?.toString(),
                        "stackTrace" to t.stackTrace.toString()
                    ))
                }
                // Failure becomes (-1, -1) rather than an error, so callers always receive a
                // value.
                Pair(-1,-1)
            }
    }

}
