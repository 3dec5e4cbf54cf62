/*
 * Drives the profile screen for a driver (user type 2) and an owner (type 3). Each test signs in,
 * opens the profile from the menu and waits until the server's registration number shows, which
 * means /get_user_by_id/ has filled the form. Pictures and documents upload as soon as they are
 * chosen, and Save sends the form and the chosen pictures again. The tests therefore compare the
 * server's stored paths before and after saving, and check the server record and shared
 * preferences alongside the screen.
 */
package cws.infotech.parkingkro

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.fragment.ListKroFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile screen of a driver and of a parking owner: photos and documents uploaded at once, then Save. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val backend = Backend()

    private fun view(a: Activity, id: Int) = a.findViewById<View>(id)

    /** Signs in and opens the profile from the menu once /get_user_by_id/ has filled it. */
    private fun profileOf(type: Int, name: String, mobile: String): Pair<String, MainActivity> {
        val id = backend.signIn(type, name, mobile)
        val main = openMain()
        view(main, R.id.nav_profile_txv).performClick()
        // Waits for the profile to load before the test reads any field.
        reopened(main, id)
        return id to main
    }

    /**
     * The registration number comes only from the server, so seeing it in the field means the
     * profile has loaded.
     */
    private fun reopened(main: MainActivity, id: String) {
        assertTrue(waitUntil { main.text(R.id.regid_edt) == "Reg. No. " + backend.server.user(id)!!["registration_no"] })
    }

    @Test fun driverProfileUploadsPhotoAndSaves() {
        // Two rounds with different mobiles choose the photo by camera first and then by gallery.
        for ((n, camera) in listOf(1 to true, 2 to false)) {
            val (id, main) = profileOf(2, "Ravi Kumar", "981200000$n")
            assertEquals(View.GONE, view(main, R.id.provider_opt_ly).visibility)
            assertEquals("981200000$n", main.text(R.id.phone_edt))

            choosePhoto(main, view(main, R.id.u_pro_img), camera)
            // The photo uploads before Save: the image URL in preferences becomes the server's
            // img_path.
            assertTrue(waitUntil { MySharedPrefrences.getUserImageUrl("Key_UserImage", "").isNotEmpty() })
            val uploaded = backend.server.user(id)!!["img_path"]
            assertEquals(uploaded, MySharedPrefrences.getUserImageUrl("Key_UserImage", ""))

            main.fill(R.id.u_fname_edt, "Ravindra")
            main.fill(R.id.u_email_edt, "ravindra$n@example.com")
            assertEquals("Update Successfully", toastOf { view(main, R.id.update_profile_btn).performClick() })
            val stored = backend.server.user(id)!!
            // Only the first name was changed, so the stored full name keeps the surname from
            // sign-in.
            assertEquals("Ravindra Kumar", stored["full_name"])
            assertEquals("ravindra$n@example.com", stored["email"])
            assertNotEquals(uploaded, stored["img_path"])   // the picked photo went with the save as well
            assertEquals(stored["img_path"], MySharedPrefrences.getUserImageUrl("Key_UserImage", ""))
            assertEquals("Ravindra Kumar", main.text(R.id.nav_name_txv))
        }
    }

    @Test fun driverProfileChecks() {
        // The checks run in order: a blank first name marks the field, then a missing photo and
        // then an invalid email each stop the save with a toast.
        val (_, main) = profileOf(2, "Ravi Kumar", "9812000009")
        main.fill(R.id.u_fname_edt, "")
        view(main, R.id.update_profile_btn).performClick()
        assertEquals(main.getString(R.string.blank_message), main.findViewById<EditText>(R.id.u_fname_edt).error)

        main.fill(R.id.u_fname_edt, "Ravi")
        assertEquals(main.getString(R.string.please_upload_profile_image), toastOf { view(main, R.id.update_profile_btn).performClick() })

        choosePhoto(main, view(main, R.id.u_pro_img), camera = false)
        assertTrue(waitUntil { MySharedPrefrences.getUserImageUrl("Key_UserImage", "").isNotEmpty() })
        main.fill(R.id.u_email_edt, "ravi@")
        assertEquals(main.getString(R.string.invalid_email_id), toastOf { view(main, R.id.update_profile_btn).performClick() })
    }

    @Test fun ownerProfileDocumentsUnlockListKro() {
        for ((n, doc) in listOf(1 to "Aadhar Card", 2 to "Driving License")) {
            val (id, main) = profileOf(3, "Asha Rao", "982200000$n")
            view(main, R.id.nav_home_txv).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Until documents are saved, the owner's List Kro tap is refused.
            assertEquals("First Complete your profile", toastOf { view(main, R.id.list_kro_ly).performClick() })

            view(main, R.id.nav_profile_txv).performClick()
            reopened(main, id)
            assertEquals(View.VISIBLE, view(main, R.id.provider_opt_ly).visibility)
            // The re-enter field is shown while no account is stored yet. The first entry
            // deliberately differs from it by one digit.
            assertEquals(View.VISIBLE, view(main, R.id.re_acc_num_edt).visibility)
            main.fill(R.id.bn_edt, "State Bank")
            main.fill(R.id.acc_num_edt, "12345678901")
            main.fill(R.id.re_acc_num_edt, "12345678902")
            main.fill(R.id.ifsc_edt, "SBIN0000001")
            main.fill(R.id.pan_num_edt, "ABCDE1234")
            main.fill(R.id.idnum_edt, "ID-77$n")
            val spinner = main.findViewById<Spinner>(R.id.document_spinner)
            // Selects the document by its label rather than by position.
            for (i in 0 until spinner.adapter.count) if (spinner.adapter.getItem(i).toString() == doc) spinner.setSelection(i)
            shadowOf(Looper.getMainLooper()).idle()

            choosePhoto(main, view(main, R.id.u_pro_img), camera = true)
            choosePhoto(main, view(main, R.id.up_doc_txv), camera = false)
            // Only the Aadhar Card asks for a back image, so gov_id_back_image is set only in that
            // round.
            if (doc == "Aadhar Card") choosePhoto(main, view(main, R.id.up_back_doc_txv), camera = true)
            choosePhoto(main, view(main, R.id.up_pc_txv), camera = false)
            val user = backend.server.user(id)!!
            // The PAN image is the last upload; its server path and its preview both appearing
            // mean the uploads have finished.
            assertTrue(waitUntil { user["pan_card_image"] != null && view(main, R.id.pancard_imgview).visibility == View.VISIBLE })
            assertEquals(doc == "Aadhar Card", user["gov_id_back_image"] != null)
            val uploadedPan = user["pan_card_image"]

            // Ends with Unit so the stored lambda's type is () -> Unit rather than () -> Boolean,
            // since performClick returns a Boolean.
            val save = { view(main, R.id.update_profile_btn).performClick(); Unit }
            // The account mismatch is checked before the PAN. A nine-character PAN is refused and
            // a ten-character one passes.
            assertEquals(main.getString(R.string.account_number_missmatch), toastOf(save))
            main.fill(R.id.re_acc_num_edt, "12345678901")
            assertEquals(main.getString(R.string.invalid_pan_number), toastOf(save))
            main.fill(R.id.pan_num_edt, "ABCDE1234F")
            assertEquals("Update Successfully", toastOf(save))
            assertEquals(listOf("State Bank", "12345678901", "SBIN0000001", "ABCDE1234F", doc, "ID-77$n"),
                    listOf("bank_name", "account_no", "ifsc_code", "pan_number", "gov_id_name", "gov_id_no").map { user[it] })
            assertNotEquals(uploadedPan, user["pan_card_image"])   // the picked images went with the save

            // opened again, the profile comes back from /get_user_by_id/ with the account verified
            view(main, R.id.nav_home_txv).performClick()
            view(main, R.id.nav_profile_txv).performClick()
            reopened(main, id)
            assertEquals("12345678901", main.text(R.id.acc_num_edt))
            assertEquals(View.GONE, view(main, R.id.re_acc_num_edt).visibility)
            assertEquals(doc, main.findViewById<Spinner>(R.id.document_spinner).selectedItem.toString())
            assertEquals(View.VISIBLE, view(main, R.id.doc_id_imgview).visibility)
            assertEquals(1, MySharedPrefrences.getActive_status("active_sts", 0))

            view(main, R.id.nav_home_txv).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // List Kro now opens; the fragment is read straight from the container after idling.
            view(main, R.id.list_kro_ly).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.container_ly) is ListKroFragment)
        }
    }
}
