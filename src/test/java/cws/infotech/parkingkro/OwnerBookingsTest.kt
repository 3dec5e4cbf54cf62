package cws.infotech.parkingkro

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.MyBookingFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** A parking owner's jobs around the bookings on their parkings: dashboard, bookings and earnings, arrival, pick-up. */
@RunWith(RobolectricTestRunner::class)
class OwnerBookingsTest {
    @get:Rule val backend = Backend()

    @Test fun dashboardShowsTodayAndEachCardOpensItsList() {
        val owner = backend.verifiedOwner("9822200001")
        val first = backend.addParking(owner, "First Parking", 28.57, 77.32)
        backend.addParking(owner, "Second Parking", 28.57, 77.32)
        val main = backend.openMain("9822200001")
        val empty = main.currentFragment() as HomeFragment
        assertEquals("0", empty.booking_count_txv.text.toString())
        assertEquals("2", empty.park_count_txv.text.toString())
        main.findViewById<View>(R.id.tod_book_cv).performClick()
        assertEquals("No Booking Available for today", ShadowToast.getTextOfLatestToast())
        main.findViewById<View>(R.id.tod_ear_cv).performClick()
        assertEquals("No earning details available.", ShadowToast.getTextOfLatestToast())

        val (driver, car) = backend.addDriver("9822200101")
        backend.addBooking(driver, car, first)
        backend.server.backdateBookingForTest(backend.addBooking(driver, car, first).getString("booking_id"), 40)
        for ((card, rows) in listOf(R.id.tod_book_cv to 1, R.id.tod_ear_cv to 1, R.id.tot_ear_cv to 2)) {
            main.findViewById<View>(R.id.nav_home_txv).performClick()
            assertTrue(waitUntil { (main.currentFragment() as? HomeFragment)?.booking_count_txv?.text.toString() == "1" })
            val home = main.currentFragment() as HomeFragment
            assertEquals("₹198", home.tod_pri_txv.text.toString())
            assertEquals("₹396", home.tot_pri_txv.text.toString())
            main.findViewById<View>(card).performClick()
            assertTrue(waitUntil { bookings(main)?.booking_rv?.adapter?.itemCount == rows })
        }
    }

    @Test fun bookingsFilterPageAndOpenTheBill() {
        val owner = backend.verifiedOwner("9822200002")
        val first = backend.addParking(owner, "First Parking", 28.57, 77.32)
        val second = backend.addParking(owner, "Second Parking", 28.57, 77.32)
        val (driver, car) = backend.addDriver("9822200102")
        repeat(10) { backend.addBooking(driver, car, first) }
        backend.server.backdateBookingForTest(backend.addBooking(driver, car, second).getString("booking_id"), 40)
        val main = backend.openMain("9822200002")
        main.findViewById<View>(R.id.tot_ear_cv).performClick()
        assertTrue(waitUntil { bookings(main)?.booking_rv?.adapter?.itemCount == 10 })
        val list = bookings(main)!!
        assertEquals("Total Earning ₹1980", list.total_earning.text.toString())

        list.booking_rv.row(9)
        assertTrue(waitUntil { list.total_earning.text.toString() == "Total Earning ₹2178" })
        assertEquals(11, list.booking_rv.adapter!!.itemCount)
        assertEquals("Second Parking", list.booking_rv.row(0).text(R.id.par_name_txv))
        assertEquals("First Parking", list.booking_rv.row(10).text(R.id.par_name_txv))

        list.timesort_by_spinner.setSelection(2)
        assertTrue(waitUntil { list.booking_rv.adapter!!.itemCount == 10 && list.total_earning.text.toString() == "Total Earning ₹1980" })
        assertTrue(waitUntil { list.parksort_by_spinner.adapter?.count == 3 })
        list.parksort_by_spinner.setSelection(2)
        assertTrue(waitUntil { list.booking_rv.adapter!!.itemCount == 0 })
        assertEquals("No Booking Found", list.err_msg_title.text.toString())
        assertEquals("Total Earning 0", list.total_earning.text.toString())
        list.timesort_by_spinner.setSelection(3)
        assertTrue(waitUntil { list.booking_rv.adapter!!.itemCount == 1 })
        val row = list.booking_rv.row(0)
        assertEquals("Second Parking", row.text(R.id.par_name_txv))
        assertEquals("Total: ₹ 198", row.text(R.id.price_txv))

        row.findViewById<View>(R.id.card_view).performClick()
        val bill = Robolectric.buildActivity(PayNowActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("₹236", bill.sub_tt_txv.text.toString())
        assertEquals(bill.getString(R.string.parkingkro_fees), bill.tax_title_txv.text.toString())
        assertEquals("-₹2", bill.tax_txv.text.toString())
        assertEquals("₹198", bill.tot_txv.text.toString())
    }

    @Test fun confirmArrivalTakesOnlyTheDriversCode() {
        val owner = backend.verifiedOwner("9822200003")
        val parking = backend.addParking(owner, "First Parking", 28.57, 77.32)
        val (driver, car) = backend.addDriver("9822200103")
        val code = backend.addBooking(driver, car, parking).getString("unique_code")
        val main = backend.openMain("9822200003")
        main.findViewById<View>(R.id.nav_bookings_txv).performClick()
        assertTrue(waitUntil { bookings(main)?.booking_rv?.adapter?.itemCount == 1 })
        val list = bookings(main)!!

        fun enter(typed: String): String? {
            list.booking_rv.row(0).findViewById<View>(R.id.cnf_book_txv).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.name_edt).setText(typed)
            ShadowToast.reset()
            dialog.findViewById<View>(R.id.ok_txv).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("PLease enter booking code", enter(""))
        assertEquals("Invalid booking code", enter(if (code == "000000") "111111" else "000000"))
        assertEquals(View.VISIBLE, list.booking_rv.row(0).findViewById<View>(R.id.btn_ly).visibility)
        assertEquals("Booking code verified", enter(code))
        val row = list.booking_rv.row(0)
        assertEquals(View.GONE, row.findViewById<View>(R.id.btn_ly).visibility)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.pick_veh_txv).visibility)
        assertEquals(1, backend.vendorBookings(owner).getJSONObject(0).getInt("unique_code_verify_sts"))
    }

    @Test fun pickUpShowsPickedForOwnerAndEndedForDriver() {
        val owner = backend.verifiedOwner("9822200004")
        val parking = backend.addParking(owner, "First Parking", 28.57, 77.32)
        val (driver, car) = backend.addDriver("9822200104")
        val booking = backend.addBooking(driver, car, parking)
        backend.post("/vendor_verify_otp/", "user_id" to driver, "user_type" to "2", "unique_code" to booking.getString("unique_code"),
            "par_id" to parking, "booking_id" to booking.getString("booking_id"), "current_vendor_id" to owner)
        val main = backend.openMain("9822200004")
        main.findViewById<View>(R.id.nav_bookings_txv).performClick()
        assertTrue(waitUntil { bookings(main)?.booking_rv?.adapter?.itemCount == 1 })
        val list = bookings(main)!!
        list.booking_rv.row(0).findViewById<View>(R.id.pick_veh_txv).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.are_you_sure_user_pick_vehicle_from_your_parking), shadowOf(ask).title)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { list.booking_rv.row(0).text(R.id.exp_txv) == "Booking Expired" })
        assertEquals(View.GONE, list.booking_rv.row(0).findViewById<View>(R.id.pick_veh_txv).visibility)
        assertEquals(1, backend.vendorBookings(owner).getJSONObject(0).getInt("is_vehicle_picked"))

        val driverMain = backend.openMain("9822200104")
        driverMain.findViewById<View>(R.id.nav_bookings_txv).performClick()
        assertTrue(waitUntil { bookings(driverMain)?.booking_rv?.adapter?.itemCount == 1 })
        assertEquals("Booking Expired", bookings(driverMain)!!.booking_rv.row(0).text(R.id.exp_txv))
    }

    private fun bookings(main: MainActivity): MyBookingFragment? = main.currentFragment() as? MyBookingFragment
}

/** A driver with a car, put in as the sign-up and the vehicle screen would; returns (driver id, vehicle id). */
fun Backend.addDriver(mobile: String): Pair<String, String> {
    val id = server.addUser(2, "Driver $mobile", "driver$mobile@example.com", mobile, "secret1")
    val car = post("/add_vehicle/", "user_id" to id, "vehicle_number" to "UP16 AB $mobile".take(14), "vehicle_model" to "Swift",
        "vehicle_type" to "Car", "insurance_end_date" to "", "default_vehicle" to "1")
    return id to car.getJSONObject("data").getString("id")
}

/** A one-day booking paid as PayNow sends it after a successful payment: 200 + 18% GST; returns the booking. */
fun Backend.addBooking(driver: String, vehicle: String, parId: String): JSONObject {
    val today = LocalDate.now()
    return post("/booking_payment/", "user_id" to driver, "user_type" to "2", "par_id" to parId, "vehicle_id" to vehicle,
        "start_date" to "$today", "time_slot_type" to "one_day", "end_date" to "${today.plusDays(1)}", "time" to "10:00",
        "hour" to "", "amout" to "200", "total_amount" to "236", "discounted_price" to "0.0", "gst_percentage" to "18",
        "gst_amount" to "36", "renew_bookingId" to "0", "txnid" to "txn${System.nanoTime()}", "payment_id" to "pay1",
        "addedon" to "$today 09:00:00", "status" to "success").getJSONObject("data")
}

fun Backend.vendorBookings(owner: String) =
    post("/get_vendor_bookings", "user_id" to owner, "sort_by" to "0", "par_id" to "0").getJSONArray("user_booking")
