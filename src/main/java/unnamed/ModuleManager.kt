package unnamed

/**
 * Resolves a module interface to its service: the interface's @ServiceName names a holder in
 * com.renvozo.library.modularprotocol.data, whose static `value` is the service's class name.
 * Each service is created once and kept.
 */
class ModuleManager private constructor() {

    private val services = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T> get(service: Class<T>): T {
        // A cached instance is returned first. The lock makes concurrent first calls create only
        // one instance.
        services[service]?.let { return service.cast(it) }
        val name = service.getAnnotation(ServiceName::class.java)?.value
                ?: throw IllegalArgumentException("${service.name} has no @ServiceName")
        // For @ServiceName("X"), this reads the static field value of DATA_PACKAGE + "X".
        // Reflection failures reach the caller.
        val className = Class.forName(DATA_PACKAGE + name).getField("value").get(null) as String
        // The service class needs an accessible no-argument constructor.
        val instance = Class.forName(className).newInstance()
        services[service] = instance
        return service.cast(instance)
    }

    companion object {
        private const val DATA_PACKAGE = "com.renvozo.library.modularprotocol.data."
        private val INSTANCE = ModuleManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
