package cws.infotech.parkingkro

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import com.android.volley.Cache
import cws.infotech.parkingkro.Utils.Constants
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.config.MyApplication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * A signed-in driver finds parkings (offers, near me, near a place), reads a parking's details,
 * manages vehicles and fills the booking form up to the bill. Parkings are listed by an owner
 * through the stand-in's own /list_kro/, as the owner's app posts them.
 */
@RunWith(RobolectricTestRunner::class)
class DriverFindBookTest {
    @get:Rule val backend = Backend()

    // ---------------------------------------------------------------- helpers

    /** Two parkings in central Delhi (the nearer one listed second) and one in Mumbai; returns their ids. */
    private fun listThreeParkings(): List<String> {
        val owner = backend.server.addUser(3, "Asha Rao", "asha@example.com", "9876543210", "secret1")
        val barakhamba = backend.addParking(owner, "Barakhamba Parking", 28.6300, 77.2290, "Car", "Quality", 1,
                mapOf("car_hour_price" to "40.5", "car_day_price" to "300", "car_month_price" to "6000"))
        val janpath = backend.addParking(owner, "Janpath Parking", 28.6280, 77.2190, "Both", "CCTV, Security, 24x7, Trust", 2,
                mapOf("car_hour_price" to "50", "car_day_price" to "200", "car_month_price" to "4000", "bike_hour_price" to "20",
                        "price" to "100", "bike_day_price" to "100", "monthly_price" to "2000", "bike_month_price" to "2000"))
        val bandra = backend.addParking(owner, "Bandra Parking", 19.0600, 72.8300, "Both", "CCTV, Trust", 1,
                mapOf("car_hour_price" to "60", "car_day_price" to "250", "car_month_price" to "5000"))
        return listOf(janpath, barakhamba, bandra)
    }

    /** The network provider reports a fix, as the device would. */
    private fun locate(lat: Double, lng: Double) {
        val fix = Location(LocationManager.NETWORK_PROVIDER)
        fix.latitude = lat
        fix.longitude = lng
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits here let the clock run, so that delayed posts and layout frames happen. */
    private val clockStep = Duration.ofMillis(50)

    private fun rows(rv: RecyclerView, count: Int): List<View> {
        assertTrue(waitUntil(clockStep) { rv.adapter?.itemCount == count && (0 until count).all { rv.findViewHolderForAdapterPosition(it) != null } })
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Home's nearby-parkings tile, from a fix near Connaught Place: the rows of the full list. */
    private fun nearbyList(main: MainActivity, count: Int): List<View> {
        locate(28.6315, 77.2167)
        main.findViewById<View>(R.id.parking_kro_ly).performClick()
        return rows(main.findViewById(R.id.pk_rv), count)
    }

    /** Taps "book now" on a list row and opens the details screen it starts. */
    private fun details(main: MainActivity, row: View) =
            screenStartedBy(main, ParkingDetailsActivity::class.java) { row.findViewById<View>(R.id.book_now_txv).performClick() }

    private fun bookNow(main: MainActivity, row: View): ActivityController<BookNowActivity> {
        val details = details(main, row)
        val started = startedBy(details) { details.findViewById<View>(R.id.book_now_btn).performClick() }
        assertEquals(BookNowActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(BookNowActivity::class.java, started).setup()
    }

    private fun day(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DATE, offset) }

    /** Taps a date field and picks the day [offset] days from today in the picker it opens. */
    private fun pickDate(a: Activity, id: Int, offset: Int) {
        a.findViewById<View>(id).performClick()
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = day(offset)
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickTime(a: Activity, id: Int, hour: Int) {
        a.findViewById<View>(id).performClick()
        val t = ShadowDialog.getLatestDialog() as TimePickerDialog
        t.updateTime(hour, 0)
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickVehicle(a: Activity, position: Int) {
        a.findViewById<Spinner>(R.id.vehicle_spinner).setSelection(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Opens the booking form from a list row and fills it for the car, [hours] hours tomorrow at 10. */
    private fun carForHoursTomorrowAtTen(main: MainActivity, row: View, hours: String): BookNowActivity {
        val book = bookNow(main, row).get()
        assertTrue(waitUntil(clockStep) { book.findViewById<Spinner>(R.id.vehicle_spinner).adapter?.count == 3 })
        pickVehicle(book, 1)
        pickDate(book, R.id.sel_date_txv, 1)
        pickTime(book, R.id.hour_time_txv, 10)
        book.findViewById<EditText>(R.id.hour_edt).setText(hours)
        return book
    }

    /**
     * Proceeds from the booking form and returns the bill lines PayNowActivity shows (sub-total, GST, discount, total)
     * and the time of day it is handed to send.
     */
    private fun bill(book: BookNowActivity): List<String> {
        val pay = screenStartedBy(book, PayNowActivity::class.java) { book.findViewById<View>(R.id.prcd_btn).performClick() }
        return listOf(R.id.sub_tt_txv, R.id.tax_txv, R.id.disc_val_txv, R.id.tot_txv).map { pay.text(it) } + pay.intent.getStringExtra("park_time")!!
    }

    // ---------------------------------------------------------------- jobs

    @Test fun exclusiveOffersRotateAndOpenTheirUrl() {
        backend.signIn(2, "Ravi Kumar", "9123456780")
        // an earlier reply, kept in Volley's cache past its freshness, does not stand in for the offers
        val cache = MyApplication.getApplicationInstance()!!.getRequestQueue().cache.apply { initialize() }
        cache.put(backend.server.baseUrl() + Constants.API_Get_Exclusive_Offers, Cache.Entry().apply {
            data = JSONObject().put("status", "success").put("exclusive_offers", JSONArray().put(JSONObject().put("id", "9")
                .put("offer_img", "").put("offer_name", "Old offer").put("offer_url", "https://offers.example/old"))).toString().toByteArray()
            ttl = System.currentTimeMillis() - 1000
            softTtl = ttl
        })
        val main = openMain()
        val strip = main.findViewById<View>(R.id.excl_rv).findViewById<RecyclerView>(R.id.recyclerView_horizontalList)
        // two offers, with a copy of the last before and of the first after them so the strip wraps
        assertTrue(waitUntil(clockStep) { strip.adapter?.itemCount == 4 && strip.findViewHolderForAdapterPosition(1) != null })
        val opened = startedBy(main) { strip.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.offer_imgview).performClick() }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://offers.example/monthly", opened.dataString)
    }

    @Test fun parkingsNearMeFromTheSavedLocation() {
        listThreeParkings()
        backend.signIn(2, "Ravi Kumar", "9123456780")
        // first start: Home asks for the location permission and, once it is allowed, saves the fixes
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = shadowOf(main).lastRequestedPermission
        grantLocation()
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        locate(28.6315, 77.2167)
        assertEquals(28.6315, MySharedPrefrences.getLatitude(), 0.0)
        assertEquals(77.2167, MySharedPrefrences.getLangitude(), 0.0)
        // Home again: its first layout asks for the parkings around the saved fix, nearest first; the Home it
        // replaced no longer listens for fixes
        main.findViewById<View>(R.id.nav_home_txv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size)
        val strip = rows(main.findViewById(R.id.expa_rv), 2).map { it.text(R.id.parking_desc_txv).substringBefore("\n") }
        assertEquals(listOf("Janpath Parking", "Barakhamba Parking"), strip)
        // the nearby-parkings tile: the whole list by distance
        main.findViewById<View>(R.id.parking_kro_ly).performClick()
        val list = rows(main.findViewById(R.id.pk_rv), 2)
        assertEquals(listOf("Janpath Parking", "Barakhamba Parking"), list.map { it.text(R.id.pk_name_txv) })
        assertEquals("0.45 Km Approx", list[0].text(R.id.distance_txv))
        // from Chennai no parking is in reach
        locate(13.0827, 80.2707)
        ShadowToast.reset()
        main.findViewById<View>(R.id.parking_kro_ly).performClick()
        assertTrue(waitUntil(clockStep) { ShadowToast.getTextOfLatestToast() == "No Parking Found" })
    }

    @Test fun searchNearAPlaceListsItsParkings() {
        listThreeParkings()
        backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        // the search box ignores a tap within a second of the last one (the device's start counts)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.findViewById<View>(R.id.search_edt).performClick()
        choosePlace(main, "Connaught Place", "Connaught Place, New Delhi", 28.6315, 77.2167)
        val list = rows(main.findViewById(R.id.pk_rv), 2)
        assertEquals("Connaught Place, New Delhi", main.text(R.id.search_edt))
        assertEquals(listOf("Janpath Parking", "Barakhamba Parking"), list.map { it.text(R.id.pk_name_txv) })
    }

    @Test fun parkingDetailsShowPricesFacilitiesDistanceAndRatings() {
        val janpath = listThreeParkings()[0]
        val driver = backend.signIn(2, "Ravi Kumar", "9123456780")
        val car = backend.addVehicle(driver, "Swift", "DL01AB1234", "Car")
        for (i in 1..4) {
            val booking = backend.addBooking(driver, car, janpath, LocalDate.of(2025, 1, i)).getString("booking_id")
            backend.post("/add_rating/", "user_id" to driver, "par_id" to janpath, "booking_id" to booking, "rating" to "$i.0",
                    "rating_comment" to "Visit $i")
        }
        val main = openMain()
        val nearby = nearbyList(main, 2)
        val detailsActivity = details(main, nearby[0])
        val d = detailsActivity.window.decorView
        assertEquals("Janpath Parking", d.text(R.id.pk_name_txv))
        assertEquals(2, d.findViewById<ViewPager>(R.id.banner_pager).adapter!!.count)
        // prices less the 1 % discount, the listed price struck through beside them
        assertEquals("Price: ₹ 49.5/Hour", d.text(R.id.c_hour_price_txv))
        assertEquals("₹ 50", d.text(R.id.c_hour_dis_price_txv))
        assertEquals("Price: ₹ 99/Day", d.text(R.id.daily_price_txv))
        assertEquals("Price: ₹ 1980/Month", d.text(R.id.mon_price_txv))
        for (id in listOf(R.id.cctv_txv, R.id.sec_txv, R.id.avail_txv, R.id.trust_txv, R.id.fac_row_ly))
            assertEquals(View.VISIBLE, d.findViewById<View>(id).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.qual_chktxv).visibility)
        val dist = backend.post("/get_accurate_distance/", "current_lat" to "28.6315", "current_lng" to "77.2167",
                "listing_lat" to "28.628", "listing_lng" to "77.219").getJSONObject("data").getString("dist")
        assertTrue(waitUntil(clockStep) { d.text(R.id.pk_dist_txv) == "Distance between your current location and parking is $dist" })
        // the three newest ratings, and "see all" for the fourth
        val top = d.findViewById<LinearLayout>(R.id.rating_det_ly)
        assertTrue(waitUntil(clockStep) { top.childCount == 3 })
        assertEquals(listOf("Visit 4", "Visit 3", "Visit 2"), (0 until 3).map { top.getChildAt(it).text(R.id.rating_cmt_txv) })
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.sell_all_txv).visibility)
        val all = screenStartedBy(detailsActivity, ParkingRatingListActivity::class.java) { d.findViewById<View>(R.id.sell_all_txv).performClick() }
        assertEquals(listOf("Visit 4", "Visit 3", "Visit 2", "Visit 1"),
                rows(all.findViewById(R.id.rating_rv), 4).map { it.text(R.id.rating_cmt_txv) })
        // a single facility, with no comma, shows its label too
        val single = details(main, nearby[1]).window.decorView
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.qual_chktxv, R.id.cctv_txv).map { single.findViewById<View>(it).visibility })
    }

    @Test fun vehiclesListAddAndDelete() {
        val driver = backend.signIn(2, "Ravi Kumar", "9123456780")
        backend.addVehicle(driver, "Swift", "DL01AB1234", "Car")
        val main = openMain()
        val controller = Robolectric.buildActivity(VehicleActivity::class.java,
                startedBy(main) { main.findViewById<View>(R.id.nav_vehicles_txv).performClick() }).setup()
        val vehicles = controller.get()
        assertEquals(listOf("Vehicle Model: Swift"), rows(vehicles.findViewById(R.id.veh_rv), 1).map { it.text(R.id.vm_txv) })
        val add = screenStartedBy(vehicles, AddVehicleActivity::class.java) { vehicles.findViewById<View>(R.id.add_veh_btn).performClick() }
        add.findViewById<Spinner>(R.id.space_type_spinner).setSelection(2)
        add.findViewById<EditText>(R.id.veh_num_edt).setText("DL02CD5678")
        add.findViewById<EditText>(R.id.veh_mod_edt).setText("Pulsar")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        add.findViewById<View>(R.id.save_btn).performClick()
        assertTrue(waitUntil(clockStep) { add.isFinishing })
        // back on the list, which reloads
        controller.pause().resume()
        val two = rows(vehicles.findViewById(R.id.veh_rv), 2)
        assertEquals(listOf("Vehicle Type: Car", "Vehicle Type: MotorCycle"), two.map { it.text(R.id.vt_txv) })
        // delete asks first
        two[0].findViewById<View>(R.id.delete_img).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil(clockStep) { vehicles.findViewById<RecyclerView>(R.id.veh_rv).adapter!!.itemCount == 1 })
        assertEquals(listOf("Vehicle Model: Pulsar"), rows(vehicles.findViewById(R.id.veh_rv), 1).map { it.text(R.id.vm_txv) })
        val stored = backend.post("/get_all_vehicle/", "user_id" to driver, "user_type" to "2").getJSONArray("data")
        assertEquals(1, stored.length())
        assertEquals("DL02CD5678", stored.getJSONObject(0).getString("vehicle_number"))
    }

    @Test fun addVehicleRefusesNoTypeAndEmptyFields() {
        val driver = backend.signIn(2, "Ravi Kumar", "9123456780")
        val add = Robolectric.buildActivity(AddVehicleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val save = add.findViewById<View>(R.id.save_btn)
        assertEquals("Please Select Vehicle Type", toastOf { save.performClick() })
        add.findViewById<Spinner>(R.id.space_type_spinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        save.performClick()
        assertEquals("This field is required", add.findViewById<EditText>(R.id.veh_num_edt).error.toString())
        add.findViewById<EditText>(R.id.veh_num_edt).setText("DL01AB1234")
        save.performClick()
        assertEquals("This field is required", add.findViewById<EditText>(R.id.veh_mod_edt).error.toString())
        assertFalse(add.isFinishing)
        assertEquals(0, backend.post("/get_all_vehicle/", "user_id" to driver, "user_type" to "2").getJSONArray("data").length())
        // an error page for a reply leaves the form open
        add.findViewById<EditText>(R.id.veh_mod_edt).setText("Swift")
        htmlReplies {
            save.performClick()
            assertTrue(waitUntil { add.findViewById<View>(R.id.progress_bar).visibility == View.GONE })
        }
        assertFalse(add.isFinishing)
    }

    @Test fun bookForHoursDayMonthAndThreeMonthsLeadsToTheBill() {
        listThreeParkings()
        val driver = backend.signIn(2, "Ravi Kumar", "9123456780")
        backend.addVehicle(driver, "Swift", "DL01AB1234", "Car")
        backend.addVehicle(driver, "Pulsar", "DL02CD5678", "MotorCycle")
        val main = openMain()
        // three hours tomorrow at 10: car 50/hour, 1 % off, GST 18 % on the discounted price
        val book = carForHoursTomorrowAtTen(main, nearbyList(main, 2)[0], "3")
        assertEquals(listOf("₹150", "+₹26.73", "-₹1.5", "₹175.23", "10:00"), bill(book))
        // where the device writes decimals with a comma, the bill is still worked out
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try { assertEquals(listOf("₹150", "+₹26.73", "-₹1.5", "₹175.23", "10:00"), bill(book)) } finally { Locale.setDefault(locale) }
        // two days: car 200/day
        pickDate(book, R.id.sd_txv, 1)
        pickDate(book, R.id.ed_txv, 3)
        pickTime(book, R.id.od_time_txv, 9)
        assertEquals(listOf("₹400", "+₹71.28", "-₹4.0", "₹467.28", "09:00"), bill(book))
        // one month: car 4000/month, the end filled 30 days on; no time of day, though one was picked for the days
        pickDate(book, R.id.omsd_txv, 1)
        assertEquals(listOf("₹4000", "+₹712.8", "-₹40.0", "₹4672.8", ""), bill(book))
        // three months
        pickDate(book, R.id.tmsd_txv, 1)
        assertEquals(listOf("₹12000", "+₹2138.4", "-₹120.0", "₹14018.4", ""), bill(book))
        // one month across the spring clock change of a device in London is still a month
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))
        try {
            val rules = ZoneId.of("Europe/London").rules
            var change = rules.nextTransition(Instant.now())
            if (!change.isGap) change = rules.nextTransition(change.instant)
            pickDate(book, R.id.omsd_txv, maxOf(1, ChronoUnit.DAYS.between(LocalDate.now(), change.dateTimeBefore.toLocalDate()).toInt() - 5))
            assertEquals(listOf("₹4000", "+₹712.8", "-₹40.0", "₹4672.8", ""), bill(book))
        } finally {
            TimeZone.setDefault(zone)
        }
        // two hours at Barakhamba's 40.5 an hour
        val decimal = carForHoursTomorrowAtTen(main, nearbyList(main, 2)[1], "2")
        assertEquals(listOf("₹81", "+₹14.43", "-₹0.82", "₹94.61", "10:00"), bill(decimal))
    }

    @Test fun bookNowRefusesMissingChoices() {
        listThreeParkings()
        val driver = backend.signIn(2, "Ravi Kumar", "9123456780")
        val main = openMain()
        // Barakhamba takes cars only
        val controller = bookNow(main, nearbyList(main, 2)[1])
        val book = controller.get()
        val proceed = book.findViewById<View>(R.id.prcd_btn)
        assertTrue(waitUntil(clockStep) { ShadowToast.getTextOfLatestToast() == "Please add a vehicle" })
        assertEquals("Please add a vehicle", toastOf { proceed.performClick() })
        backend.addVehicle(driver, "Swift", "DL01AB1234", "Car")
        backend.addVehicle(driver, "Pulsar", "DL02CD5678", "MotorCycle")
        controller.pause().resume()
        assertTrue(waitUntil(clockStep) { book.findViewById<Spinner>(R.id.vehicle_spinner).adapter?.count == 3 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("Please select Vehicle", toastOf { proceed.performClick() })
        pickVehicle(book, 2)
        assertEquals("Please select parking time", toastOf { proceed.performClick() })
        book.findViewById<View>(R.id.hour_pk_rdb).performClick()
        assertEquals("Selected parking space not available for MotorCycle", toastOf { proceed.performClick() })
        pickVehicle(book, 1)
        assertEquals("Please select date", toastOf { proceed.performClick() })
        pickDate(book, R.id.sd_txv, 1)
        assertEquals("Please select end date", toastOf { proceed.performClick() })
        pickDate(book, R.id.ed_txv, 1)
        assertEquals("Please select time", toastOf { proceed.performClick() })
        pickTime(book, R.id.od_time_txv, 9)
        assertEquals("Please book parking atleast for 1 Day", toastOf { proceed.performClick() })
        assertFalse(shadowOf(book).peekNextStartedActivity()?.component?.className == PayNowActivity::class.java.name)
    }
}
