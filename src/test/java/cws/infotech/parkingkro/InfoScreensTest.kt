/*
 * Robolectric tests that open each information screen through the same menu taps and links the app
 * uses, then check what it shows against the test backend's replies. Each test seeds users and
 * records through the backend rule, opens MainActivity, taps a menu entry and polls with
 * waitUntil, because replies arrive asynchronously. The notifications test seeds bookings, a
 * cancel, an arrival and a pick-up between two openings of the list. The help and feedback tests
 * send blank text first, then real text. The policy test varies the account type and also feeds
 * error pages.
 */
package cws.infotech.parkingkro

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import cws.infotech.parkingkro.fragment.HelpFragment
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.NotificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

/** Notifications, help, feedback, policy texts and about us, each opened as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    /**
     * JUnit creates a new test-class instance for each test method, so each test gets its own rule
     * object.
     */
    @get:Rule val backend = Backend()

    /**
     * Runs only the main-looper tasks already due, without moving the clock, so fragment swaps
     * queued by a tap are committed before the test reads currentFragment().
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The titles the list shows, row by row. */
    private fun titles(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { rv.row(it).text(R.id.title_txv) }

    /**
     * The cast fails with ClassCastException if the tap led to any other fragment. The list is
     * fetched anew on each call, which is why the notifications test calls this again after
     * seeding.
     */
    private fun openNotifications(main: MainActivity): NotificationFragment {
        main.findViewById<View>(R.id.nav_notifications_txv).performClick()
        idle()
        return main.currentFragment() as NotificationFragment
    }

    /**
     * With no activity yet, the empty state shows the error layout and hides the contact card.
     * After seeding, the four expected titles run newest first: one for each of the two bookings,
     * one for the cancel and one for the pick-up, but none for the arrival confirmation.
     */
    @Test fun notificationsFollowBookingsCancelsAndPickUps() {
        val owner = backend.signIn(3, "Asha Rao", "9876543210")
        val main = openMain()
        var list = openNotifications(main)
        assertTrue(waitUntil { list.error_ly.visibility == View.VISIBLE })
        assertEquals(View.GONE, list.contact_card_view.visibility)

        val (customer, car) = backend.addDriver("9123456780")
        val parId = backend.addParking(owner, "City Centre Parking", 12.97, 77.59)
        val kept = backend.addBooking(customer, car, parId)
        val cancelled = backend.addBooking(customer, car, parId)
        backend.post("/cancel_booking/", "booking_id" to cancelled.getString("booking_id"), "cancel_by" to customer,
                "user_type" to "2", "cancel_reason" to "1")
        backend.confirmArrival(owner, kept)
        backend.confirmPickUp(owner, kept)

        list = openNotifications(main)
        assertTrue(waitUntil { list.noti_rv.adapter != null })
        assertEquals(View.VISIBLE, list.contact_card_view.visibility)
        assertEquals(View.GONE, list.error_ly.visibility)
        // The order is fixed: pick-up, then cancel, then the two bookings.
        assertEquals(listOf("Vehicle Picked Up", "Booking Cancelled", "New Booking", "New Booking"), titles(list.noti_rv))
        val first = list.noti_rv.row(0)
        assertTrue(first.text(R.id.msg_txv).contains("picked up from City Centre Parking"))
        // LocalDate.toString() gives yyyy-MM-dd, so the row's time must begin with today's date in
        // that form.
        assertTrue(first.text(R.id.time_txv).startsWith(LocalDate.now().toString()))
    }

    /**
     * Three spaces count as blank. The button stays enabled afterwards, so the second send in the
     * same test is not blocked.
     */
    @Test fun helpRefusesEmptyThenSendsAndReturnsHome() {
        backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        main.findViewById<View>(R.id.nav_help_txv).performClick()
        idle()
        val help = main.currentFragment() as HelpFragment
        help.query_edt.setText("   ")
        help.send_btn.performClick()
        assertEquals(main.getString(R.string.blank_message), help.query_edt.error)
        assertTrue(help.send_btn.isEnabled)

        help.query_edt.setText("Is the gate open at night?")
        help.send_btn.performClick()
        // A successful send replaces the help fragment with Home, and the success toast is checked
        // after that.
        assertTrue(waitUntil { main.currentFragment() is HomeFragment })
        assertTrue(ShadowToast.showedToast(main.getString(R.string.submit_successfully)))
    }

    @Test fun feedbackRefusesEmptyThenSendsAndCloses() {
        backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        val feedback = screenStartedBy(main, FeedbackActivity::class.java) { main.findViewById<View>(R.id.nav_feedback_txv).performClick() }
        // the screen ignores taps within 500 ms of the last one (the first counted from boot)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        feedback.send_btn.performClick()
        assertEquals(feedback.getString(R.string.blank_message), feedback.query_edt.error)

        // Waiting again puts this tap more than 500 ms after the refused one, so the screen does
        // not drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        feedback.query_edt.setText("Easy to book, thanks")
        feedback.send_btn.performClick()
        assertTrue(waitUntil { feedback.isFinishing })
        assertTrue(ShadowToast.showedToast(feedback.getString(R.string.submit_successfully)))
    }

    @Test fun policyTextsFollowTheAccountType() {
        // before signing up: the terms of the account type chosen on the sign-up form
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.signup_txv.performClick()
        // The owner radio is checked before the terms link is tapped, so the terms screen loads
        // the owner text and not the customer one.
        login.owner_rdb.isChecked = true
        val signUpTerms = screenStartedBy(login, Term_n_Condition::class.java) { login.tnc_txv.performClick() }
        assertTrue(waitUntil { signUpTerms.tnc_txv.text.contains("Terms and conditions for parking owners.") })

        // signed in as a customer: the menu opens the customer texts
        backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        val privacy = screenStartedBy(main, PrivacyPolicyActivity::class.java) { main.findViewById<View>(R.id.nav_privacy_txv).performClick() }
        assertTrue(waitUntil { privacy.priv_pol_txv.text.contains("Privacy policy for customers.") })
        assertEquals(View.GONE, privacy.err_msg_txv.visibility)
        val terms = screenStartedBy(main, Term_n_Condition::class.java) { main.findViewById<View>(R.id.nav_terms_txv).performClick() }
        assertTrue(waitUntil { terms.tnc_txv.text.contains("Terms and conditions for customers.") })

        // no text for the account type
        val none = Robolectric.buildActivity(Term_n_Condition::class.java,
                Intent().putExtra("user_type", 7)).setup().get()
        assertTrue(waitUntil { none.err_msg_txv.visibility == View.VISIBLE })
        assertEquals("No Information Available", none.err_msg_txv.text.toString())
        assertEquals("", none.tnc_txv.text.toString())

        // an error page for a reply shows the label too
        htmlReplies {
            val broken = Robolectric.buildActivity(Term_n_Condition::class.java).setup().get()
            assertTrue(waitUntil { broken.err_msg_txv.visibility == View.VISIBLE })
        }
    }

    @Test fun aboutUsOpensAndBackCloses() {
        backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        val about = screenStartedBy(main, AboutUsActivity::class.java) { main.findViewById<View>(R.id.nav_about_txv).performClick() }
        assertEquals(about.getString(R.string.about_us), about.text(R.id.title))
        about.findViewById<View>(R.id.back_img).performClick()
        // finish() marks the activity as finishing right away, so no looper idle is needed before
        // this check.
        assertTrue(about.isFinishing)
    }
}
