/*
 * Tests sign-in against the Backend rule's server. One test checks the preferences that a
 * successful sign-in stores. The other enters a wrong password on the password screen and checks
 * that nothing is stored or opened.
 */
package cws.infotech.parkingkro

import android.widget.Button
import android.widget.EditText
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Signing in with an existing account: Login finds it, the password screen checks the password. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val backend = Backend()

    @Test fun signInWithPasswordOpensMain() {
        val id = backend.signIn(3, "Asha Rao", "9876543210")
        // Each getter takes a key and a default, and the defaults differ from the expected values,
        // so a value that was never stored fails the check.
        assertEquals(id, MySharedPrefrences.getUserId("Key_User_Id", ""))
        assertEquals(3, MySharedPrefrences.getUserType("UserTypeKey", 2))
        // Only the first word of the full name is stored.
        assertEquals("Asha", MySharedPrefrences.getUserFirstName("Key_UserName", ""))
        assertEquals("9876543210", MySharedPrefrences.getUserPhone("PhoneKey", ""))
        assertTrue(MySharedPrefrences.getUserIsLogIn("LogInKey", false))
    }

    @Test fun wrongPasswordStaysWithMessage() {
        backend.server.addUser(2, "Ravi Kumar", "ravi@example.com", "9123456780", "secret1")
        val screen = backend.passwordScreenFor("9123456780")
        screen.findViewById<EditText>(R.id.password_edt).setText("wrong-1")
        screen.findViewById<Button>(R.id.pwd_sub_btn).performClick()
        // The password check answers asynchronously, so the test waits for a toast before reading
        // it.
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast())
        // No activity was started, so the user stays on the password screen.
        assertEquals(null, shadowOf(screen).peekNextStartedActivity())
        assertEquals(false, MySharedPrefrences.getUserIsLogIn("LogInKey", false))
    }
}
