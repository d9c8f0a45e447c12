/*
 * Declares five module-wide mi.a_2 instances, typed for requests, responses, chunks and failures.
 */
package client.support

// Shared event channels.
internal val requests = mi.a_2<ji.c>()

internal val responses = mi.a_2<ji.c>()

internal val receivedChunks = mi.a_2<ki.c>()

internal val failures = mi.a_2<ResponseFailure>()

internal val sentChunks = mi.a_2<ki.c>()
