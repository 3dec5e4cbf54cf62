package cws.infotech.parkingkro

import android.os.Looper
import backendstub.BackendServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in on a free port for one test and points the app at it. */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer.start(0)
        System.setProperty("parkingkro.api.url", server.baseUrl())
    }

    override fun after() {
        server.stop()
        System.clearProperty("parkingkro.api.url")
    }
}

/** Idles the main looper, where Volley delivers replies, until [done] holds or 10 s pass. */
fun waitUntil(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}
