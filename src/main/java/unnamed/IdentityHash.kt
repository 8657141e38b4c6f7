package unnamed

/** Identity hash of an object in hex, for logs that tell instances apart. */
fun Any.identityHash(): String = Integer.toHexString(System.identityHashCode(this))
