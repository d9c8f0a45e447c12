package client.support

import java.util.concurrent.CancellationException

/**
 * Follows the chain of [CancellationException] causes and returns the first cause that is not a
 * [CancellationException], or the receiver itself if there is none.
 */
internal fun Throwable.unwrapCancellation(): Throwable {
  var exception: Throwable? = this
  while (exception is CancellationException) {
    // A cause pointing to itself would loop forever, so the receiver is returned.
    if (exception == exception.cause) return this
    exception = exception.cause
  }
  // Null when the chain ends in a causeless CancellationException.
  return exception ?: this
}
