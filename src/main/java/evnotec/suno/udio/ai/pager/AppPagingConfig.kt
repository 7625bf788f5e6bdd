/*
 * Default paging sizes that createPager copies field by field into a PagingConfig.
 */
package evnotec.suno.udio.ai.pager

data class AppPagingConfig(
    val pageSize: Int = 10,
    val initialLoadSize: Int = 20,
    val prefetchDistance: Int = 2, //预加载几个
    val maxSize: Int = Int.MAX_VALUE,
    val enablePlaceholders: Boolean = false

)
