package cws.infotech.parkingkro

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backendstub.BackendServer
import cws.infotech.parkingkro.fragment.HelpFragment
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.NotificationFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.time.LocalDate

/** Form POST to one of the stand-in's endpoints, as another device of the app would send it. */
fun BackendServer.post(path: String, vararg fields: Pair<String, String>): JSONObject {
    val c = URL(baseUrl() + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.outputStream.use { out ->
        out.write(fields.joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
    }
    return JSONObject(c.inputStream.bufferedReader().readText())
}

/** The owner lists a car parking and the customer adds a car; returns (par_id, vehicle id). */
fun BackendServer.parkingAndCar(ownerId: String, customerId: String): Pair<String, String> {
    val parId = post("/list_kro/", "user_id" to ownerId, "name" to "City Centre Parking", "address" to "MG Road",
            "location" to "Bengaluru", "lat" to "12.97", "lng" to "77.59", "parking_type" to "Car",
            "car_day_price" to "100").getString("par_id")
    val car = post("/add_vehicle/", "user_id" to customerId, "vehicle_number" to "KA01AB1234",
            "vehicle_model" to "Swift", "vehicle_type" to "Car").getJSONObject("data").getString("id")
    return Pair(parId, car)
}

/** A paid one-day booking of the customer's car; returns its JSON as the booking lists give it. */
fun BackendServer.book(customerId: String, parId: String, vehicleId: String, txnid: String): JSONObject =
        post("/booking_payment/", "user_id" to customerId, "par_id" to parId, "vehicle_id" to vehicleId,
                "status" to "success", "txnid" to txnid, "time_slot_type" to "one_day",
                "start_date" to LocalDate.now().toString(), "time" to "10:00", "amout" to "100",
                "total_amount" to "118", "gst_amount" to "18").getJSONObject("data")

/** Waits for the next activity [from] starts and takes its intent off the queue. */
fun opened(from: android.app.Activity): Intent {
    nextStarted(from)
    return shadowOf(from).nextStartedActivity
}

fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Notifications, help, feedback, policy texts and about us, each opened as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    @get:Rule val backend = Backend()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The titles the list shows, row by row. */
    private fun titles(rv: RecyclerView): List<String> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.title_txv).text.toString() }
    }

    private fun openNotifications(main: MainActivity): NotificationFragment {
        main.findViewById<View>(R.id.nav_notifications_txv).performClick()
        idle()
        return main.currentFragment() as NotificationFragment
    }

    @Test fun notificationsFollowBookingsCancelsAndPickUps() {
        val owner = backend.signIn(3, "Asha Rao", "9876543210")
        val main = openMain()
        var list = openNotifications(main)
        assertTrue(waitUntil { list.error_ly.visibility == View.VISIBLE })
        assertEquals(View.GONE, list.contact_card_view.visibility)

        val server = backend.server
        val customer = server.addUser(2, "Ravi Kumar", "ravi@example.com", "9123456780", "secret1")
        val (parId, car) = server.parkingAndCar(owner, customer)
        val kept = server.book(customer, parId, car, "T1")
        val cancelled = server.book(customer, parId, car, "T2")
        server.post("/cancel_booking/", "booking_id" to cancelled.getString("booking_id"), "cancel_by" to customer,
                "user_type" to "2", "cancel_reason" to "1")
        server.post("/vendor_verify_otp/", "booking_id" to kept.getString("booking_id"), "current_vendor_id" to owner,
                "unique_code" to kept.getString("unique_code"), "user_id" to customer, "user_type" to "2")
        server.post("/vendor_verify_pick_vehicle/", "booking_id" to kept.getString("booking_id"),
                "current_vendor_id" to owner, "user_id" to customer, "user_type" to "2")

        list = openNotifications(main)
        assertTrue(waitUntil { list.noti_rv.adapter != null })
        assertEquals(View.VISIBLE, list.contact_card_view.visibility)
        assertEquals(View.GONE, list.error_ly.visibility)
        assertEquals(listOf("Vehicle Picked Up", "Booking Cancelled", "New Booking", "New Booking"), titles(list.noti_rv))
        val first = list.noti_rv.getChildAt(0)
        assertTrue(first.findViewById<TextView>(R.id.msg_txv).text.contains("picked up from City Centre Parking"))
        assertTrue(first.findViewById<TextView>(R.id.time_txv).text.startsWith(LocalDate.now().toString()))
    }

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
        assertTrue(waitUntil { main.currentFragment() is HomeFragment })
        assertTrue(ShadowToast.showedToast(main.getString(R.string.submit_successfully)))
    }

    @Test fun feedbackRefusesEmptyThenSendsAndCloses() {
        backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        main.findViewById<View>(R.id.nav_feedback_txv).performClick()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, opened(main)).setup().get()
        // the screen ignores taps within 500 ms of the last one (the first counted from boot)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        feedback.send_btn.performClick()
        assertEquals(feedback.getString(R.string.blank_message), feedback.query_edt.error)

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
        login.owner_rdb.isChecked = true
        login.tnc_txv.performClick()
        val signUpTerms = Robolectric.buildActivity(Term_n_Condition::class.java, opened(login)).setup().get()
        assertTrue(waitUntil { signUpTerms.tnc_txv.text.contains("Terms and conditions for parking owners.") })

        // signed in as a customer: the menu opens the customer texts
        backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        main.findViewById<View>(R.id.nav_privacy_txv).performClick()
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, opened(main)).setup().get()
        assertTrue(waitUntil { privacy.priv_pol_txv.text.contains("Privacy policy for customers.") })
        assertEquals(View.GONE, privacy.err_msg_txv.visibility)
        main.findViewById<View>(R.id.nav_terms_txv).performClick()
        val terms = Robolectric.buildActivity(Term_n_Condition::class.java, opened(main)).setup().get()
        assertTrue(waitUntil { terms.tnc_txv.text.contains("Terms and conditions for customers.") })

        // no text for the account type
        val none = Robolectric.buildActivity(Term_n_Condition::class.java,
                Intent().putExtra("user_type", 7)).setup().get()
        assertTrue(waitUntil { none.err_msg_txv.visibility == View.VISIBLE })
        assertEquals("No Information Available", none.err_msg_txv.text.toString())
        assertEquals("", none.tnc_txv.text.toString())
    }

    @Test fun aboutUsOpensAndBackCloses() {
        backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        main.findViewById<View>(R.id.nav_about_txv).performClick()
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, opened(main)).setup().get()
        assertEquals(about.getString(R.string.about_us), about.findViewById<TextView>(R.id.title).text.toString())
        about.findViewById<View>(R.id.back_img).performClick()
        assertTrue(about.isFinishing)
    }
}
