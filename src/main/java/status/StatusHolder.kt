/*
 * The single method returns the code as a plain Int, unmapped.
 */
package status

/**
 * Anything that reports a raw ad status code (see MapperAnnotations.mapStatus).
 */
interface StatusHolder {
    fun status(): Int
}
