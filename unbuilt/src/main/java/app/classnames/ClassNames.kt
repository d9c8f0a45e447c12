/*
 * Caches class names in the map returned by initialNames. A miss calls nameOf and stores its
 * result there for later lookups.
 */
package app.classnames

import naming.ClassNameSource
import kotlin.reflect.KClass

object ClassNames {
    val classNameCache: MutableMap<KClass<*>, String> = ClassNameSource.Companion.instance.initialNames()


    fun getClassName(kc: KClass<*>): String = classNameCache[kc] ?: computeClassName(kc)

    fun computeClassName(kc: KClass<*>): String {
        return ClassNameSource.Companion.instance.nameOf(kc).also { classNameCache[kc] = it }
    }
}
