/*
 * setOffset stores server minus local milliseconds and now adds them back; e.g. a server 1500 at
 * local 1000 gives an offset of 500.
 */
package util

/**
 * Local time corrected by the offset learned from the server's Date header.
 */
object Clock {
    @Volatile
    private var offset = 0L

    fun setOffset(serverTimeMillis: Long) {
        offset = serverTimeMillis - System.currentTimeMillis()
    }

    fun now(): Long = System.currentTimeMillis() + offset
}
