package cws.infotech.parkingkro

import android.os.Looper
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start: the splash screen opens Login or, once signed in, MainActivity with Home. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun splashOpens(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test fun signedOutStartOpensLogin() {
        assertEquals(Login::class.java.name, splashOpens())
    }

    @Test fun signedInStartOpensMainWithHome() {
        MySharedPrefrences.setUserPhone("LogInKey", true)
        assertEquals(MainActivity::class.java.name, splashOpens())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(main.supportFragmentManager.findFragmentByTag(Utils.HomeFragment_TAG))
    }
}
