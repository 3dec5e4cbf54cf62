package cws.infotech.parkingkro

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.ListKroFragment
import cws.infotech.parkingkro.fragment.MyParking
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

/** A parking owner's jobs around their parkings: the List Kro gate, listing, editing, deleting, availability. */
@RunWith(RobolectricTestRunner::class)
class OwnerTest {
    @get:Rule val backend = Backend()

    @Test fun listKroGateFollowsWhatTheOwnerSent() {
        val id = backend.server.addUser(3, "Meera Shah", "meera@example.com", "9811100001", "secret1")
        var main = backend.openMain("9811100001")
        main.findViewById<View>(R.id.list_kro_ly).performClick()
        assertEquals("First Complete your profile", ShadowToast.getTextOfLatestToast())

        backend.sendProfile(id)
        main = backend.openMain("9811100001")
        main.findViewById<View>(R.id.list_kro_ly).performClick()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "Your profile verfication under process." })

        backend.sendDocuments(id)
        main.findViewById<View>(R.id.list_kro_ly).performClick()
        assertTrue(waitUntil { main.currentFragment() is ListKroFragment })
        val user = backend.post("/get_user_by_id/", "user_id" to id).getJSONArray("user_data").getJSONObject(0)
        assertEquals("1", user.getString("account_verify_status"))
    }

    @Test fun listAParkingWithCameraAndGalleryPhotos() {
        val owner = backend.verifiedOwner("9811100002")
        val main = backend.openMain("9811100002")
        main.findViewById<View>(R.id.list_kro_ly).performClick()
        val form = listKroForm(main)
        form.fill(R.id.parking_name_edt, "Sector 18 Parking").fill(R.id.lk_add_edt, "Plot 4, Sector 18")
            .fill(R.id.lk_mob_edt, "9811100002").fill(R.id.lk_pin_edt, "201301").fill(R.id.lk_desc_edt, "Covered, guarded")
        pickPlace(main, form, "Sector 18, Noida", 28.5700, 77.3210)
        form.findViewById<Spinner>(R.id.space_type_spinner).setSelection(3)
        shadowOf(Looper.getMainLooper()).idle()
        form.fill(R.id.hour_price_edt, "20").fill(R.id.lk_pric_edt, "100").fill(R.id.lk_mon_pric_edt, "2000")
            .fill(R.id.car_hour_pric_edt, "40").fill(R.id.car_pd_pric_edt, "200").fill(R.id.car_mon_pric_edt, "4000")
        form.findViewById<Switch>(R.id.hour_switch).isChecked = true
        form.findViewById<Switch>(R.id.day_switch).isChecked = true
        form.findViewById<CheckBox>(R.id.cctv_chktxv).isChecked = true
        form.findViewById<CheckBox>(R.id.trust_chktxv).isChecked = true
        photoFromCamera(main, form)
        photoFromGallery(main, form)
        form.findViewById<View>(R.id.submit_lk_btn).performClick()
        assertTrue(waitUntil { main.currentFragment() is HomeFragment })

        val saved = backend.parkingsOf(owner).getJSONObject(0)
        assertEquals("Sector 18 Parking", saved.getString("name"))
        assertEquals("Both", saved.getString("parking_type"))
        assertEquals("0", saved.getString("hour_park_active"))
        assertEquals("1", saved.getString("month_park_active"))
        assertEquals("CCTV, Trust", saved.getString("facilities"))
        val images = saved.getJSONArray("parking_img_multi")
        assertEquals(2, images.length())
        assertTrue(URL(images.getJSONObject(1).getString("parking_image")).readBytes().isNotEmpty())

        main.findViewById<View>(R.id.nav_parkings_txv).performClick()
        assertEquals("Sector 18 Parking", myParkingRow(main, 0).text(R.id.pk_name_txv))
        val near = backend.post("/parking_kro/", "search_keyword" to "", "lat" to "28.5750", "lng" to "77.3250")
        assertEquals("Sector 18 Parking", near.getJSONArray("parkings").getJSONObject(0).getString("name"))
    }

    @Test fun listKroChecksRefuseWithTheirMessages() {
        val owner = backend.verifiedOwner("9811100003")
        val main = backend.openMain("9811100003")
        main.findViewById<View>(R.id.list_kro_ly).performClick()
        val form = listKroForm(main)
        val required = main.getString(R.string.blank_message)
        fun refusedAt(id: Int) {
            form.findViewById<View>(R.id.submit_lk_btn).performClick()
            assertEquals(required, form.findViewById<EditText>(id).error)
        }
        fun refusedWith(message: String) {
            form.findViewById<View>(R.id.submit_lk_btn).performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        refusedAt(R.id.parking_name_edt)
        form.fill(R.id.parking_name_edt, "Gate 2 Parking")
        refusedAt(R.id.lk_add_edt)
        form.fill(R.id.lk_add_edt, "Gate 2")
        refusedAt(R.id.lk_mob_edt)
        form.fill(R.id.lk_mob_edt, "98111")
        refusedWith("Please Select Location")
        pickPlace(main, form, "Gate 2, Noida", 28.58, 77.33)
        refusedAt(R.id.lk_pin_edt)
        form.fill(R.id.lk_pin_edt, "201301")
        refusedAt(R.id.lk_desc_edt)
        form.fill(R.id.lk_desc_edt, "Open")
        refusedWith("Please Select Space")
        form.findViewById<Spinner>(R.id.space_type_spinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        refusedWith("Please Upload Picture")
        photoFromGallery(main, form)
        refusedAt(R.id.car_hour_pric_edt)
        form.fill(R.id.car_hour_pric_edt, "40").fill(R.id.car_pd_pric_edt, "200").fill(R.id.car_mon_pric_edt, "4000")
        refusedWith(main.getString(R.string.enter_valid_phone))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, backend.parkingsOf(owner).length())
    }

    @Test fun editParkingChangesFieldAndPhotos() {
        val owner = backend.verifiedOwner("9811100004")
        val parId = backend.addParking(owner, "Old Name Parking", 28.57, 77.32, photos = 2)
        val disabled = backend.addParking(owner, "Disabled Parking", 28.57, 77.32)
        backend.server.setParkingEnabledForTest(disabled, false)
        val oldImages = backend.parkingsOf(owner).getJSONObject(0).getJSONArray("parking_img_multi")
        val main = backend.openMain("9811100004")
        main.findViewById<View>(R.id.nav_parkings_txv).performClick()

        myParkingRow(main, 1).findViewById<View>(R.id.edit_park_txv).performClick()
        val refusal = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Parking Disable", refusal.title)
        assertEquals("Please contact to parking kro Administrator.", refusal.message)
        assertTrue(main.currentFragment() is MyParking)

        myParkingRow(main, 0).findViewById<View>(R.id.edit_park_txv).performClick()
        val form = listKroForm(main)
        val fragment = main.currentFragment() as ListKroFragment
        assertEquals("Old Name Parking", form.findViewById<EditText>(R.id.parking_name_edt).text.toString())
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.update_lk_btn).visibility)
        assertTrue(waitUntil { fragment.selectedImageList.take(2).all { it.document_bitmap != null } })
        form.fill(R.id.parking_name_edt, "New Name Parking")
        form.findViewById<RecyclerView>(R.id.mSelectedImageView).row(0).findViewById<View>(R.id.mDeleteIcon).performClick()
        photoFromGallery(main, form)
        form.findViewById<View>(R.id.update_lk_btn).performClick()
        assertTrue(waitUntil { main.currentFragment() is HomeFragment })

        val saved = backend.parkingsOf(owner).getJSONObject(0)
        assertEquals(parId, saved.getString("par_id"))
        assertEquals("New Name Parking", saved.getString("name"))
        val urls = (0 until saved.getJSONArray("parking_img_multi").length())
            .map { saved.getJSONArray("parking_img_multi").getJSONObject(it).getString("parking_image") }
        assertEquals(2, urls.size)
        assertFalse(urls.contains(oldImages.getJSONObject(0).getString("parking_image")))
        main.findViewById<View>(R.id.nav_parkings_txv).performClick()
        assertEquals("New Name Parking", myParkingRow(main, 0).text(R.id.pk_name_txv))
    }

    @Test fun deleteParkingAsksAndLeavesEveryList() {
        val owner = backend.verifiedOwner("9811100005")
        backend.addParking(owner, "First Parking", 28.57, 77.32)
        backend.addParking(owner, "Second Parking", 28.57, 77.32)
        val main = backend.openMain("9811100005")
        val home = main.currentFragment() as HomeFragment
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(home.swipe_refresh_layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(waitUntil { home.pk_rv.adapter?.itemCount == 2 })
        assertTrue(home.pk_rv.isShown)

        home.pk_rv.row(0).findViewById<View>(R.id.delete_img).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.Do_You_Want_to_delete), shadowOf(ask).title)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { home.pk_rv.adapter?.itemCount == 1 })
        assertEquals("Second Parking", home.pk_rv.row(0).text(R.id.pk_name_txv))

        assertEquals(1, backend.parkingsOf(owner).length())
        main.findViewById<View>(R.id.nav_parkings_txv).performClick()
        assertEquals("Second Parking", myParkingRow(main, 0).text(R.id.pk_name_txv))
        assertEquals(1, (main.currentFragment() as MyParking).my_park_rv.adapter!!.itemCount)
        val near = backend.post("/parking_kro/", "search_keyword" to "", "lat" to "28.57", "lng" to "77.32")
        assertEquals(1, near.getJSONArray("parkings").length())
    }

    @Test fun myParkingsListWithEditAndSwitch() {
        val owner = backend.verifiedOwner("9811100006")
        backend.addParking(owner, "First Parking", 28.57, 77.32)
        backend.addParking(owner, "Second Parking", 28.57, 77.32)
        val main = backend.openMain("9811100006")
        main.findViewById<View>(R.id.my_parking_ly).performClick()
        for ((i, name) in listOf("First Parking", "Second Parking").withIndex()) {
            val row = myParkingRow(main, i)
            assertEquals(name, row.text(R.id.pk_name_txv))
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.edit_park_txv).visibility)
            assertTrue(row.findViewById<Switch>(R.id.space_switch).isChecked)
            assertEquals("Yes", row.text(R.id.switchTv))
        }
    }

    @Test fun spaceSwitchSetsAvailabilityInEveryList() {
        val owner = backend.verifiedOwner("9811100007")
        backend.addParking(owner, "First Parking", 28.57, 77.32)
        backend.addParking(owner, "Second Parking", 28.57, 77.32)
        val main = backend.openMain("9811100007")
        main.findViewById<View>(R.id.nav_parkings_txv).performClick()
        myParkingRow(main, 1).findViewById<Switch>(R.id.space_switch).performClick()
        assertTrue(waitUntil { backend.parkingsOf(owner).getJSONObject(1).getString("space_available") == "0" })
        assertEquals("1", backend.parkingsOf(owner).getJSONObject(0).getString("space_available"))

        main.findViewById<View>(R.id.nav_home_txv).performClick()
        assertTrue(waitUntil { (main.currentFragment() as? HomeFragment)?.park_count_txv?.text?.isNotEmpty() == true })
        main.findViewById<View>(R.id.nav_parkings_txv).performClick()
        assertEquals("No", myParkingRow(main, 1).text(R.id.switchTv))
        assertEquals("Yes", myParkingRow(main, 0).text(R.id.switchTv))
        val near = backend.post("/parking_kro/", "search_keyword" to "", "lat" to "28.57", "lng" to "77.32")
        assertEquals(listOf("First Parking"), (0 until near.getJSONArray("parkings").length())
            .map { near.getJSONArray("parkings").getJSONObject(it).getString("name") })
    }

    private fun listKroForm(main: MainActivity): View {
        assertTrue(waitUntil { main.currentFragment() is ListKroFragment })
        return main.currentFragment()!!.view!!
    }

    /** Taps the location field and answers the Places autocomplete with a place. */
    private fun pickPlace(main: MainActivity, form: View, address: String, lat: Double, lng: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        form.findViewById<View>(R.id.lk_loc_edt).performClick()
        val picker = nextForResult(main, Autocomplete.ACTION_AUTOCOMPLETE)
        val place = Place.builder().setId("p1").setName(address).setAddress(address).setLatLng(LatLng(lat, lng)).build()
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(Autocomplete.EXTRA_PLACE, place))
        assertEquals(address, form.findViewById<TextView>(R.id.lk_loc_edt).text.toString())
    }

    private fun storage(): File = cameraDevice()

    /** Upload picture, Camera: the camera app writes its photo to the file the form chose. */
    private fun photoFromCamera(main: MainActivity, form: View) {
        storage()
        form.findViewById<View>(R.id.up_pic_txv).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val camera = nextForResult(main, MediaStore.ACTION_IMAGE_CAPTURE)
        val shot = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picFolder").listFiles()!!
            .single { it.length() == 0L }
        shot.writeBytes(jpeg())
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, Intent())
    }

    /** Upload picture, Gallery: the gallery answers with a picture file. */
    private fun photoFromGallery(main: MainActivity, form: View) {
        val picture = File(storage(), "gallery${System.nanoTime()}.jpg").apply { writeBytes(jpeg()) }
        form.findViewById<View>(R.id.up_pic_txv).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val gallery = nextForResult(main, Intent.ACTION_PICK)
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    /** The next activity started for a result with that action (earlier ones, e.g. permission requests, are passed over). */
    private fun nextForResult(main: MainActivity, action: String): Intent {
        while (true) {
            val started = shadowOf(main).nextStartedActivityForResult ?: throw AssertionError("nothing started for $action")
            if (started.intent.action == action) return started.intent
        }
    }

    private fun myParkingRow(main: MainActivity, i: Int): View {
        assertTrue(waitUntil { (main.currentFragment() as? MyParking)?.let { it.isResumed && it.my_park_rv.adapter != null } == true })
        return (main.currentFragment() as MyParking).my_park_rv.row(i)
    }
}

// ------------------------------------------------------------ helpers shared with OwnerBookingsTest

/** Posts fields (and JPEG parts) to the stand-in as multipart, as another screen of the app would; returns the reply. */
fun Backend.post(path: String, vararg fields: Pair<String, String>, files: Map<String, ByteArray> = emptyMap()): JSONObject {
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

/** Signs an account already in the stand-in in through Login and the password screen; returns MainActivity. */
fun Backend.openMain(mobile: String): MainActivity {
    val screen = passwordScreenFor(mobile)
    screen.findViewById<EditText>(R.id.password_edt).setText("secret1")
    screen.findViewById<Button>(R.id.pwd_sub_btn).performClick()
    val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(screen)).setup().get()
    shadowOf(main).clearNextStartedActivities()
    val home = main.currentFragment() as HomeFragment
    // an owner's Home asks for the dashboard first; its reply must find Home still there
    assertTrue(waitUntil { MySharedPrefrences.getUserType("UserTypeKey", 2) != 3 || home.park_count_txv.text.isNotEmpty() })
    return main
}

/** Lists a car parking for the owner as the List Kro screen sends it; returns its par_id. */
fun Backend.addParking(owner: String, name: String, lat: Double, lng: Double, photos: Int = 0): String =
    post("/list_kro/", "user_id" to owner, "name" to name, "address" to "$name Road", "phone" to "9800011122",
        "location" to "$name, Noida", "pin" to "201301", "disc" to "Guarded", "car_type" to "all", "parking_type" to "Car",
        "only_for_bikes" to "0", "lat" to "$lat", "lng" to "$lng", "price" to "", "monthly_price" to "",
        "car_hour_price" to "40", "car_day_price" to "200", "car_month_price" to "4000", "bike_hour_price" to "",
        "bike_day_price" to "", "bike_month_price" to "", "hour_park_active" to "0", "day_park_active" to "0",
        "month_park_active" to "0", "facilities" to "CCTV",
        files = (0 until photos).associate { "attached_image[$it]" to jpeg() }).getString("par_id")

fun Backend.parkingsOf(owner: String): JSONArray = post("/get_provider_parking/", "user_id" to owner).getJSONArray("provider_parkings")

fun View.fill(id: Int, text: String): View {
    findViewById<EditText>(id).setText(text)
    return this
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Lays the list out tall enough for every row and returns row [i]. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}
