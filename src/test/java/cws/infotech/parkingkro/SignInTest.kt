package cws.infotech.parkingkro

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Signing in with an existing account: Login finds it, the password screen checks the password. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val backend = Backend()

    /** Enters the mobile number on Login and returns the password screen it opens. */
    private fun passwordScreenFor(mobile: String): RecreatePasswordActivity {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.mobile_edt).setText(mobile)
        login.findViewById<Button>(R.id.login_btn).performClick()
        assertTrue(waitUntil { shadowOf(login).peekNextStartedActivity() != null })
        val next: Intent = shadowOf(login).nextStartedActivity
        assertEquals(RecreatePasswordActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(RecreatePasswordActivity::class.java, next).setup().get()
    }

    @Test fun signInWithPasswordOpensMain() {
        val id = backend.server.addUser(3, "Asha Rao", "asha@example.com", "9876543210", "secret1")
        val screen = passwordScreenFor("9876543210")
        assertEquals(id, MySharedPrefrences.getUserId("Key_User_Id", ""))
        assertEquals(3, MySharedPrefrences.getUserType("UserTypeKey", 2))
        assertEquals("Asha", MySharedPrefrences.getUserFirstName("Key_UserName", ""))
        assertEquals("9876543210", MySharedPrefrences.getUserPhone("PhoneKey", ""))
        screen.findViewById<EditText>(R.id.password_edt).setText("secret1")
        screen.findViewById<Button>(R.id.pwd_sub_btn).performClick()
        assertTrue(waitUntil { shadowOf(screen).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(MySharedPrefrences.getUserIsLogIn("LogInKey", false))
    }

    @Test fun wrongPasswordStaysWithMessage() {
        backend.server.addUser(2, "Ravi Kumar", "ravi@example.com", "9123456780", "secret1")
        val screen = passwordScreenFor("9123456780")
        screen.findViewById<EditText>(R.id.password_edt).setText("wrong-1")
        screen.findViewById<Button>(R.id.pwd_sub_btn).performClick()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(screen).peekNextStartedActivity())
        assertEquals(false, MySharedPrefrences.getUserIsLogIn("LogInKey", false))
    }
}
