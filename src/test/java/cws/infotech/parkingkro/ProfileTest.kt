package cws.infotech.parkingkro

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.fragment.ListKroFragment
import cws.infotech.parkingkro.fragment.MyProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The profile screen of a driver and of a parking owner: photos and documents uploaded at once, then Save. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val backend = Backend()

    @Before fun deviceAllows() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
        cameraDevice()
    }

    private fun view(a: Activity, id: Int) = a.findViewById<View>(id)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    private fun toastOf(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() != null })
        return ShadowToast.getTextOfLatestToast()
    }

    /** Signs in and opens the profile from the menu once /get_user_by_id/ has filled it. */
    private fun profileOf(type: Int, name: String, mobile: String): Pair<String, MainActivity> {
        val id = backend.signIn(type, name, mobile)
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        view(main, R.id.nav_profile_txv).performClick()
        reopened(main, id)
        return id to main
    }

    private fun reopened(main: MainActivity, id: String) {
        assertTrue(waitUntil { text(main, R.id.regid_edt) == "Reg. No. " + backend.server.user(id)!!["registration_no"] })
    }

    private fun writeJpeg(file: File) {
        file.parentFile.mkdirs()
        ImageIO.write(BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file)
    }

    /** Taps [viewId], chooses the camera or the gallery in the dialog and answers as that app would. */
    private fun pickImage(main: MainActivity, viewId: Int, camera: Boolean) {
        view(main, viewId).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(if (camera) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).nextStartedActivity
        var answer: Intent? = null
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.action)
            val fragment = main.supportFragmentManager.findFragmentById(R.id.container_ly) as MyProfileFragment
            writeJpeg(File(fragment.mRealProfilePicPath))
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.action)
            val picked = File(storage, "gallery/" + System.nanoTime() + ".jpg")
            writeJpeg(picked)
            answer = Intent().setData(Uri.fromFile(picked))
        }
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, answer)
    }

    @Test fun driverProfileUploadsPhotoAndSaves() {
        for ((n, camera) in listOf(1 to true, 2 to false)) {
            val (id, main) = profileOf(2, "Ravi Kumar", "981200000$n")
            assertEquals(View.GONE, view(main, R.id.provider_opt_ly).visibility)
            assertEquals("981200000$n", text(main, R.id.phone_edt))

            pickImage(main, R.id.u_pro_img, camera)
            assertTrue(waitUntil { MySharedPrefrences.getUserImageUrl("Key_UserImage", "").isNotEmpty() })
            val uploaded = backend.server.user(id)!!["img_path"]
            assertEquals(uploaded, MySharedPrefrences.getUserImageUrl("Key_UserImage", ""))

            type(main, R.id.u_fname_edt, "Ravindra")
            type(main, R.id.u_email_edt, "ravindra$n@example.com")
            assertEquals("Update Successfully", toastOf { view(main, R.id.update_profile_btn).performClick() })
            val stored = backend.server.user(id)!!
            assertEquals("Ravindra Kumar", stored["full_name"])
            assertEquals("ravindra$n@example.com", stored["email"])
            assertNotEquals(uploaded, stored["img_path"])   // the picked photo went with the save as well
            assertEquals(stored["img_path"], MySharedPrefrences.getUserImageUrl("Key_UserImage", ""))
            assertEquals("Ravindra Kumar", text(main, R.id.nav_name_txv))
        }
    }

    @Test fun driverProfileChecks() {
        val (_, main) = profileOf(2, "Ravi Kumar", "9812000009")
        type(main, R.id.u_fname_edt, "")
        view(main, R.id.update_profile_btn).performClick()
        assertEquals(main.getString(R.string.blank_message), main.findViewById<EditText>(R.id.u_fname_edt).error)

        type(main, R.id.u_fname_edt, "Ravi")
        assertEquals(main.getString(R.string.please_upload_profile_image), toastOf { view(main, R.id.update_profile_btn).performClick() })

        pickImage(main, R.id.u_pro_img, false)
        assertTrue(waitUntil { MySharedPrefrences.getUserImageUrl("Key_UserImage", "").isNotEmpty() })
        type(main, R.id.u_email_edt, "ravi@")
        assertEquals(main.getString(R.string.invalid_email_id), toastOf { view(main, R.id.update_profile_btn).performClick() })
    }

    @Test fun ownerProfileDocumentsUnlockListKro() {
        for ((n, doc) in listOf(1 to "Aadhar Card", 2 to "Driving License")) {
            val (id, main) = profileOf(3, "Asha Rao", "982200000$n")
            view(main, R.id.nav_home_txv).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("First Complete your profile", toastOf { view(main, R.id.list_kro_ly).performClick() })

            view(main, R.id.nav_profile_txv).performClick()
            reopened(main, id)
            assertEquals(View.VISIBLE, view(main, R.id.provider_opt_ly).visibility)
            assertEquals(View.VISIBLE, view(main, R.id.re_acc_num_edt).visibility)
            type(main, R.id.bn_edt, "State Bank")
            type(main, R.id.acc_num_edt, "12345678901")
            type(main, R.id.re_acc_num_edt, "12345678902")
            type(main, R.id.ifsc_edt, "SBIN0000001")
            type(main, R.id.pan_num_edt, "ABCDE1234")
            type(main, R.id.idnum_edt, "ID-77$n")
            val spinner = main.findViewById<Spinner>(R.id.document_spinner)
            for (i in 0 until spinner.adapter.count) if (spinner.adapter.getItem(i).toString() == doc) spinner.setSelection(i)
            shadowOf(Looper.getMainLooper()).idle()

            pickImage(main, R.id.u_pro_img, true)
            pickImage(main, R.id.up_doc_txv, false)
            if (doc == "Aadhar Card") pickImage(main, R.id.up_back_doc_txv, true)
            pickImage(main, R.id.up_pc_txv, false)
            val user = backend.server.user(id)!!
            assertTrue(waitUntil { user["pan_card_image"] != null && view(main, R.id.pancard_imgview).visibility == View.VISIBLE })
            assertEquals(doc == "Aadhar Card", user["gov_id_back_image"] != null)
            val uploadedPan = user["pan_card_image"]

            val save = { view(main, R.id.update_profile_btn).performClick(); Unit }
            assertEquals(main.getString(R.string.account_number_missmatch), toastOf(save))
            type(main, R.id.re_acc_num_edt, "12345678901")
            assertEquals(main.getString(R.string.invalid_pan_number), toastOf(save))
            type(main, R.id.pan_num_edt, "ABCDE1234F")
            assertEquals("Update Successfully", toastOf(save))
            assertEquals(listOf("State Bank", "12345678901", "SBIN0000001", "ABCDE1234F", doc, "ID-77$n"),
                    listOf("bank_name", "account_no", "ifsc_code", "pan_number", "gov_id_name", "gov_id_no").map { user[it] })
            assertNotEquals(uploadedPan, user["pan_card_image"])   // the picked images went with the save

            // opened again, the profile comes back from /get_user_by_id/ with the account verified
            view(main, R.id.nav_home_txv).performClick()
            view(main, R.id.nav_profile_txv).performClick()
            reopened(main, id)
            assertEquals("12345678901", text(main, R.id.acc_num_edt))
            assertEquals(View.GONE, view(main, R.id.re_acc_num_edt).visibility)
            assertEquals(doc, main.findViewById<Spinner>(R.id.document_spinner).selectedItem.toString())
            assertEquals(View.VISIBLE, view(main, R.id.doc_id_imgview).visibility)
            assertEquals(1, MySharedPrefrences.getActive_status("active_sts", 0))

            view(main, R.id.nav_home_txv).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            view(main, R.id.list_kro_ly).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.container_ly) is ListKroFragment)
        }
    }
}
