/*
 * Defines result codes ok 0, failed -2 and cancelled -3. They are exposed as constants, as getter
 * functions and through an accessor instance, and all routes return the same values.
 */
package ads.applovin.bridge

object ResultCodes {
    private const val CODE_OK = 0
    private const val CODE_ERROR = -1
    private const val CODE_FAILED = -2
    private const val CODE_CANCELLED = -3

    class ResultCodesAccessor {
        fun getFailed(): Int = CODE_FAILED
        fun getOk(): Int = CODE_OK
        fun getCancelled(): Int = CODE_CANCELLED
    }

    const val ok = CODE_OK
    const val failed = CODE_FAILED
    const val cancelled = CODE_CANCELLED

    fun getAccessor() = ResultCodesAccessor()
    fun getFailed(): Int = CODE_FAILED
    fun getOk(): Int = CODE_OK

    fun getCancelled(): Int = CODE_CANCELLED
}
