/*
 * Runs the home screen for two kinds of stored user type: type 2, which is also the default when
 * none is stored, gets a place search, exclusive offers and nearby parking lists; type 3 gets a
 * dashboard of bookings, earnings and its own parkings. onAttach keeps the activity, onCreateView
 * calls inIt to bind views and listeners, and location permission is then checked so network
 * location fixes can start writing coordinates into MySharedPrefrences. Later requests read their
 * lat and lng from those preferences. Every request goes through httpRestImp, and each reply
 * returns to onSuccess or onError, which branch on the tag string sent with it. The
 * IsParkingCallFromButtonCick flag and the measured width are shared between the code that sends
 * requests and the code that handles their replies.
 */
package cws.infotech.parkingkro.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.android.volley.VolleyError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

import cws.infotech.parkingkro.Login
import cws.infotech.parkingkro.MainActivity
import cws.infotech.parkingkro.ParkingDetailsActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.AndroidMPermissionManager
import cws.infotech.parkingkro.Utils.Constants
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.ParseJsonResponse
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.ExeclusiveOfferRecyclerViewAdapter
import cws.infotech.parkingkro.adapter.ExploreParkingAvailAdapter
import cws.infotech.parkingkro.adapter.ParkingKroListAdapter
import cws.infotech.parkingkro.custom_widget.InfiniteRotationView
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.listener.ExeclusiveOfferModelListClickListener
import cws.infotech.parkingkro.listener.UpdateParkingListListener
import cws.infotech.parkingkro.model.ExeclusiveOfferModel
import cws.infotech.parkingkro.model.ParkingKroModel

import java.text.DecimalFormat
import java.util.Arrays
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The generic callbacks near the end of the class (onClick with an item, updateItem, deleteItem,
 * setSpaceAvailability) receive items from the list adapters that are given this fragment as their
 * listener.
 */
class HomeFragment : Fragment(), HttpResponseListener, ExeclusiveOfferModelListClickListener, View.OnClickListener, UpdateParkingListListener {

    lateinit var parking_kro_ly: RelativeLayout
    lateinit var my_parking_ly: RelativeLayout
    lateinit var httpRestImp: HttpRestImpl
    lateinit var top_header_ly: RelativeLayout
    lateinit var epa_list_ly: RelativeLayout
    lateinit var pk_ly: LinearLayout
    lateinit var lkro_ly: LinearLayout
    lateinit var pk_card_view: CardView
    lateinit var progress_bar: ProgressBar
    lateinit var execul_offer_ly: RelativeLayout
    lateinit var pk_rv: RecyclerView

    /**
     * inIt also assigns this field through findViewById, so it holds the layout's view before any
     * adapter is set on it.
     */
    @BindView(R.id.excl_rv)
    internal lateinit var excl_rv: InfiniteRotationView
    lateinit var expa_rv: RecyclerView
    /**
     * Both are set in onAttach. Many calls below use !! on them, so those calls must only run
     * while the fragment is attached.
     */
    var myContext: Context? = null
    var myActivity: Activity? = null
    /**
     * Measured width of the offer area in pixels, stored once after the first layout. Half of it
     * is passed to the offer and explore adapters, for example 1080 becomes 540. It stays 0 until
     * that layout happens.
     */
    var width: Int = 0
    lateinit var swipe_refresh_layout: SwipeRefreshLayout
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so only the autocomplete
     * result is handled there.
     */
    private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 2
    /**
     * Filled from the /list_search/ and /get_provider_parking/ replies. Because it is lateinit,
     * reading it before either reply arrives throws.
     */
    lateinit var searchList: ArrayList<ParkingKroModel>
    /**
     * Filled only from a /parking_kro/ reply received while IsParkingCallFromButtonCick is true.
     */
    lateinit var parkingKroList: ArrayList<ParkingKroModel>
    lateinit var mAdView: AdView
    var currentLocation: Location? = null
    lateinit var search_edt: TextView
    /**
     * These fields mirror the last positive fix, but the requests read their coordinates from
     * MySharedPrefrences, not from these fields.
     */
    var latitude: Double? = 0.0
    var langitude: Double? = 0.0
    var address = ""
    lateinit var latLng: LatLng
    /**
     * Elapsed-realtime time of the last accepted tap on the search field, used to drop repeated
     * taps.
     */
    var lastClickTime: Long = 0

    //*****************For DashBoard********************//
    lateinit var list_kro_ly: RelativeLayout
    lateinit var tod_book_cv: RelativeLayout
    lateinit var tod_ear_cv: RelativeLayout
    lateinit var tot_ear_cv: RelativeLayout
    lateinit var booking_count_txv: TextView
    /**
     * Parsed in setDashBoardContent. While either value stays 0, the matching today card shows a
     * toast instead of opening a screen.
     */
    var todayBookingCount: Float = 0f
    var todayEarning: Float = 0f
    lateinit var tot_pri_txv: TextView
    lateinit var tod_pri_txv: TextView
    lateinit var park_count_txv: TextView
    /**
     * Created in onAttach from the attached activity.
     */
    protected lateinit var androidMPermissionManager: AndroidMPermissionManager
    /**
     * Request code 1 is sent with requestPermissions and matched in onRequestPermissionsResult.
     */
    var READ_Location_PERMISSION = 1
    var TAG: String = "HomeFragment"
    /**
     * Set by callGetCurrentLocation. onDestroy removes locationListener from it.
     */
    private var locationManager: LocationManager? = null
    /**
     * Each fix updates the fragment's fields, the shared companion value and the stored preference
     * coordinates. Later requests use the preference coordinates.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            currentLocation = location
            currLoc = location
            // Only positive values are stored. A fix at 12.97, 77.59 is saved in full. A negative
            // latitude leaves the previous stored value in place, which starts at 0.0 in this
            // fragment.
            if (location.latitude > 0) {
                latitude = location.latitude
                MySharedPrefrences.setLatitude(location.latitude)
            }
            // Same rule for longitude: zero or negative values never reach the preferences.
            if (location.longitude > 0) {
                langitude = location.longitude
                MySharedPrefrences.setLangitude(location.longitude)
            }
            Log.e(TAG, "onLocationChanged" + location.longitude + ":" + location.latitude)
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            Log.e(TAG, "onStatusChanged: " + status)
        }

        override fun onProviderEnabled(provider: String) {
            Log.e(TAG, "onProviderEnabled: " + provider)
        }

        override fun onProviderDisabled(provider: String) {
            Log.e(TAG, "onProviderDisabled: " + provider)
        }
    }
    /**
     * Set to true just before the button, refresh and current-location requests to /parking_kro/.
     * The reply handler then fills the vertical pk_rv list and clears the flag. While the flag is
     * false, as for the request sent after the first layout, the reply fills the horizontal
     * expa_rv list instead.
     */
    var IsParkingCallFromButtonCick = false

    /**
     * currLoc belongs to the class, not to one fragment instance. It keeps the last fix from any
     * HomeFragment even after that fragment is destroyed.
     */
    companion object {
        var currLoc: Location? = null

        /**
         * Returns null until the first fix has arrived.
         */
        fun getCurrentLocation(): Location? {
            return currLoc
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.home_frgament, null)
        ButterKnife.bind(myActivity!!, view)
        // Places is initialized only once per process, using the key string resource and
        // Locale.US.
        if (!Places.isInitialized()) {
            Places.initialize(activity!!.applicationContext, getString(R.string.google_api_key), Locale.US)
        }
        inIt(view)

        // A stored user type of 2, or no stored type at all, asks the server whether the account
        // is active. The /get_vendor_is_active/ branch of onSuccess logs out when is_active is not
        // 1.
        if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 2) {
            val hashMap = HashMap<String, String>()
            hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
            hashMap["user_type"] = "" + MySharedPrefrences.getUserType("UserTypeKey", 2)
            httpRestImp.makeStringHttpPostRequest("/get_vendor_is_active/", hashMap, "/get_vendor_is_active/", false)
        }
        checkLocationPermission()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * A permission request is made only when both coarse and fine access are denied. If either one
     * is granted, updates start. When a rationale should be shown, nothing is requested and
     * nothing starts; the method only logs.
     */
    fun checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(myActivity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(myActivity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.e(TAG, "shouldShowRequestPermissionRationale")
            } else {
                // The request goes through the activity with request code 1. The result reaches
                // this fragment only through the callback below.
                ActivityCompat.requestPermissions(myActivity!!, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), READ_Location_PERMISSION)
                Log.e(TAG, "shouldShowRequestPermissionRationale ACCESS_COARSE_LOCATION")
            }
        } else {
            callGetCurrentLocation()
        }
    }

    /**
     * Keeps the context and the activity and builds the permission manager. Every later !! on
     * myActivity depends on this having run.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        myContext = context
        myActivity = activity
        androidMPermissionManager = AndroidMPermissionManager(activity)
    }

    override fun onResume() {
        super.onResume()
        if (mAdView != null) {
            mAdView.resume()
        }
    }

    /**
     * The ad is paused before super.onPause, the reverse of the order used in onResume.
     */
    override fun onPause() {
        if (mAdView != null) {
            mAdView.pause()
        }
        super.onPause()
    }

    @SuppressLint("MissingPermission")
    fun callGetCurrentLocation() {

        Log.e(TAG, "callGetCurrentLocation")
        locationManager = myActivity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager != null) {
            locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)
        }
    }

    /**
     * The permission request is made through the activity, so this callback runs only if the
     * activity passes the result on. Granting starts the location updates at once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.e(TAG, "onRequestPermissionsResult " + requestCode)
        when (requestCode) {
            READ_Location_PERMISSION -> {
                // Only the first result, for coarse location, decides the outcome. An empty
                // results array, as from a cancelled request, counts as a denial.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(myActivity, "Permission granted", Toast.LENGTH_SHORT).show()
                    callGetCurrentLocation()
                } else {
                    Toast.makeText(myActivity, "Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Wires the whole screen. inItDashBoard must run before my_parking_ly gets its click listener
     * further down, because that lateinit field is only assigned there. The first-layout listener
     * sends the requests that need the offer width.
     */
    fun inIt(view: View) {

        mAdView = view.findViewById(R.id.ads_home_banner) as AdView
        // The test device id comes from a string resource. isTestDevice only logs whether this
        // device matches it.
        val adRequest: AdRequest = AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build()

        mAdView.loadAd(adRequest)
        if (adRequest.isTestDevice(myContext)) {
            Log.e(TAG, "Yes isTestDevice")
        } else {
            Log.e(TAG, "No isTestDevice")
        }
        // The listener only logs ad events. A failed ad load does not change anything else on the
        // screen.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.e(TAG, "onAdLoaded")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e(TAG, "onAdFailedToLoad: " + errorCode)
            }

            override fun onAdOpened() {
                Log.e(TAG, "onAdOpened")
            }

            override fun onAdClicked() {
                Log.e(TAG, "onAdClicked")
            }

            override fun onAdLeftApplication() {
                Log.e(TAG, "onAdLeftApplication")
            }

            override fun onAdClosed() {
                Log.e(TAG, "onAdClosed")
            }
        }

        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        // This fragment is the response listener for every request. The third argument of each
        // request call is the tag that onSuccess branches on.
        httpRestImp = HttpRestImpl(context, this)
        top_header_ly = view.findViewById(R.id.top_header_ly) as RelativeLayout
        epa_list_ly = view.findViewById(R.id.epa_list_ly) as RelativeLayout

        pk_card_view = view.findViewById(R.id.pk_card_view) as CardView

        pk_ly = view.findViewById(R.id.pk_ly) as LinearLayout
        lkro_ly = view.findViewById(R.id.lkro_ly) as LinearLayout
        search_edt = view.findViewById(R.id.search_edt) as TextView
        pk_rv = view.findViewById(R.id.pk_rv) as RecyclerView
        excl_rv = view.findViewById(R.id.excl_rv) as InfiniteRotationView
        expa_rv = view.findViewById(R.id.expa_rv) as RecyclerView
        execul_offer_ly = view.findViewById(R.id.execul_offer_ly) as RelativeLayout
        progress_bar = view.findViewById(R.id.progress_bar) as ProgressBar
        parking_kro_ly = view.findViewById(R.id.parking_kro_ly) as RelativeLayout
        //*****************For DashBoard********************//
        inItDashBoard(view)


        // The vertical list for search, nearby and provider parkings. setHasFixedSize(false)
        // allows its size to change with each reply.
        var manager: LinearLayoutManager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        pk_rv.setLayoutManager(manager)
        pk_rv.setHorizontalScrollBarEnabled(false)
        pk_rv.setNestedScrollingEnabled(false)
        pk_rv.setHasFixedSize(false)


        manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL

        // The horizontal explore list. Its adapter is set only by a /parking_kro/ reply received
        // while the button flag is false.
        manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        expa_rv.setLayoutManager(manager)
        expa_rv.setHorizontalScrollBarEnabled(true)
        expa_rv.setHasFixedSize(true)

        // Requests depending on the offer area width are made once it has been laid out
        execul_offer_ly.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @Suppress("DEPRECATION")
            override fun onGlobalLayout() {

                // The listener removes itself first, so the requests below go out only once, after
                // the first layout. Later layouts would otherwise send them again. API levels
                // below 16 only have the older method name.
                if (Build.VERSION.SDK_INT < 16) {
                    execul_offer_ly.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    execul_offer_ly.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

                val width: Int = execul_offer_ly.measuredWidth
                val height = execul_offer_ly.measuredHeight
                this@HomeFragment.width = width

                // Only user type 2 loads offers here. Nearby parking is requested only when a
                // positive latitude is already stored, from a fix in this run or an earlier one.
                // The button flag is normally false at this point, so that reply fills expa_rv.
                if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 2) {
                    httpRestImp.makeHttpStringGetRequest(0, Constants.API_Get_Exclusive_Offers, Constants.API_Get_Exclusive_Offers, true)
                    if (MySharedPrefrences.getLatitude() > 0) {
                        val hashMap = HashMap<String, String>()
                        // The keyword is the current text of the search field, which is usually
                        // empty when the screen first loads.
                        hashMap["search_keyword"] = search_edt.text.toString().trim()
                        hashMap["lat"] = "" + MySharedPrefrences.getLatitude()
                        hashMap["lng"] = "" + MySharedPrefrences.getLangitude()
                        httpRestImp.makeStringHttpPostRequest("/parking_kro/", hashMap, "/parking_kro/", true)
                    }

                }
                Log.e(TAG, "onGlobalLayout " + width)
            }
        })

        search_edt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Taps less than 1000 ms after the last accepted tap are ignored. With taps at
                // 5000, 5600 and 6100 ms, the second is dropped. The third opens the search again,
                // since 6100 - 5000 = 1100.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                callPlaceAutocompleteActivityIntent()
            }
        })

        // A pull to refresh reloads the provider's own parkings for user type 3. For any other
        // type it refreshes the nearby list. The coordinates are read from preferences right away,
        // before any new fix from checkLocationPermission can arrive.
        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                Log.e(TAG, "setOnRefreshListener")

                val hashMap = HashMap<String, String>()
                if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 3) {
                    hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                    httpRestImp.makeStringHttpPostRequest("/get_provider_parking/", hashMap, "/get_provider_parking/", true)
                } else {
                    IsParkingCallFromButtonCick = true
                    checkLocationPermission()
                    hashMap["search_keyword"] = search_edt.text.toString().trim()
                    hashMap["lat"] = "" + MySharedPrefrences.getLatitude()
                    hashMap["lng"] = "" + MySharedPrefrences.getLangitude()
                    httpRestImp.makeStringHttpPostRequest("/parking_kro/", hashMap, "/parking_kro/", false)
                }


            }
        })
        parking_kro_ly.setOnClickListener(this)
        my_parking_ly.setOnClickListener(this)


        // User type 3 asks for its dashboard numbers and switches to list mode, which shows
        // lkro_ly and hides the header and the explore list.
        if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 3) {
            val hashMap = HashMap<String, String>()
            hashMap["provider_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
            httpRestImp.makeStringHttpPostRequest("/get_vdashboard_details/", hashMap, "/get_vdashboard_details/", true)
            setParkingUiVisibility(true)
        }

    }

    /**
     * Works like a pull to refresh, but for non-provider users it also clears the search field.
     * The keyword sent is the text read before the field is cleared, not the empty text.
     */
    fun getParkingListViaCurrentLoc() {
        val hashMap = HashMap<String, String>()
        if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 3) {
            hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
            httpRestImp.makeStringHttpPostRequest("/get_provider_parking/", hashMap, "/get_provider_parking/", true)
        } else {
            IsParkingCallFromButtonCick = true
            checkLocationPermission()
            hashMap["search_keyword"] = search_edt.text.toString().trim()
            hashMap["lat"] = "" + MySharedPrefrences.getLatitude()
            hashMap["lng"] = "" + MySharedPrefrences.getLangitude()
            // The text is cleared after the keyword has been copied into hashMap, so this reset
            // does not change the request.
            search_edt.text = ""
            search_edt.hint = context!!.getString(R.string.search)
            httpRestImp.makeStringHttpPostRequest("/parking_kro/", hashMap, "/parking_kro/", false)
        }
    }

    /**
     * Assigns the dashboard views and sends their taps to onClick, which tells them apart by view
     * id.
     */
    private fun inItDashBoard(view: View) {
        list_kro_ly = view.findViewById(R.id.list_kro_ly) as RelativeLayout
        tod_book_cv = view.findViewById(R.id.tod_book_cv) as RelativeLayout
        tod_ear_cv = view.findViewById(R.id.tod_ear_cv) as RelativeLayout
        tot_ear_cv = view.findViewById(R.id.tot_ear_cv) as RelativeLayout
        my_parking_ly = view.findViewById(R.id.my_parking_ly) as RelativeLayout
        booking_count_txv = view.findViewById(R.id.booking_count_txv) as TextView
        tot_pri_txv = view.findViewById(R.id.tot_pri_txv) as TextView
        tod_pri_txv = view.findViewById(R.id.tod_pri_txv) as TextView
        park_count_txv = view.findViewById(R.id.park_count_txv) as TextView
        list_kro_ly.setOnClickListener(this)
        my_parking_ly.setOnClickListener(this)
        tod_book_cv.setOnClickListener(this)
        tod_ear_cv.setOnClickListener(this)
        tot_ear_cv.setOnClickListener(this)

    }

    /**
     * Called only from the /get_vdashboard_details/ branch, with the reply's "data" object.
     */
    private fun setDashBoardContent(jsonObject: JSONObject) {
        // Thousands separators are removed before parsing, for example "1,250.50" becomes 1250.5
        // and is shown as the rupee symbol followed by "1250.5". "#.##" keeps at most two decimals
        // and drops trailing zeros, so 100.0 is shown as "100". An empty or missing value is shown
        // as 0.
        var today_earning = (jsonObject.optString("today_earning")).replace(",", "").toDoubleOrNull() ?: 0.0
        var total_earning = jsonObject.optString("total_earning").replace(",", "").toDoubleOrNull() ?: 0.0

        val tot_ear: String = getString(R.string.rs_symbol) + DecimalFormat("#.##").format(total_earning)
        val tod_ear: String = getString(R.string.rs_symbol) + DecimalFormat("#.##").format(today_earning)

        // The booking count is shown exactly as the server sent it, without parsing.
        booking_count_txv.text = jsonObject.optString("today_booking")
        try {
            // Commas are removed from todayEarning as above, so "1,250" counts as 1250. Both counters
            // decide whether the today cards open a screen or only show a toast.
            todayBookingCount = jsonObject.optString("today_booking").toFloat()
            todayEarning = jsonObject.optString("today_earning").replace(",", "").toFloat()
        } catch (e: Exception) {
            // On a parse failure the counters keep their earlier values, starting from 0. For
            // example, an empty today_booking throws before todayEarning is read, so both counters
            // stay as they were. If only today_earning fails, the booking count has already been
            // updated.
            e.printStackTrace()
        }

        tot_pri_txv.text = tot_ear
        tod_pri_txv.text = tod_ear
        park_count_txv.text = jsonObject.optString("total_parking_count")
    }

    /**
     * Reports whether pk_ly is visible, as last set by setParkingUiVisibility or by the layout.
     */
    fun isParkingKroUiVisible(): Boolean {
        return pk_ly.visibility == View.VISIBLE
    }

    /**
     * true selects list mode, which hides the header and the explore list. false shows them. For
     * user type 3, lkro_ly follows the flag and search stays hidden. Other types keep search and
     * pk_ly visible in both modes. pk_ly is first set to GONE and then made visible again where
     * needed.
     */
    fun setParkingUiVisibility(isVisible: Boolean) {
        if (isVisible) {

            pk_ly.visibility = View.GONE
            if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 3) {
                lkro_ly.visibility = View.VISIBLE
                search_edt.visibility = View.GONE
            } else {
                search_edt.visibility = View.VISIBLE
                pk_ly.visibility = View.VISIBLE
            }
            top_header_ly.visibility = View.GONE
            epa_list_ly.visibility = View.GONE
        } else {
            pk_ly.visibility = View.GONE
            if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 3) {
                lkro_ly.visibility = View.GONE
                search_edt.visibility = View.GONE
            } else {
                search_edt.visibility = View.VISIBLE
                pk_ly.visibility = View.VISIBLE
            }
            top_header_ly.visibility = View.VISIBLE
            epa_list_ly.visibility = View.VISIBLE
        }
    }

    /**
     * Hiding the progress bar does not show pk_rv again. The onSuccess branches that fill the
     * list, or onError, do that.
     */
    override fun showProgress(isProgress: Boolean, tag: String) {
        if (isProgress) {
            pk_rv.visibility = View.GONE
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Stops offer auto-scrolling and destroys the ad together with the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        excl_rv?.stopAutoScroll()
        // The network updates asked for in callGetCurrentLocation end with the fragment.
        locationManager?.removeUpdates(locationListener)
        if (mAdView != null) {
            mAdView?.destroy()
        }
    }

    /**
     * Stops the refresh spinner and shows the list again, since showProgress hid it when the
     * request began.
     */
    override fun <T> onError(error: VolleyError, message: String, tag: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        swipe_refresh_layout.setRefreshing(false)
        pk_rv.visibility = View.VISIBLE
    }

    /**
     * Parses the reply text as a JSON object and branches on the request tag. A JSONException is
     * printed and then ignored. Most status values are compared with Utils.SUCCESS ignoring case.
     * The empty-reply check comes after the refresh spinner is stopped, so an empty reply still
     * ends the spinner.
     */
    override fun <T> onSuccess(response: T, tag: String) {
        // A reply that arrives after another screen replaced Home has no view left to fill.
        if (!isAdded) {
            return
        }
        swipe_refresh_layout.setRefreshing(false)

        if (response == null || response.toString().isEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(response.toString())
            if (tag == Constants.API_Get_Exclusive_Offers) {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS, true)) {
                    val jsonArray = jsonObject.optJSONArray("exclusive_offers")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        val execOfferList: List<ExeclusiveOfferModel> = ParseJsonResponse.parseExeclusiveOfferJsonResponse(jsonArray)
                        // Offer items get half the measured width. If the offers reply arrives
                        // before layout, which does not happen here because the request is sent
                        // from the layout listener, the half-width would be 0.
                        val offerExeAdapter = ExeclusiveOfferRecyclerViewAdapter(myContext!!, width / 2, execOfferList, this)
                        excl_rv.setAdapter(ExeclusiveOfferRecyclerViewAdapter(myContext!!, width / 2, execOfferList, this))
                        // Auto-scrolling is started with the number of offers and 3000. onDestroy
                        // stops it.
                        excl_rv.autoScroll(execOfferList.size, 3000)
                        Log.e(TAG, "onSuccess " + width / 2)
                    }
                }
            } else if (tag == "/list_search/") {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS, true)) {
                    val jsonArray = jsonObject.optJSONArray("search_data")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        pk_rv.visibility = View.VISIBLE
                        searchList = ParseJsonResponse.parseSearchParkingKroListJsonResponse(jsonArray)
                        val parkingKroListAdapter = ParkingKroListAdapter(myContext!!, searchList, this)
                        pk_rv.setAdapter(parkingKroListAdapter)
                        setParkingUiVisibility(true)
                    } else {
                        Toast.makeText(myContext, "No Parking Found", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show()
                }
            } else if (tag == "/parking_kro/") {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS, true)) {
                    val jsonArray = jsonObject.optJSONArray("parkings")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        pk_rv.visibility = View.VISIBLE
                        // The flag picks where the parkings go: the vertical list for button and
                        // refresh requests, or the horizontal explore list otherwise. It is
                        // cleared only when a non-empty list arrives, so it stays set after a
                        // failed or empty reply.
                        if (IsParkingCallFromButtonCick) {
                            parkingKroList = ParseJsonResponse.parseSearchParkingKroListJsonResponse(jsonArray)
                            val parkingKroListAdapter = ParkingKroListAdapter(myContext!!, parkingKroList, this)
                            pk_rv.setAdapter(parkingKroListAdapter)
                            IsParkingCallFromButtonCick = false
                        }else {
                            val parkingAvailList: List<ParkingKroModel> = ParseJsonResponse.parseExploreParkingAvailJsonResponse(jsonArray)
                            val expalListAdapter = ExploreParkingAvailAdapter(myContext!!, width / 2, parkingAvailList, this)
                            expa_rv.setAdapter(expalListAdapter)
                        }
                    } else {
                        Toast.makeText(myContext, "No Parking Found", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show()
                }
            } else if (tag == "/get_provider_parking/") {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS, true)) {
                    val jsonArray = jsonObject.optJSONArray("provider_parkings")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Provider parkings use the four-argument adapter, with this fragment
                        // passed as both listeners, so that edit, delete and availability
                        // callbacks come back here.
                        searchList = ParseJsonResponse.parseSearchParkingKroListJsonResponse(jsonArray)
                        val parkingKroListAdapter = ParkingKroListAdapter(myContext!!, searchList, this, this)
                        pk_rv.visibility = View.VISIBLE
                        pk_rv.setAdapter(parkingKroListAdapter)
                        setParkingUiVisibility(true)
                    } else {
                        Toast.makeText(myContext, "No Parking Found", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show()
                }
            } else if (tag == "/get_vdashboard_details/") {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS, true)) {
                    val jsonObjectData = jsonObject.optJSONObject("data")
                    // Numbers are only updated on success. Any other status leaves the dashboard
                    // unchanged.
                    setDashBoardContent(jsonObjectData)
                }
            } else if (tag == "/delete_parking/") {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS, true)) {
                    val hashMap = HashMap<String, String>()
                    hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                    httpRestImp.makeStringHttpPostRequest("/get_provider_parking/", hashMap, "/get_provider_parking/", true)
                }
            } else if (tag.equals("/logout/", true)) {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS, true)) {
                    MySharedPrefrences.clearAllPrefrences()
                    startActivity(Intent(activity!!, Login::class.java))
                    activity!!.finish()
                } else if (status.equals(Utils.Error, true)) {
                    Toast.makeText(activity!!, jsonObject.optString(Utils.Msg), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity!!, getString(R.string.please_try_after_some_time), Toast.LENGTH_SHORT).show()
                }
            } else if (tag == "/get_vendor_is_active/") {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS, true)) {
                    if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 2) {
                        if (jsonObject.optInt("is_active") != 1) {
                            val hashMap = HashMap<String, String>()
                            hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                            hashMap["device_id"] = MySharedPrefrences.getTokenPreference()
                            httpRestImp.makeStringHttpPostRequest("/logout/", hashMap, "/logout/", false)
                        }
                    } else {
                        if (jsonObject.optInt("account_verify_status") == 1) {
                            MySharedPrefrences.setActive_status("active_sts", jsonObject.optInt("account_verify_status"))
                            (myActivity as MainActivity).replaceOwnFragment(Utils.ListKroFragment)
                        } else {
                            Toast.makeText(context!!, "Your profile verfication under process.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles taps on the dashboard and parking views that registered this fragment. The view
     * passed in must not be null.
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {

            R.id.list_kro_ly -> {
                // A stored active status above 0 opens ListKroFragment directly. Otherwise, if a
                // gov id name is stored and is not the text "null", the server is asked again and
                // its reply decides. If no such name is stored, a toast asks the user to complete
                // the profile first.
                if (MySharedPrefrences.getActive_status("active_sts", 0) > 0
                        && myActivity != null && myActivity is MainActivity) {
                    (myActivity as MainActivity).replaceOwnFragment(Utils.ListKroFragment)
                } else {
                    if (MySharedPrefrences.getGov_id_name("gov_id_name", "").isNotEmpty()
                            && !MySharedPrefrences.getGov_id_name("gov_id_name", "").equals("null", true)) {
                        val hashMap = HashMap<String, String>()
                        hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                        hashMap["user_type"] = "" + MySharedPrefrences.getUserType("UserTypeKey", 2)
                        httpRestImp.makeStringHttpPostRequest("/get_vendor_is_active/", hashMap, "/get_vendor_is_active/", false)

                    } else {
                        Toast.makeText(context!!, "First Complete your profile", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            R.id.my_parking_ly -> {
                if (this.myActivity != null && this.myActivity is MainActivity) {

                    (myActivity as MainActivity).replaceOwnFragment(Utils.MyParkingFragment_TAG)
                }
            }

            // Opens the today earning screen only when the parsed earning is above 0.
            // Utils.IsShowTodayParking is set to 1 before switching.
            R.id.tod_ear_cv -> {
                if (this.myActivity != null && this.myActivity is MainActivity) {
                    if (todayEarning > 0) {
                        Utils.IsShowTodayParking = 1
                        (myActivity as MainActivity).replaceOwnFragment(Utils.TodayEarningFragment_TAG)
                    } else {
                        Toast.makeText(myActivity!!, "No earning details available.", Toast.LENGTH_SHORT).show()
                    }

                }
            }

            // The total earning screen always opens, with no amount check, and sets the shared
            // flag to 0.
            R.id.tot_ear_cv -> {
                if (this.myActivity != null && this.myActivity is MainActivity) {
                    Utils.IsShowTodayParking = 0
                    (myActivity as MainActivity).replaceOwnFragment(Utils.TotalEarningFragment_TAG)
                }
            }

            R.id.tod_book_cv -> {
                if (this.myActivity != null && this.myActivity is MainActivity) {
                    // A booking count of 0, including after a failed parse, shows a toast instead
                    // of opening the screen.
                    if (todayBookingCount > 0) {
                        Utils.IsShowTodayParking = 1
                        (myActivity as MainActivity).replaceOwnFragment(Utils.TodayBookingFragment_TAG)
                    } else {
                        Toast.makeText(myActivity!!, "No Booking Available for today", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Asks for nearby parking in list mode and hides the ad banner. The permission check
            // may start new fixes, but this request uses the coordinates already stored.
            R.id.parking_kro_ly -> {
                IsParkingCallFromButtonCick = true
                checkLocationPermission()
                val hashMap = HashMap<String, String>()
                hashMap["search_keyword"] = search_edt.text.toString().trim()
                hashMap["lat"] = "" + MySharedPrefrences.getLatitude()
                hashMap["lng"] = "" + MySharedPrefrences.getLangitude()
                httpRestImp.makeStringHttpPostRequest("/parking_kro/", hashMap, "/parking_kro/", false)
                mAdView.visibility = View.GONE
                setParkingUiVisibility(true)
            }
        }
    }

    /**
     * The passed object must be a ParkingKroModel; any other type throws ClassCastException at the
     * cast. isAvailable is sent as text. onSuccess has no branch for this tag, so a reply only
     * stops the refresh spinner.
     */
    override fun <T> setSpaceAvailability(objects: T, isAvailable: Int) {

        val hashMap = HashMap<String, String>()
        val parkingKroModel: ParkingKroModel = objects as ParkingKroModel
        hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
        hashMap["par_id"] = parkingKroModel.par_id
        hashMap["space_available"] = "" + isAvailable
        httpRestImp.makeStringHttpPostRequest("/set_parking_space_availability/", hashMap, "/set_parking_space_availability/", false)

    }

    /**
     * Opens ListKroFragment with the chosen parking. Objects of any other type are ignored.
     */
    override fun <T> updateItem(objects: T) {
        if (objects is ParkingKroModel) {
            val parkingKroModel: ParkingKroModel = objects
            Log.e(TAG, "update name: " + parkingKroModel.name)
            if (this.myActivity != null && this.myActivity is MainActivity) {

                (myActivity as MainActivity).replaceOwnFragment(Utils.ListKroFragment, (parkingKroModel))
            }
        }
    }

    /**
     * Only shows the confirmation dialog. The delete request is sent only if the user taps Yes.
     */
    override fun <T> deleteItem(objects: T) {
        if (objects is ParkingKroModel) {
            val parkingKroModel: ParkingKroModel = objects
            showParkingDeleteDialog(parkingKroModel)
            Log.e(TAG, "delete name: " + parkingKroModel.name)
        }
    }

    /**
     * Opens the details screen with the parking passed as the "parking_object" extra. Objects of
     * other types are ignored.
     */
    override fun <T> onClick(objects: T) {
        val isParkingKro: Boolean = objects is ParkingKroModel
        if (isParkingKro) {
            val parkingKroModel: ParkingKroModel = objects as ParkingKroModel
            Log.e(TAG, "Book name: " + parkingKroModel.name)
            val i = Intent(activity!!, ParkingDetailsActivity::class.java)
            if (isParkingKro) {
                i.putExtra("parking_object", (parkingKroModel))
            }
            startActivity(i)

        }
    }

    /**
     * alertDialog is assigned before show(), and the button handlers run only after the dialog is
     * shown, so their !! always finds the dialog.
     */
    fun showParkingDeleteDialog(parkingKroModel: ParkingKroModel) {
        var alertDialog: AlertDialog? = null
        var builder: AlertDialog.Builder = AlertDialog.Builder(myContext)
        builder.setTitle(R.string.Do_You_Want_to_delete).setCancelable(true)
                .setPositiveButton(R.string.Yes,
                        DialogInterface.OnClickListener { di, id ->
                            val hashMap = HashMap<String, String>()
                            hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                            hashMap["par_id"] = parkingKroModel.par_id
                            httpRestImp.makeStringHttpPostRequest("/delete_parking/", hashMap, "/delete_parking/", false)
                            alertDialog!!.cancel()
                        })
                .setNegativeButton(R.string.No,
                        DialogInterface.OnClickListener { di, id ->
                            alertDialog!!.cancel()
                        })
        alertDialog = builder.create()
        alertDialog!!.show()
    }


    /**
     * Opens the Google Places autocomplete screen
     */
    fun callPlaceAutocompleteActivityIntent() {
        try {

            // LAT_LNG must stay in this list, because onActivityResult reads place.latLng with !!.
            val fields: List<Place.Field> = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)

            //Start the autocomplete intent.
            val intent: Intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setCountry("IN")
                    .build(activity!!)
            // Results are limited to the country code IN. If Play services cannot be used, the
            // exceptions below are caught and the search screen simply does not open.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
        } catch (e: GooglePlayServicesRepairableException) {
        } catch (e: GooglePlayServicesNotAvailableException) {
        }

    }

    /**
     * Override onActivityResult method to get different places
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for the autocomplete request code is handled. Other results only reach
        // super.
        if (resultCode != Activity.RESULT_CANCELED && requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val place: Place = Autocomplete.getPlaceFromIntent(data!!)
            Log.i(TAG, "Place: " + place.name + ", " + place.id)
            Log.i(TAG, "Place:" + place.toString())

            latLng = place.latLng!!
            var lat: Double? = 0.0;
            var lntg: Double? = 0.0;

            // Uses the place's address unless it is missing or is the text "null". In that case
            // the address is looked up from the coordinates through Utils.
            if (place.address != null && !place.address.equals("null", true)) {
                Log.i(TAG, "Place:" + latLng +
                        ", " + place.address)
                Log.d(TAG, "place.address " + place.address)
                latLng = place.latLng!!
                lntg = latLng.longitude
                lat = latLng.latitude

                address = place.address!!
            } else if (latLng != null) {

                latLng = place.latLng!!
                lntg = latLng.longitude
                lat = latLng.latitude
                Log.d(TAG, "place.latLng " + latLng.latitude + " , " + latLng.longitude)
                address = Utils.getAddressFromLatLong(myActivity!!, latLng.latitude, latLng.longitude)
            }

            // The search field shows the chosen address, and that text becomes the keyword.
            search_edt.text = address

            val hashMap = HashMap<String, String>()
            hashMap["search_keyword"] = search_edt.text.toString().trim()
            // These are the chosen place's coordinates, not the stored location. 12.97 is sent as
            // "12.97". The search runs only for user type 2.
            hashMap["lat"] = "" + lat
            hashMap["lng"] = "" + lntg
            if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 2)
                httpRestImp.makeStringHttpPostRequest("/list_search/", hashMap, "/list_search/", true)

        }
    }
}
