/*
 * Defines five ad lifecycle codes: idle 0, loading 1, failed 2, loaded 3 and hidden 4. They are
 * reachable as constants, as getter functions and through a StateAccessor instance, and every
 * route returns the same numbers.
 */
package ads.applovin.bridge

/**
 * State constants for ad units, representing the lifecycle state of an ad instance.
 */
object AdState  {
    private const val STATE_IDLE = 0
    private const val STATE_LOADING = 1
    private const val STATE_FAILED = 2
    private const val STATE_LOADED = 3
    private const val STATE_HIDDEN = 4

    const val idle = STATE_IDLE
    const val loading = STATE_LOADING
    const val failed = STATE_FAILED
    const val loaded = STATE_LOADED
    const val hidden = STATE_HIDDEN

    fun getIdle() = STATE_IDLE
    fun getLoading() = STATE_LOADING
    fun getFailed() = STATE_FAILED
    fun getLoaded() = STATE_LOADED
    fun getHidden() = STATE_HIDDEN

    class StateAccessor {
        fun getIdle() = AdState.getIdle()
        fun getLoading() = AdState.getLoading()
        fun getFailed() = AdState.getFailed()
        fun getLoaded() = AdState.getLoaded()
        fun getHidden() = AdState.getHidden()
    }

    fun getAccessor() = StateAccessor()

}
