/*
 * Shows the signed-in account's bookings in a paged list and handles booking actions started from
 * the list rows: confirming a booking code, marking a vehicle as picked up, cancelling, renewing
 * and navigating. Every server call goes through `httpRestImp` with a tag equal to its path, and
 * every reply comes back to `onSuccess`, which picks a branch by that tag. The setup order is
 * `onAttach`, which creates `httpRestImp`; then `onCreate`, which reads the type argument and
 * builds the time-sort labels; then `onCreateView`/`inIt`, which binds views, installs the
 * pagination and spinner listeners and chooses the filter bars; then `onResume`, which asks for
 * the first page. User type 2 reads `/get_user_bookings/` into a `UserBookingRecyclerAdapter`, and
 * any other type reads `/get_vendor_bookings` into a `ProviderBookingAdapter`. Each action handler
 * stores a row position or booking in a field before its request, and `onSuccess` reads that field
 * back when the reply arrives.
 */
package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.BookNowActivity
import cws.infotech.parkingkro.MapNavigationActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.ParseJsonResponse
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.CancelReasonAdapter
import cws.infotech.parkingkro.adapter.NewSpinnerAdapter
import cws.infotech.parkingkro.adapter.ProviderBookingAdapter
import cws.infotech.parkingkro.adapter.UserBookingRecyclerAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.listener.BookingListListener
import cws.infotech.parkingkro.listener.PaginationScrollListener
import cws.infotech.parkingkro.model.BookingModel
import cws.infotech.parkingkro.model.CancelBooking
import cws.infotech.parkingkro.model.ParkingKroModel

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * Acts as the HTTP callback for `httpRestImp` through `showProgress`, `onError` and `onSuccess`.
 * It is the row-action listener passed to both list adapters through the `BookingListListener`
 * methods, and the click listener for the three tab text views.
 */
class MyBookingFragment : Fragment(), HttpResponseListener, BookingListListener, View.OnClickListener
{


    // Holds the parking spinner. `inIt` hides it, and only a non-empty `/get_provider_parking/`
    // reply shows it again.
    lateinit var park_spn_ly: RelativeLayout
    var TAG: String = "MyBookingFragment"
    // Both are set in `onAttach` to the host activity. Most uses apply `!!`, so those paths expect
    // the fragment to be attached.
    var myContext: Context? = null
    var myActivity: Activity? = null

    lateinit var booking_card_view: CardView
    lateinit var err_msg_title: TextView
    lateinit var par_name_txv: TextView
    lateinit var total_earning: TextView
    lateinit var sort_by_ly: RelativeLayout
    lateinit var filter_ly: RelativeLayout
    lateinit var cw_txv: TextView
    lateinit var all_txv: TextView
    lateinit var cm_txv: TextView
    lateinit var timesort_by_spinner: Spinner
    lateinit var parksort_by_spinner: Spinner
    // Numeric time filter sent as `sort_by`. The time spinner sets it to 0 for All, 2 for This
    // Week, 3 for This Month, 4 for Last Three Months and 5 for Last Six Months, so the value 1 is
    // never produced here.
    var sortByVal: Int = 0
    // Row index whose vehicle pick-up is being confirmed. It stays -1 until the dialog's Yes
    // button sets it, and the `/vendor_verify_pick_vehicle/` branch only updates a row when it is
    // 0 or more.
    var confirmPickVehPos: Int = -1

    lateinit var httpRestImp: HttpRestImpl
    lateinit var progress_bar: ProgressBar
    // Read from the fragment arguments under "type" and compared with the Utils screen tags in
    // `isShowFilterByLayout`.
    var bookingType: String? = ""

    lateinit var booking_rv: RecyclerView

    // Filled only by a successful `/get_provider_parking/` reply, with a "Select Parking" entry
    // whose `par_id` is "0" at index 0. The parking spinner's positions index straight into it.
    lateinit var parkingList: ArrayList<ParkingKroModel>
    var pkLinearLayoutManager: LinearLayoutManager? = null
    // The list shown by whichever adapter was built last, user or provider. The positions passed
    // to the row callbacks are used as indexes into it when a reply updates a single row.
    var vendorBkList: ArrayList<BookingModel>? = null
    // The pagination listener reads both flags. `isLoading` also tells `onSuccess` whether a
    // booking reply is a further page, which is appended, or a fresh first page, which replaces
    // the adapter.
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    lateinit var sortByTime: ArrayList<String>
    // Running sum of the `total_earning` values of all vendor pages loaded since the last fresh
    // list.
    var totalEarningVal: Double? = 0.0
    // `par_id` of the chosen parking, sent with vendor requests. It is 0 while the "Select
    // Parking" entry is chosen.
    var selParkId = 0
    // Both positions are stored when a dialog sends its request, and they are read back when the
    // matching reply arrives.
    var confirmBookingPosition: Int = 0
    var cancelPosiiton: Int = 0
    // The booking behind the latest cancel or renew request. The cancel and time-slot replies use
    // it after the request returns.
    var bkObject: BookingModel? = null
    // Counts time-spinner callbacks so the one caused by setting the first selection can be
    // skipped.
    var check: Int = 0
    // 1-based page number sent as `page_record`. Each booking reply overwrites it with the
    // server's `current_page`.
    internal var pageRecord: Int = 1
    // Number of bookings asked for per page.
    var pageLimit: Int = 10

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle leaves `bookingType` null.
        val bundle = arguments
        bookingType = bundle?.getString("type")
        // The order of these labels is the spinner order, and the labels must match the strings in
        // the time-spinner `when`, or a selection keeps the previous `sortByVal`.
        sortByTime = ArrayList()
        sortByTime.add("All")
        sortByTime.add("This Week")
        sortByTime.add("This Month")
        sortByTime.add("Last Three Months")
        sortByTime.add("Last Six Months")

    }

    // All lateinit views are bound by `inIt` here. `onResume`, which runs after this, depends on
    // `booking_rv` already being set.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.booking_fragment, null)
        inIt(view)
        return view
    }

    // Binds the views, sets up the list and its listeners, and runs `isShowFilterByLayout` last,
    // because that method uses the bound views and may start a request.
    private fun inIt(view: View)
    {
        total_earning = view.findViewById(R.id.total_earning)
        sort_by_ly = view.findViewById(R.id.sort_by_ly)
        filter_ly = view.findViewById(R.id.filter_ly)
        cw_txv = view.findViewById(R.id.cw_txv)
        all_txv = view.findViewById(R.id.all_txv)
        cm_txv = view.findViewById(R.id.cm_txv)
        timesort_by_spinner = view.findViewById(R.id.timesort_by_spinner)
        park_spn_ly = view.findViewById(R.id.park_spn_ly)
        park_spn_ly.visibility = View.GONE
        parksort_by_spinner = view.findViewById(R.id.parksort_by_spinner)
        booking_card_view = view.findViewById(R.id.booking_card_view)
        err_msg_title = view.findViewById(R.id.err_msg_title)

        booking_rv = view.findViewById(R.id.booking_rv)
        progress_bar = view.findViewById(R.id.progress_bar)
        // The same layout manager is given to the pagination listener, so both work from one
        // scroll position.
        pkLinearLayoutManager = LinearLayoutManager(context)

        pkLinearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        booking_rv.run {
            layoutManager = pkLinearLayoutManager
            setHorizontalScrollBarEnabled(false)
            setHasFixedSize(true)
        }
        cw_txv.setOnClickListener(this)
        all_txv.setOnClickListener(this)
        cm_txv.setOnClickListener(this)

        if (booking_rv != null)
        {
            // The three overrides read the fragment's own flags, so the listener and the reply
            // handlers share one loading state.
            booking_rv.addOnScrollListener(object : PaginationScrollListener(pkLinearLayoutManager!!)
            {
                override fun isLastPage(): Boolean
                {
                    return isLastPage
                }

                override fun isLoading(): Boolean
                {
                    return isLoading
                }

                override fun loadMoreItems()
                {
                    // pageRecord is raised before the request goes out, and the response then
                    // overwrites it with the server's current_page. onError lowers it again.
                    if (pageRecord != totalPages && !isLoading)
                    {
                        // Example: after a reply with `current_page` 1 and `pages` 3, a scroll
                        // sends `page_record` 2 with `isLoading` true, so the reply is appended.
                        pageRecord++
                        isLoading = true
                        val map = HashMap<String, String>()
                        map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                        // The time filter is read from Utils.IsShowTodayParking so later pages
                        // keep the sort chosen in the spinner.
                        map["sort_by"] = "" + Utils.IsShowTodayParking

                        map["page_record"] = "" + pageRecord
                        map["page_limit"] = "" + pageLimit
                        // User type 2, which is also the default when the key is missing, reads
                        // the user list. Any other type reads the vendor list filtered by screen
                        // type and parking.
                        if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 2)
                        {
                            // The divider is added only when the list has no decoration yet, so
                            // repeated loads do not stack dividers.
                            if (booking_rv.itemDecorationCount == 0) booking_rv.run {
                                val dividerItemDecoration = DividerItemDecoration(booking_rv.getContext(),
                                        pkLinearLayoutManager!!.orientation)
                                addItemDecoration(dividerItemDecoration)
                            }

                            httpRestImp.makeStringHttpPostRequest("/get_user_bookings/", map, "/get_user_bookings/", false)
                        }
                        else
                        {
                            // Vendor pages carry the same screen type and parking as the first
                            // page, so appended rows match the current filter.
                            map["type"] = "" + Utils.IsBookingScreen
                            map["par_id"] = "" + selParkId
                            httpRestImp.makeStringHttpPostRequest("/get_vendor_bookings", map, "/get_vendor_bookings", false)
                        }
                    }
                    else
                    {
                        // This branch also runs when a reply lacked both `pages` and
                        // `current_page`, since both then become 0 and compare equal.
                        isLoading = false
                        isLastPage = true
                    }
                }
            })

        }
        timesort_by_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener
        {


            override fun onNothingSelected(parent: AdapterView<*>?)
            {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
            {
                // the first callback comes from the initial selection and is skipped
                check++
                if (check > 1)
                {
                    // Example: position 2 gives "This Month", so `sortByVal` becomes 3 and is sent
                    // as `sort_by` "3".
                    val message = sortByTime[position]
                    Log.e(TAG, "timesort_by_spinner onItemSelected " + message)

                    when (message)
                    {
                        "All" -> sortByVal = 0
                        "This Week" -> sortByVal = 2
                        "This Month" -> sortByVal = 3
                        "Last Three Months" -> sortByVal = 4
                        "Last Six Months" -> sortByVal = 5

                    }

                    // Stored in Utils so that pagination and onResume send the same sort_by as
                    // this request.
                    Utils.IsShowTodayParking = sortByVal
                    // The list restarts at page 1. Because `isLoading` is not set, `onSuccess`
                    // treats the reply as a fresh list and rebuilds the adapter and earning total.
                    pageRecord = 1
                    val map = HashMap<String, String>()
                    map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                    map["sort_by"] = "" + sortByVal
                    map["par_id"] = "" + selParkId
                    map["type"] = "" + Utils.IsBookingScreen
                    map["page_record"] = "" + pageRecord
                    map["page_limit"] = "" + pageLimit
                    // This request always goes to the vendor endpoint, with the selected parking
                    // and the screen type.
                    httpRestImp.makeStringHttpPostRequest("/get_vendor_bookings", map, "/get_vendor_bookings", false)

                }


            }


        }


        parksort_by_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener
        {


            override fun onNothingSelected(parent: AdapterView<*>?)
            {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
            {


                // The adapter is built from `parkingList` in the `/get_provider_parking/` branch,
                // so a position here always has an entry. The placeholder gives `selParkId` 0.
                val parkingKroModel = parkingList[position]
                selParkId = Integer.parseInt(parkingKroModel.par_id)

                Log.e(TAG, "parksort_by_spinner onItemSelected " + selParkId)
                // The first callback, caused by `setSelection(0, false)`, only records
                // `selParkId`. Later choices reload page 1 for that parking, keeping the time
                // filter stored in `Utils.IsShowTodayParking`.
                parkCheck++
                if (parkCheck > 1)
                {

                    pageRecord = 1
                    val map = HashMap<String, String>()
                    map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                    map["sort_by"] = "" + Utils.IsShowTodayParking
                    map["par_id"] = "" + selParkId
                    map["type"] = "" + Utils.IsBookingScreen
                    map["page_record"] = "" + pageRecord
                    map["page_limit"] = "" + pageLimit
                    httpRestImp.makeStringHttpPostRequest("/get_vendor_bookings", map, "/get_vendor_bookings", false)
                }


            }


        }
        // Runs after the listeners are set, because its `setSelection` calls fire the spinner
        // callbacks that the counters expect to skip.
        isShowFilterByLayout()
    }

    // Callback counter for the parking spinner, working like `check` does for the time spinner.
    var parkCheck = 0


    // Reloads page 1 each time the fragment resumes, so changes made on other screens show up,
    // using the stored time filter.
    override fun onResume()
    {
        super.onResume()
        if (vendorBkList != null)
        {
            if (vendorBkList!!.size > 0)
            {
                // Resetting `pageRecord` and clearing the list happen together, so the reload
                // starts from the first page.
                pageRecord = 1
                vendorBkList!!.clear()
            }

        }
        val map = HashMap<String, String>()
        map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
        map["sort_by"] = "" + Utils.IsShowTodayParking

        map["page_record"] = "" + pageRecord
        map["page_limit"] = "" + pageLimit
        // Uses the same endpoint choice as pagination, so the first page and later pages come from
        // one source.
        if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 2)
        {
            if (booking_rv.itemDecorationCount == 0) booking_rv.run {
                val dividerItemDecoration = DividerItemDecoration(booking_rv.getContext(),
                        pkLinearLayoutManager!!.orientation)
                addItemDecoration(dividerItemDecoration)
            }

            httpRestImp.makeStringHttpPostRequest("/get_user_bookings/", map, "/get_user_bookings/", false)
        }
        else
        {
            map["type"] = "" + Utils.IsBookingScreen
            map["par_id"] = "" + selParkId
            httpRestImp.makeStringHttpPostRequest("/get_vendor_bookings", map, "/get_vendor_bookings", false)
        }

    }

    fun isShowFilterByLayout()
    {
        // provider parkings are loaded for every layout except the plain booking list
        var isShowApi = true
        // TodayEarning shows only the sort bar. TodayBooking also hides the earning text.
        // TotalEarning adds the filter bar and the time spinner. MyBooking does the same for user
        // type 3 but hides the earning text. Every other case hides both bars and skips the
        // parking request.
        if (bookingType.equals(Utils.TodayEarningFragment_TAG))
        {
            sort_by_ly.visibility = View.VISIBLE
            filter_ly.visibility = View.GONE
            park_spn_ly.visibility = View.GONE

        }
        else if (bookingType.equals(Utils.TodayBookingFragment_TAG))
        {
            sort_by_ly.visibility = View.VISIBLE
            filter_ly.visibility = View.GONE
            total_earning.visibility = View.GONE
            park_spn_ly.visibility = View.GONE
        }
        else if (bookingType.equals(Utils.TotalEarningFragment_TAG))
        {
            sort_by_ly.visibility = View.VISIBLE
            filter_ly.visibility = View.VISIBLE
            park_spn_ly.visibility = View.GONE

            // `setSelection(0, false)` sets the first label without animation. The callback it
            // triggers is the one `check` skips.
            val adapter = NewSpinnerAdapter(myActivity!!, sortByTime)
            timesort_by_spinner.adapter = adapter
            timesort_by_spinner.setSelection(0, false)
        }
        else if (bookingType.equals(Utils.MyBookingFragment_TAG) && MySharedPrefrences.getUserType("UserTypeKey", 2) == 3)
        {
            sort_by_ly.visibility = View.VISIBLE
            total_earning.visibility = View.GONE
            filter_ly.visibility = View.VISIBLE

            val adapter = NewSpinnerAdapter(myActivity!!, sortByTime)
            timesort_by_spinner.adapter = adapter
            timesort_by_spinner.setSelection(0, false)
        }
        else
        {
            isShowApi = false
            sort_by_ly.visibility = View.GONE
            filter_ly.visibility = View.GONE
        }


        // The reply fills the parking spinner in `onSuccess`. Only the final else branch turns
        // this off.
        if (isShowApi)
        {
            val map = HashMap<String, String>()
            map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")

            httpRestImp.makeStringHttpPostRequest("/get_provider_parking/", map, "/get_provider_parking/", false)

        }

    }

    // Changes only the sort bar. The filter bar and earning text keep what `isShowFilterByLayout`
    // set.
    fun isShowTotalEarning(isShow: Boolean)
    {
        if (isShow)
        {
            sort_by_ly.visibility = View.VISIBLE
        }
        else
        {
            sort_by_ly.visibility = View.GONE
        }
    }

    // `onAttach` runs before `onCreate` and `onCreateView`, so `httpRestImp` exists when `inIt`
    // and `isShowFilterByLayout` send their first requests. Replies are delivered back to this
    // fragment.
    override fun onAttach(context: Context?)
    {
        super.onAttach(context)
        myContext = activity
        myActivity = activity
        httpRestImp = HttpRestImpl(context, this)
    }

    // The tag is not checked, so every request drives the one progress bar that `inIt` binds.
    override fun showProgress(isProgress: Boolean, tag: String?)
    {
        if (isProgress)
        {
            progress_bar.visibility = View.VISIBLE
        }
        else
        {
            progress_bar.visibility = View.GONE
        }
    }

    override fun <T> onError(error: VolleyError?, message: String?, tag: String?)
    {
        // The tag is not checked, so a failure of any request shows the message and takes the
        // pagination rollback below.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // Clearing the flag lets the scroll listener ask for a page again after a failed request,
        // and the page it raised pageRecord to is asked for again.
        if (isLoading) pageRecord--
        isLoading = false

    }

    // Server page count from the `pages` field. `loadMoreItems` compares it with `pageRecord`.
    internal var totalPages: Int = 0
    // Replies are parsed as JSON and handled by tag, each tag being the path its request used. Any
    // exception in a branch, such as a malformed body or a failed number conversion, goes to the
    // catch at the end and is only printed, so that branch stops part way.
    override fun <T> onSuccess(response: T?, tag: String?)
    {
        // A null or empty reply is ignored, leaving the list and flags unchanged.
        if (response != null && response.toString().isNotEmpty())
        {
            try
            {
                val jsonObject = JSONObject(response.toString())

                when (tag)
                {

                    "/get_user_bookings/" ->
                    {

                        if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true))
                        {
                            var jsonArray = jsonObject.optJSONArray("user_booking")
                            totalPages = jsonObject.optInt("pages")
                            pageRecord = jsonObject.optInt("current_page")

                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                err_msg_title.visibility = View.GONE
                                Log.e(TAG, "API_Get_User_Bookings response " + isLoading)
                                // `isLoading` true means the reply is a further page from the
                                // scroll listener, so rows are appended. Otherwise the reply
                                // becomes a new list and adapter.
                                if (isLoading)
                                {
                                    isLoading = false
                                    val userBookingResult = BookingModel.parseJsonArrayResponse(jsonArray)

                                    // The type check stops a provider adapter left from an earlier
                                    // list from being cast to the user adapter.
                                    if (booking_rv.adapter != null)
                                    {
                                        if (booking_rv.adapter is UserBookingRecyclerAdapter)
                                        {
                                            val myBookingRecyclerAdapter = booking_rv.adapter as UserBookingRecyclerAdapter
                                            myBookingRecyclerAdapter.addData(userBookingResult)
                                        }
                                    }

                                }
                                else
                                {
                                    // The new list replaces `vendorBkList`, so later row positions
                                    // index into this page-1 list.
                                    vendorBkList = BookingModel.parseJsonArrayResponse(jsonArray)

                                    val myBookingRecyclerAdapter = UserBookingRecyclerAdapter(myActivity!!,
                                            vendorBkList!!, this)
                                    booking_rv.adapter = myBookingRecyclerAdapter

                                }
                            }
                            else
                            {
                                // An empty page only ends the loading state. The rows already
                                // shown stay.
                                isLoading = false
                            }
                        }
                        else
                        {
                            // A failure status shows the server's msg in the error title. The
                            // current adapter is left in place.
                            isLoading = false
                            err_msg_title.text = jsonObject.optString("msg")
                            err_msg_title.visibility = View.VISIBLE
                        }
                    }
                    "/vendor_verify_otp/" ->
                    {
                        // `confirmBookingPosition` was stored by `openConfirmBookingDialog`.
                        // Example: confirming the code for row 4 sets `unique_code_verify_sts` to
                        // 1 on `vendorBkList[4]`, and the whole list is redrawn.
                        if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true))
                        {
                            if (confirmBookingPosition >= 0)
                            {
                                val adapter = booking_rv.adapter
                                val model = vendorBkList!![confirmBookingPosition]
                                model.unique_code_verify_sts = 1

                                vendorBkList!!.set(confirmBookingPosition, model)
                                adapter!!.notifyDataSetChanged()

                                Toast.makeText(myContext!!, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show()
                            }

                        }
                        else
                        {
                            Toast.makeText(myContext!!, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show()
                        }

                    }
                    "/get_cancel_booking_reason_options/" ->
                    {
                        // The reasons come from the `data` array. The dialog is opened for the
                        // booking that `cancelBooking` stored in `bkObject`.
                        if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true))
                        {
                            var jsonArray = jsonObject.optJSONArray("data")
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                val cancelReasonList = CancelBooking.getCancelReasonList(jsonArray)

                                showParkingCancelDialog(bkObject!!, cancelReasonList)
                            }
                            else
                            {
                                Toast.makeText(myContext!!, getString(R.string.please_try_after_some_time), Toast.LENGTH_SHORT).show()
                            }

                        }
                        else
                        {
                            Toast.makeText(myContext!!, getString(R.string.please_try_after_some_time), Toast.LENGTH_SHORT).show()
                        }
                    }

                    "/get_parking_timeslot_active_status/" ->
                    {
                        // Renewal goes ahead only when the status is success and
                        // `time_slot_active` is 0. Any other reply shows the retry toast.
                        if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true) && jsonObject.optInt("time_slot_active") == 0)
                        {
                            var jsonArray = jsonObject.optJSONArray("data")
                            if (jsonArray != null && jsonArray.length() > 0)
                            {

                                // Opens the booking screen in renew mode, using the first parking
                                // in `data` and the stored booking's id and first vehicle. A
                                // non-numeric `bookingId` or an empty `vehicleList` throws here,
                                // goes to the catch and opens nothing.
                                val intent = Intent(myContext, BookNowActivity::class.java)
                                intent.putExtra("parking_object", ParseJsonResponse.getParkingDetails(jsonArray.optJSONObject(0)))
                                intent.putExtra("renew_parking", true)
                                intent.putExtra("booking_id", bkObject!!.bookingId.toInt())
                                intent.putExtra("vehicle_name", bkObject!!.vehicleList[0].vehicle_model)
                                myContext!!.startActivity(intent)

                            }
                            else
                            {
                                Toast.makeText(myContext!!, getString(R.string.please_try_after_some_time), Toast.LENGTH_SHORT).show()
                            }

                        }
                        else
                        {
                            Toast.makeText(myContext!!, getString(R.string.please_try_after_some_time), Toast.LENGTH_SHORT).show()
                        }
                    }

                    "/vendor_verify_pick_vehicle/" ->
                    {
                        // On failure the server msg is shown. On success the stored row is marked
                        // as picked, with `remaining_time` -1 and `remaning_days` "-1", and the
                        // list is redrawn.
                        if (!jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true))
                        {
                            Toast.makeText(myContext!!, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show()
                        }
                        else if (confirmPickVehPos >= 0)
                        {
                            val adapter = booking_rv.adapter
                            val model = vendorBkList!![confirmPickVehPos]
                            model.is_vehicle_picked = 1
                            model.remaining_time = -1
                            model.remaning_days = "-1"
                            vendorBkList!!.set(confirmPickVehPos, model)
                            adapter!!.notifyDataSetChanged()

                        }


                    }
                    "/get_provider_parking/" ->
                    {
                        if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true))
                        {
                            val jsonArray = jsonObject.optJSONArray("provider_parkings")
                            if (jsonArray != null && jsonArray.length() > 0)
                            {


                                // The spinner shows a "Select Parking" entry with `par_id` "0" in
                                // front of the server's parkings. Choosing it sends `par_id` 0.
                                parkingList = ParseJsonResponse.parseSearchParkingKroListJsonResponse(jsonArray)
                                val parkingKroModel = ParkingKroModel()
                                parkingKroModel.setName("Select Parking")
                                parkingKroModel.par_id = "0"
                                parkingKroModel.address = ""
                                parkingList.add(0, parkingKroModel)

                                val adapter = NewSpinnerAdapter(myActivity!!, parkingList, true, false)

                                parksort_by_spinner.adapter = adapter
                                park_spn_ly.visibility = View.VISIBLE
                                // Selecting without animation fires the first callback, which
                                // `parkCheck` skips apart from recording `selParkId`.
                                parksort_by_spinner.setSelection(0, false)
                            }
                            else
                            {
                                // An empty or failed reply hides the parking spinner, so no
                                // parking filter can be chosen.
                                park_spn_ly.visibility = View.GONE
                                Toast.makeText(myContext!!, "No Parking Found", Toast.LENGTH_SHORT).show()
                            }

                        }
                        else
                        {
                            park_spn_ly.visibility = View.GONE
                            Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show()
                        }
                    }
                    "/cancel_booking/" ->
                    {
                        // The row at `cancelPosiiton` is replaced by `bkObject` with
                        // `isBookingCancel` set to 1. Both values were stored in `cancelBooking`
                        // before the reason request.
                        if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true))
                        {

                            bkObject!!.isBookingCancel = 1;
                            vendorBkList!!.set(cancelPosiiton, bkObject!!)
                            val adapter = booking_rv.adapter
                            adapter!!.notifyDataSetChanged()

                        }
                        else
                        {
                            Toast.makeText(myContext!!, getString(R.string.please_try_after_some_time), Toast.LENGTH_SHORT).show()
                        }
                    }
                    "/get_vendor_bookings" ->
                    {


                        if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true))
                        {
                            var jsonArray = jsonObject.optJSONArray("user_booking")
                            // "pages" and "current_page" drive loadMoreItems: it stops once
                            // pageRecord equals totalPages. With pages=3 and current_page=3, the
                            // next scroll marks the last page instead of posting. optInt gives 0
                            // for a missing key.
                            totalPages = jsonObject.optInt("pages")
                            pageRecord = jsonObject.optInt("current_page")
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                err_msg_title.visibility = View.GONE

                                // A further page adds its `total_earning` to the running sum.
                                // Example: page 1 with "120.5" and page 2 with "80" show 200.5.
                                // `DecimalFormat("#.##")` keeps at most two decimals and drops
                                // trailing zeros, so 200.0 shows as "200".
                                if (isLoading)
                                {
                                    isLoading = false
                                    val bookingProviderResult = BookingModel.parseJsonArrayResponse(jsonArray)
                                    totalEarningVal = totalEarningVal!!.plus(jsonObject.optString("total_earning").toDouble())
                                    total_earning.text = "Total Earning " + getString(R.string.Rs) + DecimalFormat("#.##").format(totalEarningVal!!)

                                    if (booking_rv.adapter != null)
                                    {
                                        if (booking_rv.adapter is ProviderBookingAdapter)
                                        {
                                            // the adapter holds vendorBkList itself, so addData appends to it
                                            val myBookingRecyclerAdapter = booking_rv.adapter as ProviderBookingAdapter
                                            myBookingRecyclerAdapter.addData(bookingProviderResult)
                                        }
                                    }

                                }
                                else
                                {
                                    // A fresh list starts the sum from 0, so it reflects only this
                                    // page's earning.
                                    totalEarningVal = 0.0
                                    totalEarningVal = totalEarningVal!!.plus(jsonObject.optString("total_earning").toDouble())
                                    total_earning.text = "Total Earning " + getString(R.string.Rs) + DecimalFormat("#.##").format(totalEarningVal!!)

                                    vendorBkList = BookingModel.parseJsonArrayResponse(jsonArray)

                                    val myBookingRecyclerAdapter = ProviderBookingAdapter(myActivity!!, vendorBkList!!, this)
                                    booking_rv.adapter = myBookingRecyclerAdapter

                                }
                            }
                            else
                            {
                                // An empty page only ends the loading state, leaving the rows and
                                // total as they were.
                                isLoading = false
                            }

                        }
                        else
                        {
                            // A failure status replaces the adapter with one over an empty list,
                            // resets the earning text and shows the server's msg.
                            isLoading = false
                            total_earning.text = "Total Earning 0"
                            vendorBkList = ArrayList<BookingModel>()
                            var myBookingRecyclerAdapter = ProviderBookingAdapter(myActivity!!, vendorBkList!!, this)
                            booking_rv.adapter = myBookingRecyclerAdapter;
                            err_msg_title.text = jsonObject.optString("msg")
                            err_msg_title.visibility = View.VISIBLE
                        }


                    }
                }
            } catch (e: Exception)
            {
                e.printStackTrace()
            }
        }

    }


    // The booking and its position are kept for the cancel reply. Reasons are asked for by the
    // current user type, and the dialog opens when they arrive in `onSuccess`.
    override fun cancelBooking(objects: BookingModel, position: Int)
    {
        bkObject = objects
        cancelPosiiton = position

        val map = HashMap<String, String>()
        map["user_type"] = "" + MySharedPrefrences.getUserType("UserTypeKey", 2)
        httpRestImp.makeStringHttpPostRequest("/get_cancel_booking_reason_options/", map, "/get_cancel_booking_reason_options/", false)

    }

    // Only `BookingModel` rows are handled. Other values are ignored.
    override fun <T> confirmBooking(objects: T, position: Int)
    {
        if (objects is BookingModel)
        {

            openConfirmBookingDialog(myContext!!, objects, position)
        }
    }

    // Stores the booking so the time-slot reply can build the renew screen from it. The request
    // carries the parking id and the booking's time-slot type.
    override fun <T> renewBookingListener(objects: T, position: Int)
    {
        if (objects is BookingModel)
        {

            bkObject = objects

            val map = HashMap<String, String>()
            map["par_id"] = "" + bkObject!!.par_id
            map["time_slot_type"] =""+ bkObject!!.timeSlotType
            httpRestImp.makeStringHttpPostRequest("/get_parking_timeslot_active_status/", map,
                    "/get_parking_timeslot_active_status/", false)

        }
    }

    // The pick-up request is sent only after the Yes button in the dialog.
    override fun <T> pickVehicleListener(objects: T, position: Int)
    {
        if (objects is BookingModel)
        {

            showPickVehicleConfirmDialog(objects, position)

        }
    }

    // Builds "lat,lng" from the booking, for example lat 12.5 and lng 76.25 give "12.5,76.25".
    // That string is used both as the maps destination and as the fallback screen's extra.
    override fun <T> navigateClick(objects: T)
    {
        if (objects is BookingModel)
        {

            val model = objects
            val destination = "" + model.lat + "," + model.lng

            val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=current location" + "&daddr=" + destination))
            // Restricts the intent to the Google Maps app. resolveActivity returns null when it is
            // not installed, and then a toast is shown and the route opens in the app instead.
            intent.setPackage("com.google.android.apps.maps");
            // With no app to handle the maps intent, a toast is shown and `MapNavigationActivity`
            // gets the destination under "job_destination".
            if (intent.resolveActivity(myActivity!!.getPackageManager()) != null)
            {
                startActivity(intent)
            }
            else
            {
                Toast.makeText(myContext!!, getString(R.string.app_not_install_error_msg), Toast.LENGTH_SHORT).show()
                startActivity(Intent(myContext!!, MapNavigationActivity::class.java).putExtra("job_destination", destination))
            }
        }
    }

    // `alertDialog` is assigned after `create()`, before it is shown, so it is set by the time
    // either button's lambda runs.
    fun showPickVehicleConfirmDialog(model: BookingModel, clickPos: Int)
    {
        var alertDialog: AlertDialog? = null

        val builder = AlertDialog.Builder(myContext!!)
        builder.setTitle(R.string.are_you_sure_user_pick_vehicle_from_your_parking)
                .setCancelable(true)

                .setPositiveButton(R.string.Yes, DialogInterface.OnClickListener { di, i ->

                    confirmPickVehPos = clickPos;
                    // The request names the booking's user, the booking and parking ids, and the
                    // signed-in vendor. `user_type` is always "2".
                    val map = HashMap<String, String>()
                    map["user_id"] = model.getUserId()
                    map["user_type"] = "2"
                    map["pick_vehicle"] = "1"
                    map["booking_id"] = model.getBookingId()
                    map["par_id"] = model.par_id
                    map["current_vendor_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                    httpRestImp.makeStringHttpPostRequest("/vendor_verify_pick_vehicle/", map,
                            "/vendor_verify_pick_vehicle/", false)

                    alertDialog!!.cancel()

                })
                .setNegativeButton(R.string.No, DialogInterface.OnClickListener { di, i ->
                    alertDialog!!.cancel()
                })
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    fun showParkingCancelDialog(bkObject: BookingModel, reasonList: ArrayList<CancelBooking>)
    {
        var selectedReasonId = -1
        // The dialog has no title, stays centred, keeps no dimming behind it (the dim flag is
        // cleared with a bit mask) and has a transparent background, so only the layout's own
        // shape shows.
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val lp = dialog.window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        dialog.window!!.attributes = lp
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.setContentView(R.layout.cancel_booking_dialog)
        dialog.setCancelable(true)
        val cancel_txv = dialog.findViewById<TextView>(R.id.cancel_txv)
        val ok_txv = dialog.findViewById<TextView>(R.id.ok_txv)
        val title = dialog.findViewById<TextView>(R.id.title_txv)
        val reason_spinner = dialog.findViewById<Spinner>(R.id.reason_spinner)
        // placeholder entry prompting the user to pick a reason
        val reason = CancelBooking()
        // The prompt entry's id "-1" parses to -1, so choosing it keeps the OK guard below active.
        reason.reasonId = "-1"
        reason.reason = Utils.SelectCancelReason
        // The prompt is inserted into the list passed in. Each reasons reply builds a new list, so
        // it is added only once.
        reasonList.add(0, reason)
        reason_spinner.adapter = CancelReasonAdapter(myContext!!, reasonList, 2)
        reason_spinner.setSelection(0)
        reason_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener
        {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
            {
                // Example: choosing a reason with `reasonId` "3" sends `cancel_reason` "3".
                selectedReasonId = Integer.parseInt(reasonList[position].reasonId)
            }

            override fun onNothingSelected(parent: AdapterView<*>?)
            {

            }
        }
        title.text = getString(R.string.Do_You_Want_to_cancel_booking)
        cancel_txv.setOnClickListener { dialog.cancel() }
        ok_txv.setOnClickListener {
            // A value below 0 means no real reason has been chosen, either initially or with the
            // prompt entry selected.
            if (selectedReasonId < 0)
            {
                Toast.makeText(context!!, "PLease select cancel reason", Toast.LENGTH_SHORT).show()
            }
            else
            {


                // The cancel is sent for the dialog's own booking argument. The row is marked
                // cancelled later in the `/cancel_booking/` branch of `onSuccess`.
                val map = HashMap<String, String>()
                map["cancel_by"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                map["user_type"] = "" + MySharedPrefrences.getUserType("UserTypeKey", 2)
                map["booking_id"] = bkObject.bookingId
                map["cancel_reason"] = "" + selectedReasonId
                httpRestImp.makeStringHttpPostRequest("/cancel_booking/", map, "/cancel_booking/", false)

                dialog.cancel()
            }
        }
        dialog.show()
    }

    // Does nothing when no context is given.
    fun openConfirmBookingDialog(context: Context?, model: BookingModel, positon: Int)
    {
        if (context != null)
        {

            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val lp = dialog.window!!.attributes
            lp.gravity = Gravity.CENTER
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            dialog.window!!.attributes = lp
            dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            dialog.setContentView(R.layout.vendor_booking_confirm_dialog)
            dialog.setCancelable(true)
            val cancel_txv = dialog.findViewById<TextView>(R.id.cancel_txv)
            val name_edt = dialog.findViewById<EditText>(R.id.name_edt)
            val ok_txv = dialog.findViewById<TextView>(R.id.ok_txv)

            cancel_txv.setOnClickListener { dialog.cancel() }
            ok_txv.setOnClickListener {

                // An empty code only shows a toast and leaves the dialog open.
                if (name_edt.text.toString().length == 0)
                {
                    Toast.makeText(context, "PLease enter booking code", Toast.LENGTH_SHORT).show()
                }
                else
                {
                    // Stored before the request so the `/vendor_verify_otp/` reply can find the
                    // row to mark as verified.
                    confirmBookingPosition = positon
                    val map = HashMap<String, String>()
                    map["user_id"] = model.getUserId()
                    map["user_type"] = "2"
                    // The entered code is sent trimmed, together with the booking's user, parking
                    // and booking ids and the signed-in vendor.
                    map["unique_code"] = name_edt.text.toString().trim()
                    map["par_id"] = model.getPar_id()
                    map["booking_id"] = model.getBookingId()
                    map["current_vendor_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")

                    httpRestImp.makeStringHttpPostRequest("/vendor_verify_otp/", map, "/vendor_verify_otp/", false)
                    dialog.cancel()
                }
            }
            dialog.show()
        }
    }

    // Each tab sets itself to the blue background with white text and the other two to grey
    // borders with black text, after removing the list's child views.
    override fun onClick(v: View?)
    {
        when (v!!.id)
        {


            R.id.cw_txv ->
            {
                booking_rv.removeAllViews()
                cw_txv.setBackgroundResource(R.drawable.round_blue_button)
                cw_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.white))

                all_txv.setBackgroundResource(R.drawable.round_rect_grey_border)
                all_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.black))

                cm_txv.setBackgroundResource(R.drawable.round_rect_grey_border)
                cm_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.black))


                val map = HashMap<String, String>()
                map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                // The `sort_by` codes here are the same as the time spinner's: 2 for This Week, 0
                // for All and 3 for This Month.
                map["sort_by"] = "2"
            }

            R.id.all_txv ->
            {
                booking_rv.removeAllViews()
                all_txv.setBackgroundResource(R.drawable.round_blue_button)
                all_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.white))

                cw_txv.setBackgroundResource(R.drawable.round_rect_grey_border)
                cw_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.black))

                cm_txv.setBackgroundResource(R.drawable.round_rect_grey_border)
                cm_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.black))


                val map = HashMap<String, String>()
                map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                map["sort_by"] = "0"
            }

            R.id.cm_txv ->
            {
                booking_rv.removeAllViews()
                cm_txv.setBackgroundResource(R.drawable.round_blue_button)
                cm_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.white))

                all_txv.setBackgroundResource(R.drawable.round_rect_grey_border)
                all_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.black))

                cw_txv.setBackgroundResource(R.drawable.round_rect_grey_border)
                cw_txv.setTextColor(ContextCompat.getColor(myContext!!, R.color.black))


                val map = HashMap<String, String>()
                map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                map["sort_by"] = "3"
            }


        }
    }
}
