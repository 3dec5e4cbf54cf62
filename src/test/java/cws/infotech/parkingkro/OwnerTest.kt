/*
 * Exercises what a parking owner does with parkings through the real screens. It covers the List
 * Kro gate, which depends on the profile and documents sent, and the List Kro form with its
 * validation order, location picking and photo choosing. It also covers editing with image
 * replacement, deletion from the home and My Parkings lists, and the availability switch. Each
 * test seeds data through Backend, opens MainActivity for the owner's mobile and waits with
 * waitUntil for fragments and lists to load. Results are checked on screen and on the server
 * through parkingsOf and parkingsNear, which shows a change made in one list reaching the others.
 */
package cws.infotech.parkingkro

import android.app.AlertDialog
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.ListKroFragment
import cws.infotech.parkingkro.fragment.MyParking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

/** A parking owner's jobs around their parkings: the List Kro gate, listing, editing, deleting, availability. */
@RunWith(RobolectricTestRunner::class)
class OwnerTest {
    @get:Rule val backend = Backend()

    @Test fun listKroGateFollowsWhatTheOwnerSent() {
        // User type 3 is the owner type used throughout these tests. With nothing sent yet, the
        // gate asks for the profile first.
        val id = backend.server.addUser(3, "Meera Shah", "meera@example.com", "9811100001", "secret1")
        var main = backend.openMain("9811100001")
        main.findViewById<View>(R.id.list_kro_ly).performClick()
        assertEquals("First Complete your profile", ShadowToast.getTextOfLatestToast())

        // Main is reopened after the profile is sent so the new profile state is loaded. The
        // gate's answer arrives asynchronously, hence the wait.
        backend.sendProfile(id)
        main = backend.openMain("9811100001")
        main.findViewById<View>(R.id.list_kro_ly).performClick()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "Your profile verfication under process." })

        // After documents are sent, the same screen is reused and the tap still opens List Kro, so
        // this step is decided at tap time. The server then reports the account as verified.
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
        // Fills the location through the Places autocomplete, which the form requires before the
        // pin.
        pickPlace(main, form, "Sector 18, Noida", 28.5700, 77.3210)
        // The server stores space type position 3 as parking type "Both", and both sets of price
        // fields are filled for it. The idle lets the spinner's selection handling run before
        // prices are typed.
        form.findViewById<Spinner>(R.id.space_type_spinner).setSelection(3)
        shadowOf(Looper.getMainLooper()).idle()
        form.fill(R.id.hour_price_edt, "20").fill(R.id.lk_pric_edt, "100").fill(R.id.lk_mon_pric_edt, "2000")
            .fill(R.id.car_hour_pric_edt, "40").fill(R.id.car_pd_pric_edt, "200").fill(R.id.car_mon_pric_edt, "4000")
        form.findViewById<Switch>(R.id.hour_switch).isChecked = true
        form.findViewById<Switch>(R.id.day_switch).isChecked = true
        form.findViewById<CheckBox>(R.id.cctv_chktxv).isChecked = true
        form.findViewById<CheckBox>(R.id.trust_chktxv).isChecked = true
        val photos = form.findViewById<RecyclerView>(R.id.mSelectedImageView)
        // Before any photo is chosen, the first slot of the photo list shows no delete icon.
        assertEquals(View.GONE, photos.row(0).findViewById<View>(R.id.mDeleteIcon).visibility)
        // One photo comes from the camera and one from the gallery, so both paths end up as
        // uploaded images.
        choosePhoto(main, form.findViewById(R.id.up_pic_txv), camera = true)
        choosePhoto(main, form.findViewById(R.id.up_pic_txv), camera = false)
        // each photo taken can be deleted again
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), (0..1).map { photos.row(it).findViewById<View>(R.id.mDeleteIcon).visibility })
        form.findViewById<View>(R.id.submit_lk_btn).performClick()
        assertTrue(waitUntil { main.currentFragment() is HomeFragment })

        // Index 0 is this owner's only parking. Fetching the second image's URL shows the file
        // itself was stored, not just its name.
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
        // The nearby search starts from a point a little off the parking's own coordinates and
        // still finds it.
        assertEquals("Sector 18 Parking", backend.parkingsNear(28.5750, 77.3250).getJSONObject(0).getString("name"))
    }

    @Test fun listKroChecksRefuseWithTheirMessages() {
        val owner = backend.verifiedOwner("9811100003")
        val main = backend.openMain("9811100003")
        main.findViewById<View>(R.id.list_kro_ly).performClick()
        val form = listKroForm(main)
        val required = main.getString(R.string.blank_message)
        // refusedAt submits and expects the blank message on one field; refusedWith submits and
        // expects a toast.
        fun refusedAt(id: Int) {
            form.findViewById<View>(R.id.submit_lk_btn).performClick()
            assertEquals(required, form.findViewById<EditText>(id).error)
        }
        fun refusedWith(message: String) {
            form.findViewById<View>(R.id.submit_lk_btn).performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // The calls below pin the form's check order: name, address, mobile, location, pin,
        // description, space, picture, car prices, and only then mobile validity.
        refusedAt(R.id.parking_name_edt)
        form.fill(R.id.parking_name_edt, "Gate 2 Parking")
        refusedAt(R.id.lk_add_edt)
        form.fill(R.id.lk_add_edt, "Gate 2")
        refusedAt(R.id.lk_mob_edt)
        // A five-digit mobile passes the blank check but is refused as invalid only at the very
        // end, after every other check.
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
        choosePhoto(main, form.findViewById(R.id.up_pic_txv), camera = false)
        // With space type position 1 the form asks for car prices, and the first of them is
        // checked for blank.
        refusedAt(R.id.car_hour_pric_edt)
        form.fill(R.id.car_hour_pric_edt, "40").fill(R.id.car_pd_pric_edt, "200").fill(R.id.car_mon_pric_edt, "4000")
        refusedWith(main.getString(R.string.enter_valid_phone))
        // After the idle, the server still holds no parking for this owner, so none of the refused
        // submits sent anything.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, backend.parkingsOf(owner).length())
    }

    @Test fun editParkingChangesFieldAndPhotos() {
        val owner = backend.verifiedOwner("9811100004")
        val parId = backend.addParking(owner, "Old Name Parking", 28.57, 77.32, photos = 2)
        val disabled = backend.addParking(owner, "Disabled Parking", 28.57, 77.32)
        // The second parking is disabled on the server. Editing it is refused with a dialog, and
        // the screen stays on My Parkings.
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
        // Waits until the first two entries of selectedImageList hold their downloaded bitmaps
        // before the photos are touched.
        assertTrue(waitUntil { fragment.selectedImageList.take(2).all { it.document_bitmap != null } })
        form.fill(R.id.parking_name_edt, "New Name Parking")
        // Deleting the first old photo and adding a new one keeps the count at 2 but drops the
        // first old URL. par_id stays the same, so the update edits in place.
        form.findViewById<RecyclerView>(R.id.mSelectedImageView).row(0).findViewById<View>(R.id.mDeleteIcon).performClick()
        choosePhoto(main, form.findViewById(R.id.up_pic_txv), camera = false)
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
        val owner = backend.ownerWithParkings("9811100005", 2).first
        backend.addParking(owner, "Third Parking", 28.57, 77.32)
        val main = backend.openMain("9811100005")
        val home = main.currentFragment() as HomeFragment
        // SwipeRefreshLayout notifies its listener only on a user swipe. The test therefore reads
        // the private mListener field by reflection and calls onRefresh itself, making home reload
        // and show all three parkings.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(home.swipe_refresh_layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(waitUntil { home.pk_rv.adapter?.itemCount == 3 })
        assertTrue(home.pk_rv.isShown)

        // Deleting from home asks first. After Yes the first parking is gone and Second Parking
        // moves up.
        home.pk_rv.row(0).findViewById<View>(R.id.delete_img).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.Do_You_Want_to_delete), shadowOf(ask).title)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { home.pk_rv.adapter?.itemCount == 2 })
        assertEquals("Second Parking", home.pk_rv.row(0).text(R.id.pk_name_txv))

        // My parkings asks the same: No sends nothing, Yes deletes and the row goes
        main.findViewById<View>(R.id.nav_parkings_txv).performClick()
        assertEquals("Second Parking", myParkingRow(main, 0).text(R.id.pk_name_txv))
        val mine = (main.currentFragment() as MyParking).my_park_rv
        // Answers No and then Yes to the same question on row 0. No must leave both parkings on
        // the server; Yes deletes Second Parking, so Third Parking remains, in the nearby search
        // too.
        for (button in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            mine.row(0).findViewById<View>(R.id.delete_img).performClick()
            val again = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(main.getString(R.string.Do_You_Want_to_delete), shadowOf(again).title)
            again.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            if (button == AlertDialog.BUTTON_NEGATIVE) assertEquals(2, backend.parkingsOf(owner).length())
        }
        assertTrue(waitUntil { mine.adapter?.itemCount == 1 })
        assertEquals("Third Parking", mine.row(0).text(R.id.pk_name_txv))
        assertEquals(1, backend.parkingsOf(owner).length())
        assertEquals(1, backend.parkingsNear(28.57, 77.32).length())
    }

    @Test fun myParkingsListWithEditAndSwitch() {
        // Freshly seeded parkings appear in order, editable and marked available, with the switch
        // label reading Yes.
        backend.ownerWithParkings("9811100006", 2)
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
        val owner = backend.ownerWithParkings("9811100007", 2).first
        // more parkings, far off, so that scrolling the list recycles its rows
        repeat(5) { backend.addParking(owner, "Far Parking $it", 19.06, 72.83) }
        val main = backend.openMain("9811100007")
        main.findViewById<View>(R.id.nav_parkings_txv).performClick()
        // Toggling row 1 sends the change at once: the second parking's space_available becomes
        // "0" while the first stays "1".
        myParkingRow(main, 1).findViewById<Switch>(R.id.space_switch).performClick()
        assertTrue(waitUntil { backend.parkingsOf(owner).getJSONObject(1).getString("space_available") == "0" })
        assertEquals("1", backend.parkingsOf(owner).getJSONObject(0).getString("space_available"))
        // scrolling sends nothing: a recycled row does not set its new item's state on the item it showed before
        (main.currentFragment() as MyParking).my_park_rv.scrollToEnd(from = 1)

        // Going home and back rebuilds My Parkings from the server, so the labels below reflect
        // stored state. The home wait lets home finish loading first.
        main.findViewById<View>(R.id.nav_home_txv).performClick()
        assertTrue(waitUntil { (main.currentFragment() as? HomeFragment)?.park_count_txv?.text?.isNotEmpty() == true })
        main.findViewById<View>(R.id.nav_parkings_txv).performClick()
        assertEquals("No", myParkingRow(main, 1).text(R.id.switchTv))
        assertEquals("Yes", myParkingRow(main, 0).text(R.id.switchTv))
        // An unavailable parking drops out of the nearby search, leaving only First Parking near
        // these coordinates; the far parkings are out of range.
        val near = backend.parkingsNear(28.57, 77.32)
        assertEquals(listOf("First Parking"), (0 until near.length()).map { near.getJSONObject(it).getString("name") })
    }

    /**
     * Waits for the List Kro fragment, then returns its root view, where form fields are looked up
     * and filled.
     */
    private fun listKroForm(main: MainActivity): View {
        assertTrue(waitUntil { main.currentFragment() is ListKroFragment })
        return main.currentFragment()!!.view!!
    }

    /** Taps the location field and answers the Places autocomplete with a place. */
    private fun pickPlace(main: MainActivity, form: View, address: String, lat: Double, lng: Double) {
        // Lets main-thread work queued for up to two seconds run before the location field is
        // tapped. choosePlace then answers the autocomplete, passing the address text twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        form.findViewById<View>(R.id.lk_loc_edt).performClick()
        choosePlace(main, address, address, lat, lng)
        assertEquals(address, form.text(R.id.lk_loc_edt))
    }

    /**
     * Waits until My Parkings is resumed and its adapter is set, since the tab switch and list
     * load finish asynchronously, then returns row i.
     */
    private fun myParkingRow(main: MainActivity, i: Int): View {
        assertTrue(waitUntil { (main.currentFragment() as? MyParking)?.let { it.isResumed && it.my_park_rv.adapter != null } == true })
        return (main.currentFragment() as MyParking).my_park_rv.row(i)
    }
}

/**
 * Posts /get_provider_parking/ for the owner and returns provider_parkings. The tests index it in
 * the order the parkings were added.
 */
fun Backend.parkingsOf(owner: String): JSONArray = post("/get_provider_parking/", "user_id" to owner).getJSONArray("provider_parkings")
