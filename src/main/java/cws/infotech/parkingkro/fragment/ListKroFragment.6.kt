package cws.infotech.parkingkro.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.SystemClock
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.Utils.Utils1
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.CapturedImage
import java.util.ArrayList
import java.util.HashMap

/**
 * Screen for listing a new parking space or editing an existing one. It receives HTTP results,
 * image-delete events, and check changes from its own switches and checkboxes.
 */
class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Read with !! when the upload-picture text is tapped, so it must be set before the user can
     * tap.
     */
    var myActivity: Activity? = null



    lateinit var lk_mob_edt: EditText
    lateinit var lk_pric_edt: EditText
    lateinit var parking_imgview: ImageView
    lateinit var up_pic_txv: TextView
    lateinit var parking_name_edt: EditText

    lateinit var lk_add_edt: EditText
    lateinit var lk_desc_edt: EditText
    lateinit var car_hour_pric_edt: EditText
    lateinit var car_mon_pric_edt: EditText
    lateinit var car_pd_pric_edt: EditText
    lateinit var space_type_spinner: Spinner
    lateinit var lk_mon_pric_edt: EditText
    lateinit var lk_loc_edt : TextView
    lateinit var hour_price_edt: EditText
    lateinit var lk_pin_edt: EditText
    var selectedImageData : SelectedImage? = null
    lateinit var submit_lk_btn: TextView
    lateinit var update_lk_btn: TextView
    var isBikeSpace: Int = 0
    lateinit var cctv_chktxv : CheckBox
    lateinit var avail_chktxv : CheckBox
    lateinit var trust_chktxv : CheckBox
    lateinit var sec_chktxv : CheckBox
    lateinit var qual_chktxv : CheckBox
    lateinit var price_section_ly : LinearLayout
    lateinit var bike_price_ly : LinearLayout
    lateinit var car_price_ly : LinearLayout

    lateinit var day_switch : Switch
    lateinit var month_switch : Switch
    lateinit var hour_switch : Switch

    lateinit var bike_switch : Switch
    lateinit var switchTv : TextView

    lateinit var mSelectedImageView : RecyclerView
    lateinit var selectedImageList : ArrayList<CapturedImage>
    lateinit var progress_bar : ProgressBar


    /**
     * Binds every view and attaches listeners. It must run before any lateinit field is read, and
     * it ends by filling the fields.
     */
    fun inIt(view: View) {
        bike_switch = view.findViewById(R.id.bike_switch)

        switchTv = view.findViewById(R.id.switchTv)

        space_type_spinner = view.findViewById(R.id.space_type_spinner)

        // The adapter is set before the selection listener is attached. Spinner positions must
        // match indexes in spaceList.
        setSpaceAdapter()


        progress_bar = view.findViewById(R.id.progress_bar)
        parking_imgview = view.findViewById(R.id.parking_imgview)
        up_pic_txv = view.findViewById(R.id.up_pic_txv)
        lk_desc_edt = view.findViewById(R.id.lk_desc_edt)
        lk_pin_edt = view.findViewById(R.id.lk_pin_edt)
        lk_loc_edt = view.findViewById(R.id.lk_loc_edt)

        price_section_ly = view.findViewById(R.id.price_section_ly)
        bike_price_ly = view.findViewById(R.id.bike_price_ly)
        hour_price_edt = view.findViewById(R.id.hour_price_edt)
        lk_mon_pric_edt = view.findViewById(R.id.lk_mon_pric_edt)
        lk_pric_edt = view.findViewById(R.id.lk_pric_edt)

        car_price_ly = view.findViewById(R.id.car_price_ly)
        car_hour_pric_edt = view.findViewById(R.id.car_hour_pric_edt)
        car_pd_pric_edt = view.findViewById(R.id.car_pd_pric_edt)
        car_mon_pric_edt = view.findViewById(R.id.car_mon_pric_edt)



        hour_switch = view.findViewById(R.id.hour_switch)
        day_switch = view.findViewById(R.id.day_switch)
        month_switch = view.findViewById(R.id.month_switch)


        cctv_chktxv = view.findViewById(R.id.cctv_chktxv)
        avail_chktxv = view.findViewById(R.id.avail_chktxv)
        trust_chktxv = view.findViewById(R.id.trust_chktxv)
        sec_chktxv = view.findViewById(R.id.sec_chktxv)
        qual_chktxv = view.findViewById(R.id.qual_chktxv)

        // Prices stay hidden until a real space type is picked; the spinner listener below reveals
        // them.
        price_section_ly.visibility = View.GONE

        lk_mob_edt = view.findViewById(R.id.lk_mob_edt)


        lk_add_edt = view.findViewById(R.id.lk_add_edt)

        parking_name_edt = view.findViewById(R.id.parking_name_edt)


        mSelectedImageView = view.findViewById(R.id.mSelectedImageView)
        // Three-column grid of picked images. This needs the fragment to be attached, because
        // activity!! throws otherwise.
        val gridLayoutManager = GridLayoutManager(activity!!, 3)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        mSelectedImageView.layoutManager = gridLayoutManager


        submit_lk_btn = view.findViewById(R.id.submit_lk_btn)
        update_lk_btn = view.findViewById(R.id.update_lk_btn)


        // A fresh list on every call, so it is never null when the buttons read it.
        selectedImageList = ArrayList()

        up_pic_txv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Log.e(TAG, "u_pro_img_onclick")
                // Permissions are requested only when camera, write and read storage are all
                // ungranted. In every other case the image dialog opens directly.
                if (ActivityCompat.checkSelfPermission(myActivity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(myActivity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(myActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            androidMPermissionManager.requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), READ_DEVICE_PERMISSION)
                            return
                        }
                    }
                }
                showImageDialog()
            }
        })


        space_type_spinner.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes spaceList, so the list and the adapter must keep the same
                // order.
                selectedSpace = spaceList.get(position)

                Log.e(TAG, "onItemSelected: "+selectedSpace )

                // The placeholder entry hides the whole price section. A value matching none of
                // motorcycle, car or both leaves the inner layouts as they were.
                if (selectedSpace != Utils1.select_Space_Type){
                    price_section_ly.visibility = View.VISIBLE
                    if (selectedSpace == Utils1.motorCycle){
                        bike_price_ly.visibility = View.VISIBLE
                        car_price_ly.visibility = View.GONE
                    }
                    else if (selectedSpace == Utils1.car){
                        bike_price_ly.visibility = View.GONE
                        car_price_ly.visibility = View.VISIBLE
                    }
                    else if (selectedSpace == Utils1.both){
                        bike_price_ly.visibility = View.VISIBLE
                        car_price_ly.visibility = View.VISIBLE
                    }
                }else{
                    price_section_ly.visibility = View.GONE
                }
            }
        })



        lk_loc_edt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                // elapsedRealtime is monotonic, so changing the device clock cannot block or
                // unblock taps.
                lastClickTime = SystemClock.elapsedRealtime()
                callPlaceAutocompleteActivityIntent()
            }

        })

        submit_lk_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (checkEmptyValidation()) {
                    // The phone must be at least 10 characters after trimming. Longer input passes
                    // this check.
                    if (lk_mob_edt.text.toString().trim().length < 10) {
                        Toast.makeText(context, getString(R.string.enter_valid_phone), Toast.LENGTH_SHORT).show()
                    } else {
                        // Rebuilt on each tap so images from an earlier attempt are not sent
                        // again. Entries without a bitmap are skipped, and an empty list sends no
                        // images.
                        imagesByteArray = ArrayList()

                        if (selectedImageList != null && selectedImageList.size>0){
                            for (image : CapturedImage in selectedImageList){
                                if (image.document_bitmap != null)
                                    imagesByteArray.add(image.document_bitmap)
                            }
                        }

                        val params = HashMap<String, Any>()
                        // Falls back to "" when no user id is stored.
                        params["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                        params["name"] = parking_name_edt.text.toString().trim()
                        params["address"] = lk_add_edt.text.toString().trim()
                        params["phone"] = lk_mob_edt.text.toString().trim()
                        // lk_pric_edt feeds both "price" and "bike_day_price". lk_mon_pric_edt
                        // feeds both "monthly_price" and "bike_month_price".
                        params["price"] = lk_pric_edt.text.toString().trim()
                        params["monthly_price"] = lk_mon_pric_edt.text.toString()
                        params["location"] = address
                        params["pin"] = lk_pin_edt.text.toString().trim()
                        params["disc"] = lk_desc_edt.text.toString().trim()
                        params["car_type"] = "all"
                        params["parking_type"] = selectedSpace
                        // On submit this comes from isBikeSpace. On update it comes from
                        // bike_switch instead.
                        params["only_for_bikes"] = "" + isBikeSpace
                        params["lat"] = "" + latitude
                        params["lng"] = "" + langitude



                        params["car_hour_price"] = car_hour_pric_edt.text.toString()
                        params["car_day_price"] = car_pd_pric_edt.text.toString()
                        params["car_month_price"] = car_mon_pric_edt.text.toString()
                        params["bike_hour_price"] = hour_price_edt.text.toString()
                        params["bike_day_price"] = lk_pric_edt.text.toString()
                        params["bike_month_price"] = lk_mon_pric_edt.text.toString()


                        // The flags are inverted: a checked switch sends "0", an unchecked one
                        // sends "1". The same mapping is used on update.
                        if (hour_switch.isChecked){
                            params["hour_park_active"] = "0"
                        }else{
                            params["hour_park_active"] = "1"
                        }

                        if (day_switch.isChecked){
                            params["day_park_active"] = "0"
                        }else{
                            params["day_park_active"] = "1"
                        }

                        if (month_switch.isChecked){
                            params["month_park_active"] = "0"
                        }else{
                            params["month_park_active"] = "1"
                        }


                        params["facilities"] = setFacilityArray().toString()
                        Log.w(TAG,"document_url: "+selectedImageData!!.document_url)
                        // Multipart post of the form fields plus every collected image bitmap.
                        httpRestImp.makeAjumaHttpMultipartRequest(1, "/list_kro/", params, imagesByteArray, "", "/list_kro/", false)
                    }
                }
            }
        })


        update_lk_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (checkEmptyValidation()) {
                    if (lk_mob_edt.text.toString().trim().length < 10) {
                        Toast.makeText(context, getString(R.string.enter_valid_phone), Toast.LENGTH_SHORT).show()
                    }
                    else {
                        imagesByteArray = ArrayList()

                        if (selectedImageList != null && selectedImageList.size>0){
                            for (image : CapturedImage in selectedImageList){
                                if (image.document_bitmap != null)
                                    imagesByteArray.add(image.document_bitmap)
                            }
                        }

                        val params = HashMap<String, Any>()
                        params["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                        // Update differs from submit by sending par_id and attached_image_id, and
                        // by taking only_for_bikes from bike_switch.
                        params["par_id"] = parkingKroModel.par_id
                        params["name"] = parking_name_edt.text.toString().trim()
                        params["address"] = lk_add_edt.text.toString().trim()
                        params["phone"] = lk_mob_edt.text.toString().trim()
                        params["price"] = lk_pric_edt.text.toString().trim()
                        params["monthly_price"] = lk_mon_pric_edt.text.toString()


                        params["car_hour_price"] = car_hour_pric_edt.text.toString()
                        params["car_day_price"] = car_pd_pric_edt.text.toString()
                        params["car_month_price"] = car_mon_pric_edt.text.toString()
                        params["bike_hour_price"] = hour_price_edt.text.toString()
                        params["bike_day_price"] = lk_pric_edt.text.toString()
                        params["bike_month_price"] = lk_mon_pric_edt.text.toString()


                        if (hour_switch.isChecked){
                            params["hour_park_active"] = "0"
                        }else{
                            params["hour_park_active"] = "1"
                        }

                        if (day_switch.isChecked){
                            params["day_park_active"] = "0"
                        }else{
                            params["day_park_active"] = "1"
                        }

                        if (month_switch.isChecked){
                            params["month_park_active"] = "0"
                        }else{
                            params["month_park_active"] = "1"
                        }


                        params["facilities"] = setFacilityArray().toString()



                        params["location"] = address
                        params["pin"] = lk_pin_edt.text.toString().trim()
                        params["disc"] = lk_desc_edt.text.toString().trim()
                        params["parking_type"] = selectedSpace

                        // Flattens the id list to comma-separated digits. For example, "[3, 7,
                        // 12]" loses its brackets and whitespace and becomes "3,7,12". An empty
                        // list becomes "".
                        var id_str = parkingKroModel.imageIdList.toString()
                        id_str = id_str.replace("[", "").replace("]", "")
                        id_str = id_str.replace(Regex("\\s+"), "")
                        params["attached_image_id"] = "$id_str"
                        params["car_type"] = "all"
                        params["lat"] = "" + latitude
                        params["lng"] = "" + langitude
                        if (bike_switch.isChecked) {
                            params["only_for_bikes"] = "1"
                        } else {
                            params["only_for_bikes"] = "0"
                        }
                        httpRestImp.makeAjumaHttpMultipartRequest(1, "/update_parking/", params, imagesByteArray, "", "/update_parking/", false)
                    }
                }
            }
        })



        // One handler serves all three switches and all five checkboxes, so onCheckedChanged must
        // tell them apart by the button passed in.
        hour_switch.setOnCheckedChangeListener(this)
        day_switch.setOnCheckedChangeListener(this)
        month_switch.setOnCheckedChangeListener(this)

        cctv_chktxv.setOnCheckedChangeListener(this)
        avail_chktxv.setOnCheckedChangeListener(this)
        sec_chktxv.setOnCheckedChangeListener(this)
        trust_chktxv.setOnCheckedChangeListener(this)
        qual_chktxv.setOnCheckedChangeListener(this)

        // This runs last, after every listener is attached. Filling switches and checkboxes here
        // therefore fires onCheckedChanged, and a spinner selection reaches the listener above.
        setDataToAllFields()
    }



}
