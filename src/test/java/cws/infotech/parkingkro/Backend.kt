package cws.infotech.parkingkro

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import backendstub.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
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

    /** Enters the mobile number on Login and returns the password screen it opens. */
    fun passwordScreenFor(mobile: String): RecreatePasswordActivity {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.mobile_edt).setText(mobile)
        login.findViewById<Button>(R.id.login_btn).performClick()
        assertEquals(RecreatePasswordActivity::class.java.name, nextStarted(login).component!!.className)
        return Robolectric.buildActivity(RecreatePasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    /** Puts an account into the stand-in and signs in with it through Login and the password screen. */
    fun signIn(userType: Int, fullName: String, mobile: String, password: String = "secret1"): String {
        val id = server.addUser(userType, fullName, fullName.substringBefore(" ").lowercase() + "@example.com", mobile, password)
        val screen = passwordScreenFor(mobile)
        screen.findViewById<EditText>(R.id.password_edt).setText(password)
        screen.findViewById<Button>(R.id.pwd_sub_btn).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        return id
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

/** Waits for the next activity [from] starts and returns its intent without consuming it. */
fun nextStarted(from: android.app.Activity): Intent {
    assertTrue(waitUntil { shadowOf(from).peekNextStartedActivity() != null })
    return shadowOf(from).peekNextStartedActivity()
}
