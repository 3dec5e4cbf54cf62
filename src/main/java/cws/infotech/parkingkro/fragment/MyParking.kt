/*
 * Shows the parkings that the signed-in user provides, loading them from the server and handling
 * the actions on each row. onAttach must run before onResume, because it creates httpRestImp, and
 * onResume uses it to post the user id to "/get_provider_parking/" each time the fragment resumes.
 * Every reply comes back through onSuccess and is told apart by its tag. List replies build a new
 * adapter, and delete replies start a reload. Edit actions pass the row's model to MainActivity,
 * while availability changes and deletes post the user id and par_id.
 */
package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.MainActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.ParseJsonResponse
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.ParkingKroListAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.listener.ExeclusiveOfferModelListClickListener
import cws.infotech.parkingkro.listener.UpdateParkingListListener
import cws.infotech.parkingkro.model.ParkingKroModel

import org.json.JSONObject

/*
* This Class is showing list of parkings provided by the user
*
* */
class MyParking : Fragment(), HttpResponseListener, UpdateParkingListListener,
        ExeclusiveOfferModelListClickListener {
    lateinit var err_msg_title: TextView
    lateinit var progress_bar: ProgressBar
    lateinit var my_park_rv: RecyclerView
    var pkLinearLayoutManager: LinearLayoutManager? = null
    /**
     * Both this and myActivity hold getActivity() from onAttach; onSuccess dereferences myContext
     * with !!, so a reply arriving while detached would throw.
     */
    var myContext: Context? = null
    var myActivity: Activity? = null
    var TAG: String = "MyParking"
    /**
     * Created in onAttach with this fragment as the response listener; being lateinit, any request
     * made before attach throws.
     */
    lateinit var httpRestImp: HttpRestImpl
    /**
     * Assigned only when a non-empty list arrives, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchList: ArrayList<ParkingKroModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.my_parking_fragment, null)
        inIt(view)
        return view
    }

    /**
     * Must finish before any reply arrives, since onSuccess and showProgress write to these
     * lateinit views.
     */
    private fun inIt(view: View) {
        err_msg_title = view.findViewById(R.id.err_msg_title)
        progress_bar = view.findViewById(R.id.progress_bar)
        my_park_rv = view.findViewById(R.id.my_park_rv)
        pkLinearLayoutManager = LinearLayoutManager(getContext())
        pkLinearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        my_park_rv.layoutManager = pkLinearLayoutManager
        my_park_rv.isHorizontalScrollBarEnabled = false
        // Fixed size lets the RecyclerView skip re-measuring itself when a new adapter replaces
        // the old one.
        my_park_rv.setHasFixedSize(true)
    }

    /**
     * Reloading on every resume refreshes the list after the user returns, for example from the
     * edit screen; a missing stored user id is sent as the default empty string.
     */
    override fun onResume() {
        super.onResume()
        val map: HashMap<String, String> = HashMap()
        map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
        httpRestImp.makeStringHttpPostRequest("/get_provider_parking/", map,
                "/get_provider_parking/", false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        myContext = getActivity()
        myActivity = getActivity()
        httpRestImp = HttpRestImpl(context, this)
    }

    /**
     * Inputs that are not a ParkingKroModel are ignored, and the edit screen opens only when the
     * host activity is MainActivity.
     */
    override fun <T> updateItem(objects: T) {
        if (objects is ParkingKroModel) {
            val model: ParkingKroModel = objects
            Log.e(TAG, "update name: " + model.name)
            if (myActivity is MainActivity) (myActivity as MainActivity).replaceOwnFragment(Utils.ListKroFragment, model)
        }
    }

    override fun <T> setSpaceAvailability(objects: T, isAvailable: Int) {
        val map: HashMap<String, String> = HashMap()
        // An unchecked cast, so a non-ParkingKroModel argument throws ClassCastException here.
        val model = objects as ParkingKroModel
        map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
        map["par_id"] = model.par_id
        // Concatenation sends the flag as decimal text, so 1 goes out as "1".
        map["space_available"] = "" + isAvailable
        httpRestImp.makeStringHttpPostRequest("/set_parking_space_availability/", map,
                "/set_parking_space_availability/", false)
    }

    override fun showProgress(isProgress: Boolean, tag: String?) {
        // The tag is ignored, so one bar serves every request.
        if (isProgress) progress_bar.visibility = View.VISIBLE else progress_bar.visibility = View.GONE
    }

    override fun <T> onSuccess(response: T, tag: String?) {
        // An empty, null or unreadable reply shows the error title, while a successful reply with no
        // parkings shows a toast instead and clears the list.
        if (response != null && response.toString().isNotEmpty()) {
            try {
                // Replies to the availability request change nothing on screen. A successful
                // delete loads the list again, so the removed row goes.
                if (tag == "/delete_parking/") {
                    // Status is compared with Utils.SUCCESS ignoring case; any other status leaves
                    // the list as it was.
                    if (JSONObject(response.toString()).optString(Utils.Status).equals(Utils.SUCCESS, true)) {
                        val map: HashMap<String, String> = HashMap()
                        map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                        httpRestImp.makeStringHttpPostRequest("/get_provider_parking/", map, "/get_provider_parking/", false)
                    }
                } else if (tag == "/get_provider_parking/") {
                    val jResponse = JSONObject(response.toString())
                    if (jResponse.optString(Utils.Status).equals(Utils.SUCCESS, true)) {
                        val provider_parkings = jResponse.optJSONArray("provider_parkings")
                        if (provider_parkings != null && provider_parkings.length() > 0) {
                            searchList = ParseJsonResponse.parseSearchParkingKroListJsonResponse(provider_parkings)
                            // A fresh adapter replaces the old one each time, with this fragment
                            // passed as both listeners so row actions call back into updateItem,
                            // setSpaceAvailability and deleteItem.
                            val adapter = ParkingKroListAdapter(myContext!!, searchList, this, this)
                            my_park_rv.adapter = adapter
                            err_msg_title.visibility = View.GONE
                        } else {
                            my_park_rv.adapter = null
                            Toast.makeText(myContext!!, "No Parking Found", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // optString returns an empty string when "msg" is absent, so the toast may
                        // be blank.
                        Toast.makeText(getContext(), jResponse.optString("msg"), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (je: Exception) {
                // Any exception, including a JSONException from a malformed body or a parse
                // failure in ParseJsonResponse, ends here and reveals the error title.
                je.printStackTrace()
                err_msg_title.visibility = View.VISIBLE
            }
        } else err_msg_title.visibility = View.VISIBLE
    }

    override fun <T> onError(error: VolleyError?, message: String?, tag: String?) {
    }

    override fun <T> deleteItem(objects: T) {
        if (objects is ParkingKroModel) {
            val parkingKroModel: ParkingKroModel = objects
            // Declared before it is built so the button lambdas can refer to it; it is assigned
            // before either button can be pressed.
            var alertDialog: AlertDialog? = null
            // Asked as on Home's parking list: Yes sends the delete, No or cancelling sends nothing.
            alertDialog = AlertDialog.Builder(myContext).setTitle(R.string.Do_You_Want_to_delete).setCancelable(true)
                    .setPositiveButton(R.string.Yes, DialogInterface.OnClickListener { di, id ->
                        val hashMap = HashMap<String, String>()
                        hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                        hashMap["par_id"] = parkingKroModel.par_id
                        httpRestImp.makeStringHttpPostRequest("/delete_parking/", hashMap, "/delete_parking/", false)
                        alertDialog!!.cancel()
                    })
                    .setNegativeButton(R.string.No, DialogInterface.OnClickListener { di, id ->
                        alertDialog!!.cancel()
                    }).create()
            // Non-ParkingKroModel inputs never reach this dialog, so nothing is asked for them.
            alertDialog!!.show()
        }
    }

    /**
     * Plain row clicks are accepted but change nothing here.
     */
    override fun <T> onClick(objects: T) {
    }
}
