/*
 * Calls the hidden static get through reflection; any failure, such as the class being absent,
 * gives null.
 */
package utils

/**
 * Reads Android system properties (android.os.SystemProperties is hidden, so through reflection).
 */
object SystemProps {
    fun getProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key) as String?
    } catch (e: Exception) {
        null
    }
}
