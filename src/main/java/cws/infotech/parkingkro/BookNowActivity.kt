/*
 * Lets a user book a parking place: it loads the user's vehicles from the server, lets them pick
 * one and one of four booking modes (by hours, by days, one month, three months), collects dates
 * and times through picker dialogs, and opens PayNowActivity with the chosen values. Each mode has
 * a radio button and text fields that start with placeholder strings. The text of those fields
 * doubles as state, since validation compares it with the placeholder strings to tell whether a
 * value was picked. onCreate reads the parking object and must do so before inIt, which binds the
 * views and installs the listeners. onResume then fetches the vehicles, and onSuccess fills the
 * spinner with them. Pressing proceed runs checkAllFieldSelected, which copies the picked mode's
 * values into the booking fields and blanks the rest before the intent is built.
 */
package cws.infotech.parkingkro

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.ParseJsonResponse
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.NewSpinnerAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.model.ParkingKroModel
import cws.infotech.parkingkro.model.VehicleModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Acts as its own click listener for every tappable view and as the HttpResponseListener for the
 * vehicle request, so each tap and each server reply lands in this class.
 */
class BookNowActivity : AppCompatActivity(), View.OnClickListener, HttpResponseListener {

    lateinit var back_img: ImageView
    lateinit var progress_bar: ProgressBar
    lateinit var vehicle_spinner: Spinner
    /**
     * Assigned only by the spinner's item listener, and read by the proceed path, so a vehicle
     * must have been selected before checkAllFieldSelected gets past the adapter check. When
     * position 0 is chosen it holds the "Select Vehicle" placeholder entry.
     */
    lateinit var vehicleObj: VehicleModel
    lateinit var prcd_btn: TextView
    lateinit var sd_txv: TextView
    lateinit var ed_txv: TextView
    lateinit var od_time_txv: TextView
    /**
     * Read from the "parking_object" extra in onCreate; its three flags decide which mode cards
     * are hidden, its name becomes the title, and its parking type is matched against the chosen
     * vehicle's type.
     */
    lateinit var parkingKroModel: ParkingKroModel
    /**
     * Built with this activity as both context and listener, so replies come back to onSuccess,
     * onError and showProgress here.
     */
    lateinit var httpRestImp: HttpRestImpl

    lateinit var hour_pk_rdb: RadioButton
    lateinit var sel_date_txv: TextView
    lateinit var hour_edt: EditText
    lateinit var hour_time_txv: TextView

    lateinit var om_pk_rdb: RadioButton
    lateinit var omsd_txv: TextView
    lateinit var omed_txv: TextView

    lateinit var tm_pk_rdb: RadioButton
    lateinit var tmsd_txv: TextView
    lateinit var tmed_txv: TextView

    lateinit var od_pk_rdb: RadioButton

    lateinit var title: TextView
    lateinit var contact_card_view: CardView
    lateinit var om_card_view: CardView
    lateinit var tm_card_view: CardView
    lateinit var hour_card_view: CardView

    /**
     * True only when the starting intent passed "renew_parking"; onSuccess then reads the booking
     * id and preselects the named vehicle.
     */
    var renew_parking=false
    /**
     * Stays 0 unless the renew flow reads "booking_id"; it is sent to PayNowActivity as
     * "renew_BookingId" in every case.
     */
    var renewBookingId=0
    /**
     * startDate, endDate, parkTime, timeSlotName, hourDate and hourTime are written only by
     * checkAllFieldSelected on its way to returning true, and are then copied into the
     * PayNowActivity intent.
     */
    var startDate = ""
    var endDate = ""
    var parkTime = ""
    /**
     * The two time pickers store the picked time here in 24-hour HH:mm form, such as 14:05, while
     * their labels show 12-hour text; checkAllFieldSelected copies the one for the chosen mode
     * into parkTime.
     */
    var hourBookingTime = ""
    var dayBookingTime = ""
    var timeSlotName = ""
    var hourDate = ""
    var hourTime = ""

    var TAG = "BookNowActivity"

    /**
     * parkingKroModel has to be assigned before inIt, because inIt reads its flags and name. When
     * the intent lacks "renew_parking", the renew flag keeps its default of false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_now)
        parkingKroModel = intent.getParcelableExtra<ParkingKroModel>("parking_object")
        if (intent.hasExtra("renew_parking")){
            renew_parking=intent.getBooleanExtra("renew_parking",false)
        }

        httpRestImp = HttpRestImpl(this, this)
        inIt()
    }

    /**
     * Runs on every resume, so the vehicle list is fetched again after coming back from another
     * screen. The request tag equals the path, and onSuccess does not look at the tag. The user
     * type falls back to 2 when nothing is stored.
     */
    override fun onResume() {
        super.onResume()
        val map = HashMap<String, String>()
        map["user_id"] = "" + MySharedPrefrences.getUserId("Key_User_Id", "")
        map["user_type"] = "" + MySharedPrefrences.getUserType("UserTypeKey", 2)
        httpRestImp.makeStringHttpPostRequest(
            "/get_all_vehicle/", map, "/get_all_vehicle/", true
        )
    }

    /**
     * A flag equal to 1 hides that mode's card; any other value leaves the card as the layout set
     * it. The month flag hides both the one-month and the three-month cards, and the day flag
     * hides the by-days card.
     */
    fun setTimeSectionVisibility() {
        if (parkingKroModel.hourParkActive == 1) {
            hour_card_view.visibility = View.GONE
        }
        if (parkingKroModel.monthParkActive == 1) {
            om_card_view.visibility = View.GONE
            tm_card_view.visibility = View.GONE
        }
        if (parkingKroModel.dayParkActive == 1) {
            contact_card_view.visibility = View.GONE
        }
    }

    /**
     * Binds every view, applies the section visibility and the title, and installs the listeners
     * that keep at most one booking mode checked.
     */
    private fun inIt() {
        contact_card_view = findViewById(R.id.contact_card_view)
        om_card_view = findViewById(R.id.om_card_view)
        tm_card_view = findViewById(R.id.tm_card_view)
        hour_card_view = findViewById(R.id.hour_card_view)
        progress_bar = findViewById(R.id.progress_bar)
        back_img = findViewById(R.id.back_img)
        vehicle_spinner = findViewById(R.id.vehicle_spinner)
        // Shown only once onSuccess has built an adapter from a non-empty vehicle list.
        vehicle_spinner.visibility = View.GONE
        title=findViewById(R.id.title)
        prcd_btn = findViewById(R.id.prcd_btn)

        hour_pk_rdb = findViewById(R.id.hour_pk_rdb)
        sel_date_txv = findViewById(R.id.sel_date_txv)
        hour_edt = findViewById(R.id.hour_edt)
        // The hours field can take focus but shows no cursor until it is tapped or its mode is
        // chosen; choosing any other mode hides the cursor again.
        hour_edt.setFocusableInTouchMode(true)
        hour_edt.setCursorVisible(false)
        hour_time_txv = findViewById(R.id.hour_time_txv)

        om_pk_rdb = findViewById(R.id.om_pk_rdb)
        omsd_txv = findViewById(R.id.omsd_txv)
        omed_txv = findViewById(R.id.omed_txv)

        tm_pk_rdb = findViewById(R.id.tm_pk_rdb)
        tmsd_txv = findViewById(R.id.tmsd_txv)
        tmed_txv = findViewById(R.id.tmed_txv)

        od_pk_rdb = findViewById(R.id.od_pk_rdb)
        sd_txv = findViewById(R.id.sd_txv)
        ed_txv = findViewById(R.id.ed_txv)
        od_time_txv = findViewById(R.id.od_time_txv)

        hour_edt.setOnClickListener(View.OnClickListener {
            hour_edt.setCursorVisible(true)
        })
        // This runs before the listeners are attached, so it triggers no callback.
        od_pk_rdb.isChecked = false
        setTimeSectionVisibility()
        title.text=parkingKroModel.name
        // Each of the four mode listeners resets the other sections' labels to their placeholder
        // strings, so validation treats those sections as unpicked, and then unchecks the other
        // three buttons. Unchecking another button runs that button's listener, which unchecks
        // this one in turn; the last assignment puts this button back to the state it was given.
        // The hours listener leaves its own date and time labels alone and only shows the cursor.
        hour_pk_rdb.setOnCheckedChangeListener { buttonView, isChecked ->
            omsd_txv.text = getString(R.string.start_date)
            omed_txv.text = getString(R.string.end_date)
            tmsd_txv.text = getString(R.string.start_date)
            tmed_txv.text = getString(R.string.end_date)
            sd_txv.text = getString(R.string.start_date)
            ed_txv.text = getString(R.string.end_date)
            od_time_txv.text = getString(R.string.time)
            hour_edt.setCursorVisible(true)

            om_pk_rdb.isChecked = false
            tm_pk_rdb.isChecked = false
            od_pk_rdb.isChecked = false
            hour_pk_rdb.isChecked = isChecked
        }
        // Same pattern for the by-days mode; it also empties the hours entry and restores its
        // hint, so a stale hour count cannot carry over.
        od_pk_rdb.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.e(TAG, "od_pk_rdb setOnCheckedChangeListener " + buttonView.isChecked)
            omsd_txv.text = getString(R.string.start_date)
            omed_txv.text = getString(R.string.end_date)
            tmsd_txv.text = getString(R.string.start_date)
            tmed_txv.text = getString(R.string.end_date)
            sel_date_txv.text = getString(R.string.selects_date)
            hour_time_txv.text = getString(R.string.select_booking_time)
            hour_edt.setText("")
            hour_edt.hint=getString(R.string.enter_hours)
            hour_edt.setCursorVisible(false)

            om_pk_rdb.isChecked = false
            tm_pk_rdb.isChecked = false
            hour_pk_rdb.isChecked = false
            od_pk_rdb.isChecked = isChecked

        }

        om_pk_rdb.setOnCheckedChangeListener { buttonView, isChecked ->

            sd_txv.text = getString(R.string.start_date)
            ed_txv.text = getString(R.string.end_date)
            tmsd_txv.text = getString(R.string.start_date)
            tmed_txv.text = getString(R.string.end_date)
            sel_date_txv.text = getString(R.string.selects_date)
            hour_time_txv.text = getString(R.string.select_booking_time)
            od_time_txv.text = getString(R.string.time)
            hour_edt.setText("")
            hour_edt.hint=getString(R.string.enter_hours)
            hour_edt.setCursorVisible(false)

            od_pk_rdb.isChecked = false
            tm_pk_rdb.isChecked = false
            hour_pk_rdb.isChecked = false
            om_pk_rdb.isChecked = isChecked

        }

        tm_pk_rdb.setOnCheckedChangeListener { buttonView, isChecked ->

            sd_txv.text = getString(R.string.start_date)
            ed_txv.text = getString(R.string.end_date)
            od_time_txv.text = getString(R.string.time)
            omsd_txv.text = getString(R.string.start_date)
            omed_txv.text = getString(R.string.end_date)
            sel_date_txv.text = getString(R.string.selects_date)
            hour_time_txv.text = getString(R.string.select_booking_time)
            hour_edt.setText("")
            hour_edt.hint=getString(R.string.enter_hours)
            hour_edt.setCursorVisible(false)

            od_pk_rdb.isChecked = false
            om_pk_rdb.isChecked = false
            hour_pk_rdb.isChecked = false
            tm_pk_rdb.isChecked = isChecked

        }

        // Each selection, including position 0, replaces vehicleObj with the adapter's item; the
        // cast relies on the adapter holding VehicleModel items, as the one built in onSuccess
        // does.
        vehicle_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                Log.e(TAG, "onItemSelected")
                vehicleObj = vehicle_spinner.adapter.getItem(position) as VehicleModel
                Log.e(TAG, "name: " + vehicleObj.vehicle_model)
            }
        }
        makeClickable()
    }


    /**
     * omed_txv and tmed_txv get this listener, but onClick has no branch for them, so tapping them
     * does nothing; they are filled only by setEndDate.
     */
    fun makeClickable() {
        back_img.setOnClickListener(this)
        prcd_btn.setOnClickListener(this)
        od_time_txv.setOnClickListener(this)
        ed_txv.setOnClickListener(this)
        sd_txv.setOnClickListener(this)
        omsd_txv.setOnClickListener(this)
        omed_txv.setOnClickListener(this)
        tmsd_txv.setOnClickListener(this)
        tmed_txv.setOnClickListener(this)
        sel_date_txv.setOnClickListener(this)
        hour_time_txv.setOnClickListener(this)

    }

    /**
     * Tapping a mode's date field first checks that mode's radio button, which through its
     * listener clears the other sections, and then opens the picker.
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.ed_txv -> {
                hour_edt.setCursorVisible(false)
                od_pk_rdb.isChecked = true
                openDateCalendar(ed_txv)
            }
            R.id.sd_txv -> {
                hour_edt.setCursorVisible(false)
                od_pk_rdb.isChecked = true
                openDateCalendar(sd_txv)
            }
            R.id.od_time_txv -> {
                od_pk_rdb.isChecked = true
                hour_edt.setCursorVisible(false)
                // The picker starts from the current time. The listener overwrites only the hour
                // and minute, so the date part and the seconds stay those of now.
                val cal = Calendar.getInstance()
                val timeSetListener =
                    TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                        cal.set(Calendar.HOUR_OF_DAY, hour)
                        cal.set(Calendar.MINUTE, minute)
                        // AM or PM comes from the 24-hour value. Hour 14, minute 5 shows "02:05
                        // PM" and stores "14:05" in dayBookingTime, and hour 0, minute 0 shows
                        // "12:00 AM".
                        var pm=""
                        if (hour < 12) {
                            pm="AM"
                        } else {
                            pm="PM"
                        }
                        val selDate = sd_txv.text.toString()
                        // The time is compared with now only when Utils reports the chosen date
                        // as the current date. Any later date accepts any time.
                        if (Utils.checkyyyyMMddFormatIsCurrentDate(selDate.trim())) {
                            // A rejected time leaves both the label and dayBookingTime as they
                            // were.
                            if (cal.timeInMillis < Calendar.getInstance().timeInMillis) {
                                Toast.makeText(applicationContext, "Invalid Time", Toast.LENGTH_LONG)
                                    .show()
                            } else {
                                od_time_txv.text = "" + SimpleDateFormat("hh:mm").format(cal.time)+" "+pm;
                                dayBookingTime = SimpleDateFormat("HH:mm").format(cal.time)
                            }
                        } else {
                            od_time_txv.text = "" + SimpleDateFormat("hh:mm").format(cal.time)+" "+pm;
                            dayBookingTime = SimpleDateFormat("HH:mm").format(cal.time)
                        }
                    }
                // The picker opens only once a start date is chosen, since the current-date check
                // above reads sd_txv.
                val selectdate=sd_txv.text.toString()
                if (!selectdate.trim().equals(getString(R.string.start_date))) {
                    TimePickerDialog(
                        this, timeSetListener,
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false
                    ).show()
                }else {
                    Toast.makeText(this,
                        getString(R.string.please_select_start_date),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Both subscription modes pass a day count so that the end date is filled from the
            // start: 90 for three months and 30 for one month.
            R.id.tmsd_txv -> {
                hour_edt.setCursorVisible(false)
                tm_pk_rdb.isChecked = true
                openDateCalendar(tmsd_txv, 90, tmed_txv)
            }
            R.id.omsd_txv -> {
                hour_edt.setCursorVisible(false)
                om_pk_rdb.isChecked = true
                openDateCalendar(omsd_txv, 30, omed_txv)
            }
            R.id.sel_date_txv -> {
                hour_pk_rdb.isChecked = true
                openDateCalendar(sel_date_txv)
            }
            // Follows the by-days time flow, but reads sel_date_txv and writes hourBookingTime.
            // Unlike the date fields, this tap does not check the hours radio button.
            R.id.hour_time_txv -> {
                val cal = Calendar.getInstance()
                val timeSetListener =
                    TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                        cal.set(Calendar.HOUR_OF_DAY, hour)
                        cal.set(Calendar.MINUTE, minute)
                        var pm=""
                        if (hour < 12) {
                            pm="AM"
                        } else {
                            pm="PM"
                        }
                        val selDate = sel_date_txv.text.toString()
                        if (Utils.checkyyyyMMddFormatIsCurrentDate(selDate.trim())) {
                            if (cal.timeInMillis < Calendar.getInstance().timeInMillis) {
                                Toast.makeText(applicationContext, "Invalid Time", Toast.LENGTH_LONG)
                                    .show()
                            } else {
                                hour_time_txv.text = "" + SimpleDateFormat("hh:mm").format(cal.time)+" "+pm;
                                hourBookingTime = SimpleDateFormat("HH:mm").format(cal.time)
                            }
                        } else {
                            hour_time_txv.text = "" + SimpleDateFormat("hh:mm").format(cal.time)+" "+pm;
                            hourBookingTime = SimpleDateFormat("HH:mm").format(cal.time)
                        }
                    }
                val selectdate=sel_date_txv.text.toString()
                if (!selectdate.trim().equals(getString(R.string.selects_date))) {
                    TimePickerDialog(this,
                        timeSetListener,
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE),
                        false
                    ).show()
                }else {
                    Toast.makeText(this,
                        getString(R.string.please_select_date),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // The intent carries every booking field, but only those of the chosen mode hold
            // values, since checkAllFieldSelected blanked the others. vehicleObj here is the field
            // set by the spinner.
            R.id.prcd_btn -> {
                if (checkAllFieldSelected()) {
                    val intent = Intent(this, PayNowActivity::class.java)
                    intent.putExtra("parking_object", parkingKroModel)
                    intent.putExtra("vehicle_object", vehicleObj)
                    intent.putExtra("start_date", startDate)
                    intent.putExtra("end_date", endDate)
                    intent.putExtra("park_time", parkTime)
                    intent.putExtra("hour_date", hourDate)
                    intent.putExtra("hour_time", hourTime)
                    intent.putExtra("timeSlotName", timeSlotName)
                    intent.putExtra("renew_BookingId", renewBookingId)
                    startActivity(intent)
                }
            }
            R.id.back_img -> {
                finish()
            }
        }
    }

    /**
     * Shows or hides the shared progress bar for the vehicle request started in onResume.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Shows the message handed over by the HTTP layer; the spinner keeps whatever state it already
     * had.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * An empty reply is ignored without any message. A non-success status, or a missing or empty
     * data array, hides the spinner and asks the user to add a vehicle.
     */
    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        if (!response.toString().isEmpty()) run {
            val jsonObject =
                Utils.jsonObjectOrEmpty(response.toString())
            if (jsonObject.optString(Utils.Status)
                    .equals(Utils.SUCCESS, true)
            ) {
                val jsonArray =
                    jsonObject.optJSONArray("data")
                if (jsonArray != null && jsonArray.length() > 0) {
                    // This local shadows the field of the same name. It is the placeholder entry
                    // put at index 0, and checkAllFieldSelected refuses any vehicle whose model
                    // reads "Select Vehicle".
                    val vehicleObj = VehicleModel()
                    vehicleObj.setVehicle_model("Select Vehicle")
                    vehicleObj.setId("-1")
                    val vehicleModelList =
                        ParseJsonResponse.parseVehicleJsonList(
                            jsonArray
                        )
                    vehicleModelList.add(0, vehicleObj)
                    val adaper =
                        NewSpinnerAdapter(
                            this@BookNowActivity,
                            vehicleModelList,
                            false
                        )
                    vehicle_spinner.adapter = adaper
                    vehicle_spinner.visibility = View.VISIBLE
                    // For a renewal the spinner preselects the first vehicle whose model matches
                    // the "vehicle_name" extra, ignoring case. With no match the index stays 0,
                    // which is the placeholder, so the user must still choose a vehicle.
                    if (renew_parking){
                        renewBookingId=intent.getIntExtra("booking_id",0)
                        var vehicleID=0
                        for (i in vehicleModelList.indices) {
                            if (intent.getStringExtra("vehicle_name").equals(vehicleModelList[i].vehicle_model,true)) {
                               vehicleID= i
                                break
                            }
                        }
                        vehicle_spinner.setSelection(vehicleID)
                    }
                } else {
                    Toast.makeText(this,
                        getString(R.string.Please_add_vehicle),
                        Toast.LENGTH_SHORT
                    ).show()
                    vehicle_spinner.visibility = View.GONE
                }
            } else {
                Toast.makeText(this, getString(R.string.Please_add_vehicle), Toast.LENGTH_SHORT)
                    .show()
                vehicle_spinner.visibility = View.GONE
            }
        }
    }

    /**
     * Parses the start as yyyy-MM-dd, adds the days on the calendar and writes the zero-padded
     * result. A start of Y-3-5 plus 30 days gives Y-04-04, and plus 90 gives Y-06-03. If parsing
     * fails, the calendar keeps the current time, so the end is counted from today.
     */
    fun setEndDate(date: String, days: Int, endDateTxv: TextView) {

        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        try {
            c.time = sdf.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        c.add(Calendar.DATE, days)  // number of days to add
        val sdf1 = SimpleDateFormat("yyyy-MM-dd")
        val selected_date = sdf1.format(c.time);
        endDateTxv.text = "" + selected_date
    }

    /**
     * Writes the picked date as year-month-day without zero padding, with the zero-based month
     * shifted up by one: month index 2, day 5 gives Y-3-5. The later yyyy-MM-dd parses in
     * setEndDate and getBookingNumOfDays still read this form.
     */
    fun openDateCalendar(dateTxv: TextView) {
        val myCalendar = Calendar.getInstance()
        var selected_date = ""
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val myFormat = "yyyy-MM-DD"
            val sdf = SimpleDateFormat(myFormat);
            val newDate =
                "$year-${monthOfYear + 1}-$dayOfMonth"
            dateTxv.text = newDate + ""
            selected_date = newDate + ""
            Log.e(TAG, "selected_date: $selected_date")
        }

        val datePickerDialog = DatePickerDialog(
            this, date, myCalendar[Calendar.YEAR],
            myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH]
        )
        // The dialog opens on today, and its earliest selectable moment is one second before now,
        // so today stays pickable while past days do not.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    /**
     * Works like the one-field version, but after writing the start it fills endDateTxv with the
     * start plus days through setEndDate.
     */
    fun openDateCalendar(dateTxv: TextView, days: Int, endDateTxv: TextView) {
        val myCalendar = Calendar.getInstance()
        var selected_date = ""
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val myFormat = "yyyy-MM-DD"
            val sdf = SimpleDateFormat(myFormat);
            val newDate =
                "$year-${monthOfYear + 1}-$dayOfMonth"
            dateTxv.text = newDate + ""
            selected_date = newDate + ""
            setEndDate(selected_date, days, endDateTxv)
            Log.e(TAG, "selected_date: $selected_date")
        }

        val datePickerDialog = DatePickerDialog(
            this, date, myCalendar[Calendar.YEAR],
            myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    /**
     * Checks in this order: a vehicle list exists, a real vehicle is chosen, a mode is checked,
     * the parking type accepts the vehicle type, and then the chosen mode's fields. Each failure
     * shows one message and falls through to return false. Only a complete mode returns true,
     * after copying its values into the booking fields and blanking those that belong to other
     * modes.
     */
    fun checkAllFieldSelected(): Boolean {
        if (vehicle_spinner.adapter == null) {
            Toast.makeText(this, getString(R.string.Please_add_vehicle), Toast.LENGTH_SHORT).show()
        } else if (vehicleObj.getVehicle_model().equals("Select Vehicle", true)) {
            Toast.makeText(this, "Please select Vehicle", Toast.LENGTH_SHORT).show()
        } else if (!hour_pk_rdb.isChecked && !od_pk_rdb.isChecked && !om_pk_rdb.isChecked && !tm_pk_rdb.isChecked) {
            Toast.makeText(this, getString(R.string.please_select_parking_time), Toast.LENGTH_SHORT)
                .show()
        } else {
            // This is a substring test that ignores case, so the vehicle type passes when it
            // appears anywhere inside the parking type text.
            if (!parkingKroModel.getParking_type().contains(
                    vehicleObj.getVehicle_type(), true
                )
            ) {
                Toast.makeText(
                    this,
                    "Selected parking space not available for " + vehicleObj.getVehicle_type(),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                if (hour_pk_rdb.isChecked) {
                    if (sel_date_txv.getText().toString().equals(
                            getString(R.string.selects_date),
                            true
                        )
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.please_select_date),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else if (hour_edt.getText().toString().trim().length == 0) {
                        // An empty hours field gets an inline error on the field instead of a
                        // toast.
                        hour_edt.setError(getString(R.string.blank_message))
                    } else if (hour_time_txv.getText().toString()
                            .equals(getString(R.string.select_booking_time))
                    ) {
                        Toast.makeText(
                            this, getString(R.string.please_select_booking_time),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // The hours count is taken as typed and then trimmed; this code checks
                        // only that it is not empty.
                        startDate = ""
                        endDate = ""
                        parkTime = hourBookingTime
                        timeSlotName = Utils.Hours
                        hourDate = sel_date_txv.getText().toString()
                        hourTime = hour_edt.getText().toString().trim()
                        return true
                    }
                } else if (od_pk_rdb.isChecked) {
                    if (sd_txv.getText().toString()
                            .equals(getString(R.string.start_date), true)
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.please_select_start_date),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (ed_txv.getText().toString()
                            .equals(getString(R.string.end_date), true)
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.please_select_end_date),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else if (od_time_txv.getText().toString()
                            .equals(getString(R.string.time), true)
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.please_select_time),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        // The span must be at least one whole day, so an end equal to the start
                        // counts 0 and is refused.
                        if (getBookingNumOfDays(
                                sd_txv.getText().toString(), ed_txv.getText().toString()
                            ) >= 1
                        ) {
                            hourDate = ""
                            hourTime = ""
                            startDate = sd_txv.getText().toString()
                            endDate = ed_txv.getText().toString()
                            // parkTime takes the by-days picker time here and the hours picker
                            // time in the hours branch; the month modes clear it because they have
                            // no time field.
                            parkTime = dayBookingTime
                            timeSlotName = Utils.OneDay
                            return true
                        } else {
                            Toast.makeText(
                                this,
                                "Please book parking atleast for 1 Day",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else if (om_pk_rdb.isChecked) {
                    if (omsd_txv.getText().toString()
                            .equals(getString(R.string.start_date), true)
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.please_select_start_date),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (omed_txv.getText().toString()
                            .equals(getString(R.string.end_date), true)
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.please_select_end_date),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        // The one-month end is filled as the start plus 30 days, which counts
                        // exactly 30 here and passes; a shorter span is refused.
                        if (getBookingNumOfDays(
                                omsd_txv.getText().toString(),
                                omed_txv.getText().toString()
                            ) >= 30
                        ) {
                            hourDate = ""
                            hourTime = ""
                            parkTime = ""
                            startDate = omsd_txv.getText().toString()
                            endDate = omed_txv.getText().toString()
                            timeSlotName = Utils.OneMonth
                            return true
                        } else {
                            Toast.makeText(
                                this,
                                "Please book parking atleast for 1 Month",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                } else if (tm_pk_rdb.isChecked) {
                    if (tmsd_txv.getText().toString()
                            .equals(getString(R.string.start_date), true)
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.please_select_start_date),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (tmed_txv.getText().toString()
                            .equals(getString(R.string.end_date), true)
                    ) {
                        Toast.makeText(
                            this,
                            getString(R.string.please_select_end_date),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        // Likewise, the end that setEndDate fills as the start plus 90 days counts
                        // exactly 90 here.
                        if (getBookingNumOfDays(
                                tmsd_txv.getText().toString(), tmed_txv.getText().toString()
                            ) >= 90
                        ) {
                            hourDate = ""
                            hourTime = ""
                            parkTime = ""
                            startDate = tmsd_txv.getText().toString()
                            endDate = tmed_txv.getText().toString()
                            timeSlotName = Utils.ThreeMonth
                            return true
                        } else {
                            Toast.makeText(
                                this,
                                "Please book parking atleast for 3 Months",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Parses both dates at midnight, divides the gap by 86,400,000 ms and truncates the result:
     * Y-3-5 to Y-3-6 gives 1, and Y-3-5 to Y-04-04 gives 30. An end before the start gives a
     * negative count. Any parse failure leaves the result at 0, which every caller refuses.
     */
    fun getBookingNumOfDays(startDate: String, endDate: String): Int {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat)
        // Read in UTC, where every day has 24 hours, so a span across a clock change still
        // counts whole days.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        var result = 0
        try {
            val date1: Date = sdf.parse(startDate)
            val date2: Date = sdf.parse(endDate)
            val diffDays = (date2.time - date1.time) / (24 * 60 * 60 * 1000)
            System.out.println("getBookingNumOfDays: $diffDays")
            result = diffDays.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
