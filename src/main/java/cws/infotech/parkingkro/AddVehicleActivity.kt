/*
 * Collects a vehicle's type, number, model, insurance end date and default flag, then posts them
 * to the add_vehicle endpoint. onCreate builds HttpRestImpl with this activity as both context and
 * response listener, then inIt wires the views and listeners. The spinner and the date picker
 * write into selectedSpace and selectedDate, which the save branch of onClick reads once
 * checkEmptyValidation passes. HttpRestImpl reports back through showProgress, onError and
 * onSuccess, and the screen closes only when the response status is success.
 */
package cws.infotech.parkingkro

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.NewSpinnerAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl

import java.text.SimpleDateFormat
import java.util.Calendar

class AddVehicleActivity : AppCompatActivity(), View.OnClickListener, HttpResponseListener {
    lateinit var save_btn: Button
    lateinit var veh_num_edt: EditText
    lateinit var user_chktxv: CheckBox
    lateinit var back_img: ImageView
    lateinit var ins_date_txv: TextView
    lateinit var veh_mod_edt: EditText
    /**
     * Sent unchanged as insurance_end_date if the date picker is never used; a picked date
     * replaces it with an unpadded year-month-day string.
     */
    var selectedDate: String? = "0000-00-00"
    lateinit var progress_bar: ProgressBar
    /**
     * Holds the text of the spinner's current item, which the save validation compares against the
     * placeholder entry.
     */
    var selectedSpace = ""
    protected lateinit var httpRestImp: HttpRestImpl
    lateinit var space_type_spinner: Spinner
    lateinit var spaceList: ArrayList<String>
    lateinit var veh_type_edt: EditText
    /**
     * Captured once in onCreate, so the date picker always opens on the day the screen was
     * created, not on a date picked earlier.
     */
    var calendar:Calendar?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_vehicle)
        calendar = Calendar.getInstance()
        httpRestImp = HttpRestImpl(this, this)
        inIt()
    }
    /**
     * Position 0 is the placeholder that checkEmptyValidation rejects, so the user must move to
     * one of the two real vehicle types before saving.
     */
    fun setSpaceAdapter() {
        spaceList = ArrayList()
        spaceList.add(Utils.Select_Vehicle_Type)
        spaceList.add(Utils.Car)
        spaceList.add(Utils.MotorCycle)
        val adapter = NewSpinnerAdapter(this@AddVehicleActivity, spaceList)
        space_type_spinner!!.setAdapter(adapter)
        space_type_spinner!!.setSelection(0)
    }
    private fun inIt() {
        space_type_spinner = findViewById(R.id.space_type_spinner)
        // The adapter is set before the selection listener is attached, and the listener indexes
        // into the spaceList built here.
        setSpaceAdapter()
        progress_bar = findViewById(R.id.progress_bar)
        back_img = findViewById(R.id.back_img)
        save_btn = findViewById(R.id.save_btn)
        ins_date_txv = findViewById(R.id.ins_date_txv)
        veh_mod_edt = findViewById(R.id.veh_mod_edt)
        veh_num_edt = findViewById(R.id.veh_num_edt)
        veh_type_edt = findViewById(R.id.veh_type_edt)
        user_chktxv = findViewById(R.id.user_chktxv)
        back_img.setOnClickListener {
            finish()
        }
        space_type_spinner.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Positions follow spaceList order, so position 1 stores Utils.Car and position 2
                // stores Utils.MotorCycle.
                selectedSpace = spaceList.get(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
        ins_date_txv!!.setOnClickListener(this)
        // Replaces the finish lambda set above; the back_img branch of onClick also calls finish,
        // so tapping back still closes the screen.
        back_img.setOnClickListener(this)
        save_btn.setOnClickListener(this)
    }

    // Returns true when a required field is missing
    fun checkEmptyValidation(): Boolean {
        // Checks run in order and stop at the first failure, so each tap flags only one field; the
        // insurance date and default checkbox are not checked.
        var cancel = false
        if (selectedSpace.equals(Utils.Select_Vehicle_Type)) {
            cancel = true
            Toast.makeText(this,"Please Select Vehicle Type",Toast.LENGTH_SHORT).show()
        } else if (veh_num_edt!!.text.toString().isEmpty()) {
            cancel = true
            veh_num_edt!!.error = getString(R.string.blank_message)
        } else if (veh_mod_edt!!.text.toString().isEmpty()){
            cancel = true
            veh_mod_edt!!.error = getString(R.string.blank_message)
        }
        return cancel
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ins_date_txv -> {
                // DatePicker months are zero-based, so month 2 with day 5 is stored as year-3-5,
                // without zero padding.
                val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    var cal = Calendar.getInstance()
                    val dateFormat = SimpleDateFormat("YYYY-MM-DD")
                    selectedDate = "${year}-${month + 1}-${dayOfMonth}"
                    ins_date_txv!!.text = "Date ${selectedDate}"
                }
                val year = calendar!!.get(Calendar.YEAR)
                val month = calendar!!.get(Calendar.MONTH)
                val day = calendar!!.get(Calendar.DAY_OF_MONTH)
                val datePickerDialog =
                    DatePickerDialog(
                        this,
                        dateSetListener,
                        year,
                        month,
                        day
                    )
                // The earliest selectable day is today, so a past insurance end date cannot be
                // picked.
                datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
                datePickerDialog.show()
            }
            R.id.back_img -> {
                finish()
            }
            R.id.save_btn -> {
                if (!checkEmptyValidation()) {
                    // user_id falls back to an empty string and user_type to 2 when preferences
                    // hold no value; the checkbox becomes "1" or "0" in default_vehicle.
                    val logInRequestPara = HashMap<String, String>()
                    logInRequestPara.put("user_id", MySharedPrefrences.getUserId("Key_User_Id", ""))
                    logInRequestPara.put("user_type", "" + MySharedPrefrences.getUserType("UserTypeKey", 2))
                    logInRequestPara.put("vehicle_number", veh_num_edt!!.text.toString().trim())
                    logInRequestPara.put("vehicle_model", veh_mod_edt!!.text.toString().trim())
                    logInRequestPara.put("insurance_end_date", selectedDate!!)
                    logInRequestPara.put("vehicle_type", selectedSpace)
                    if (user_chktxv!!.isChecked) {
                        logInRequestPara.put("default_vehicle", "1")
                    } else {
                        logInRequestPara.put("default_vehicle", "0")
                    }
                    httpRestImp.makeStringHttpPostRequest("/add_vehicle/", logInRequestPara, "/add_vehicle/", true)
                }
            }
        }
    }

    /**
     * The bar is set to GONE rather than INVISIBLE, so it takes no layout space while no request
     * is running.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Only a toast is shown, and the form keeps its values so the user can tap save again.
     */
    override fun <T> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * An empty body or any status other than success, compared ignoring case, leaves the screen
     * open with no message; only success closes it.
     */
    override fun <T> onSuccess(response: T, tag: String?) {
        if (response.toString().isNotEmpty()) {
            // A body that is not a JSON object, such as an error page, counts as a failed status.
            val statusObject = Utils.jsonObjectOrEmpty(response.toString())
            if (statusObject.optString(Utils.Status).equals(Utils.SUCCESS, true)) {
                finish()
            }
        }
    }
}
