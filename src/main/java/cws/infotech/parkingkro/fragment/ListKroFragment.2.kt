package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import com.google.android.libraries.places.api.Places
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.AndroidMPermissionManager
import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.ParkingKroModel
import java.util.ArrayList
import java.util.Locale
import java.util.Random

// A fragment that holds the parking price and feature controls and loads its
// settings from its arguments.
class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener,
    CompoundButton.OnCheckedChangeListener {

    private val TAG = ListKroFragment::class.java.simpleName

    private var IsUpdateable:Boolean = false;
    var latitude: Double? = null
    var langitude: Double? = null
    private var myActivity: Activity? = null
    protected lateinit var httpRestImp: HttpRestImpl
    lateinit var trust_chktxv: CheckBox
    lateinit var sec_chktxv: CheckBox
    lateinit var qual_chktxv: CheckBox
    lateinit var cctv_chktxv: CheckBox
    lateinit var avail_chktxv: CheckBox
    lateinit var lk_pric_edt: EditText
    lateinit var lk_mon_pric_edt: EditText

    lateinit var car_pd_pric_edt: EditText
    lateinit var car_hour_pric_edt: EditText
    lateinit var car_mon_pric_edt: EditText

    lateinit var hour_switch: Switch
    lateinit var day_switch: Switch
    lateinit var month_switch: Switch
    lateinit var hour_price_edt: EditText


    protected lateinit var androidMPermissionManager: AndroidMPermissionManager

    lateinit var parkingKroModel: ParkingKroModel;

    private var myContext: Context? = null
    var mRealProfilePicPath: String = ""
    var selectedImageData: SelectedImage? = null

    lateinit var latsList:ArrayList<Double>
    lateinit var langsList:ArrayList<Double>

    lateinit var bike_price_ly:LinearLayout
    lateinit var car_price_ly:LinearLayout
    lateinit var price_section_ly:LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.list_kro_fragment, null)

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The isInitialized check keeps a recreated view from initializing Places a second
            // time.
            Places.initialize(
                activity!!.applicationContext,
                getString(R.string.google_api_key), Locale.US
            );
        }

        inIt(view)

        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Both fields hold the host activity, not the context parameter.
        myContext = activity as Context?
        myActivity = activity
        latsList = ArrayList()
        langsList = ArrayList()

        // latsList and langsList are parallel: entry i of one pairs with entry i of the other, so
        // both must keep the same length and order.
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

        // Built in onAttach because it runs before onCreateView, so inIt can already use
        // httpRestImp and androidMPermissionManager.
        httpRestImp = HttpRestImpl(myContext, this)

        androidMPermissionManager =  AndroidMPermissionManager(activity)


        // Without arguments IsUpdateable keeps its default of false.
        if(arguments != null){
            IsUpdateable = arguments!!.getBoolean("is_updateable")
        }
        Log.e(TAG, "IsUpdateable: "+IsUpdateable)

        // parkingKroModel is assigned only when is_updateable is true and a "parking_object"
        // parcel is present; otherwise it stays uninitialized and reading it throws.
        if(IsUpdateable){
            if(arguments != null){
                val parkingKroModel:ParkingKroModel? = arguments!!.getParcelable<ParkingKroModel>("parking_object")
                if (parkingKroModel!=null){
                    this.parkingKroModel = parkingKroModel
                }
            }
        }


    }

    /**
     * Returns one element chosen uniformly at random. An empty list throws, because Random.nextInt
     * rejects a bound of zero, so callers must pass at least one value.
     */
    fun getRandomElementlist(list: List<Double>):Double {
        return list.get(Random().nextInt(list.size))
    }




}
