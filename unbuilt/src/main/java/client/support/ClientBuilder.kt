/*
 * Runs the block on a fresh k_2, then returns its n() result.
 */
package client.support

import ni.j_2
import ni.k_2

public fun buildClient(block: k_2.() -> Unit): j_2 =
  k_2().apply(block).n()
