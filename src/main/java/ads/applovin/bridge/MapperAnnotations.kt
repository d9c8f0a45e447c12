package ads.applovin.bridge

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
    }
}
