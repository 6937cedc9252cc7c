// Stand-in for Kotlin's internal cast of a map to a mutable map; needs -Xallow-kotlin-package.
package kotlin.jvm.internal

object v_2 {
    @JvmStatic
    fun a(map: Any?): MutableMap<Any?, Any?> = TypeIntrinsics.asMutableMap(map)
}
