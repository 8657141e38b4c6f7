/*
 * Builds one shared Retrofit client on first use and creates API service proxies from it. The
 * constructor captures the access token and device values once. setAccessToken and setGid replace
 * two of them later, and both interceptors read the fields anew on every request. Each request
 * passes the header interceptor, then the parameter interceptor, which adds the device values and
 * a signature to a GET query or a POST form, then the logger, so the log shows the rewritten
 * request.
 */
package unnamed

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonObject
import com.renvozo.secret.SigEntity
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import me.jessyan.progressmanager.ProgressManager
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the only instance is the lazy one in the companion and the init
 * block runs once.
 */
class ApiManager private constructor() {
    private var retrofit: Retrofit? = null
    private var okHttpClient: OkHttpClient? = null

    /**
     * Null or empty means no Access-Token header is sent and no token value is signed. It is read
     * at creation and may be replaced through setAccessToken.
     */
    private var accessToken: String? = null
    private var versionCode: Int? = null
    private var clientModel: String? = null
    private var clientOs: String? = null
    private var clientChannelId: String? = null
    private var clientLanguage: String? = null
    private var iccid: String? = null
    private var imei: String? = null
    private var androidId: String? = null
    private var fallbackId: String? = null
    private var clientCountry: String? = null
    /**
     * May stay null until setGid is called; while null, the gid is neither signed nor sent.
     */
    private var gid: String? = null

    /**
     * Values are read once here, so requests never see a later change on the device, except the
     * token and gid set through the setters.
     */
    init {
        LogUtil.debug(TAG, "ApiManager init")
        accessToken = ModuleManager.getInstance().get(
            ModuleCommunityInterface::class.java
        ).obtainAccessToken()
        // 初始化 端侧参数
        versionCode = AppUtils.getVersionCode()
        clientModel = DeviceUtils.getModel()
        clientOs = DeviceUtils.getOs()
        clientChannelId = AppConfigure.instance.channelId
        clientLanguage = CommonUtil.getLanguageCode()
        iccid = DeviceInfo.getSimSerial(AppContext.getApplication())

        imei = DeviceInfo.getImei()
        androidId = DeviceInfo.getAndroidId()
        fallbackId = DeviceUtils.getFallbackId() ?: "NA"
        clientCountry = DeviceInfo.getSimCountryCode(AppContext.getApplication())
        gid = Analytics.getDeviceId()
    }

    fun setAccessToken(accessToken: String) {
        this.accessToken = accessToken
    }

    fun setGid(gid: String) {
        this.gid = gid
    }

    /**
     * The first call builds the client, so the base URL and interceptors are fixed from then on; a
     * later change of the host type does not reach any service.
     */
    fun <T : Any> createService(service: Class<T>): T {
        return getRetrofit()!!.create(service)
    }

    /**
     * Checks, locks on the class, then checks again, so that concurrent first calls build only one
     * client.
     */
    private fun getRetrofit(): Retrofit? {
        if (null == retrofit) {
            synchronized(ApiManager::class.java) {
                if (null == retrofit) {
                    val logInterceptor = HttpLoggingInterceptor()
                    // Full request and response bodies are logged only on the alpha channel;
                    // otherwise logging is off.
                    logInterceptor.level =
                        if (AppConfigure.isAlphaChannel) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                    // Interceptors run in the order added: header, then parameters, then the
                    // logger.
                    okHttpClient = ProgressManager.getInstance().with(
                        OkHttpClient.Builder()
                            .addInterceptor(createHeaderInterceptor())
                            .addInterceptor(createQueryParamInterceptor())
                            .addInterceptor(logInterceptor)
                            .connectTimeout(60L, TimeUnit.SECONDS)
                            .readTimeout(60L, TimeUnit.SECONDS)
                            .writeTimeout(60L, TimeUnit.SECONDS)
                    )
                        .build()
                    retrofit = Retrofit.Builder()
                        .baseUrl(ApiConfig.baseUrl)
                        .client(okHttpClient!!)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
            }
        }
        return retrofit
    }

    /**
     * params is the ordered list of values the signature covers: the token if present, then the
     * device values, then the request's own values. Keys are not part of it. sigMap holds the keys
     * and values written back into the request, ending with sig, sigVersion and sigTime.
     */
    private fun createQueryParamInterceptor(): Interceptor {
        return Interceptor { chain ->
            var newRequest: Request? = null
            var request = chain.request()
            LogUtil.debug(TAG, "addQueryParameterInterceptor() called with")
            val params = ArrayList<String>()
            val method = request.method()
            val url = request.url()
            val originPath = url.toString()
            // Only the path, without its leading slash, goes into the signature; host and query
            // are left out.
            val path = extractPath(originPath)
            if (!TextUtils.isEmpty(accessToken)) {
                params.add(accessToken.toString())
            }
            val sigMap = HashMap<String, String?>()
            sigMap["client_id"] = "YOUR_CLIENT_ID"

            // 所有GET、POST请求都添加如下端侧参数
            sigMap["client_model"] = clientModel
            sigMap["client_os"] = clientOs
            sigMap["client_channel_id"] = clientChannelId
            sigMap["client_language"] = clientLanguage
            sigMap["iccid"] = iccid
            sigMap["imei"] = imei
            sigMap["android_id"] = androidId
            sigMap["os_type"] = "android"
            sigMap["version"] = versionCode.toString()
            // GID参数
            sigMap["gid"] = gid
            // 国家区域标识
            sigMap["client_country"] = clientCountry

            // A device value that is unknown, such as the gid before it is fetched, is left out.
            sigMap.entries.removeAll { it.value == null }
            // sign with all the param.
            sigMap.forEach {
                // After the removal above every value is non-null, so this !! does not throw.
                params.add(it.value!!)
            }
            // For a GET, the first value of each distinct query name is signed in the URL's order.
            // The device values and signature are then appended as extra query parameters.
            if (method == "GET") {
                url.queryParameterNames().forEach {
                    val value = url.queryParameter(it)
                    if (null != value) {
                        params.add(value)
                    }
                }
                val sigEntity: SigEntity = SigEntity.generatorSig(
                    path,
                    params.toTypedArray(),
                    "YOUR_SIG_SECRET"
                )
                sigMap["sig"] = sigEntity.sig
                sigMap["sigVersion"] = sigEntity.sigVersion
                sigMap["sigTime"] = sigEntity.sigTime
                val urlBuilder: HttpUrl.Builder = url.newBuilder()
                sigMap.forEach {
                    urlBuilder.addQueryParameter(it.key, it.value)
                }
                val newUrl: HttpUrl = urlBuilder.build()//3.创建新的request
                // A URL ending in .zip, in any letter case, is sent unchanged, with no device
                // values or signature, even though a signature was computed.
                if (!request.url().toString().endsWith(".zip", ignoreCase = true)) {
                    newRequest = request.newBuilder().url(newUrl).build()
                }
            } else if (method == "POST") {
                val requestBody = request.body()
                if (requestBody is FormBody) {
                    val formBuilder = FormBody.Builder()
                    // Each field value is signed in form order and copied, with its name, into the
                    // new form.
                    for (i in 0 until requestBody.size()) {
                        val value = requestBody.value(i)
                        params.add(value)
                        sigMap[requestBody.name(i)] = value
                    }
                    val sigEntity: SigEntity = SigEntity.generatorSig(
                        path,
                        params.toTypedArray(),
                        "YOUR_SIG_SECRET"
                    )
                    sigMap["sig"] = sigEntity.sig
                    sigMap["sigVersion"] = sigEntity.sigVersion
                    sigMap["sigTime"] = sigEntity.sigTime
                    sigMap.forEach {
                        formBuilder.add(it.key, it.value!!)
                    }
                    // The original form is replaced by one holding the device values, the fields
                    // and the signature values.
                    newRequest = request.newBuilder().post(formBuilder.build()).build()
                } else if (requestBody != null && requestBody !is MultipartBody) {
                    if (requestBody != null) {
                        LogUtil.debug(TAG, "addQueryParameterInterceptor(POST) body = [" + requestBody.javaClass + "]")
                    }
                    // 获取buffer
                    val buffer = Buffer()
                    // A non-empty POST body that is neither a form nor multipart is read as JSON;
                    // it is parsed into a map and resent as a form body.
                    requestBody!!.writeTo(buffer)
                    // The whole body is read into memory as UTF-8; its top level must be a JSON
                    // object.
                    val bufferType = buffer.readUtf8()
                    // A blank body leaves newRequest null, so the original request is sent
                    // unchanged and unsigned.
                    if (bufferType.isNotBlank()) {
                        val bufferMap = fromJson(bufferType, JsonObject::class.java)
                        bufferMap.entrySet().forEach {
                            LogUtil.debug(
                                TAG,
                                "addQueryParameterInterceptor() called bufferType key[" + it.key + "] = value[" + it.value + "]"
                            )
                            // Text and numbers are sent as written; a nested value as its JSON.
                            val value = if (it.value.isJsonPrimitive) it.value.asString else it.value.toString()
                            sigMap[it.key.toString()] = value
                            params.add(value)
                        }
                        val sigEntity: SigEntity = SigEntity.generatorSig(
                            path,
                            params.toTypedArray(),
                            "YOUR_SIG_SECRET"
                        )
                        sigMap["sig"] = sigEntity.sig
                        sigMap["sigVersion"] = sigEntity.sigVersion
                        sigMap["sigTime"] = sigEntity.sigTime
                        val formBuilder = FormBody.Builder()
                        sigMap.forEach {
                            formBuilder.add(it.key, it.value!!)
                        }
                        // The request is resent as a form, so the JSON body and its content type
                        // are dropped. For example, {"a":1,"b":{"c":2}} becomes the form fields
                        // a=1 and b={"c":2}, beside the device and signature fields.
                        newRequest = request.newBuilder().post(formBuilder.build()).build()
                    }
                }
            }
            return@Interceptor if (null == newRequest) chain.proceed(request) else chain.proceed(
                newRequest
            )
        }
    }

    /**
     * Sets Access-Token from the current token, replacing any value of that header already on the
     * request. Without a token, the request is only copied.
     */
    private fun createHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            val builder = chain.request().newBuilder()
            LogUtil.debug(TAG, "addHeaderInterceptor() called")
            if (!TextUtils.isEmpty(accessToken)) {
                builder.header(HEADER_ACCESS_TOKEN, accessToken.toString())
            }
            chain.proceed(builder.build())
        }
    }

    /**
     * Returns the URL path without one leading slash, so a URL whose path is /v1/msg/list gives
     * v1/msg/list. A URL with no path makes the !! throw.
     */
    private fun extractPath(url: String): String {
        val parse = Uri.parse(url)
        val path = parse.path!!
        return if (path.startsWith("/")) {
            path.substring(1)
        } else path
    }

    companion object {
        private const val TAG = "ApiManager"
        private const val HEADER_ACCESS_TOKEN = "Access-Token"

        /**
         * Created under a lock on the first read of instance, so all callers share one ApiManager.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiManager()
        }
        val instance: ApiManager
            get() = instanceLazy.value
    }
}
