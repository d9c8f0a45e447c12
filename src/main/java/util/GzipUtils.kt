/*
 * Compresses text into an in-memory gzip byte array.
 */
package util

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

object GzipUtils {
    /**
     * The UTF-8 bytes of text, gzipped; null when compression fails.
     */
    fun compress(text: String): ByteArray? = try {
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        // Read only after use has closed the stream, since closing writes the gzip trailer.
        bytes.toByteArray()
    } catch (e: Exception) {
        null
    }
}
