package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.Utils1
import cws.infotech.parkingkro.adapter.UserServiceImagesAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.CapturedImage
import cws.infotech.parkingkro.model.ParkingKroModel
import java.io.IOException
import java.net.URL

class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener,
        CompoundButton.OnCheckedChangeListener {

    private var IsUpdateable: Boolean = false
    lateinit var lk_add_edt: EditText
    lateinit var lk_desc_edt: EditText
    lateinit var lk_loc_edt: TextView
    lateinit var lk_mob_edt: EditText
    lateinit var lk_pin_edt: EditText
    lateinit var mSelectedImageView: RecyclerView
    private var myActivity: Activity? = null
    lateinit var parkingKroModel: ParkingKroModel
    lateinit var parking_imgview: ImageView
    lateinit var parking_name_edt: EditText
    lateinit var selectedImageList: ArrayList<CapturedImage>
    private var selectedImagesAdapter: UserServiceImagesAdapter? = null
    lateinit var spaceList: ArrayList<String>
    lateinit var space_type_spinner: Spinner
    lateinit var submit_lk_btn: TextView
    lateinit var switchTv: TextView
    lateinit var update_lk_btn: TextView
    private var address: String = ""
    private var TAG: String = ListKroFragment::class.java.simpleName
    private var selectedSpace: String = ""
    private var latitude: Double? = null
    private var langitude: Double? = null

    // Fills the form fields from the parking model and sets up the selected-image list and its adapter.
    fun setDataToAllFields() {

        Log.e(TAG, "setDataToAllFields: " + IsUpdateable)

        if (IsUpdateable) {
            Log.e(TAG, "setDataToAllFields: " + parkingKroModel.getName())
            parking_name_edt!!.setText(parkingKroModel.getName())
            lk_add_edt!!.setText(parkingKroModel.getAddress())
            lk_mob_edt!!.setText(parkingKroModel.getPhone())
            setPriceSectionData()
            lk_pin_edt!!.setText(parkingKroModel.getPin())
            lk_loc_edt!!.text = parkingKroModel.getLocation()
            // address and the location label are filled from the same model value, so both start
            // out matching.
            address = parkingKroModel.getLocation()
            lk_desc_edt!!.setText(parkingKroModel.getDisc())
            latitude = parkingKroModel.getLatitude()
            langitude = parkingKroModel.getLangitude()
            selectedSpace = parkingKroModel.getParking_type()
            if (!selectedSpace.isEmpty()) {
                // A stored type containing "Both" (case-insensitive) selects the last spinner
                // entry, so "Both" must stay last in spaceList.
                if (selectedSpace.contains("Both", true)) {
                    space_type_spinner!!.setSelection(spaceList.size - 1)
                } else {
                    for (i in 0 until spaceList.size) {
                        // Case-insensitive substring match; the first spinner entry contained in
                        // the stored type wins, so entry order matters.
                        if (selectedSpace.contains(spaceList.get(i), true)) {
                            space_type_spinner!!.setSelection(i)
                            break
                        }
                    }
                }

            }

            // Only the value 1 shows "Yes"; every other value, including 0, shows "No".
            if (parkingKroModel.getOnly_for_bikes() == 1) {
                switchTv!!.text = "Yes"
                switchTv!!.setTextColor(ContextCompat.getColor(context!!, R.color.pink_button_color))

            } else {
                switchTv!!.text = "No"
                switchTv!!.setTextColor(ContextCompat.getColor(context!!, R.color.signup_txt_color))
            }
            if (parkingKroModel.getimageList() != null && parkingKroModel.getimageList().size>0)
            {
                for (i in 0..parkingKroModel.getimageList().size-1){
                    val url = parkingKroModel.getimageList().get(i) ?: ""
                    // An image is kept only if its URL is non-blank and contains ".jpg". The first
                    // URL that fails this check appends five empty slots and ends the loop, so
                    // images already added stay ahead of those slots.
                    if (url.isNotBlank() && url.contains(".jpg")){
                        try{
                            // The URL constructor is used only as a format check: a malformed URL
                            // throws a subclass of IOException, so that entry is logged and
                            // skipped without adding a slot.
                            URL(parkingKroModel.getimageList().get(i))
                            selectedImageList.add(CapturedImage(null, parkingKroModel.getimageList().get(i), "captured_image"))
                        }catch (e: IOException){
                            Log.e("",e.message)
                        }
                    }else{
                        selectedImageList.add(CapturedImage(null, null, "captured_image"))
                        selectedImageList.add(CapturedImage(null, null, "captured_image"))
                        selectedImageList.add(CapturedImage(null, null, "captured_image"))
                        selectedImageList.add(CapturedImage(null, null, "captured_image"))
                        selectedImageList.add(CapturedImage(null, null, "captured_image"))
                        break
                    }
                }

                // Bitmap loading starts only when the first slot holds a URL; when the first image
                // URL was rejected, the list is just empty placeholders and nothing is fetched.
                if (!selectedImageList.get(0).document_url.isNullOrEmpty()){
                    createImageBitmapThread(parkingKroModel.getimageList(),selectedImageList)
                }
            }else{
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
                selectedImageList.add(CapturedImage(null, null, "captured_image"))

            }

            Utils1.loadVolleyImage(parkingKroModel.getParking_img(), parking_imgview!!, myActivity!!)
            update_lk_btn!!.visibility = View.VISIBLE
            submit_lk_btn!!.visibility = View.GONE
        } else {
            // A new listing starts with five empty image slots.
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
        }
        // The adapter is built after selectedImageList is filled, and this fragment handles
        // delete-icon taps.
        selectedImagesAdapter = UserServiceImagesAdapter(activity!!, selectedImageList, this)
        mSelectedImageView!!.adapter = selectedImagesAdapter
    }

}
