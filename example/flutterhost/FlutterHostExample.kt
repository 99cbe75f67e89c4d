/*
 * Reads the calls array once, builds one FlutterHost, and fetches the first page before replaying
 * each entry in order. For each entry, resolve fills placeholders and invoke sends the call. Any
 * screen that call started is opened and destroyed, and the native traffic gathered meanwhile is
 * printed and then cleared.
 */
package flutterhost

import java.io.File
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Plays the Flutter app against the native side: sends the method calls listed in
 * example/flutter-calls.json (or the file named by -Dexample.calls) and prints what each call
 * answered, the screen it opened, and every message and method call native code sent back.
 * Run: mvn -B test -Dtest=FlutterHostExample
 *
 * In the calls file, "${requestDomain}", "${accessToken}", "${firstPage}" and "${firstRecord}"
 * stand for the backend replacement's address, its token, its first page of points and the
 * first point of that page.
 */
@RunWith(RobolectricTestRunner::class)
class FlutterHostExample {

    @Test
    fun run() {
        val calls = JSONArray(File(System.getProperty("example.calls") ?: "example/flutter-calls.json").readText())
        FlutterHost().use { host ->
            val firstPage = host.firstPage()
            // firstRecord is records[0], so an empty first page throws before any call is sent.
            val values = mapOf(
                "\${requestDomain}" to host.backend.url(),
                "\${accessToken}" to host.backend.accessToken(),
                "\${firstPage}" to firstPage,
                "\${firstRecord}" to (firstPage["records"] as List<*>)[0])
            for (i in 0 until calls.length()) {
                val call = calls.getJSONObject(i)
                val arguments = resolve(FlutterHost.fromJson(call.opt("arguments")), values)
                println("Dart -> ${call.getString("channel")}.${call.getString("method")}($arguments)")
                println("  answer: " + host.invoke(call.getString("channel"), call.getString("method"), arguments))
                // At most one launched screen is taken per call; it runs through its whole
                // lifecycle and is settled so that messages sent while closing are captured too.
                host.nextStartedActivity()?.let { intent ->
                    println("  opened ${intent.component!!.className} with ${intent.extras?.keySet()?.sorted()}")
                    host.open<android.app.Activity>(intent).pause().stop().destroy()
                    host.settle()
                }
                host.received.forEach { println("  native -> ${it.channel}: ${it.method ?: "message"} ${it.message}") }
                // Clearing after printing limits each call's output to the traffic that followed
                // it.
                host.received.clear()
            }
        }
    }

    /**
     * Only whole strings equal to a key are replaced: "${accessToken}" becomes the token, but
     * "Bearer ${accessToken}" stays as written. Maps and lists are walked recursively.
     */
    private fun resolve(value: Any?, values: Map<String, Any?>): Any? = when (value) {
        is String -> if (values.containsKey(value)) values[value] else value
        is Map<*, *> -> value.mapValues { resolve(it.value, values) }
        is List<*> -> value.map { resolve(it, values) }
        else -> value
    }
}
