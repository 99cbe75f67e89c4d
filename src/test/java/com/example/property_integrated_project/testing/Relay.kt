/*
 * Serves HTTP on a loopback port that the system picks, handling each request on a pooled thread.
 * Each request is read once and turned into a path-plus-body key for the delay and refuse rules.
 * It is then either answered with 503 or forwarded with OkHttp to target, and the backend's bytes
 * are returned.
 */
package com.example.property_integrated_project.testing

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A requestDomain in front of the backend replacement, for requests that fail or answer late: each
 * request, seen as its path and body, waits [delay] milliseconds, then is refused (HTTP 503) when
 * [refuse] holds and passed on to the backend otherwise.
 */
class Relay(private val target: String) : Closeable {
    /**
     * Volatile because tests reassign these rules while server threads are reading them.
     */
    @Volatile var refuse: (String) -> Boolean = { false }
    @Volatile var delay: (String) -> Long = { 0 }
    private val client = OkHttpClient()
    /**
     * Port 0 lets the system choose a free port, which url() reads back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            // A POST to /a/b with the body {"x":1} gives the key /a/b{"x":1}, and the query string
            // is not part of the key.
            val request = exchange.requestURI.path + String(body)
            Thread.sleep(delay(request))
            if (refuse(request)) {
                // A length of -1 means the 503 carries no body.
                exchange.sendResponseHeaders(503, -1)
            } else {
                // The full request URI, query included, is appended to target, and only the
                // accessToken header is carried over.
                val forward = Request.Builder().url(target + exchange.requestURI)
                    .header("accessToken", exchange.requestHeaders.getFirst("accessToken"))
                    .method(exchange.requestMethod, if (exchange.requestMethod == "POST") body.toRequestBody("application/json".toMediaType()) else null)
                // The backend's body is passed on with status 200, whatever status the backend
                // itself gave.
                val answer = client.newCall(forward.build()).execute().use { it.body!!.bytes() }
                exchange.sendResponseHeaders(200, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            exchange.close()
        }
        // A cached pool lets one delayed request sleep without holding up the others.
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    fun url(): String = "http://127.0.0.1:" + server.address.port

    override fun close() = server.stop(0)
}
