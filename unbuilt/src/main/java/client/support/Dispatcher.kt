/*
 * Returns b() limited to the given parallelism; dispatcherName is ignored.
 */
package client.support

import fl.h1_2
import fl.k0_2

internal fun h1_2.limitedDispatcher(
  parallelism: Int,
  @Suppress("UNUSED_PARAMETER")
  dispatcherName: String
): k0_2 {
  return b().limitedParallelism(parallelism)
}
