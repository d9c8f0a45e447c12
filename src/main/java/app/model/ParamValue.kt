package app.model

/**
 * One event parameter; only the field matching its type is set, so Gson leaves the others out.
 */
data class ParamValue(
    val stringValue: String? = null,
    val intValue: Long? = null,
    val floatValue: Double? = null
)
