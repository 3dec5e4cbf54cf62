/*
 * Runs a form for creating a new parking listing or editing an existing one, and posts it as a
 * multipart request. onAttach, which the framework calls before onCreateView, reads the
 * is_updateable flag and the optional parking_object from the arguments and builds the HTTP client
 * with this fragment as its listener. onCreateView binds views, wires listeners and prefills the
 * form through inIt. Picked or captured photos flow through onActivityResult into
 * selectedImageList, a slot list shown in a three-column grid. The submit and update buttons
 * validate the form, gather field values into a parameter map and send them with the slot bitmaps,
 * and a success status in onSuccess returns the host to the home fragment.
 */
package cws.infotech.parkingkro.fragment

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import cws.infotech.parkingkro.MainActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.AndroidMPermissionManager
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.RealPathUtil
import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.NewSpinnerAdapter
import cws.infotech.parkingkro.adapter.UserServiceImagesAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.CapturedImage
import cws.infotech.parkingkro.model.ParkingKroModel
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Random

/**
 * Acts as the HTTP callback, the image-slot delete and pick callback, and the single
 * checked-change handler for every switch and facility checkbox, so all of those events land in
 * methods of this class.
 */
class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code used when asking for camera and storage permissions; onRequestPermissionsResult
     * matches on it.
     */
    private var READ_DEVICE_PERMISSION: Int = 0

    /**
     * Created in onAttach with this fragment as listener, so showProgress, onError and onSuccess
     * receive its results.
     */
    protected lateinit var httpRestImp: HttpRestImpl
    /**
     * Coordinate pools filled in onAttach, with latitudes and longitudes paired by index.
     */
    lateinit var langsList: ArrayList<Double>
    lateinit var latsList: ArrayList<Double>
    /**
     * Rebuilt on each submit or update tap from the slots that hold a bitmap, and sent as the
     * multipart images.
     */
    lateinit var imageBitmaps: ArrayList<Bitmap>
    lateinit var space_type_spinner: Spinner
    lateinit var parking_name_edt: EditText
    lateinit var parking_imgview: ImageView
    lateinit var lk_mob_edt: EditText
    lateinit var lk_pric_edt: EditText
    lateinit var lk_mon_pric_edt: EditText
    lateinit var car_hour_pric_edt: EditText
    lateinit var car_pd_pric_edt: EditText
    lateinit var car_mon_pric_edt: EditText
    lateinit var lk_desc_edt: EditText
    lateinit var lk_add_edt: EditText
    lateinit var lk_loc_edt: TextView
    lateinit var lk_pin_edt: EditText
    lateinit var update_lk_btn: TextView
    lateinit var submit_lk_btn: TextView
    lateinit var hour_switch: Switch
    lateinit var cctv_chktxv: CheckBox
    lateinit var sec_chktxv: CheckBox
    lateinit var qual_chktxv: CheckBox
    lateinit var avail_chktxv: CheckBox
    lateinit var trust_chktxv: CheckBox
    lateinit var up_pic_txv: TextView
    lateinit var mSelectedImageView: RecyclerView
    lateinit var hour_price_edt: EditText
    lateinit var bike_price_ly: LinearLayout
    lateinit var car_price_ly: LinearLayout
    lateinit var bike_switch: Switch
    lateinit var day_switch: Switch
    lateinit var month_switch: Switch
    /**
     * Set in onAttach only when is_updateable is true and the parcel is present; every edit-mode
     * path reads it.
     */
    lateinit var parkingKroModel: ParkingKroModel
    lateinit var latLng: LatLng
    /**
     * Text of the chosen spinner entry, compared against the Utils space constants in validation
     * and sent as parking_type.
     */
    var selectedSpace = ""
    /**
     * Image slots shown by the grid adapter; a slot whose document_url is null is free for the
     * next photo.
     */
    lateinit var selectedImageList: ArrayList<CapturedImage>
    /**
     * Set once the place picker is launched; checkEmptyValidation needs it, or edit mode, before
     * it accepts the form.
     */
    var isLocationSelect = false
    var myContext: Context? = null
    var myActivity: Activity? = null
    /**
     * Request code for the place autocomplete screen, matched in onActivityResult.
     */
    private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 1024
    /**
     * Last picked or captured photo; new listings are rejected by checkEmptyValidation while it is
     * null.
     */
    private var selectedImageData: SelectedImage? = null
    /**
     * Location text sent as the location param; it comes from the place picker, from reverse
     * geocoding, or from the model in edit mode.
     */
    var address = ""
    /**
     * Document type given to every CapturedImage made from a new photo; nothing in this class
     * changes it from empty text.
     */
    var selectedDocType = ""
    var TAG = "ListKroFragment"
    /**
     * Request code for the camera intent.
     */
    private var REQUEST_IMAGE_CAPTURE = 1

    /**
     * Sent as only_for_bikes by the submit button, while the update button reads bike_switch
     * instead.
     */
    var isBikeSpace = 0
    lateinit var spaceList: ArrayList<String>
    /**
     * True in edit mode: the form is prefilled from the model, the update button is shown, and the
     * location and picture checks are skipped.
     */
    var IsUpdateable = false
    lateinit var price_section_ly: LinearLayout
    lateinit var switchTv: TextView
    /**
     * Slot that a new photo overwrites when no slot has a null document_url;
     * showImageDialog(position) sets it.
     */
    var selectedImagePosition = 0
    var selectedImagesAdapter: UserServiceImagesAdapter? = null
    /**
     * Request code for the gallery pick intent.
     */
    private val REQUEST_CODE = 101
    /**
     * File path of the current photo: the camera target file before capture, or the resolved
     * gallery path after a pick.
     */
    private var mRealProfilePicPath: String = ""
    protected lateinit var androidMPermissionManager: AndroidMPermissionManager
    /**
     * Request code for the storage permission asked in verifyStoragePermissions.
     */
    private val REQUEST_EXTERNAL_STORAGE = 12
    /**
     * Stays 0.0 until a place is picked or the model supplies one; it is sent as text, so an
     * untouched new form posts lat and lng as 0.0.
     */
    private var latitude: Double? = 0.0
    private var langitude: Double? = 0.0
    lateinit var progress_bar: ProgressBar
    private val PERMISSIONS_STORAGE = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE")

    /**
     * Time of the last accepted location tap on the elapsedRealtime clock, used to drop taps that
     * come within one second.
     */
    var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without a parent container, so the view is returned here and attached by the
        // framework.
        val view = inflater.inflate(R.layout.list_kro_fragment, null)

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // Places must be initialised before callPlaceAutocompleteActivityIntent builds its
            // intent; the isInitialized check avoids a second initialisation when the fragment is
            // created again.
            Places.initialize(
                activity!!.applicationContext,
                getString(R.string.google_api_key), Locale.US
            );
        }

        // inIt binds views, wires listeners and prefills the form, so the fields onAttach prepared
        // must already exist at this point.
        inIt(view)

        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Both references take the host activity rather than the passed context, and later code
        // dereferences them with !! while the fragment is attached.
        myContext = activity
        myActivity = activity
        latsList = ArrayList()
        langsList = ArrayList()

        // Six latitudes here and six longitudes below, matched by index.
        latsList.add(28.538920)
        latsList.add(28.557244);
        latsList.add(28.591231);
        latsList.add(28.596213);
        latsList.add(28.603116);
        latsList.add(28.474507);

        langsList.add(77.331347)
        langsList.add(77.352293)
        langsList.add(77.219084)
        langsList.add(77.191049)
        langsList.add(77.206052)
        langsList.add(77.028529);

        // The fragment is the response listener, so progress, errors and successes come back to
        // this class.
        httpRestImp = HttpRestImpl(myContext, this)

        androidMPermissionManager =  AndroidMPermissionManager(activity)


        // A missing bundle or a missing key leaves IsUpdateable false, which means create mode.
        if(arguments != null){
            IsUpdateable = arguments!!.getBoolean("is_updateable")
        }
        Log.e(TAG, "IsUpdateable: "+IsUpdateable)

        if(IsUpdateable){
            if(arguments != null){
                // The parcel is copied into the field only when present; edit-mode code later
                // reads parkingKroModel directly.
                val parkingKroModel:ParkingKroModel? = arguments!!.getParcelable<ParkingKroModel>("parking_object")
                if (parkingKroModel!=null){
                    this.parkingKroModel = parkingKroModel
                }
            }
        }


    }

    /**
     * Picks a uniformly random element by drawing an index from 0 to size minus one; an empty list
     * makes nextInt throw IllegalArgumentException.
     */
    fun getRandomElementlist(list: List<Double>):Double {
        return list.get(Random().nextInt(list.size))
    }

    // Fills the price fields, the parking on/off switches and the facility checkboxes from the parking model.
    // A park type counts as active when its flag is 0.
    fun setPriceSectionData() {

        // lk_pric_edt and lk_mon_pric_edt hold the bike day and month prices, matching the
        // bike_day_price and bike_month_price params sent later.
        lk_mon_pric_edt.setText(parkingKroModel.monthlyPrice)
        lk_pric_edt.setText(parkingKroModel.price)
        hour_price_edt.setText(parkingKroModel.hourPrice)
        car_hour_pric_edt.setText(parkingKroModel.carHourPrice)
        car_pd_pric_edt.setText(parkingKroModel.carDayPrice)
        car_mon_pric_edt.setText(parkingKroModel.carMonthlyPrice)

        // Setting isChecked also fires onCheckedChanged when the state changes, since inIt
        // attaches that listener before calling setDataToAllFields; the text and color set here
        // match what the handler would set.
        if (parkingKroModel.dayParkActive == 0) {
            day_switch.isChecked = true
            day_switch.text = activity!!.getString(R.string.on)
            day_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.pink_button_color))
        } else {
            day_switch.isChecked = false
            day_switch.text = activity!!.getString(R.string.off)
            day_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.signup_txt_color))
        }

        if (parkingKroModel.hourParkActive == 0) {
            hour_switch.isChecked = true
            hour_switch.text = activity!!.getString(R.string.on)
            hour_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.pink_button_color))
        } else {
            hour_switch.isChecked = false
            hour_switch.text = activity!!.getString(R.string.off)
            hour_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.signup_txt_color))
        }

        if (parkingKroModel.monthParkActive == 0) {
            month_switch.isChecked = true
            month_switch.text = activity!!.getString(R.string.on)
            month_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.pink_button_color))
        } else {
            month_switch.isChecked = false
            month_switch.text = activity!!.getString(R.string.off)
            month_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.signup_txt_color))
        }

        // A facility checkbox is ticked when the model's facilities contain its resource string;
        // setFacilityArray builds the posted text from the same resources, so a save and reload
        // keeps the ticks.
        if (parkingKroModel.facilities.contains(getString(R.string.available_24_7))) {
            avail_chktxv.isChecked = true
            setCheckboxDrawableColor(avail_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            avail_chktxv.isChecked = false
            setCheckboxDrawableColor(avail_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

        if (parkingKroModel.facilities.contains(getString(R.string.trust))) {
            trust_chktxv.isChecked = true
            setCheckboxDrawableColor(trust_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            trust_chktxv.isChecked = false
            setCheckboxDrawableColor(trust_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

        if (parkingKroModel.facilities.contains(getString(R.string.cctv))) {
            cctv_chktxv.isChecked = true
            setCheckboxDrawableColor(cctv_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            cctv_chktxv.isChecked = false
            setCheckboxDrawableColor(cctv_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

        if (parkingKroModel.facilities.contains(getString(R.string.securty))) {
            sec_chktxv.isChecked = true
            setCheckboxDrawableColor(sec_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            sec_chktxv.isChecked = false
            setCheckboxDrawableColor(sec_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

        if (parkingKroModel.facilities.contains(getString(R.string.quality))) {
            qual_chktxv.isChecked = true
            setCheckboxDrawableColor(qual_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            qual_chktxv.isChecked = false
            setCheckboxDrawableColor(qual_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

    }

    // Fills the form fields from the parking model and sets up the selected-image list and its adapter.
    fun setDataToAllFields() {

        Log.e(TAG, "setDataToAllFields: " + IsUpdateable)

        // Create mode only makes the five empty slots; edit mode also fills every field from
        // parkingKroModel.
        if (IsUpdateable) {
            Log.e(TAG, "setDataToAllFields: " + parkingKroModel.getName())
            parking_name_edt!!.setText(parkingKroModel.getName())
            lk_add_edt!!.setText(parkingKroModel.getAddress())
            lk_mob_edt!!.setText(parkingKroModel.getPhone())
            setPriceSectionData()
            lk_pin_edt!!.setText(parkingKroModel.getPin())
            lk_loc_edt!!.text = parkingKroModel.getLocation()
            // address is seeded from the model so an update without a new place pick resends the
            // stored location.
            address = parkingKroModel.getLocation()
            lk_desc_edt!!.setText(parkingKroModel.getDisc())
            // Stored coordinates are kept so the update params repeat them unless a new place is
            // picked.
            latitude = parkingKroModel.getLatitude()
            langitude = parkingKroModel.getLangitude()
            selectedSpace = parkingKroModel.getParking_type()
            // A stored type containing Both selects the last spinner entry, which setSpaceAdapter
            // places last; any other type selects the first entry whose text it contains, ignoring
            // case, and an empty type leaves the placeholder selected.
            if (!selectedSpace.isEmpty()) {
                if (selectedSpace.contains("Both", true)) {
                    space_type_spinner!!.setSelection(spaceList.size - 1)
                } else {
                    for (i in 0 until spaceList.size) {
                        if (selectedSpace.contains(spaceList.get(i), true)) {
                            space_type_spinner!!.setSelection(i)
                            break
                        }
                    }
                }

            }

            // switchTv shows Yes for a flag of 1 and No for anything else; bike_switch itself is
            // not set here.
            if (parkingKroModel.getOnly_for_bikes() == 1) {
                switchTv!!.text = "Yes"
                switchTv!!.setTextColor(ContextCompat.getColor(context!!, R.color.pink_button_color))

            } else {
                switchTv!!.text = "No"
                switchTv!!.setTextColor(ContextCompat.getColor(context!!, R.color.signup_txt_color))
            }
            // Each .jpg URL becomes a slot holding that URL; the first entry that is blank or not
            // .jpg adds five empty slots and ends the loop. Example: [a.jpg, b.png] gives the
            // a.jpg slot followed by five empty slots, six in all.
            if (parkingKroModel.getimageList() != null && parkingKroModel.getimageList().size>0)
            {
                for (i in 0..parkingKroModel.getimageList().size-1){
                    val url = parkingKroModel.getimageList().get(i) ?: ""
                    if (url.isNotBlank() && url.contains(".jpg")){
                        try{
                            // Building a URL throws MalformedURLException, an IOException, for a
                            // badly formed address, so that entry is logged and skipped.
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

                // Bitmaps are fetched only when the first slot holds a URL, that is, when the
                // first image entry was a .jpg.
                if (!selectedImageList.get(0).document_url.isNullOrEmpty()){
                    createImageBitmapThread(parkingKroModel.getimageList(),selectedImageList)
                }
            }else{
                // A model with no images gets the same five empty slots as create mode.
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
                selectedImageList.add(CapturedImage(null, null, "captured_image"))

            }

            // The header image loads the model's parking_img, and the update button replaces the
            // submit button for edit mode.
            Utils.loadVolleyImage(parkingKroModel.getParking_img(), parking_imgview!!, myActivity!!)
            update_lk_btn!!.visibility = View.VISIBLE
            submit_lk_btn!!.visibility = View.GONE
        } else {
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
            selectedImageList.add(CapturedImage(null, null, "captured_image"))
        }
        // The adapter gets this fragment for its delete and pick callbacks and shares
        // selectedImageList, so later edits to the list appear after notifyDataSetChanged.
        selectedImagesAdapter = UserServiceImagesAdapter(activity!!, selectedImageList, this)
        mSelectedImageView!!.adapter = selectedImagesAdapter
    }

    // Downloads the .jpg documents on a background thread and attaches each bitmap
    // to the captured image at the same position.
    fun createImageBitmapThread(
        imageList: ArrayList<String>,
        selectedImageList: ArrayList<CapturedImage>
    ) {
        // The download runs on its own thread because network I/O is not allowed on the main
        // thread; it only changes list items and never touches views.
        object : Thread() {
            override fun run() {
                var bm: Bitmap?
                for (i in imageList.indices) {
                    // The same index i is used in both lists, so bitmap i lands in slot i; the
                    // size guard skips indexes past the end of the slot list.
                    if (imageList[i] != null && !imageList[i].isBlank() && imageList[i].contains(
                            ".jpg"
                        )
                    ) {
                        try {
                            if (parkingKroModel != null) {
                                // The URL is read again from the model rather than from imageList;
                                // both are the same list when called from setDataToAllFields.
                                val url = URL(parkingKroModel!!.getimageList()[i])
                                val conn = url.openConnection()
                                val `is` = conn.getInputStream()
                                // decodeStream returns null for data it cannot decode, and that
                                // null is then stored as the slot's bitmap.
                                bm = BitmapFactory.decodeStream(`is`)
                                if (selectedImageList.size > i) {
                                    selectedImageList[i].setDocument_bitmap(bm)
                                }
                            }
                        } catch (e: IOException) {
                            Log.e("", e.message)
                        }
                    }
                }
            }
        }.start()
    }

    /**
     * Builds the space spinner entries with the placeholder first and Both last;
     * setDataToAllFields relies on Both being at the last index, and the spinner listener maps
     * each entry's text to the price sections it shows.
     */
    fun setSpaceAdapter() {
        // ArrayList to hold space list
        spaceList = ArrayList()
        spaceList.add(Utils.Select_Space_Type)
        spaceList.add(Utils.Car)
        spaceList.add(Utils.MotorCycle)
        spaceList.add(Utils.Both)
        val adapter = NewSpinnerAdapter(myActivity!!, spaceList)
        space_type_spinner.adapter = adapter
        // Select Space Type
        space_type_spinner.setSelection(0)
    }

    fun inIt(view: View) {
        // setSpaceAdapter runs early because setDataToAllFields and the spinner listener both read
        // spaceList.
        bike_switch = view.findViewById(R.id.bike_switch)

        switchTv = view.findViewById(R.id.switchTv)

        space_type_spinner = view.findViewById(R.id.space_type_spinner)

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

        // The price section starts hidden and is shown by the spinner listener once a real space
        // type is chosen.
        price_section_ly.visibility = View.GONE

        lk_mob_edt = view.findViewById(R.id.lk_mob_edt)


        lk_add_edt = view.findViewById(R.id.lk_add_edt)

        parking_name_edt = view.findViewById(R.id.parking_name_edt)


        mSelectedImageView = view.findViewById(R.id.mSelectedImageView)
        // Three columns, so the five default slots fill one row of three and one row of two.
        val gridLayoutManager = GridLayoutManager(activity!!, 3)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        mSelectedImageView.layoutManager = gridLayoutManager


        submit_lk_btn = view.findViewById(R.id.submit_lk_btn)
        update_lk_btn = view.findViewById(R.id.update_lk_btn)


        // Created before setDataToAllFields, which appends the initial slots to it.
        selectedImageList = ArrayList()

        up_pic_txv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Log.e(TAG, "u_pro_img_onclick")
                // Permissions are requested only when camera, write storage and read storage are
                // all ungranted; if any one of them is granted the dialog opens directly. After a
                // request the user has to tap again, because the permission result does not reopen
                // the dialog.
                if (ActivityCompat.checkSelfPermission(myActivity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(myActivity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(myActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            androidMPermissionManager.requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), READ_DEVICE_PERMISSION)
                            return
                        }
                    }
                }
                // This dialog variant leaves selectedImagePosition unchanged, so its fallback slot
                // is whatever was chosen last, 0 at first.
                showImageDialog()
            }
        })


        space_type_spinner.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // The placeholder hides all prices; MotorCycle shows only bike prices, Car only car
            // prices, and Both shows both groups. Hidden fields are still read and posted by the
            // submit and update handlers.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedSpace = spaceList.get(position)

                Log.e(TAG, "onItemSelected: "+selectedSpace )

                if (selectedSpace != Utils.Select_Space_Type){
                    price_section_ly.visibility = View.VISIBLE
                    if (selectedSpace == Utils.MotorCycle){
                        bike_price_ly.visibility = View.VISIBLE
                        car_price_ly.visibility = View.GONE
                    }
                    else if (selectedSpace == Utils.Car){
                        bike_price_ly.visibility = View.GONE
                        car_price_ly.visibility = View.VISIBLE
                    }
                    else if (selectedSpace == Utils.Both){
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
                lastClickTime = SystemClock.elapsedRealtime()
                // isLocationSelect is set inside this call as soon as the picker starts.
                callPlaceAutocompleteActivityIntent()
            }

        })

        submit_lk_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (checkEmptyValidation()) {
                    // The phone must have at least 10 characters after trimming; for example 98765
                    // is rejected with a toast, and no other phone format check is made.
                    if (lk_mob_edt.text.toString().trim().length < 10) {
                        Toast.makeText(context, getString(R.string.enter_valid_phone), Toast.LENGTH_SHORT).show()
                    } else {
                        // Only slots that carry a bitmap are uploaded, so empty placeholder slots
                        // add nothing.
                        imageBitmaps = ArrayList()

                        if (selectedImageList != null && selectedImageList.size>0){
                            for (image : CapturedImage in selectedImageList){
                                if (image.document_bitmap != null)
                                    imageBitmaps.add(image.document_bitmap)
                            }
                        }

                        val params = HashMap<String, String>()
                        params["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                        params["name"] = parking_name_edt.text.toString().trim()
                        params["address"] = lk_add_edt.text.toString().trim()
                        params["phone"] = lk_mob_edt.text.toString().trim()
                        // price and bike_day_price both carry lk_pric_edt, and monthly_price and
                        // bike_month_price both carry lk_mon_pric_edt.
                        params["price"] = lk_pric_edt.text.toString().trim()
                        params["monthly_price"] = lk_mon_pric_edt.text.toString()
                        params["location"] = address
                        params["pin"] = lk_pin_edt.text.toString().trim()
                        params["disc"] = lk_desc_edt.text.toString().trim()
                        params["car_type"] = "all"
                        params["parking_type"] = selectedSpace
                        // isBikeSpace is sent here, while the update handler derives
                        // only_for_bikes from bike_switch.
                        params["only_for_bikes"] = "" + isBikeSpace
                        params["lat"] = "" + latitude
                        params["lng"] = "" + langitude



                        params["car_hour_price"] = car_hour_pric_edt.text.toString()
                        params["car_day_price"] = car_pd_pric_edt.text.toString()
                        params["car_month_price"] = car_mon_pric_edt.text.toString()
                        params["bike_hour_price"] = hour_price_edt.text.toString()
                        params["bike_day_price"] = lk_pric_edt.text.toString()
                        params["bike_month_price"] = lk_mon_pric_edt.text.toString()


                        // Checked means active and is sent as 0, unchecked as 1, the same inverted
                        // flag that setPriceSectionData reads back.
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


                        // Facilities are sent as one string with entries separated by a comma and
                        // a space.
                        params["facilities"] = setFacilityArray()
                        // Not null here: in create mode checkEmptyValidation returns false while
                        // selectedImageData is unset.
                        Log.w(TAG,"document_url: "+selectedImageData!!.document_url)
                        // The path doubles as the tag that comes back to onSuccess and onError.
                        httpRestImp.makeAjumaHttpMultipartRequest(Request.Method.POST, "/list_kro/", params, imageBitmaps, "", "/list_kro/", false)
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
                        // Slots filled from URLs carry a bitmap only once createImageBitmapThread
                        // has finished that download, so only those finished ones are sent.
                        imageBitmaps = ArrayList()

                        if (selectedImageList != null && selectedImageList.size>0){
                            for (image : CapturedImage in selectedImageList){
                                if (image.document_bitmap != null)
                                    imageBitmaps.add(image.document_bitmap)
                            }
                        }

                        val params = HashMap<String, String>()
                        params["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                        // par_id names the listing being changed and comes from the model; this
                        // button is the visible one only in edit mode, where the model is set.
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


                        params["facilities"] = setFacilityArray()



                        params["location"] = address
                        params["pin"] = lk_pin_edt.text.toString().trim()
                        params["disc"] = lk_desc_edt.text.toString().trim()
                        params["parking_type"] = selectedSpace

                        // List text such as [12, 15, 20] becomes 12,15,20 after the brackets and
                        // all whitespace are removed; an empty list gives empty text.
                        var id_str = parkingKroModel.imageIdList.toString()
                        id_str = id_str.replace("[", "").replace("]", "")
                        id_str = id_str.replace(Regex("\\s+"), "")
                        params["attached_image_id"] = "$id_str"
                        params["car_type"] = "all"
                        params["lat"] = "" + latitude
                        params["lng"] = "" + langitude
                        // only_for_bikes follows bike_switch: 1 when checked, 0 otherwise.
                        if (bike_switch.isChecked) {
                            params["only_for_bikes"] = "1"
                        } else {
                            params["only_for_bikes"] = "0"
                        }
                        httpRestImp.makeAjumaHttpMultipartRequest(Request.Method.POST, "/update_parking/", params, imageBitmaps, "", "/update_parking/", false)
                    }
                }
            }
        })



        // One shared listener serves all switches and checkboxes; attaching it before
        // setDataToAllFields means the prefill's isChecked changes also restyle the views.
        hour_switch.setOnCheckedChangeListener(this)
        day_switch.setOnCheckedChangeListener(this)
        month_switch.setOnCheckedChangeListener(this)

        cctv_chktxv.setOnCheckedChangeListener(this)
        avail_chktxv.setOnCheckedChangeListener(this)
        sec_chktxv.setOnCheckedChangeListener(this)
        trust_chktxv.setOnCheckedChangeListener(this)
        qual_chktxv.setOnCheckedChangeListener(this)

        // Runs last, after every view, listener and spinner entry is in place.
        setDataToAllFields()
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, putting an error on that
     * field or showing a toast, so the user sees one problem per tap. Edit mode skips the location
     * and picture checks, and price fields are then required only for the groups the chosen space
     * type shows.
     */
    fun checkEmptyValidation(): Boolean {
        var isValid = true

        if (parking_name_edt.text.toString().trim().isEmpty()) {
            parking_name_edt.error = getString(R.string.blank_message)
            return false
        } else if (lk_add_edt.text.toString().trim().isEmpty()) {
            lk_add_edt.error = getString(R.string.blank_message)
            return false
        } else if (lk_mob_edt.text.toString().trim().isEmpty()) {
            lk_mob_edt.error = getString(R.string.blank_message)
            return false
        }else if(!(IsUpdateable || isLocationSelect)){
            Toast.makeText(context,"Please Select Location",Toast.LENGTH_SHORT).show()
            return false
        }else if (lk_pin_edt.text.toString().trim().isEmpty()) {
            lk_pin_edt.error = getString(R.string.blank_message)
            return false
        } else if (lk_desc_edt.text.toString().trim().isEmpty()) {
            lk_desc_edt.error = getString(R.string.blank_message)
            return false
        }else if(selectedSpace == Utils.Select_Space_Type){
            Toast.makeText(context,"Please Select Space",Toast.LENGTH_SHORT).show()
            return false
        } else if(!IsUpdateable && selectedImageData==null){
            Toast.makeText(context,"Please Upload Picture",Toast.LENGTH_SHORT).show()
            return false
        }
        else {
            if(!IsUpdateable && selectedImageData!!.document_url==null){
                Toast.makeText(context,"Please Upload Picture",Toast.LENGTH_SHORT).show()
                return false
            }
        }

        // MotorCycle and Car are compared to the Utils constants ignoring case, while Both is
        // compared to the literal text; a type matching none of them adds no price checks.
        if(selectedSpace.equals(Utils.MotorCycle,true)){
            if (hour_price_edt.text.toString().trim().isEmpty()) {
                hour_price_edt.error = getString(R.string.blank_message)
                return false
            }else if (lk_pric_edt.text.toString().trim().isEmpty()) {
                lk_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (lk_mon_pric_edt.text.toString().trim().isEmpty()) {
                lk_mon_pric_edt.error = getString(R.string.blank_message)
                return false
            }
        }else if(selectedSpace.equals(Utils.Car,true)){
            if (car_hour_pric_edt.text.toString().trim().isEmpty()) {
                car_hour_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_pd_pric_edt.text.toString().trim().isEmpty()) {
                car_pd_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_mon_pric_edt.text.toString().trim().isEmpty()) {
                car_mon_pric_edt.error = getString(R.string.blank_message)
                return false
            }
        }else if(selectedSpace.equals("Both",true)){
            if (hour_price_edt.text.toString().trim().isEmpty()) {
                hour_price_edt.error = getString(R.string.blank_message)
                return false
            }else if (lk_pric_edt.text.toString().trim().isEmpty()) {
                lk_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (lk_mon_pric_edt.text.toString().trim().isEmpty()) {
                lk_mon_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_hour_pric_edt.text.toString().trim().isEmpty()) {
                car_hour_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_pd_pric_edt.text.toString().trim().isEmpty()) {
                car_pd_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_mon_pric_edt.text.toString().trim().isEmpty()) {
                car_mon_pric_edt.error = getString(R.string.blank_message)
                return false
            }
        }


        // Reaching this point means every check passed.
        return isValid
    }

    /**
     * Opens the full-screen place search asking for id, name, address and coordinates; the chosen
     * place comes back to onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    fun callPlaceAutocompleteActivityIntent() {
        try {
            var fields : List<Place.Field> = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
            var intent = Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).build(activity!!);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

            // Set right after the launch, before any place has been returned.
            isLocationSelect = true


        } catch ( e: GooglePlayServicesRepairableException) {
        } catch ( e:GooglePlayServicesNotAvailableException) {
        }
    }

    /**
     * Records which slot a new photo falls back to, then offers camera or gallery.
     */
    fun showImageDialog(position: Int) {
        selectedImagePosition = position
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.choose_from_title).setCancelable(true)
                .setPositiveButton(R.string.capture_camera) { dialog, which ->
                    val imgDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                    ).toString() + "/picFolder/"
                    // mkdir creates only the picFolder level itself.
                    var dir = File(imgDir)
                    if (!dir.exists()) {
                        dir.mkdir()
                    }
                    // Next image is named after the number of files already in the folder
                    val totalFile = dir.listFiles()
                    var mFileCount = totalFile?.size ?: 0
                    mFileCount += 1
                    // Example: a folder already holding 3 files gives 4.jpg.
                    val imgPath = "$imgDir$mFileCount.jpg"
                    dir = File(imgPath)
                    try {
                        dir.createNewFile()
                    } catch (e: IOException) {
                    }
                    // The camera app gets a content URI for the file, and the authority string
                    // must match a FileProvider declared for this app.
                    val imageUri = FileProvider.getUriForFile(myContext!!, "cws.infotech.parkingkro.GenericFileProvider", dir)
                    // The path is saved so the capture result can decode the file the camera
                    // wrote.
                    setMRealProfilePicPath(dir.getAbsolutePath())
                    try {
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // When no camera app resolves the intent, nothing opens and no message is
                        // shown.
                        if (takePictureIntent.resolveActivity(myActivity!!.getPackageManager()) != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                            // The grant flags let the camera app write through the content URI.
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                        }
                    } catch (anfe: ActivityNotFoundException) {

                    }
                }.setNegativeButton(R.string.choose_from_gallery) { dialog, which ->
                    val intent = Intent()
                    intent.setType("image/*")
                    intent.setAction(Intent.ACTION_GET_CONTENT)
                    try {
                        intent.putExtra("return-data", true)
                        // The pick intent on external images is the one started; its result
                        // arrives under REQUEST_CODE.
                        val im = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(im, REQUEST_CODE)
                    } catch (anfe: ActivityNotFoundException) {

                    }
                }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Shows the same camera-or-gallery dialog as showImageDialog(position), built with myContext
     * and without touching selectedImagePosition.
     */
    fun showImageDialog() {
        val builder = AlertDialog.Builder(myContext)
        builder.setTitle(R.string.choose_from_title).setCancelable(true)
                .setPositiveButton(R.string.capture_camera) { dialog, which ->
                    val imgDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                    ).toString() + "/picFolder/"
                    var dir = File(imgDir)
                    if (!dir.exists()) {
                        dir.mkdir()
                    }
                    // Next image is named after the number of files already in the folder
                    val totalFile = dir.listFiles()
                    var mFileCount = totalFile?.size ?: 0
                    mFileCount += 1
                    val imgPath = "$imgDir$mFileCount.jpg"
                    dir = File(imgPath)
                    try {
                        dir.createNewFile()
                    } catch (e: IOException) {
                    }
                    val imageUri = FileProvider.getUriForFile(myContext!!, "cws.infotech.parkingkro.GenericFileProvider", dir)
                    setMRealProfilePicPath(dir.getAbsolutePath())
                    try {
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        if (takePictureIntent.resolveActivity(myActivity!!.getPackageManager()) != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                        }
                    } catch (anfe: ActivityNotFoundException) {

                    }

                }.setNegativeButton(R.string.choose_from_gallery) { dialog, which ->
                    val intent = Intent()
                    intent.setType("image/*")
                    intent.setAction(Intent.ACTION_GET_CONTENT)
                    try {
                        // The pick result comes back under REQUEST_CODE and is handled the same
                        // way as in the position variant.
                        val `in` = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(`in`, REQUEST_CODE)
                    } catch (anfe: ActivityNotFoundException) {

                    }
                }
        val alert = builder.create()
        alert.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e(TAG, "onRequestPermissionsResult " + requestCode)
        // Only the first grant result, the camera entry in the requested array, decides the toast,
        // and the dialog is not reopened either way.
        when (requestCode) {
            READ_DEVICE_PERMISSION -> {
                if (grantResults.size <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(myActivity!!, "Permission denied.", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped for every request code.
        if (resultCode != Activity.RESULT_CANCELED) {

            if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                Log.i(TAG, "Place: " + place.name + ", " + place.id)
                Log.i(TAG, "Place:" + place.toString())
                // Coordinates come with the place because LAT_LNG was among the requested fields.
                latLng = place.latLng!!
                // An address that is present and is not the text null in any case is used
                // directly; otherwise the coordinates are reverse geocoded, which gives empty text
                // when nothing is found.
                if (place.address != null && !place.address.equals("null", true)) {
                    Log.i(TAG, "Place:" + latLng + ", " + place.address)
                    Log.d(TAG, "place.address " + place.address)
                    latLng = place.latLng!!
                    langitude = latLng.longitude
                    latitude = latLng.latitude
                    address = place.address!!
                }else{
                    if(latLng!=null){
                        latLng = place.latLng!!
                        langitude = latLng.longitude
                        latitude = latLng.latitude
                        Log.d(TAG, "place.latLng "+latLng.latitude+" , "+latLng.longitude)
                        address = getAddressFromLatLong(latLng.latitude, latLng.longitude)
                    }
                }
                // The location field shows whichever address was chosen, possibly empty.
                lk_loc_edt.text = address
            }

            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                val selectedImageUri = data!!.data
                Log.e(TAG, "onActivityResult: $selectedImageUri")
                // The URI is turned into a file path; on API 19 and up the path is empty while
                // write storage permission is missing.
                mRealProfilePicPath = getRealPathFromURI(selectedImageUri)
                val bmp = Utils.getBitmapFromImagePath(
                    myContext!!,
                    mRealProfilePicPath
                )
                if (bmp != null) {
                    // The slot copy is scaled to a fixed 400 by 300 regardless of aspect ratio,
                    // while the header keeps the full bitmap.
                    val scaledBitmap = Bitmap.createScaledBitmap(bmp, 400, 300, true)
                    // The empty, non-null document_url marks the slot as taken, so later photos
                    // skip it.
                    val capturedImage = CapturedImage(scaledBitmap, "", selectedDocType)
                    var isAdded = false
                    if (selectedImageList != null && selectedImageList.size > 0) {
                        var position=0
                        // Fills the first slot whose document_url is null; for example, slots
                        // [url, null, null, null, null] put the photo at index 1. With no free
                        // slot the photo replaces the one at selectedImagePosition.
                        for (img in selectedImageList){
                            if (selectedImageList[position]!!.document_url == null) {
                                selectedImageList[position] = capturedImage
                                isAdded = true
                                break
                            }
                            position++
                        }

                        if(!isAdded)
                            selectedImageList[selectedImagePosition] = capturedImage
                    }
                    // Setting selectedImageData is what lets create-mode validation pass.
                    selectedImageData= SelectedImage("user_image",bmp)
                    parking_imgview.setImageBitmap(bmp)
                }
                if (selectedImagesAdapter != null) {
                    selectedImagesAdapter!!.notifyDataSetChanged()
                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
                 // The camera wrote to the file reserved in showImageDialog, so decoding goes by
                 // mRealProfilePicPath.
                 Uri.fromFile(File(mRealProfilePicPath))
                val bmp = Utils.getBitmapFromImagePath(
                        myContext!!,
                        mRealProfilePicPath
                )
                // Same header update and slot filling as the gallery branch.
                if (bmp != null) {
                    selectedImageData= SelectedImage("user_image",bmp)
                    parking_imgview.setImageBitmap(bmp)
                    val scaledBitmap = Bitmap.createScaledBitmap(bmp, 400, 300, true)
                    val capturedImage = CapturedImage(scaledBitmap, "", selectedDocType)
                    var isAdded = false
                    if (selectedImageList != null && selectedImageList.size > 0) {
                        var position=0
                        for (img in selectedImageList){
                            if (selectedImageList[position]!!.document_url == null) {
                                selectedImageList[position] = capturedImage
                                isAdded = true
                                break
                            }
                            position++
                        }
                        if(!isAdded)
                            selectedImageList[selectedImagePosition] = capturedImage
                    }
                }else{
                    // Used when Utils returns no bitmap for the path; setPic decodes the file
                    // directly at a reduced sample size.
                    setPic(parking_imgview,mRealProfilePicPath)
                }

                if (selectedImagesAdapter != null) {
                    selectedImagesAdapter!!.notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * Reverse geocodes a single result in the device locale and returns its first address line; it
     * returns empty text when the lookup throws IOException or finds nothing.
     */
    fun getAddressFromLatLong(lat: Double, long: Double): String {
        var strAdd = ""
        val geocoder = Geocoder(activity, Locale.getDefault())
        try {
            val addresses: List<Address>? = geocoder.getFromLocation(lat, long, 1)
            // The geocoder may find no address for the given coordinates
            if (!addresses.isNullOrEmpty()) {
                strAdd = addresses[0].getAddressLine(0) ?: ""
            }
        } catch (e: IOException) {
            Log.e(TAG, "Unable connect to Geocoder", e)
        }
        Log.e(TAG, "address_from_latlng: $strAdd")
        return strAdd
    }

    /**
     * Chooses the RealPathUtil helper by API level, and API 19 and up go through
     * verifyStoragePermissions.
     */
    private fun getRealPathFromURI(contentURI: Uri?): String {
        var result = ""
        if (Build.VERSION.SDK_INT < 11) result = RealPathUtil.getRealPathFromURI_BelowAPI11(
                myContext,
                contentURI
        ) else if (Build.VERSION.SDK_INT < 19) result = RealPathUtil.getRealPathFromURI_API11to18(
                myContext,
                contentURI
        ) else result = verifyStoragePermissions(myActivity!!, contentURI!!)
        return result
    }

    /**
     * Returns the picked image's path only when write storage is already granted; otherwise it
     * asks for the storage permissions and returns empty text. The request goes through
     * ActivityCompat on the activity, so its result reaches the activity's callback rather than
     * this fragment's.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun verifyStoragePermissions(activity: Activity, contentURI: Uri): String {
        var result = ""
        val permission =
            ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
        } else {
            result = RealPathUtil.getBroseImagePath(activity, contentURI)
        }
        return result
    }

    /**
     * Decodes the captured file at a reduced size for the view, shows it and records it as
     * selectedImageData, then fills an image slot like the onActivityResult branches.
     */
    fun setPic(mCircularImageView: ImageView, mRealProfilePicPath: String?) {
        // Get the dimensions of the View
        val targetW = mCircularImageView.width
        val targetH = mCircularImageView.height

        // Get the dimensions of the bitmap
        val bmOptions = BitmapFactory.Options()
        // This first decode only reads the image size and loads no pixels.
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(mRealProfilePicPath, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight

        // Determine how much to scale down the image
        val scaleFactor = Math.min(photoW / targetW, photoH / targetH)

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false
        // Example: a 4000 by 3000 photo for a 400 by 300 view gives min(10, 10) = 10, and the
        // decoder rounds a sample size down to a power of two, here 8.
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true
        val bitmap = BitmapFactory.decodeFile(mRealProfilePicPath, bmOptions)
        selectedImageData= SelectedImage("user_image",bitmap)
        mCircularImageView.setImageBitmap(bitmap)
        // Same fixed 400 by 300 slot copy as the other branches.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 400, 300, true)
        val capturedImage = CapturedImage(scaledBitmap, "", selectedDocType)
        var isAdded = false
        // Slots are filled only when there are exactly five; otherwise only the header image and
        // selectedImageData change.
        if (selectedImageList != null && selectedImageList.size == 5) {
            var position=0
            for (img in selectedImageList){
                if(selectedImageList[position]!!.document_url == null){
                    selectedImageList[position] = capturedImage
                    isAdded = true

                    break
                }else{
                    position++;
                }


            }
            if(!isAdded){
                selectedImageList[selectedImagePosition] = capturedImage
            }


        }
    }

    /**
     * Called by the HTTP layer around each request to show or hide the progress bar.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Hides the bar and toasts the message from the HTTP layer, whatever the tag.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        progress_bar.visibility = View.GONE
        Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {


        // A non-empty response that is not a JSON object text counts as a failed status.
        if (response.toString().length != 0 && response.toString() != null) {

            val data = Utils.jsonObjectOrEmpty(response.toString())
            // optString gives empty text for a missing status, which then fails the success test.
            val status = data.optString(Utils.Status)

            // Compared ignoring case; any other status leaves the form in place and shows no
            // message.
            if (status.equals(Utils.SUCCESS, true)) {

                // back to the home screen once the listing is saved
                if (activity != null && activity is MainActivity) {
                    (activity as MainActivity).replaceOwnFragment(Utils.HomeFragment_TAG)
                }

            }
        }

    }

    /**
     * Handles a tap on an image slot: a delete removes that slot, and otherwise a photo is chosen
     * for that position.
     */
    override fun deleteImageIconListener(selectedImage: CapturedImage, position: Int, isForDelete: Boolean) {

        if (isForDelete) {
            if (selectedImageList.size > 0) {
                // Removes the first equal element and appends an empty slot, keeping the count;
                // for example, deleting index 1 of five shifts indexes 2 to 4 up by one and puts a
                // new empty slot at index 4.
                selectedImageList.remove(selectedImage)
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
            }

            if (selectedImagesAdapter != null) {
                selectedImagesAdapter!!.notifyDataSetChanged()
            }

        } else {
            // Same rule as the upload tap: the permission request is made only when none of the
            // three permissions is granted, and otherwise the dialog opens.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                androidMPermissionManager.requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), READ_DEVICE_PERMISSION
                )

                return

            }

            showImageDialog(position)
        }

    }

    override fun deleteImageIconListener(selectedImage: SelectedImage) {

    }

    /**
     * Restyles the tapped control by view id: switches get on or off text plus a color, checkboxes
     * only a color. The checked state itself is read later by setFacilityArray and the submit
     * handlers.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        when (buttonView!!.id) {
            R.id.day_switch -> {
                if (day_switch.isChecked) {
                    day_switch.text = getString(R.string.on)
                    day_switch.setTextColor(ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    day_switch.text = getString(R.string.off)
                    day_switch.setTextColor(ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.hour_switch -> {
                if (hour_switch.isChecked) {
                    hour_switch.text = getString(R.string.on)
                    hour_switch.setTextColor(ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    hour_switch.text = getString(R.string.off)
                    hour_switch.setTextColor(ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.month_switch -> {
                if (month_switch.isChecked) {
                    month_switch.text = getString(R.string.on)
                    month_switch.setTextColor(ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    month_switch.text = getString(R.string.off)
                    month_switch.setTextColor(ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.cctv_chktxv -> {
                if (cctv_chktxv.isChecked) {
                    setCheckboxDrawableColor(cctv_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(cctv_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.avail_chktxv -> {
                if (avail_chktxv.isChecked) {
                    setCheckboxDrawableColor(avail_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(avail_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.trust_chktxv -> {
                if (trust_chktxv.isChecked) {
                    setCheckboxDrawableColor(trust_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(trust_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.sec_chktxv -> {
                if (sec_chktxv.isChecked) {
                    setCheckboxDrawableColor(sec_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(sec_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.qual_chktxv -> {
                if (qual_chktxv.isChecked) {
                    setCheckboxDrawableColor(qual_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(qual_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }
        }

    }

    /**
     * Applies one color to the text, the check mark and every compound drawable.
     */
    private fun setCheckboxDrawableColor(chkbox: CheckBox, color: Int) {
        chkbox.setTextColor(color)

        // buttonTintList exists from API 21, so older devices keep the default check mark color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chkbox.buttonTintList = ColorStateList.valueOf(color)
        }

        // compoundDrawables holds the left, top, right and bottom drawables; sides with no
        // drawable are null and skipped.
        for (drawable in chkbox.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Joins the checked facilities in a fixed order: cctv, available 24/7, trust, security,
     * quality. For example, with cctv and trust ticked the result is their two texts separated by
     * a comma and a space, and with nothing ticked it is empty text.
     */
    fun setFacilityArray(): String {
        val facilityArray: MutableList<String> = ArrayList<String>()
        if (cctv_chktxv.isChecked) {
            facilityArray.add(getString(R.string.cctv))
        }
        if (avail_chktxv.isChecked) {
            facilityArray.add(getString(R.string.available_24_7))
        }
        if (trust_chktxv.isChecked) {
            facilityArray.add(getString(R.string.trust))
        }
        if (sec_chktxv.isChecked) {
            facilityArray.add(getString(R.string.securty))
        }
        if (qual_chktxv.isChecked) {
            facilityArray.add(getString(R.string.quality))
        }

        // strip the list brackets, leaving a comma-separated string
        val regex = Regex("[\\[\\]]")
        // The regex also removes any square brackets inside the facility texts themselves.
        val res = regex.replace(facilityArray.toString(), "")

        Log.i(TAG, "setFacilityArray:${facilityArray.toString()}res: $res")

        return res
    }

    /**
     * Both dialogs call this with the path of the file reserved for the camera.
     */
    fun setMRealProfilePicPath(path: String) {
        mRealProfilePicPath = path
    }
}
