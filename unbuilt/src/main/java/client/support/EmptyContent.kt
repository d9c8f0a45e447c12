/*
 * Singleton body content whose a() always reports a length of zero.
 */
package client.support

/**
 * Empty body content instance.
 */
internal object EmptyContent : oi.b_2.b_3() {

private val contentLength: Long = 0L

override fun a(): Long = contentLength

override fun toString(): String = "EmptyContent"
}
