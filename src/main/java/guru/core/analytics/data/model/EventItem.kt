/*
 * Describes one analytics event for Gson serialization, mapping each property to a snake_case JSON
 * key; only eventName is required, and the other fields default to null.
 */
package guru.core.analytics.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EventItem(
    @SerializedName("event_name")
    val eventName: String,
    @SerializedName("item_category")
    val itemCategory: String? = null,
    @SerializedName("item_name")
    val itemName: String? = null,
    @SerializedName("value")
    val value: Number? = null,
    @SerializedName("params")
    val params: Map<String, Any>? = null
)
