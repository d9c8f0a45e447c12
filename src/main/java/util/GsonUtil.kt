/*
 * One default Gson shared by all callers; Gson instances are thread-safe.
 */
package util

import com.google.gson.Gson

object GsonUtil {
    val gson: Gson = Gson()
}
