/*
 * Construction order matters: the backend starts, MainActivity is set up so its
 * configureFlutterEngine attaches the plugins, and only then is the Dart-side messenger taken and
 * answered on. Tests act as Dart through invoke and follow launched screens with
 * nextStartedActivity and open. They use waitUntil or settle to let looper work and background
 * threads finish. firstPage reaches the backend over HTTP directly, and fromJson reshapes its JSON
 * for use as call arguments. close stops only the backend.
 */
package flutterhost

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.example.property_integrated_project.FlutterPluginJumpToAct
import com.example.property_integrated_project.MainActivity
import com.obdafen.ezviz_camera_library.EzvizCameraLibraryPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import java.io.Closeable
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import propertybackend.PropertyBackend

/**
 * The Flutter host's part, run under Robolectric: starts the backend replacement and the app's
 * host activity, calls native channels from the Dart end of the engine's messenger, and keeps
 * what native code sends or invokes back on its channels.
 */
class FlutterHost : Closeable {
    val backend: PropertyBackend = PropertyBackend.start()
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Taken after activity setup, so the engine and its plugins are already attached when this
     * messenger is used.
     */
    private val dart = activity.flutterEngine.dartExecutor.dartSide

    /** What native code sent (method null) or invoked, in order. */
    val received = ArrayList<Received>()

    data class Received(val channel: String, val method: String?, val message: Any?)

    init {
        // Handlers for both plugin channel names on the Dart side capture what native code invokes
        // there, such as settingClick or distributionNetworkSuccess from EzvizCameraLibraryPlugin.
        for (name in listOf(FlutterPluginJumpToAct.CHANNEL_NAME, EzvizCameraLibraryPlugin.CHANNEL_NAME)) {
            MethodChannel(dart, name).setMethodCallHandler { call, result ->
                received.add(Received(name, call.method, call.arguments))
                // Every call is answered with success(null) whatever the method, so native code
                // never sees notImplemented here.
                result.success(null)
            }
        }
        // Base-channel messages are stored with a null method, which FlutterHostExample prints as
        // message.
        BasicMessageChannel<Any>(dart, FlutterPluginJumpToAct.BASE_CHANNEL_NAME, StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, reply ->
                received.add(Received(FlutterPluginJumpToAct.BASE_CHANNEL_NAME, null, message))
                reply.reply(null)
            }
    }

    /** Calls method on channel as Dart does; answers "success: <result>", "error: <code>" or "notImplemented". */
    fun invoke(channel: String, method: String, arguments: Any? = null): String {
        // Stays "no answer" if no reply has arrived by the time invokeMethod returns, because the
        // result is read only once, right after the call.
        var answer = "no answer"
        MethodChannel(dart, channel).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) {
                answer = "success: $result"
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                // errorDetails is dropped, so a null message prints as "error: CODE null".
                answer = "error: $errorCode $errorMessage"
            }

            override fun notImplemented() {
                answer = "notImplemented"
            }
        })
        return answer
    }

    /** The screen that native code started last, if any. */
    fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Starts that screen as Android would and lets its first requests answer. */
    fun <T : Activity> open(intent: Intent): ActivityController<T> {
        // The class named by the intent's component is loaded and cast unchecked to Class<T>. An
        // intent without a component fails at the !!.
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<T>
        val controller = Robolectric.buildActivity(screen, intent).setup()
        // The default 600 ms lets requests the screen started during setup answer before the
        // caller inspects it.
        settle()
        return controller
    }

    /** Runs the main thread and its clock until condition holds, while the backend and the player's threads answer. */
    fun waitUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
        // The deadline is real time, while idleFor advances the paused main-looper clock by 10 ms
        // per pass, so delayed posts run sooner than in real time.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The condition is checked before the deadline, so one that turns true on the last
            // pass still returns. Otherwise check throws IllegalStateException.
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // The real sleep gives the backend and other threads time to post results to the main
            // looper.
            Thread.sleep(10)
        }
    }

    /** Runs the main thread for a while, for what has no visible end. */
    fun settle(millis: Long = 600) {
        val end = System.currentTimeMillis() + millis
        // Example: with 600 the condition turns true about 600 ms later, inside the 1600 ms
        // timeout, so settle does not fail just by waiting.
        waitUntil(millis + 1000) { System.currentTimeMillis() >= end }
    }

    /** The requestHeader map that Flutter sends. */
    fun requestHeader(accessToken: String = backend.accessToken()): Map<String, Any?> = mapOf(
        "IndustryId" to "1", "accessToken" to accessToken, "appId" to "property", "appkey" to "property-key",
        "clientType" to 2, "phoneModel" to "Robolectric", "system" to "android", "version" to "1.2.00")

    /** The params map that Flutter sends with the WY live list of project 17. */
    fun params(): Map<String, Any?> = mapOf(
        "current" to 1, "size" to 10, "name" to "", "organizationIdList" to listOf(53),
        "canPublicAreaMonitoring" to "1", "projectId" to 17)

    /** Page 1 of project 17's points, fetched as the Flutter page does; its dataDic. */
    @Suppress("UNCHECKED_CAST")
    fun firstPage(): Map<String, Any?> {
        // Only size, current and projectId are sent, unlike params, which also carries name and
        // organization filters.
        val body = JSONObject(mapOf("size" to 10, "current" to 1, "projectId" to 17)).toString()
        val request = Request.Builder().url(backend.url() + "/cent-security/point/get-pointpage-camera")
            .header("accessToken", backend.accessToken())
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val text = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        // A response without a result object throws at the cast instead of returning null.
        return (fromJson(JSONObject(text)) as Map<String, Any?>)["result"] as Map<String, Any?>
    }

    override fun close() {
        backend.stop()
    }

    /**
     * Example: {"a":[1,null]} becomes mapOf("a" to listOf(1, null)). Strings, booleans and numbers
     * pass through unchanged.
     */
    companion object {
        /** JSON as Flutter's codec hands it over: maps, lists, Integer for whole numbers. */
        fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}
