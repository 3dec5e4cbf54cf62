/*
 * Loads the signed-in account's bookings each time the fragment resumes, then reacts to the
 * server's reply. onAttach creates the HTTP helper with this fragment as its listener.
 * onCreateView binds the views and sets up the list, and onResume posts the request. The lateinit
 * fields are only safe to read in that lifecycle order. Replies return through showProgress,
 * onError and onSuccess, which share the static Utils.IsShowTodayParking flag with the request.
 */
package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.model.BookingModel

import org.json.JSONObject

class ProviderEarningFragment : Fragment(), HttpResponseListener {
    lateinit var booking_card_view: CardView
    var myContext: Context? = null
    var myActivity: Activity? = null
    lateinit var err_msg_title: TextView
    lateinit var httpRestImp: HttpRestImpl
    lateinit var booking_rv: RecyclerView
    lateinit var par_name_txv: TextView
    lateinit var progress_bar: ProgressBar

    /**
     * Nullable, but it is assigned in inIt and read with !! in onResume, so onResume relies on
     * inIt having run first.
     */
    var pkLinearLayoutManager: LinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.provider_earning_fragment, null)

        inIt(view)
        return view
    }

    private fun inIt(view: View) {
        booking_card_view = view.findViewById<View>(R.id.booking_card_view) as CardView
        err_msg_title = view.findViewById<View>(R.id.err_msg_title) as TextView
        booking_rv = view.findViewById<View>(R.id.booking_rv) as RecyclerView
        progress_bar = view.findViewById<View>(R.id.progress_bar) as ProgressBar


        pkLinearLayoutManager = LinearLayoutManager(context)
        pkLinearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        booking_rv.layoutManager = pkLinearLayoutManager
        booking_rv.isHorizontalScrollBarEnabled = false
        booking_rv.setHasFixedSize(true)

    }

    override fun onResume() {
        super.onResume()

        // The body carries the stored user id and the flag as text, so an IsShowTodayParking of 1
        // is sent as sort_by "1".
        var map = HashMap<String, String>()
        map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
        map["sort_by"] = "" + Utils.IsShowTodayParking

        // A user type of 2, which is also the default when none is stored, uses the user endpoint;
        // any other type uses the vendor one. The path doubles as the tag that onSuccess compares.
        if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 2) { //USER
            // The count check stops every resume from adding another divider, which would stack
            // duplicate lines.
            if (booking_rv.itemDecorationCount == 0) booking_rv.addItemDecoration(DividerItemDecoration(booking_rv.context, pkLinearLayoutManager!!.orientation))
            httpRestImp.makeStringHttpPostRequest("/get_user_bookings/", map, "/get_user_bookings/", false)
        } else {
            httpRestImp.makeStringHttpPostRequest("/get_vendor_bookings", map, "/get_vendor_bookings", false)
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        myContext = activity
        myActivity = activity
        // Registering this fragment as the listener routes the helper's progress, error and reply
        // callbacks to the methods below.
        httpRestImp = HttpRestImpl(context, this)

    }

    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // Failure resets the flag as well, so the next resume sends sort_by "0" instead of "1".
        if (Utils.IsShowTodayParking == 1) {
            Utils.IsShowTodayParking = 0
        }
    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        // Resetting here makes the today flag one-shot: it applies only to the single request that
        // carried it.
        if (Utils.IsShowTodayParking == 1) {
            Utils.IsShowTodayParking = 0
        }

        // A null or empty reply is ignored; otherwise the body is parsed as JSON and its status
        // field is read.
        if (response != null && response.toString().length != 0) {
            try {
                val json = JSONObject(response.toString())
                val status = json.optString(Utils.Status)

                // Only replies tagged with the vendor path reach the list parsing or the error
                // text.
                if (tag == "/get_vendor_bookings") {
                    // Status is compared ignoring case. A matching status with a missing or empty
                    // user_booking array skips parsing, and any other status shows the server's
                    // msg text.
                    if (status.equals(Utils.SUCCESS, true)) {
                        val array = json.optJSONArray("user_booking")
                        if (array != null && array.length() > 0)
                            BookingModel.parseJsonArrayResponse(array)
                    } else {
                        err_msg_title.text = json.optString("msg")
                        err_msg_title.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Malformed JSON is logged and shown as a failed load.
                e.printStackTrace()
                err_msg_title.text = getString(R.string.please_try_after_some_time)
                err_msg_title.visibility = View.VISIBLE
            }

        }

    }


}
