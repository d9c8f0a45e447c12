/*
 * Joins already serialised JSON texts without re-encoding them; an empty batch gives [].
 */
package util

import app.model.EventEntity

object EventSerializer {
    /**
     * A batch as one JSON array of the stored event payloads.
     */
    fun serialize(batch: List<EventEntity>): String =
        batch.joinToString(separator = ",", prefix = "[", postfix = "]") { it.jsonEvent }
}
