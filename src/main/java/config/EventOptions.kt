package config

/**
 * Lower priorities upload sooner; 0 also asks for an upload at once.
 */
data class EventOptions(val priority: Int = 10)
