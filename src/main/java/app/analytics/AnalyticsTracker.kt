/*
 * Holds process-wide analytics context in three BehaviorSubjects and turns an EventItem into an
 * EventEntity that carries the event as JSON. The setters emit merged copies of the user or screen
 * maps. buildEvent reads the latest values when it is called, so context set before a call appears
 * in that event. Parameters merge in this order: the item's own fields, then its params, then the
 * screen params. Later sources overwrite keys they share with earlier ones.
 */
package app.analytics

import app.model.EventEntity
import app.model.EventPayload
import app.model.ParamValue
import util.Clock
import util.GsonUtil
import guru.core.analytics.data.model.EventItem
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

object AnalyticsTracker {
    /**
     * Created once on first use and returned for every event, so all events built in this process
     * share one session id.
     */
    private val processSessionId: String by lazy { UUID.randomUUID().toString() }

    private val customParams = BehaviorSubject.createDefault<LinkedHashMap<String, String>>(LinkedHashMap())
    private val screenParams =
        BehaviorSubject.createDefault<Map<String, Any>>(
            mapOf("screen_name" to "main")
        )
    private val userProperties = BehaviorSubject.createDefault<Map<String, String>>(HashMap())

    /**
     * Int and Long go to intValue, and Double and Float go to floatValue. Any other type, null
     * included, falls to stringValue through toString, so null becomes the text "null".
     */
    private fun toParam(value: Any?): ParamValue {
        return when (value) {
            is Int -> ParamValue(intValue = value.toLong())
            is Long -> ParamValue(intValue = value)
            is Double -> ParamValue(floatValue = value)
            is Float -> ParamValue(floatValue = value.toDouble())
            else -> ParamValue(stringValue = value.toString())
        }
    }

    fun buildEvent(
        event: EventItem,
        priority: Int = 10,
        pinned: Boolean = false,
    ): EventEntity {
        // A key is added only for a non-blank category or name and a non-null value, so absent
        // fields leave no key.
        val params =
            mutableMapOf<String, ParamValue>().apply {
                if (!event.itemCategory.isNullOrBlank()) put("item_category", ParamValue(stringValue = event.itemCategory))
                if (!event.itemName.isNullOrBlank()) put("item_name", ParamValue(stringValue = event.itemName))
                if (event.value != null) put("value", toParam(event.value))
            }

        // Each += overwrites equal keys, so an item param named item_name replaces the field, and
        // screen_name from the screen params wins over both.
        params += event.params?.mapValues { toParam(it.value) }.orEmpty()
        params += getScreenParams().mapValues { toParam(it.value) }

        // The same id goes into the JSON payload and the entity, which links the stored row to its
        // content.
        val providerGeneratedId = UUID.randomUUID().toString()
        val payload =
            EventPayload(
                created = Clock.now(),
                userId = getUserProperties(),
                eventName = event.eventName,
                params = params,
                customParams = getCustomParams(),
                providerGeneratedId = providerGeneratedId,
            )

        val json = GsonUtil.gson.toJson(payload)
        // Clock.now() is called again here, so the entity's created time can differ slightly from
        // the payload's.
        return EventEntity(
            providerGeneratedId = providerGeneratedId,
            sessionId = getSessionId(),
            jsonEvent = json,
            providerId = "",
            priority = priority,
            pinned = if (pinned) 1 else 0,
            created = Clock.now(),
            eventName = event.eventName,
            maxEventLifetime = 10,
        )
    }

    fun getUserProperties(): Map<String, String> {
        return userProperties.value ?: HashMap()
    }

    fun getCustomParams(): LinkedHashMap<String, String> {
        return customParams.value ?: LinkedHashMap()
    }

    fun getScreenParams(): Map<String, Any> {
        return screenParams.value ?: mapOf("screen_name" to "main")
    }

    fun getSessionId(): String {
        return processSessionId
    }

    fun setAdId(adId: String) {
        putUserProperty("adId", adId)
    }

    fun setAdjustId(adjustId: String) {
        putUserProperty("adjustId", adjustId)
    }

    fun setDeviceId(deviceId: String) {
        putUserProperty("deviceId", deviceId)
    }

    fun setFirebaseId(firebaseId: String) {
        putUserProperty("firebaseId", firebaseId)
    }

    fun putUserProperty(
        name: String,
        value: String,
    ) {
        // Emits a new map with the pair added or replaced, and leaves the previous map unchanged;
        // for example, {uid=a} with uid set to b gives {uid=b}.
        saveUserProperties(getUserProperties() + (name to value))
    }

    fun saveUserProperties(params: Map<String, String>) {
        userProperties.onNext(params)
    }

    fun setScreen(name: String) {
        // Keeps any other screen params and replaces only screen_name.
        saveScreenParams(getScreenParams() + ("screen_name" to name))
    }

    fun saveScreenParams(params: Map<String, Any>) {
        screenParams.onNext(params)
    }

    fun setUid(uid: String) {
        putUserProperty("uid", uid)
    }

    fun putCustomParam(
        name: String,
        value: String?,
    ) {
        // Writes into the current map in place; no new value is emitted.
        getCustomParams()[name] = value ?: ""
    }
}
