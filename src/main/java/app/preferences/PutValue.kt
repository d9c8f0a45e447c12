/*
 * Maps a Kotlin class, by its simple name, to the matching typed SharedPreferences getter or
 * editor setter for String, Int, Long, Float and Boolean; any other class throws Error.
 */
package app.preferences

import android.content.SharedPreferences
import kotlin.reflect.KClass

internal fun <T : Any> getFromPreference(
    preferences: SharedPreferences,
    clazz: KClass<T>,
    defaultValue: T?,
    key: String
): T {
    val preferenceClazz = clazz.simpleName

    @Suppress("UNCHECKED_CAST")
    return when (preferenceClazz) {
        "String" -> preferences.getString(key, (defaultValue as String?) ?: "") as T
        "Int" -> preferences.getInt(key, (defaultValue as Int?) ?: -1) as T
        "Long" -> preferences.getLong(key, (defaultValue as Long?) ?: -1L) as T
        "Float" -> preferences.getFloat(key, (defaultValue as Float?) ?: -1f) as T
        "Boolean" -> preferences.getBoolean(key, (defaultValue as Boolean?) ?: false) as T
        else -> throw Error("Not found type!")
    }
}

/**
 * Only stages the change in the editor; the caller must commit or apply it.
 */
internal fun putValue(editor: SharedPreferences.Editor, clazz: KClass<*>, newValue: Any, key: String) {
    when (clazz.simpleName) {
        "String" -> editor.putString(key, newValue as String)
        "Int" -> editor.putInt(key, newValue as Int)
        "Long" -> editor.putLong(key, newValue as Long)
        "Float" -> editor.putFloat(key, newValue as Float)
        "Boolean" -> editor.putBoolean(key, newValue as Boolean)
        else -> throw Error("Not found type!")
    }
}
