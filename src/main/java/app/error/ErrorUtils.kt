package app.error

/**
 * Attach a cause to this exception.
 */
fun Throwable.attachCause(cause: Throwable) { initCause(cause) }
