/*
 * Shows the signed-in user's vehicles in a list, lets them delete one after confirming, and opens
 * AddVehicleActivity to add one. Every onResume posts a get_all_vehicle request built from the
 * stored user id and type, and HttpRestImpl reports back through showProgress, onSuccess and
 * onError on this activity. onSuccess branches on the request tag: a list response replaces the
 * RecyclerView adapter or shows the empty-list text, and a successful delete sends the list
 * request again so the screen refreshes. The adapter reports row taps through the generic onClick,
 * which opens the confirm dialog. inIt binds the views in onCreate, before onResume sends the
 * first request whose handlers use them.
 */
package cws.infotech.parkingkro

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.ParseJsonResponse
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.VehicleListRecycleAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.listener.ExeclusiveOfferModelListClickListener
import cws.infotech.parkingkro.model.VehicleModel

import org.json.JSONArray

class VehicleActivity : AppCompatActivity(), View.OnClickListener, HttpResponseListener, ExeclusiveOfferModelListClickListener {

    lateinit var veh_rv: RecyclerView
    lateinit var progress_bar: ProgressBar
    lateinit var add_veh_btn: Button
    lateinit var back_img: ImageView
    lateinit var no_veh_txv: TextView
    lateinit var httpRestImp: HttpRestImpl
    lateinit var vehicleList: ArrayList<VehicleModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle)
        // The activity is passed for both arguments, and as the HttpResponseListener it receives
        // the progress, success and error callbacks for every request below.
        httpRestImp = HttpRestImpl(this,this)
        inIt()
    }

    /**
     * Loading here instead of in onCreate reloads the list each time the screen returns to view,
     * for example after coming back from AddVehicleActivity.
     */
    override fun onResume() {
        super.onResume()
        val params:MutableMap<String,String> = HashMap()
        params["user_id"] = MySharedPrefrences.getUserId("Key_User_Id","")
        // The stored user type falls back to 2 when none is saved and is sent as text.
        params["user_type"] = "${MySharedPrefrences.getUserType("UserTypeKey",2)}"
        // The third argument is the tag that onSuccess compares against; it is the same string as
        // the path.
        httpRestImp.makeStringHttpPostRequest("/get_all_vehicle/",params,"/get_all_vehicle/",true)
    }

    private fun inIt() {
        back_img = findViewById(R.id.back_img)
        add_veh_btn = findViewById(R.id.add_veh_btn)
        no_veh_txv = findViewById(R.id.no_veh_txv)
        veh_rv = findViewById(R.id.veh_rv)
        progress_bar = findViewById(R.id.progress_bar)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        veh_rv.layoutManager = linearLayoutManager
        veh_rv.isHorizontalScrollBarEnabled = false
        veh_rv.isNestedScrollingEnabled = true
        // The dividers use the layout manager's vertical orientation, so they sit between rows.
        veh_rv.addItemDecoration(DividerItemDecoration(veh_rv.context, linearLayoutManager.orientation))

        back_img.setOnClickListener(this)
        add_veh_btn.setOnClickListener(this)
    }

    // A tap on a vehicle in the list asks whether to delete it
    override fun <T> onClick(`object`: T) {
        if(`object` is VehicleModel){
            val vehicleId = `object`.id
            showDeleteVehicleDialog(vehicleId)
        }
    }

    fun showDeleteVehicleDialog(vehicleId: String) {
        // Declared before the builder so the button lambdas can capture it; it is assigned before
        // show(), so it is set by the time either button is pressed.
        var alertDialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.Do_You_Want_to_delete)
            .setCancelable(true)
            .setPositiveButton(R.string.Yes
            ) { di, i ->
                val params:MutableMap<String,String> = HashMap()
                params["user_id"] = MySharedPrefrences.getUserId("Key_User_Id","")
                params["user_type"] = "${MySharedPrefrences.getUserType("UserTypeKey",2)}"
                params["vehicle_id"] = vehicleId
                // The list is not changed here; it reloads only after onSuccess sees a success
                // status for the delete tag.
                httpRestImp.makeStringHttpPostRequest("/delete_vehicle/",params,"/delete_vehicle/",true)
                alertDialog!!.cancel()
            }
            .setNegativeButton(R.string.No
            ) { dialog, i -> alertDialog!!.cancel() }

        alertDialog = builder.create()
        alertDialog!!.show()

    }

    override fun onClick(view: View?) {
        // Only the add button and the back image are handled; other ids do nothing.
        when(view!!.id){
            R.id.add_veh_btn ->{
                val intent = Intent(this,AddVehicleActivity::class.java)
                startActivity(intent)
            }
            R.id.back_img ->{
            finish()
            }
        }
    }

    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) progress_bar.visibility = View.VISIBLE
        else progress_bar.visibility = View.GONE
    }

    override fun <T> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        // The empty-list text becomes visible, but the list's visibility is left as it was.
        no_veh_txv.visibility = View.VISIBLE
    }

    override fun <T> onSuccess(response: T, tag: String?) {
        if(response.toString()!=null && response.toString().isEmpty()==false){
            val jsonObject = Utils.jsonObjectOrEmpty(response.toString())
            // The tag comparison is case-sensitive because ignoreCase is false.
            if (tag.equals("/delete_vehicle/", false)) {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS,true)){
                    Log.e("API_Delete_Vehicle","Vehicle List: ${veh_rv.adapter!!.itemCount}")
                    val params:MutableMap<String,String> = HashMap()
                    params["user_id"] = MySharedPrefrences.getUserId("Key_User_Id","")
                    params["user_type"] = "${MySharedPrefrences.getUserType("UserTypeKey",2)}"
                    // A successful delete fetches the whole list again instead of removing the row
                    // locally.
                    httpRestImp.makeStringHttpPostRequest("/get_all_vehicle/",params,"/get_all_vehicle/",true)
                }else {
                    // When the server gives no msg field, the toast shows "Error not found".
                    Toast.makeText(this, jsonObject.optString("msg","Error not found"), Toast.LENGTH_SHORT).show()
                }
            }
            else
            if (tag.equals("/get_all_vehicle/", false)) {
                val status = jsonObject.optString(Utils.Status)
                if (status.equals(Utils.SUCCESS,true)){
                    val dataArray:JSONArray? = jsonObject.optJSONArray("data")
                    if(dataArray != null && dataArray.length()>0){
                        val list = ParseJsonResponse.parseVehicleJsonList(dataArray)
                        // Each load builds a new adapter with this activity as the click listener,
                        // so row taps reach onClick above.
                        val vehicleAdapter = VehicleListRecycleAdapter(this, list, this@VehicleActivity)
                        veh_rv.adapter = vehicleAdapter
                        no_veh_txv.visibility = View.GONE
                        veh_rv.visibility = View.VISIBLE
                    } else {
                        // A success status with a missing or empty data array shows the empty-list
                        // text instead of the list.
                        veh_rv.visibility = View.GONE
                        no_veh_txv.visibility = View.VISIBLE
                    }
                }else {
                    // A non-success status for the list request is shown the same way as an empty
                    // list.
                    veh_rv.visibility = View.GONE
                    no_veh_txv.visibility = View.VISIBLE
                }
            }

        }
    }
}
