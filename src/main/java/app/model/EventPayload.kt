package app.model

/**
 * The JSON body of one event, as stored in EventEntity.jsonEvent and sent to the server.
 */
data class EventPayload(
    val created: Long,
    val userId: Map<String, String>,
    val eventName: String,
    val params: Map<String, ParamValue>,
    val customParams: Map<String, String>,
    val providerGeneratedId: String
)
