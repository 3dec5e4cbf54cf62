package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import cws.infotech.parkingkro.Utils.AndroidMPermissionManager
import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.adapter.UserServiceImagesAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.CapturedImage
import cws.infotech.parkingkro.model.ParkingKroModel
import java.util.ArrayList

/**
 * This fragment is its own listener for HTTP responses, image delete-icon taps and checked changes
 * on compound buttons, so all three callbacks arrive here.
 */
class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener, CompoundButton.OnCheckedChangeListener {
    var READ_DEVICE_PERMISSION = 1;

    /**
     * Reading any lateinit property below before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var httpRestImp: HttpRestImpl
    lateinit var langsList: ArrayList<Double>
    lateinit var latsList: ArrayList<Double>
    /**
     * Holds Bitmap objects, not raw byte arrays.
     */
    lateinit var imagesByteArray: ArrayList<Bitmap>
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
    lateinit var parkingKroModel: ParkingKroModel
    lateinit var latLng: LatLng
    var selectedSpace = ""
    lateinit var selectedImageList: ArrayList<CapturedImage>
    var isLocationSelect = false
    /**
     * Both start null, so every reader must handle the null case.
     */
    var myContext: Context? = null
    var myActivity: Activity? = null
    private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 2
    private var selectedImageData: SelectedImage? = null
    var address = ""
    var selectedDocType = ""
    var TAG = "ListKroFragment"
    internal var REQUEST_IMAGE_CAPTURE = 0

    /**
     * Int flag that starts at 0.
     */
    var isBikeSpace = 0
    lateinit var spaceList: ArrayList<String>
    var IsUpdateable = false
    lateinit var price_section_ly: LinearLayout
    lateinit var switchTv: TextView
    var selectedImagePosition = 0
    var selectedImagesAdapter: UserServiceImagesAdapter? = null
    private val REQUEST_CODE = 1
    var mRealProfilePicPath: String = ""
    protected lateinit var androidMPermissionManager: AndroidMPermissionManager
    private val REQUEST_EXTERNAL_STORAGE = 1
    /**
     * Nullable but initialised to 0.0, so an unset position reads as 0.0 rather than null.
     */
    private var latitude: Double? = 0.0
    private var langitude: Double? = 0.0
    lateinit var progress_bar: ProgressBar
    /**
     * Standard Android names for reading and writing external storage, requested together as one
     * array.
     */
    private val PERMISSIONS_STORAGE = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE")

}
