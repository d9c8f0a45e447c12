/*
 * The first-letter rule covers ASCII letters only, and an empty name has no invalid characters.
 */
package utils

/**
 * Event names and user property keys start with a letter and hold letters, digits and underscores.
 */
object EventNameValidator {
    fun isValidNameStart(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'

    /**
     * True as soon as any character falls outside ASCII letters, digits and underscore.
     */
    fun hasInvalidNameCharacters(name: String): Boolean =
        name.any { !(isValidNameStart(it) || it in '0'..'9' || it == '_') }
}
