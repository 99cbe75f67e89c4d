// Stand-in for RxHttp's coroutine API (JitPack only, not served here): await() runs the call on
// the IO dispatcher and gives the body, or throws for a failed call or a status other than 2xx.
package rxhttp

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

interface Await<T> {
    suspend fun await(): T
}

fun RxHttp.toStr(): Await<String> = object : Await<String> {
    override suspend fun await(): String = withContext(Dispatchers.IO) {
        newCall().execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body!!.string()
        }
    }
}
