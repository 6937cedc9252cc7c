package lists

object Lists {
    @JvmStatic
    fun <T> of(element: T): List<T> = listOf(element)
}
