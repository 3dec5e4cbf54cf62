/*
 * Drives the owner's side of bookings from start to finish through the Backend rule. Each test
 * seeds owners, drivers, parkings and bookings on the test server, then opens MainActivity for the
 * owner's mobile. It then taps through the home dashboard, the booking list fragment and the
 * dialogs, polling with waitUntil until each asynchronous load lands. Assertions check both what
 * the screens show and, through vendorBookings, what the server stored. Each test uses its own
 * mobile numbers.
 */
package cws.infotech.parkingkro

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.MyBookingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A parking owner's jobs around the bookings on their parkings: dashboard, bookings and earnings, arrival, pick-up. */
@RunWith(RobolectricTestRunner::class)
class OwnerBookingsTest {
    /**
     * Gives each test a Backend; every server call, sign-in and seeding helper below goes through
     * it.
     */
    @get:Rule val backend = Backend()

    @Test fun dashboardShowsTodayAndEachCardOpensItsList() {
        // Only the first of the two parkings gets bookings, yet the empty dashboard already counts
        // both parkings.
        val first = backend.ownerWithParkings("9822200001", 2).second[0]
        val main = backend.openMain("9822200001")
        val empty = main.currentFragment() as HomeFragment
        assertEquals("0", empty.booking_count_txv.text.toString())
        assertEquals("2", empty.park_count_txv.text.toString())
        // With no bookings yet, the today cards do not open a list and show a toast instead.
        main.findViewById<View>(R.id.tod_book_cv).performClick()
        assertEquals("No Booking Available for today", ShadowToast.getTextOfLatestToast())
        main.findViewById<View>(R.id.tod_ear_cv).performClick()
        assertEquals("No earning details available.", ShadowToast.getTextOfLatestToast())

        // Two bookings go on the first parking and one is pushed into the past, so today's cards
        // count one and the total card two: at ₹198 each that is ₹198 today and ₹396 in total.
        val (driver, car) = backend.addDriver("9822200101")
        backend.addBooking(driver, car, first)
        backend.server.backdateBookingForTest(backend.addBooking(driver, car, first).getString("booking_id"), 40)
        // Each pass returns to home, waits for the reloaded count, then opens one card and expects
        // its list to hold the paired row count: the today cards list only today's booking, while
        // tot_ear_cv lists both.
        for ((card, rows) in listOf(R.id.tod_book_cv to 1, R.id.tod_ear_cv to 1, R.id.tot_ear_cv to 2)) {
            main.findViewById<View>(R.id.nav_home_txv).performClick()
            // Uses a safe cast because right after the tap the home fragment may not be on screen
            // yet, and the wait must tolerate another fragment.
            assertTrue(waitUntil { (main.currentFragment() as? HomeFragment)?.booking_count_txv?.text.toString() == "1" })
            val home = main.currentFragment() as HomeFragment
            assertEquals("₹198", home.tod_pri_txv.text.toString())
            assertEquals("₹396", home.tot_pri_txv.text.toString())
            main.findViewById<View>(card).performClick()
            assertTrue(waitUntil { bookings(main)?.booking_rv?.adapter?.itemCount == rows })
        }
    }

    @Test fun bookingsFilterPageAndOpenTheBill() {
        val (first, second) = backend.ownerWithParkings("9822200002", 2).second
        val (driver, car) = backend.addDriver("9822200102")
        // Ten bookings on the first parking plus one backdated booking on the second make eleven.
        // The list opens with 10 rows and ₹1980 (10 × 198), so the eleventh can only arrive by
        // paging.
        repeat(10) { backend.addBooking(driver, car, first) }
        // one booking with no discount at all
        backend.server.backdateBookingForTest(backend.addBooking(driver, car, second, discount = "").getString("booking_id"), 40)
        val main = backend.openMain("9822200002")
        main.findViewById<View>(R.id.tot_ear_cv).performClick()
        assertTrue(waitUntil { bookings(main)?.booking_rv?.adapter?.itemCount == 10 })
        val list = bookings(main)!!
        assertEquals("Total Earning ₹1980", list.total_earning.text.toString())

        // the next page fails for want of the network, and scrolling to the end again asks for it again
        System.setProperty("parkingkro.api.url", "http://127.0.0.1:1/admin/api/V1")
        list.booking_rv.row(9)
        assertTrue(waitUntil { !list.isLoading })
        // Restoring the server URL and laying the list out again lets the request for row 9 ask
        // for the page a second time. This time it brings the eleventh booking: 11 × 198 = ₹2178.
        System.setProperty("parkingkro.api.url", backend.server.baseUrl())
        list.booking_rv.layout(0, 0, 1080, 100)
        list.booking_rv.row(9)
        assertTrue(waitUntil { list.total_earning.text.toString() == "Total Earning ₹2178" })
        assertEquals(11, list.booking_rv.adapter!!.itemCount)
        // Once both pages are in, the backdated booking from the second parking shows first and
        // the first parking's bookings follow.
        assertEquals("Second Parking", list.booking_rv.row(0).text(R.id.par_name_txv))
        assertEquals("First Parking", list.booking_rv.row(10).text(R.id.par_name_txv))

        // Time filter position 2 keeps only the ten recent bookings, and the total drops back to
        // ₹1980. For two parkings the parking spinner then offers 3 entries.
        list.timesort_by_spinner.setSelection(2)
        assertTrue(waitUntil { list.booking_rv.adapter!!.itemCount == 10 && list.total_earning.text.toString() == "Total Earning ₹1980" })
        assertTrue(waitUntil { list.parksort_by_spinner.adapter?.count == 3 })
        // Parking position 2 combined with that time filter matches nothing, so the list shows its
        // empty title and the total prints a bare 0 with no rupee sign.
        list.parksort_by_spinner.setSelection(2)
        assertTrue(waitUntil { list.booking_rv.adapter!!.itemCount == 0 })
        assertEquals("No Booking Found", list.err_msg_title.text.toString())
        assertEquals("Total Earning 0", list.total_earning.text.toString())
        // Time filter position 3, with the same parking choice, leaves only the backdated ₹198
        // booking.
        list.timesort_by_spinner.setSelection(3)
        assertTrue(waitUntil { list.booking_rv.adapter!!.itemCount == 1 })
        val row = list.booking_rv.row(0)
        assertEquals("Second Parking", row.text(R.id.par_name_txv))
        assertEquals("Total: ₹ 198", row.text(R.id.price_txv))

        // Tapping the row opens PayNowActivity with the bill of the booking made with an empty
        // discount; screenStartedBy hands back the started activity.
        val bill = screenStartedBy(main, PayNowActivity::class.java) { row.findViewById<View>(R.id.card_view).performClick() }
        assertEquals("₹236", bill.sub_tt_txv.text.toString())
        assertEquals(bill.getString(R.string.parkingkro_fees), bill.tax_title_txv.text.toString())
        assertEquals("-₹2", bill.tax_txv.text.toString())
        assertEquals("₹198", bill.tot_txv.text.toString())
    }

    @Test fun confirmArrivalTakesOnlyTheDriversCode() {
        val (owner, parkings) = backend.ownerWithParkings("9822200003", 1)
        val (driver, car) = backend.addDriver("9822200103")
        // unique_code is the code the driver holds; only this value verifies the booking.
        val code = backend.addBooking(driver, car, parkings[0]).getString("unique_code")
        val main = backend.openMain("9822200003")
        val list = myBookings(main, rows = 1)

        // Opens the confirm dialog on row 0 afresh for each try, types the text and returns the
        // toast that OK produces.
        fun enter(typed: String): String {
            list.booking_rv.row(0).findViewById<View>(R.id.cnf_book_txv).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.name_edt).setText(typed)
            return toastOf { dialog.findViewById<View>(R.id.ok_txv).performClick() }
        }
        assertEquals("PLease enter booking code", enter(""))
        // The wrong code is chosen to differ from the real one whatever that is. After both
        // failures the row still shows its buttons.
        assertEquals("Invalid booking code", enter(if (code == "000000") "111111" else "000000"))
        assertEquals(View.VISIBLE, list.booking_rv.row(0).findViewById<View>(R.id.btn_ly).visibility)
        // A correct code hides the buttons, shows the pick-up action and sets
        // unique_code_verify_sts to 1 on the server.
        assertEquals("Booking code verified", enter(code))
        val row = list.booking_rv.row(0)
        assertEquals(View.GONE, row.findViewById<View>(R.id.btn_ly).visibility)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.pick_veh_txv).visibility)
        assertEquals(1, backend.vendorBookings(owner).getJSONObject(0).getInt("unique_code_verify_sts"))
    }

    @Test fun pickUpShowsPickedForOwnerAndEndedForDriver() {
        val (owner, parkings) = backend.ownerWithParkings("9822200004", 1)
        val (driver, car) = backend.addDriver("9822200104")
        val cancelled = backend.addBooking(driver, car, parkings[0])
        // Both bookings are confirmed first because, as the previous test shows, pick-up is
        // offered only on verified rows.
        backend.confirmArrival(owner, cancelled)
        backend.confirmArrival(owner, backend.addBooking(driver, car, parkings[0]))
        val main = backend.openMain("9822200004")
        val list = myBookings(main, rows = 2)
        // Taps pick-up on row i, checks the confirmation question and answers Yes.
        fun pickUp(i: Int) {
            list.booking_rv.row(i).findViewById<View>(R.id.pick_veh_txv).performClick()
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(main.getString(R.string.are_you_sure_user_pick_vehicle_from_your_parking), shadowOf(ask).title)
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // the driver cancels the older one while the list is open: its pick-up is refused and its row stays
        backend.post("/cancel_booking/", "cancel_by" to driver, "user_type" to "2", "booking_id" to cancelled.getString("booking_id"), "cancel_reason" to "1")
        // The open list is not refreshed after the cancel, so the refusal comes from the pick-up
        // request itself.
        assertEquals("This booking is cancelled", toastOf { pickUp(1) })
        assertEquals(View.VISIBLE, list.booking_rv.row(1).findViewById<View>(R.id.pick_veh_txv).visibility)
        pickUp(0)
        // Picking up the active booking marks its row expired, hides the action and sets
        // is_vehicle_picked to 1.
        assertTrue(waitUntil { list.booking_rv.row(0).text(R.id.exp_txv) == "Booking Expired" })
        assertEquals(View.GONE, list.booking_rv.row(0).findViewById<View>(R.id.pick_veh_txv).visibility)
        assertEquals(1, backend.vendorBookings(owner).getJSONObject(0).getInt("is_vehicle_picked"))

        // The driver's own list of two bookings shows the same booking as expired.
        val driverMain = backend.openMain("9822200104")
        assertEquals("Booking Expired", myBookings(driverMain, rows = 2).booking_rv.row(0).text(R.id.exp_txv))
    }

    /**
     * Returns null while another fragment is on screen, so callers can keep polling through
     * fragment changes.
     */
    private fun bookings(main: MainActivity): MyBookingFragment? = main.currentFragment() as? MyBookingFragment
}

/**
 * Posts with sort_by and par_id both "0" and returns the user_booking array; the tests read index
 * 0 as the first booking.
 */
fun Backend.vendorBookings(owner: String) =
    post("/get_vendor_bookings", "user_id" to owner, "sort_by" to "0", "par_id" to "0").getJSONArray("user_booking")
