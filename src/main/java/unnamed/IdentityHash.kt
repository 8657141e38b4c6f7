/*
 * Returns the object's identity hash, ignoring any overridden hashCode.
 */
package unnamed

fun Any.identityHash(): Int = System.identityHashCode(this)
