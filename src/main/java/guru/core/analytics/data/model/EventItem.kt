package guru.core.analytics.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c

/**
 * Only eventName is required; every other field defaults to null.
 */
@Keep
data class EventItem(
    @c("event_name")
    val eventName: String,
    @c("item_category")
    val itemCategory: String? = null,
    @c("item_name")
    val itemName: String? = null,
    @c("value")
    val value: Number? = null,
    @c("params")
    val params: Map<String, Any>? = null
)
