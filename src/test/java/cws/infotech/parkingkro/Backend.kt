package cws.infotech.parkingkro

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backendstub.BackendServer
import com.sun.net.httpserver.HttpServer
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.MyBookingFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.nio.file.Files
import java.time.Duration
import java.time.LocalDate
import javax.imageio.ImageIO

/** Starts the backend stand-in on a free port for one test and points the app at it. */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer.start(0)
        System.setProperty("parkingkro.api.url", server.baseUrl())
    }

    override fun after() {
        server.stop()
        System.clearProperty("parkingkro.api.url")
    }

    /** Enters the mobile number on Login and returns the password screen it opens. */
    fun passwordScreenFor(mobile: String): RecreatePasswordActivity {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.fill(R.id.mobile_edt, mobile)
        return screenStartedBy(login, RecreatePasswordActivity::class.java) { login.findViewById<View>(R.id.login_btn).performClick() }
    }

    /** Signs in with an account already in the stand-in through Login and the password screen; returns that screen. */
    fun signInWith(mobile: String, password: String = "secret1"): RecreatePasswordActivity {
        val screen = passwordScreenFor(mobile)
        screen.fill(R.id.password_edt, password)
        screen.findViewById<View>(R.id.pwd_sub_btn).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(screen).component!!.className)
        return screen
    }

    /** Puts an account into the stand-in and signs in with it through Login and the password screen. */
    fun signIn(userType: Int, fullName: String, mobile: String, password: String = "secret1"): String {
        val id = server.addUser(userType, fullName, fullName.substringBefore(" ").lowercase() + "@example.com", mobile, password)
        signInWith(mobile, password)
        return id
    }
}

/** Runs [block] with the app pointed at a server that answers every request with an HTML error page (HTTP 200). */
fun htmlReplies(block: () -> Unit) {
    val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    page.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("<html>Bad gateway</html>".toByteArray()) } }
    page.start()
    val api = System.getProperty("parkingkro.api.url")
    System.setProperty("parkingkro.api.url", "http://127.0.0.1:${page.address.port}/admin/api/V1")
    try { block() } finally { System.setProperty("parkingkro.api.url", api); page.stop(0) }
}

/**
 * Idles the main looper, where Volley delivers replies, until [done] holds or 10 s pass; each round moves the
 * looper's clock on by [clockStep] (by default it stands still).
 */
fun waitUntil(clockStep: Duration = Duration.ZERO, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(clockStep)
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Waits for the next activity [from] starts and returns its intent without consuming it. */
fun nextStarted(from: Activity): Intent {
    assertTrue("no screen started; last toast: " + ShadowToast.getTextOfLatestToast(),
            waitUntil { shadowOf(from).peekNextStartedActivity() != null })
    return shadowOf(from).peekNextStartedActivity()
}

/** Waits for the next activity [from] starts and takes its intent off the queue. */
fun opened(from: Activity): Intent {
    nextStarted(from)
    return shadowOf(from).nextStartedActivity
}

/** Runs [action] on a screen of [from] and takes the intent of the activity it starts (earlier ones dropped). */
fun startedBy(from: Activity, action: () -> Unit): Intent {
    while (shadowOf(from).nextStartedActivity != null) continue
    action()
    return opened(from)
}

/** Runs [action] on a screen of [from], checks that it starts [screen] and builds that screen from the intent. */
fun <T : Activity> screenStartedBy(from: Activity, screen: Class<T>, action: () -> Unit): T {
    val intent = startedBy(from, action)
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** The next activity [from] started for a result with that action (earlier ones, e.g. permission requests, are passed over). */
fun nextForResult(from: Activity, action: String): Intent {
    while (true) {
        val started = shadowOf(from).nextStartedActivityForResult ?: throw AssertionError("nothing started for $action")
        if (started.intent.action == action) return started.intent
    }
}

/** Runs [action] and returns the toast it leads to. */
fun toastOf(action: () -> Unit): String {
    ShadowToast.reset()
    action()
    assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() != null })
    return ShadowToast.getTextOfLatestToast()
}

/** Grants the location permissions, so Home asks for no permission screen. */
fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION)

/** MainActivity as the user opens it, on a device with location allowed and its network provider on. */
fun openMain(): MainActivity {
    grantLocation()
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/** Signs in with an account already in the stand-in and opens the MainActivity the sign-in starts (an owner's once the dashboard is in). */
fun Backend.openMain(mobile: String): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(signInWith(mobile))).setup().get()
    shadowOf(main).clearNextStartedActivities()
    val home = main.currentFragment() as HomeFragment
    // an owner's Home asks for the dashboard first; its reply must find Home still there
    assertTrue(waitUntil { MySharedPrefrences.getUserType("UserTypeKey", 2) != 3 || home.park_count_txv.text.isNotEmpty() })
    return main
}

/** Opens My Bookings through MainActivity's menu and waits for its first rows (for [rows] rows, when given). */
fun myBookings(main: MainActivity, rows: Int? = null): MyBookingFragment {
    main.findViewById<View>(R.id.nav_bookings_txv).performClick()
    assertTrue(waitUntil {
        val count = (main.currentFragment() as? MyBookingFragment)?.booking_rv?.adapter?.itemCount ?: 0
        if (rows == null) count > 0 else count == rows
    })
    return main.currentFragment() as MyBookingFragment
}

fun View.fill(id: Int, text: String): View {
    findViewById<EditText>(id).setText(text)
    return this
}

fun Activity.fill(id: Int, text: String): View = window.decorView.fill(id, text)

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = window.decorView.text(id)

/** Lays the list out tall enough for every row and returns row [i]. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** Lays the list out one row high from row [from] and scrolls it row by row to its end: rows scrolled out are recycled for those coming in. */
fun RecyclerView.scrollToEnd(from: Int = 0) {
    val h = row(from).height
    scrollToPosition(from)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, h)
    repeat(adapter!!.itemCount) { scrollBy(0, h) }
}

// ------------------------------------------------------------ data put in as the app's other screens and devices send it

/** Posts fields (and JPEG parts) to the stand-in as multipart, as another screen of the app would; returns the reply. */
fun Backend.post(path: String, vararg fields: Pair<String, Any>, files: Map<String, ByteArray> = emptyMap()): JSONObject {
    val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0und")
    val body = ByteArrayOutputStream()
    for ((k, v) in fields) body.write("--b0und\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray())
    for ((k, bytes) in files) {
        body.write("--b0und\r\nContent-Disposition: form-data; name=\"$k\"; filename=\"a.jpg\"\r\n\r\n".toByteArray())
        body.write(bytes)
        body.write("\r\n".toByteArray())
    }
    body.write("--b0und--\r\n".toByteArray())
    c.outputStream.use { it.write(body.toByteArray()) }
    return JSONObject(c.inputStream.bufferedReader().readText())
}

fun jpeg(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

/** What the owner's profile screen sends: identity and bank details. */
fun Backend.sendProfile(id: String) {
    post("/provider_profile_update/", "user_id" to id, "gov_id_name" to "Aadhar Card", "gov_id_no" to "123412341234",
        "bank_name" to "State Bank", "account_no" to "1234567890", "ifsc_code" to "SBIN0000001", "pan_number" to "ABCDE1234F")
}

/** What the owner's profile screen uploads: the identity document's two sides and the PAN card. */
fun Backend.sendDocuments(id: String) {
    for (type in 1..3) post("/send_vendor_documents/", "user_id" to id, "document_type" to "$type", files = mapOf("image" to jpeg()))
}

/** An owner who has sent everything the administrator checks. */
fun Backend.verifiedOwner(mobile: String): String {
    val id = server.addUser(3, "Owner $mobile", "owner$mobile@example.com", mobile, "secret1")
    sendProfile(id)
    sendDocuments(id)
    return id
}

val carPrices = mapOf("car_hour_price" to "40", "car_day_price" to "200", "car_month_price" to "4000")

/** A verified owner with [count] parkings ("First Parking", "Second Parking") at one spot; returns (owner id, par_ids). */
fun Backend.ownerWithParkings(mobile: String, count: Int): Pair<String, List<String>> {
    val owner = verifiedOwner(mobile)
    return owner to listOf("First", "Second").take(count).map { addParking(owner, "$it Parking", 28.57, 77.32) }
}

/** Lists a parking for the owner as the List Kro screen sends it, with [photos] JPEG parts; returns its par_id. */
fun Backend.addParking(owner: String, name: String, lat: Double, lng: Double, type: String = "Car", facilities: String = "CCTV",
                       photos: Int = 0, prices: Map<String, String> = carPrices): String =
    post("/list_kro/", "user_id" to owner, "name" to name, "address" to "$name Road", "phone" to "9800011122",
        "location" to "$name Area", "pin" to "201301", "disc" to "Guarded", "car_type" to "all", "parking_type" to type,
        "only_for_bikes" to "0", "lat" to "$lat", "lng" to "$lng", "hour_park_active" to "0", "day_park_active" to "0",
        "month_park_active" to "0", "facilities" to facilities, *prices.toList().toTypedArray(),
        files = (0 until photos).associate { "attached_image[$it]" to jpeg() }).getString("par_id")

/** The parkings the stand-in finds around that point, nearest first. */
fun Backend.parkingsNear(lat: Double, lng: Double): JSONArray =
    post("/parking_kro/", "search_keyword" to "", "lat" to "$lat", "lng" to "$lng").getJSONArray("parkings")

/** Adds a vehicle for the driver as the vehicle screen sends it; returns its id. */
fun Backend.addVehicle(driver: String, model: String, number: String, type: String = "Car"): String =
    post("/add_vehicle/", "user_id" to driver, "user_type" to "2", "vehicle_number" to number, "vehicle_model" to model,
        "insurance_end_date" to "0000-00-00", "vehicle_type" to type, "default_vehicle" to "0").getJSONObject("data").getString("id")

/** A driver with a car, put in as the sign-up and the vehicle screen would; returns (driver id, vehicle id). */
fun Backend.addDriver(mobile: String): Pair<String, String> {
    val id = server.addUser(2, "Driver $mobile", "driver$mobile@example.com", mobile, "secret1")
    return id to addVehicle(id, "Swift", "UP16 AB $mobile".take(14))
}

/**
 * A booking paid as PayNow sends it after a successful payment (by default one day from today, 200 + 18% GST);
 * returns the booking.
 */
fun Backend.addBooking(driver: String, vehicle: String, parId: String, start: LocalDate = LocalDate.now(),
                       end: LocalDate = start.plusDays(1), slot: String = "one_day", amount: String = "200",
                       gst: String = "36", total: String = "236", discount: String = "0.0"): JSONObject =
    post("/booking_payment/", "user_id" to driver, "user_type" to "2", "par_id" to parId, "vehicle_id" to vehicle,
        "start_date" to start, "time_slot_type" to slot, "end_date" to end, "time" to "10:00", "hour" to "",
        "amout" to amount, "total_amount" to total, "discounted_price" to discount, "gst_percentage" to "18",
        "gst_amount" to gst, "renew_bookingId" to "0", "txnid" to "txn${System.nanoTime()}", "payment_id" to "pay1",
        "addedon" to "$start 09:00:00", "status" to "success").getJSONObject("data")

/** The owner confirms the driver's arrival with the booking's code, as the owner's bookings list sends it. */
fun Backend.confirmArrival(owner: String, booking: JSONObject): JSONObject = post("/vendor_verify_otp/",
    "user_id" to booking.getString("user_id"), "user_type" to "2", "unique_code" to booking.getString("unique_code"),
    "par_id" to booking.getString("par_id"), "booking_id" to booking.getString("booking_id"), "current_vendor_id" to owner)

/** The owner confirms that the driver picked the vehicle up, as the owner's bookings list sends it. */
fun Backend.confirmPickUp(owner: String, booking: JSONObject): JSONObject = post("/vendor_verify_pick_vehicle/",
    "user_id" to booking.getString("user_id"), "user_type" to "2", "pick_vehicle" to "1",
    "booking_id" to booking.getString("booking_id"), "par_id" to booking.getString("par_id"), "current_vendor_id" to owner)

// ------------------------------------------------------------ answers of other apps: places, camera, gallery

/** Answers the Places autocomplete that [main] started with the place [name] at [address]. */
fun choosePlace(main: Activity, name: String, address: String, lat: Double, lng: Double) {
    val picker = nextForResult(main, Autocomplete.ACTION_AUTOCOMPLETE)
    val place = Place.builder().setId("p1").setName(name).setAddress(address).setLatLng(LatLng(lat, lng)).build()
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(Autocomplete.EXTRA_PLACE, place))
}

/** FileProvider keeps the storage root it first saw for the whole run, so every test shares one folder. */
val storage: File by lazy { Files.createTempDirectory("storage").toFile().apply { deleteOnExit() } }

/** A device with a camera app, its external storage on [storage], and the photo permissions granted. */
fun cameraDevice(): File {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    File(storage, Environment.DIRECTORY_PICTURES).mkdirs()
    ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
    ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
    val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } }
    shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
    return storage
}

/**
 * Taps [upload], chooses the camera or the gallery in the dialog it shows and answers as that app would: the camera
 * writes its photo to the (still empty) file the screen chose, the gallery gives a picture file.
 */
fun choosePhoto(main: Activity, upload: View, camera: Boolean) {
    val picture = File(cameraDevice(), "gallery${System.nanoTime()}.jpg")
    upload.performClick()
    ShadowAlertDialog.getLatestAlertDialog().getButton(if (camera) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val asked = nextForResult(main, if (camera) MediaStore.ACTION_IMAGE_CAPTURE else Intent.ACTION_PICK)
    if (camera) File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picFolder").listFiles()!!
        .single { it.length() == 0L }.writeBytes(jpeg())
    else picture.writeBytes(jpeg())
    shadowOf(main).receiveResult(asked, Activity.RESULT_OK, if (camera) Intent() else Intent().setData(Uri.fromFile(picture)))
}
