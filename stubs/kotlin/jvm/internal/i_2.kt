// Stand-in for Kotlin's generated base of a function reference; needs -Xallow-kotlin-package.
package kotlin.jvm.internal

open class i_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) : FunctionReferenceImpl(arity, owner, name, signature, flags)
