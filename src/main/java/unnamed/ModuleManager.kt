package unnamed

import java.lang.reflect.Proxy

/**
 * Resolves a module interface to its service: the interface's @ServiceName names a holder in
 * com.renvozo.library.modularprotocol.data, whose static `value` is the service's class name.
 * Each service is created once and kept.
 */
class ModuleManager private constructor() {

    private val services = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T> get(service: Class<T>): T {
        services[service]?.let { return service.cast(it) }
        val name = service.getAnnotation(ServiceName::class.java)?.value
                ?: throw IllegalArgumentException("${service.name} has no @ServiceName")
        val className = Class.forName(DATA_PACKAGE + name).getField("value").get(null) as String
        val instance = try {
            Class.forName(className).newInstance()
        } catch (e: ClassNotFoundException) {
            // A module whose service is not in the build (see README): its calls do nothing and
            // return null.
            LogUtil.error("ModuleManager", "$className is not in the build")
            Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, _, _ -> null }
        }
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
