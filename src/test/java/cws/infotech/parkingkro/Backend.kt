package cws.infotech.parkingkro

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import backendstub.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files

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

/** FileProvider keeps the storage root it first saw for the whole run, so every test shares one folder. */
val storage: File by lazy { Files.createTempDirectory("storage").toFile().apply { deleteOnExit() } }

/** A device with a camera app, its external storage on [storage], and the photo permissions granted. */
fun cameraDevice(): File {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    File(storage, Environment.DIRECTORY_PICTURES).mkdirs()
    ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
    ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
    val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } }
    shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
    return storage
}
