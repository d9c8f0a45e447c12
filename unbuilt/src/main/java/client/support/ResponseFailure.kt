package client.support

/**
 * Pairs a response with the exception that made it fail.
 */
internal class ResponseFailure(
  /**
   * Contains an instance of [ki.c].
   */
  val response: ki.c,
  /**
   * Contains the exception that caused the failure.
   */
  val cause: Throwable
)
