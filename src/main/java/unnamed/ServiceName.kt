package unnamed

/**
 * Names the holder class in com.renvozo.library.modularprotocol.data whose `value` is the class
 * name of a module interface's service.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceName(val value: String)
