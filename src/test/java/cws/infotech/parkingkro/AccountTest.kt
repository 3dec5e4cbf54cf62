/*
 * Robolectric tests that drive the real activities through sign-up, OTP entry with a new password,
 * forgotten-password reset, MainActivity's navigation menu, payment and push redirects, permission
 * results and signing out. The Backend rule answers the app's requests and keeps the user records
 * the tests inspect and change. Most tests loop over account types 2 and 3; type 3 selects the
 * owner radio button and the owner-only menu items. The tests check both the UI that was reached
 * and the stored state: login flag, user type and id in MySharedPrefrences, and device_id on the
 * server's user record.
 */
package cws.infotech.parkingkro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import cws.infotech.parkingkro.Utils.Constants
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.fragment.HelpFragment
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.ListKroFragment
import cws.infotech.parkingkro.fragment.MyBookingFragment
import cws.infotech.parkingkro.fragment.MyParking
import cws.infotech.parkingkro.fragment.MyProfileFragment
import cws.infotech.parkingkro.fragment.NotificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign-up, password reset, moving around MainActivity and signing out, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val backend = Backend()

    // Home asks for the location when it lacks it; granted here so no permission screen is queued.
    @Before fun locationAllowed() = grantLocation()

    /**
     * findViewById returns null when the id is not in that activity's layout, so a wrong id fails
     * here with NullPointerException.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Enters the OTP the stand-in sent to [mobile], then the new password twice; returns MainActivity. */
    private fun otpThenNewPassword(otp: OtpActivity, mobile: String, password: String): MainActivity {
        // The OTP is read from the server's record for this mobile, so the test does not depend on
        // how codes are generated.
        otp.fill(R.id.otp_edt, backend.server.lastOtp(mobile))
        val pwd = screenStartedBy(otp, RecreatePasswordActivity::class.java) { click(otp, R.id.otp_sub_btn) }
        // The password screen opened after an OTP must carry IsComeFrom set to true.
        assertTrue(pwd.intent.getBooleanExtra(Utils.IsComeFrom, false))
        pwd.fill(R.id.password_edt, password)
        pwd.fill(R.id.confirm_password_edt, password)
        return screenStartedBy(pwd, MainActivity::class.java) { click(pwd, R.id.pwd_sub_btn) }
    }

    private fun signUpForm(type: Int, first: String, mobile: String): Login {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        click(login, R.id.signup_txv)
        // The sign-up fields are filled only after tapping the link has shown the sign-up layout.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.signup_ly).visibility)
        login.fill(R.id.fname_edt, first)
        login.fill(R.id.lname_edt, "Shah")
        login.fill(R.id.email_edt, "m$mobile@example.com")
        login.fill(R.id.su_mobile_edt, mobile)
        login.findViewById<RadioButton>(if (type == 3) R.id.owner_rdb else R.id.driver_rdb).isChecked = true
        return login
    }

    private fun current(main: MainActivity): Fragment? {
        // Idling the main looper commits pending fragment transactions, so the lookup sees the
        // fragment just requested. It returns null when the container is empty.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentById(R.id.container_ly)
    }

    @Test fun signUpAsDriverOrOwnerOpensMain() {
        // Each type gets its own mobile, so the second sign-up does not hit the "already
        // registered" refusal.
        for ((type, mobile) in listOf(2 to "9811111111", 3 to "9822222222")) {
            val login = signUpForm(type, if (type == 3) "Owen" else "Dev", mobile)
            val terms = screenStartedBy(login, Term_n_Condition::class.java) { click(login, R.id.tnc_txv) }
            assertEquals(type, terms.intent.getIntExtra("user_type", 0))
            val wanted = if (type == 3) "parking owners" else "customers"
            // The terms text is checked through waitUntil, not at once. Owners' terms must mention
            // "parking owners" and drivers' terms "customers".
            assertTrue(waitUntil { terms.findViewById<TextView>(R.id.tnc_txv).text.contains(wanted) })

            otpThenNewPassword(screenStartedBy(login, OtpActivity::class.java) { click(login, R.id.signup_btn) }, mobile, "start12")
            assertEquals(type, MySharedPrefrences.getUserType("UserTypeKey", 0))
            assertTrue(MySharedPrefrences.getUserIsLogIn("LogInKey", false))
            val id = MySharedPrefrences.getUserId("Key_User_Id", "")
            // The push token stored on the device must equal the device_id the server saved for
            // the new user.
            assertEquals(MySharedPrefrences.getTokenPreference(), backend.server.user(id)["device_id"])

            // the new account signs in with the password it was given
            backend.signInWith(mobile, "start12")
        }
    }

    @Test fun signUpRefusals() {
        val login = signUpForm(2, "", "9833333333")
        click(login, R.id.signup_btn)
        // An empty first name is refused with the blank message set as that field's error.
        assertEquals(login.getString(R.string.blank_message), login.findViewById<EditText>(R.id.fname_edt).error)

        login.fill(R.id.fname_edt, "Dev")
        login.fill(R.id.su_mobile_edt, "98333")
        assertEquals(login.getString(R.string.invalid_mobile_number), toastOf { click(login, R.id.signup_btn) })

        // A user with the same mobile is added before the retry, so the third refusal shows the
        // server's reply text.
        backend.server.addUser(3, "Taken Name", "taken@example.com", "9833333333", "secret1")
        login.fill(R.id.su_mobile_edt, "9833333333")
        assertEquals("Mobile number already registered", toastOf { click(login, R.id.signup_btn) })
        // None of the three refusals may have started a screen.
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test fun forgottenPasswordIsReplacedAndSignsIn() {
        for ((type, mobile) in listOf(2 to "9844444444", 3 to "9855555555")) {
            backend.server.addUser(type, "Kiran Das", "kiran$type@example.com", mobile, "oldpass1")
            val login = Robolectric.buildActivity(Login::class.java).setup().get()
            val forgot = screenStartedBy(login, ForgotPasswordActivity::class.java) { click(login, R.id.forgot_txv) }
            forgot.fill(R.id.mobile_num_edt, mobile)
            otpThenNewPassword(screenStartedBy(forgot, OtpActivity::class.java) { click(forgot, R.id.mob_sub_btn) }, mobile, "newpass2")
            assertEquals(type, MySharedPrefrences.getUserType("UserTypeKey", 0))
            assertTrue(MySharedPrefrences.getUserIsLogIn("LogInKey", false))

            // The same account is then tried again with the replaced password and with the new
            // one: the old password must be refused with the server's message, and the new one
            // must open MainActivity.
            val old = backend.passwordScreenFor(mobile)
            old.fill(R.id.password_edt, "oldpass1")
            assertEquals("Incorrect password", toastOf { click(old, R.id.pwd_sub_btn) })
            old.fill(R.id.password_edt, "newpass2")
            assertEquals(MainActivity::class.java.name, startedBy(old) { click(old, R.id.pwd_sub_btn) }.component!!.className)
        }
    }

    @Test fun forgottenPasswordErrorsShowTheReply() {
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.fill(R.id.mobile_num_edt, "9866666666")
        assertEquals("No account found for this number", toastOf { click(forgot, R.id.mob_sub_btn) })

        backend.server.addUser(2, "Kiran Das", "kiran@example.com", "9866666666", "oldpass1")
        val otp = screenStartedBy(forgot, OtpActivity::class.java) { click(forgot, R.id.mob_sub_btn) }
        // Picks whichever of the two codes differs from the one sent, so the entered OTP is wrong
        // whatever the server generated.
        val wrong = if (backend.server.lastOtp("9866666666") == "0000") "1111" else "0000"
        otp.fill(R.id.otp_edt, wrong)
        assertEquals("Invalid OTP", toastOf { click(otp, R.id.otp_sub_btn) })
        assertNull(shadowOf(otp).peekNextStartedActivity())
    }

    @Test fun mainHostsEachScreenForTheAccountType() {
        for (type in listOf(2, 3)) {
            // The mobile ends in the type twice, for example 9877000022 for type 2, so the two
            // loop runs use different accounts.
            backend.signIn(type, "Nila Sen", "98770000$type$type")
            val main = openMain()
            assertTrue(current(main) is HomeFragment)
            // The parkings item shows only for owners (type 3), and the vehicles item only for
            // drivers.
            assertEquals(if (type == 3) View.VISIBLE else View.GONE, main.findViewById<View>(R.id.nav_parkings_txv).visibility)
            assertEquals(if (type == 3) View.GONE else View.VISIBLE, main.findViewById<View>(R.id.nav_vehicles_txv).visibility)
            val menu = mutableListOf(R.id.nav_bookings_txv to MyBookingFragment::class.java,
                    R.id.nav_notifications_txv to NotificationFragment::class.java,
                    R.id.nav_help_txv to HelpFragment::class.java, R.id.nav_profile_txv to MyProfileFragment::class.java,
                    R.id.nav_home_txv to HomeFragment::class.java)
            // Parkings is tapped only for owners, because the item is GONE for drivers.
            if (type == 3) menu.add(R.id.nav_parkings_txv to MyParking::class.java)
            for ((id, cls) in menu) {
                click(main, id)
                assertEquals(cls, current(main)!!.javaClass)
            }
            // Every tag passed to replaceOwnFragment must open MyBookingFragment with that tag as
            // its "type" argument. Owners have four such tags and drivers one.
            val tags = if (type == 3) listOf(Utils.MyBookingFragment_TAG, Utils.TodayBookingFragment_TAG,
                    Utils.TodayEarningFragment_TAG, Utils.TotalEarningFragment_TAG) else listOf(Utils.MyBookingFragment_TAG)
            for (tag in tags) {
                main.replaceOwnFragment(tag)
                val f = current(main)!!
                assertTrue(f is MyBookingFragment)
                assertEquals(tag, f.arguments!!.getString("type"))
            }
            if (type == 3) {
                main.replaceOwnFragment(Utils.ListKroFragment)
                assertTrue(current(main) is ListKroFragment)
            }
            val screens = listOf(R.id.nav_vehicles_txv to VehicleActivity::class.java,
                    R.id.nav_feedback_txv to FeedbackActivity::class.java, R.id.nav_about_txv to AboutUsActivity::class.java,
                    R.id.nav_privacy_txv to PrivacyPolicyActivity::class.java, R.id.nav_terms_txv to Term_n_Condition::class.java)
            for ((id, cls) in screens) {
                // Vehicles is skipped for owners, because that item is hidden for them.
                if (type == 3 && id == R.id.nav_vehicles_txv) continue
                screenStartedBy(main, cls) { click(main, id) }
            }
        }
    }

    @Test fun mainFollowsHeaderPaymentNotificationsAndPermissions() {
        backend.signIn(2, "Nila Sen", "9878000000")
        val main = openMain()
        assertEquals("Nila Sen", main.findViewById<TextView>(R.id.nav_name_txv).text.toString())
        MySharedPrefrences.setUserFirstName("Key_UserName", "Nilima")
        // setHeaderContent rereads the stored first name and joins it with the surname, so the
        // header changes only once it is called.
        main.setHeaderContent()
        assertEquals("Nilima Sen", main.findViewById<TextView>(R.id.nav_name_txv).text.toString())

        // a permission asked by a fragment through the activity comes back to that fragment
        click(main, R.id.nav_profile_txv)
        shadowOf(Looper.getMainLooper()).idle()
        // The profile image asks for the camera permission through the activity. A denied result
        // sent to the activity must reach the fragment, which shows the denial toast.
        main.findViewById<View>(R.id.u_pro_img).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertEquals("Permission denied.", toastOf {
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        })

        // With the payment flag set, a new MainActivity opens bookings and clears the flag, so the
        // redirect happens only once.
        Constants.IsPaymentSuccess = true
        val paid = openMain()
        assertTrue(current(paid) is MyBookingFragment)
        assertFalse(Constants.IsPaymentSuccess)

        // A push intent with notification type 6 opens notifications. A later intent with type 4,
        // delivered to the same activity through newIntent, switches it to bookings.
        val pushed = Intent(main, MainActivity::class.java).putExtra("from_notification", true).putExtra("notification_type", 6)
        val pushController = Robolectric.buildActivity(MainActivity::class.java, pushed).setup()
        assertTrue(current(pushController.get()) is NotificationFragment)
        pushController.newIntent(Intent(pushed).putExtra("notification_type", 4))
        assertTrue(current(pushController.get()) is MyBookingFragment)
    }

    @Test fun signOutFromTheMenu() {
        for (type in listOf(2, 3)) {
            val id = backend.signIn(type, "Tara Roy", "98790000$type$type")
            // device_id must exist before sign-out, so its removal below shows that sign-out
            // cleared it on the server.
            assertTrue(backend.server.user(id).containsKey("device_id"))
            val main = openMain()
            assertEquals(Login::class.java.name, startedBy(main) { click(main, R.id.nav_logout_txv) }.component!!.className)
            assertTrue(main.isFinishing)
            assertEquals("", MySharedPrefrences.getUserId("Key_User_Id", ""))
            assertFalse(MySharedPrefrences.getUserIsLogIn("LogInKey", false))
            assertFalse(backend.server.user(id).containsKey("device_id"))
        }
    }

    @Test fun inactiveDriverIsSignedOutByHome() {
        val id = backend.signIn(2, "Tara Roy", "9879111111")
        // Consumes the MainActivity intent queued by signIn, so opened() below sees the screen
        // that home starts.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity   // the MainActivity the sign-in started
        // Marking the driver inactive on the server makes home send the user to Login, clear the
        // stored id and remove device_id.
        backend.server.user(id)["is_active"] = "0"
        assertEquals(Login::class.java.name, opened(openMain()).component!!.className)
        assertEquals("", MySharedPrefrences.getUserId("Key_User_Id", ""))
        assertFalse(backend.server.user(id).containsKey("device_id"))
    }
}
