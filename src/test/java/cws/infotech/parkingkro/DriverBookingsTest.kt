package cws.infotech.parkingkro

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import cws.infotech.parkingkro.Utils.ParseJsonResponse
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.fragment.MyBookingFragment
import cws.infotech.parkingkro.model.BookingModel
import cws.infotech.parkingkro.model.ParkingKroModel
import cws.infotech.parkingkro.model.VehicleModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

/** A signed-in driver pays for, lists, cancels, renews, rates and finds the way to bookings. */
@RunWith(RobolectricTestRunner::class)
class DriverBookingsTest {
    @get:Rule val backend = Backend()

    /**
     * Kept so the cancel test can later sign in as the owner through Login with signInWith.
     */
    private val ownerMobile = "9000000001"
    private lateinit var ownerId: String
    private lateinit var driverId: String
    /**
     * Index 0 is Central Park and index 1 is Station Park; book() and parking() refer to them by
     * index.
     */
    private val parIds = ArrayList<String>()
    /**
     * Index 0 is the Swift car and index 1 is the Pulsar motorcycle.
     */
    private val vehicleIds = ArrayList<String>()
    /**
     * Read once per test, so booking dates and the addedon of a paid answer name the same day.
     */
    private val today: LocalDate = LocalDate.now()

    /**
     * Both parkings are listed as type Both with car and bike prices, so bookings for either
     * vehicle have a price.
     */
    private fun listParking(name: String, lat: Double, lng: Double) = backend.addParking(ownerId, name, lat, lng, "Both",
        "CCTV, Security", prices = mapOf("price" to "50", "monthly_price" to "1000", "car_hour_price" to "20",
            "car_day_price" to "100", "car_month_price" to "2000", "bike_hour_price" to "10", "bike_day_price" to "50",
            "bike_month_price" to "1000"))

    /** A paid booking as /booking_payment/ records it: 100 less 1 %, plus 18 % GST on that. */
    private fun book(par: Int, vehicle: Int, slot: String, start: LocalDate, end: LocalDate) = backend.addBooking(driverId,
        vehicleIds[vehicle], parIds[par], start, end, slot, amount = "100", gst = "17.82", total = "117", discount = "1.0")

    /**
     * The owner and the parkings go in before the driver signs in. Signing in last through Login
     * leaves the app holding the driver's session.
     */
    @Before fun setUp() {
        ownerId = backend.server.addUser(3, "Owner Singh", "owner@example.com", ownerMobile, "secret1")
        parIds += listParking("Central Park", 18.52, 73.85)
        parIds += listParking("Station Park", 18.53, 73.86)
        driverId = backend.signIn(2, "Ravi Kumar", "9123456780")
        vehicleIds += backend.addVehicle(driverId, "Swift", "MH12 AB 1234")
        vehicleIds += backend.addVehicle(driverId, "Pulsar", "MH12 CD 5678", "MotorCycle")
    }

    /**
     * Unlike waitUntil's default, this moves the looper clock on 600 ms, so tasks posted with a
     * delay within that time also run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** The row view of the booking with that id (scrolled into view). */
    private fun row(f: MyBookingFragment, bookingId: String): View {
        // indexOfFirst returns -1 for an unknown id, and the assert stops the test there rather
        // than at a null view holder.
        val pos = f.vendorBkList!!.indexOfFirst { it.bookingId == bookingId }
        assertTrue(pos >= 0)
        // findViewHolderForAdapterPosition gives null for a row not yet bound, so the list is
        // scrolled and the looper settled first.
        f.booking_rv.scrollToPosition(pos)
        settle()
        return f.booking_rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun getString(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    /**
     * The walk checks each view from the target up to the row root, and any hidden ancestor counts
     * as not shown. The walk stops at v, so the row's own visibility is not checked.
     */
    private fun shown(v: View, id: Int): Boolean {
        var x: View? = v.findViewById(id)
        while (x != null && x != v) { if (x.visibility != View.VISIBLE) return false; x = x.parent as? View }
        return true
    }

    /**
     * This parses /parking_kro/ results around Central Park's point the way the search screen
     * does. Both parkings lie near that point.
     */
    private fun parking(par: Int): ParkingKroModel {
        return ParseJsonResponse.parseSearchParkingKroListJsonResponse(backend.parkingsNear(18.52, 73.85)).first { it.par_id == parIds[par] }
    }

    /** On BookNowActivity: picks the vehicle (unless preselected), one month from today, and proceeds to PayNowActivity. */
    private fun proceedOneMonth(book: BookNowActivity, vehicleModel: String?): Intent {
        val spinner = book.findViewById<Spinner>(R.id.vehicle_spinner)
        // The spinner gets its adapter only after the vehicle list arrives.
        assertTrue(waitUntil { spinner.adapter != null })
        settle()
        // With null the screen's own preselection stays, which the renew test relies on.
        if (vehicleModel != null) {
            spinner.setSelection((0 until spinner.adapter.count).first { (spinner.adapter.getItem(it) as VehicleModel).vehicle_model == vehicleModel })
            settle()
        }
        // The date picker opens on this tap, and its positive button accepts the date it offers.
        book.findViewById<View>(R.id.omsd_txv).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // startedBy drops intents started earlier, so the one checked is the one Proceed starts.
        val payNow = startedBy(book) { book.findViewById<View>(R.id.prcd_btn).performClick() }
        assertEquals(PayNowActivity::class.java.name, payNow.component!!.className)
        return payNow
    }

    /** Taps Pay now and answers the payment screen's request with [answer] (or the stand-in's own answer). */
    private fun pay(payNow: PayNowActivity, answer: Intent? = null) {
        payNow.findViewById<View>(R.id.pay_now_btn).performClick()
        val started = shadowOf(payNow).nextStartedActivityForResult
        // PayNowActivity handles the result only under PayUmoney's request code, so a different
        // code would leave the reply unread.
        assertEquals(PayUmoneyFlowManager.REQUEST_CODE_PAYMENT, started.requestCode)
        // Without an answer, this builds the payment activity from the same intent and passes on
        // whatever result it set when created.
        val result = answer ?: shadowOf(Robolectric.buildActivity(PayUmoneyActivity::class.java, started.intent).create().get()).resultIntent
        shadowOf(payNow).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    /**
     * A successful TransactionResponse; the txnid is a parameter so each payment a test makes
     * carries its own.
     */
    private fun paid(txnid: String) = Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE,
        TransactionResponse(TransactionResponse.TransactionStatus.SUCCESSFUL, JSONObject().put("result", JSONObject()
            .put("txnid", txnid).put("paymentId", "9901").put("addedon", "$today 10:00:00").put("status", "success")
            .put("productinfo", "Central Park").put("amount", "2000").put("mode", "CC")).toString(), "paid", "Success"))

    /**
     * Null until an alert dialog has been shown.
     */
    private fun latestDialogTitle() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() }

    private fun userBookings() = backend.post("/get_user_bookings/", "user_id" to driverId, "sort_by" to 0, "page_record" to 1, "page_limit" to 50)

    @Test fun payUnpaidShowsFailedThenPaidBookingIsListed() {
        val book = Robolectric.buildActivity(BookNowActivity::class.java,
            Intent().putExtra("parking_object", parking(0))).setup().get()
        val payNow = Robolectric.buildActivity(PayNowActivity::class.java, proceedOneMonth(book, "Swift")).setup().get()
        // The total is captured before paying, to be matched later against the booking's
        // total_amount with the rupee sign in front.
        val total = payNow.text(R.id.tot_txv)

        pay(payNow)
        // The unpaid answer leads to two dialogs in this order, the last two shown.
        assertEquals(listOf("Payment Failed", "Payment not completed"),
            ShadowDialog.getShownDialogs().takeLast(2).map { shadowOf(it as AlertDialog).title.toString() })
        settle()
        // No booking is recorded for the failed payment.
        assertEquals("No Booking Found", userBookings().getString("msg"))

        pay(payNow, paid("TXN-OK-1"))
        assertTrue(waitUntil { latestDialogTitle() == "Payment Completed" })
        // OK on the completion dialog opens MainActivity, which shows My Bookings under its
        // fragment tag.
        val main = screenStartedBy(payNow, MainActivity::class.java) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val f = main.supportFragmentManager.findFragmentByTag(Utils.MyBookingFragment_TAG) as MyBookingFragment
        assertTrue(waitUntil { f.booking_rv.adapter?.itemCount ?: 0 > 0 })
        settle()
        // single() fails if the failed attempt also left a row.
        val b = f.vendorBkList!!.single()
        assertEquals("Central Park", b.parkingName)
        assertEquals("one_month", b.timeSlotType)
        assertEquals(total, getString(R.string.rs_symbol) + b.total_amount)
        assertEquals("Central Park", row(f, b.bookingId).text(R.id.pk_name_txv))
    }

    @Test fun myBookingsPagesAndShowsEachStateAndItsBill() {
        // For it = 1..10, odd values give Station Park with the Pulsar and even values Central
        // Park with the Swift. Booking it runs from today + it to today + 30 + it, so all ten are
        // upcoming.
        val ids = (1..10).map { book(it % 2, it % 2, "one_month", today.plusDays(it.toLong()), today.plusDays(30L + it)).getString("booking_id") }
        // Runs from yesterday to two days from now, which the row shows as 2 days left.
        val current = book(0, 0, "one_day", today.minusDays(1), today.plusDays(2)).getString("booking_id")
        val f = myBookings(openMain())
        // If the first page held fewer than the 11 bookings, scrolling to the last row asks for
        // the next page.
        if (f.vendorBkList!!.size < 11) {
            f.booking_rv.scrollToPosition(f.booking_rv.adapter!!.itemCount - 1)
            settle()
            assertTrue(waitUntil { f.booking_rv.adapter!!.itemCount == 11 }.also { settle() })
        }
        // Eleven distinct ids show that no page was appended twice.
        assertEquals(11, f.vendorBkList!!.map { it.bookingId }.distinct().size)
        assertEquals(11, f.booking_rv.adapter!!.itemCount)
        assertEquals("Current Booking\n2 days left", row(f, current).text(R.id.exp_txv))
        assertTrue(row(f, ids[0]).text(R.id.exp_txv).startsWith("Upcoming Booking\n"))
        // ids[8] is booking 9, which is odd, so it is at Station Park with the Pulsar.
        val upcoming = row(f, ids[8])
        assertEquals("Station Park", upcoming.text(R.id.pk_name_txv))
        assertEquals("Pulsar", upcoming.text(R.id.veh_type_txv))

        val bill = screenStartedBy(f.activity!!, PayNowActivity::class.java) { upcoming.findViewById<View>(R.id.dtl_ly).performClick() }
        val v = bill.window.decorView
        assertEquals("Station Park", v.text(R.id.title))
        // book() gives 100, GST of 17.82 (18 % of 99) and a total of 117.
        assertEquals("₹100", v.text(R.id.sub_tt_txv))
        assertEquals("+₹17.82", v.text(R.id.tax_txv))
        assertEquals("₹117", v.text(R.id.tot_txv))
        // The bill of an already paid booking offers no payment.
        assertEquals(View.GONE, v.findViewById<View>(R.id.pay_now_btn).visibility)
    }

    @Test fun cancelNeedsAReasonThenRowAndOwnerListShowCanceled() {
        // The booking starts tomorrow, so it can still be canceled.
        val id = book(0, 0, "one_day", today.plusDays(1), today.plusDays(3)).getString("booking_id")
        val f = myBookings(openMain())
        row(f, id).findViewById<View>(R.id.cancel_txv).performClick()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.findViewById<Spinner>(R.id.reason_spinner) != null })
        val dialog = ShadowDialog.getLatestDialog()
        val reasons = dialog.findViewById<Spinner>(R.id.reason_spinner)
        assertEquals(5, reasons.adapter.count)
        dialog.findViewById<View>(R.id.ok_txv).performClick()
        assertEquals("PLease select cancel reason", ShadowToast.getTextOfLatestToast())
        assertEquals(0, userBookings().getJSONArray("user_booking").getJSONObject(0).getInt("is_booking_cancel"))

        // Position 3 is the reason that the bill later names.
        reasons.setSelection(3)
        settle()
        dialog.findViewById<View>(R.id.ok_txv).performClick()
        // The driver has only this booking, so index 0 is it.
        assertTrue(waitUntil { f.vendorBkList!![0].isBookingCancel == 1 }.also { settle() })
        val r = row(f, id)
        assertEquals("Canceled", r.text(R.id.exp_txv))
        assertFalse(shown(r, R.id.cancel_txv))

        val again = myBookings(f.activity as MainActivity)
        val bill = screenStartedBy(again.activity!!, PayNowActivity::class.java) { row(again, id).findViewById<View>(R.id.dtl_ly).performClick() }
        assertEquals("Booking Canceled due to Found a better parking", bill.text(R.id.cancel_res_txv))

        // Signing in through Login switches the app to the owner's account; the owner's list has
        // the same booking marked Canceled.
        backend.signInWith(ownerMobile)
        val owner = myBookings(openMain())
        assertEquals(id, owner.vendorBkList!!.single().bookingId)
        assertEquals("Canceled", row(owner, id).text(R.id.exp_txv))
    }

    @Test fun renewOpensBookNowWithTheVehicleAndTheNewBookingCarriesTheRenewedId() {
        // A month booking ending today, which the row shows as Expire Today with renewal offered.
        val old = book(1, 1, "one_month", today.minusDays(30), today).getString("booking_id")
        // newer bookings, far from their end and so offering no renewal, listed above it
        val later = (1..5).map { book(0, 0, "one_month", today.plusDays(1), today.plusDays(31)).getString("booking_id") }
        val f = myBookings(openMain())
        // Scrolling through every row first means the old booking's row is checked after views
        // have been recycled.
        f.booking_rv.scrollToEnd()
        val r = row(f, old)
        assertEquals("Expire Today", r.text(R.id.exp_txv))
        assertTrue(shown(r, R.id.renew_txv))
        val book = screenStartedBy(f.activity!!, BookNowActivity::class.java) { r.findViewById<View>(R.id.renew_txv).performClick() }
        assertEquals("Station Park", book.text(R.id.title))
        // The vehicle is not chosen here; the Pulsar must come from the renewal's preselection.
        val payIntent = proceedOneMonth(book, null)
        assertEquals("Pulsar", (payIntent.getParcelableExtra<VehicleModel>("vehicle_object"))!!.vehicle_model)
        // The old booking's id travels to PayNowActivity as renew_BookingId.
        assertEquals(old.toInt(), payIntent.getIntExtra("renew_BookingId", 0))

        val payNow = Robolectric.buildActivity(PayNowActivity::class.java, payIntent).setup().get()
        pay(payNow, paid("TXN-RENEW"))
        assertTrue(waitUntil { latestDialogTitle() == "Payment Completed" })
        val list = BookingModel.parseJsonArrayResponse(userBookings().getJSONArray("user_booking"))
        // The new booking is the only one that is neither the old one nor among the later five.
        val renewed = list.single { it.bookingId != old && it.bookingId !in later }
        assertEquals(parIds[1], renewed.par_id)
        assertEquals(renewed.bookingId.toInt(), list.single { it.bookingId == old }.renewBookingId)
    }

    @Test fun rateNeedsStarsAndCommentThenCountsAndIsNoLongerOffered() {
        // The booking runs from today to tomorrow. Once arrival and pick-up are confirmed, the row
        // shows Booking Expired and offers a rating.
        val b = book(0, 0, "one_day", today, today.plusDays(1))
        val id = b.getString("booking_id")
        backend.confirmArrival(ownerId, b)
        backend.confirmPickUp(ownerId, b)
        val f = myBookings(openMain())
        val r = row(f, id)
        assertEquals("Booking Expired", r.text(R.id.exp_txv))
        assertTrue(shown(r, R.id.give_rat_txv))
        val rate = screenStartedBy(f.activity!!, GiveParkingRatingActivity::class.java) { r.findViewById<View>(R.id.give_rat_txv).performClick() }
        val send = rate.findViewById<Button>(R.id.send_btn)

        settle()
        // A tap with no stars gives a toast and sends nothing.
        send.performClick()
        assertEquals("Please give  rating", ShadowToast.getTextOfLatestToast())
        // a second tap at once is ignored, and the button stays usable
        send.performClick()
        assertTrue(send.isEnabled)
        // Stars without a comment set an error on the comment field, and the rating list stays
        // empty.
        rate.findViewById<RatingBar>(R.id.rating_bar).rating = 3.5f
        settle()
        send.performClick()
        assertEquals(getString(R.string.blank_message), rate.findViewById<EditText>(R.id.query_edt).error)
        assertEquals(0, backend.post("/get_rating_list/", "par_id" to parIds[0]).getJSONArray("rating_data").length())

        rate.findViewById<EditText>(R.id.query_edt).setText("Safe and clean")
        settle()
        send.performClick()
        // With stars and a comment the rating is sent, and the screen finishes once the reply
        // comes.
        assertTrue(waitUntil { rate.isFinishing })

        val ratings = Robolectric.buildActivity(ParkingRatingListActivity::class.java,
            Intent().putExtra("par_id", parIds[0])).setup().get()
        val rv = ratings.findViewById<RecyclerView>(R.id.rating_rv)
        assertTrue(waitUntil { rv.adapter?.itemCount == 1 })
        // 3.5 is the average of the single rating.
        assertEquals("3.5", parking(0).avgRating)

        val again = myBookings(f.activity as MainActivity)
        // A reload shows the booking as rated, and the rate button is hidden.
        assertEquals(1, again.vendorBkList!!.single().is_rated)
        assertFalse(shown(row(again, id), R.id.give_rat_txv))
    }

    @Test fun navigateAsksForTheMapsAppAndRouteMapLoadsTheDestination() {
        val id = book(0, 0, "one_day", today.plusDays(1), today.plusDays(2)).getString("booking_id")
        val f = myBookings(openMain())
        // Clears intents started earlier, so only those from the navigate tap are seen.
        while (shadowOf(f.activity).nextStartedActivity != null) continue
        // no maps app: the toast, then the route in the app's own map screen
        val map = screenStartedBy(f.activity!!, MapNavigationActivity::class.java) { row(f, id).findViewById<View>(R.id.nav_txv).performClick() }
        assertEquals(getString(R.string.app_not_install_error_msg), ShadowToast.getTextOfLatestToast())
        // The destination is Central Park's lat and lng joined by a comma.
        assertEquals("18.52,73.85", map.intent.getStringExtra("job_destination"))
        val url = shadowOf(map.findViewById<WebView>(R.id.mapview)).lastLoadedUrl
        assertTrue(url, url.startsWith("https://maps.google.com/maps?saddr=") && url.endsWith("&daddr=18.52,73.85"))

        // Registering a maps activity that accepts http views makes the same tap hand the route to
        // that package instead.
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        val pm = shadowOf(f.activity!!.packageManager)
        pm.addActivityIfNotPresent(maps)
        pm.addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http"); addCategory(Intent.CATEGORY_DEFAULT) })
        val nav = startedBy(f.activity!!) { row(f, id).findViewById<View>(R.id.nav_txv).performClick() }
        assertEquals("com.google.android.apps.maps", nav.`package`)
        assertEquals("http://maps.google.com/maps?saddr=current location&daddr=18.52,73.85", nav.data.toString())
    }
}
