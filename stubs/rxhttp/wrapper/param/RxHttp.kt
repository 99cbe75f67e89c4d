// Stand-in for RxHttp (JitPack only, not served here): a small request builder that hands the
// work to OkHttp. GET sends the added params as the query, postJson as a JSON object body.
package rxhttp.wrapper.param

import com.google.gson.Gson
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class RxHttp private constructor(private val url: String, private val json: Boolean) {
    private val headers = Headers.Builder()
    private val params = LinkedHashMap<String, Any?>()

    companion object {
        // Every request here goes through this default OkHttpClient, whereas RxHttp uses the
        // client given to RxHttpPlugins.init when one is set.
        private val client = OkHttpClient()
        private val gson = Gson()

        @JvmStatic
        fun get(url: String): RxHttp = RxHttp(url, false)

        @JvmStatic
        fun postJson(url: String): RxHttp = RxHttp(url, true)
    }

    fun addHeader(key: String, value: String?): RxHttp {
        if (value != null) headers.add(key, value)
        return this
    }

    fun add(key: String, value: Any?): RxHttp {
        params[key] = value
        return this
    }

    internal fun newCall(): okhttp3.Call {
        val request = Request.Builder().headers(headers.build())
        if (json) {
            request.url(url).post(gson.toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType()))
        } else {
            val query = url.toHttpUrl().newBuilder()
            params.forEach { (key, value) -> if (value != null) query.addQueryParameter(key, value.toString()) }
            request.url(query.build())
        }
        return client.newCall(request.build())
    }
}
