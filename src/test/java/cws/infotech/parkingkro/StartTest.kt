package cws.infotech.parkingkro

import android.os.Looper
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start: the splash screen opens Login or, once signed in, MainActivity with Home. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** The in-process stand-in unless a backend is given (the README's start), so Home's requests don't outlive the test. */
    @get:Rule val backend: TestRule = if (System.getProperty("parkingkro.api.url") == null) Backend() else TestRule { base, _ -> base }

    private fun splashOpens(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test fun signedOutStartOpensLogin() {
        assertEquals(Login::class.java.name, splashOpens())
    }

    @Test fun signedInStartOpensMainWithHome() {
        MySharedPrefrences.setUserIsLogIn("LogInKey", true)
        assertEquals(MainActivity::class.java.name, splashOpens())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(main.supportFragmentManager.findFragmentByTag(Utils.HomeFragment_TAG))
    }
}
