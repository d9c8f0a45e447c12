package ads.applovin.bridge

import com.google.android.ump.FormError
import status.StatusHolder

@Retention(AnnotationRetention.SOURCE)
annotation class MapperAnnotations {

    companion object Mapper {
        /**
         * Status codes 1–4 map onto the matching AdState. A null holder or any other code gives
         * idle.
         */
        fun mapStatus(value: StatusHolder?): Int {
            return when (value?.status()) {
              1 -> AdState.getLoading()
              4 -> AdState.getHidden()
              2 -> AdState.getFailed()
              3 -> AdState.getLoaded()
              else -> AdState.getIdle()
            }
        }

        /**
         * The outcome of a consent form as Dart receives it: no error is ok, an error is failed.
         */
        fun map(formError: FormError?): Int =
            if (formError == null) ResultCodes.ok else ResultCodes.failed
    }
}
