package testsupport

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.elrotia.cc.mp3musicdownloader.app.com.AppMainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Plays the Dart side and Android's part around the started AppMainActivity: sends method calls on
 * its engine's messenger, listens on event channels, answers permission requests and starts or
 * stops the services that the app asks for.
 */
class AppHarness private constructor() {
    init { Robolectric.setupContentProvider(mediastore.MediaStoreProvider::class.java, "media") }
    val activity: AppMainActivity = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
    private val services = mutableMapOf<String, ServiceController<out Service>>()

    class Reply {
        var kind: String? = null
        var value: Any? = null
        var code: String? = null
        var message: String? = null

        override fun toString() = when (kind) {
            "success" -> "success $value"
            "error" -> "error $code $message"
            else -> kind ?: "pending"
        }
    }

    /** Sends a call; the reply is filled in, and onReply called, when the handler answers. */
    fun send(channel: String, method: String, args: Any? = null, onReply: (Reply) -> Unit = {}): Reply {
        val reply = Reply()
        messenger.invokeMethod(channel, MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) = answer("success") { value = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer("error") { code = errorCode; message = errorMessage }
            override fun notImplemented() = answer("notImplemented") {}

            private fun answer(kind: String, fill: Reply.() -> Unit) {
                check(reply.kind == null) { "$channel $method answered twice" }
                reply.fill()
                reply.kind = kind
                onReply(reply)
            }
        })
        return reply
    }

    /** Sends a call and waits, within timeoutMs, for its reply. */
    fun call(channel: String, method: String, args: Any? = null, timeoutMs: Long = 20_000): Reply =
        send(channel, method, args).also { reply -> await(timeoutMs) { reply.kind != null } }

    fun listen(channel: String, onEvent: (Any?) -> Unit = {}): List<Any?> {
        val events = mutableListOf<Any?>()
        messenger.listen(channel, null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event); onEvent(event) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = success("error $errorCode $errorMessage")
            override fun endOfStream() {}
        })
        return events
    }

    /** Answers the app's pending permission request as the user does on Android's dialog. */
    fun answerPermission(granted: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult ?: return
        val names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        val app = shadowOf(RuntimeEnvironment.getApplication())
        if (granted) app.grantPermissions(*names) else app.denyPermissions(*names)
        val results = IntArray(names.size) { if (granted) 0 else -1 }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
    }

    /** Runs what is due on the main looper, then starts and stops the services asked for. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<out Service>, intent).create()
            }
            controller.startCommand(0, 1)
        }
        while (true) {
            val intent = app.nextStoppedService ?: break
            services.remove(intent.component!!.className)?.destroy()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets ms pass on the main looper's clock and in real time, running what falls due. */
    fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            idle()
            Thread.sleep(10)
        }
    }

    /** Idles until done() holds or timeoutMs passes; answers done(). */
    fun await(timeoutMs: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(5)
        }
        idle()
        return done()
    }

    companion object {
        const val PREFIX = "com.elrotia.cc.mp3musicdownloader.app.com"

        fun start() = AppHarness()
    }
}
