/*
 * Null-aware comparison helpers in which null sorts before any value and identical references,
 * including two nulls, compare equal.
 */
package comparison

internal abstract class ComparisonHelper {
    companion object {
        @JvmStatic
        fun compareNullable(a: Comparable<Any?>?, b: Comparable<Any?>?): Int = when {
            a === b -> 0
            a == null -> -1
            b == null -> 1
            else -> a.compareTo(b)
        }

        /**
         * One shared comparator instance is cast to each requested type.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T: Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
    }
}
