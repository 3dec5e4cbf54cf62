/*
 * Shows the bill for a parking booking and, for a new booking, works out the amounts, takes
 * payment through the PayUmoney SDK and reports it to the app's server. onCreate first reads the
 * parking, vehicle and booking objects from the intent through onNewIntent, then binds the views
 * in inIt, then fills them in setFieldsData, which both reads those models and writes to the
 * views. setFieldsData leaves the subtotal in parkingKroModel.price and the discount, GST and
 * total in finalDiscPrice, totalDisPriceVal, gstPrice and totalPriceVal, and launchPayUMoneyFlow
 * and sendSuccessResponseToOwnServer read them later. A press on the pay button builds signed
 * payment params and starts the PayUmoney flow; onActivityResult posts a successful result to
 * /booking_payment/, and onSuccess shows the receipt and returns to MainActivity. When a booking
 * model is present the screen only displays that booking and the pay button is hidden.
 */
package cws.infotech.parkingkro

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.payumoney.core.PayUmoneyConfig
import com.payumoney.core.PayUmoneySdkInitializer.PaymentParam
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import com.payumoney.sdkui.ui.utils.ResultModel

import cws.infotech.parkingkro.Utils.AppEnvironment
import cws.infotech.parkingkro.Utils.AppPreference
import cws.infotech.parkingkro.Utils.Constants
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.config.MyApplication
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.model.BookingModel
import cws.infotech.parkingkro.model.ParkingKroModel
import cws.infotech.parkingkro.model.VehicleModel

import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own click listener for the back and pay buttons and as the HttpResponseListener
 * handed to HttpRestImpl, so server progress, errors and replies come back to showProgress,
 * onError and onSuccess below.
 */
class PayNowActivity : AppCompatActivity(), View.OnClickListener, HttpResponseListener {
    /**
     * Built and signed by launchPayUMoneyFlow on each pay press; null until the first press gets
     * that far.
     */
    private var mPaymentParams: PaymentParam? = null

    /**
     * Set from the vehicle_object extra; sendSuccessResponseToOwnServer dereferences it with !!,
     * so a payment needs it non-null.
     */
    var vehicleObj: VehicleModel? = null
    /**
     * Set from the parking_object extra; setFieldsData overwrites its price field with the
     * computed subtotal text, which is later sent to the server as amout.
     */
    var parkingKroModel: ParkingKroModel? = null
    /**
     * A non-null value switches the screen to display mode for an existing booking; it comes from
     * booking_response in a notification or from booking_object, and booking_object wins when both
     * are present.
     */
    var bookingModel: BookingModel? = null
    /**
     * Created in onCreate with this activity as both the context and the response listener.
     */
    lateinit var httpRestImp: HttpRestImpl
    lateinit var back_img: ImageView
    lateinit var pay_now_btn: TextView
    lateinit var title: TextView
    lateinit var progress_bar: ProgressBar
    lateinit var park_address_txv: TextView
    lateinit var disc_ly: RelativeLayout
    lateinit var disc_title_txv: TextView
    lateinit var disc_val_txv: TextView
    lateinit var promo_ly: RelativeLayout
    lateinit var prom_txv: TextView
    lateinit var prom_cod_txv: TextView
    lateinit var park_num_txv: TextView
    lateinit var div: View
    lateinit var tax_txv: TextView
    lateinit var tax_title_txv: TextView
    lateinit var mAdView: AdView

    lateinit var tot_txv: TextView
    lateinit var tot_tt_txv: TextView
    lateinit var sub_txv: TextView
    lateinit var sub_tt_txv: TextView


    lateinit var veh_type_txv: TextView
    lateinit var veh_model_txv: TextView
    lateinit var veh_num_txv: TextView
    lateinit var veh_ins_txv: TextView
    lateinit var park_time_txv: TextView
    lateinit var cancel_res_txv: TextView
    /**
     * Hours booked, parsed from the hour_time extra only inside the hourly-discount branches of
     * setFieldsData; it stays 0 when those branches do not run.
     */
    var numHours = 0
    /**
     * Payable total as formatted by getTotalPrice; if that never succeeds it stays empty, and
     * launchPayUMoneyFlow then fails to parse it and stops before starting a payment.
     */
    var totalPriceVal = ""
    /**
     * Discount sent to the server as discounted_price; the text of finalDiscPrice, so "0.0" when
     * no discount applies.
     */
    var totalDisPriceVal = ""
    /**
     * GST rate in percent, used by getGstValue and sent as gst_percentage.
     */
    val gstPercentage = 18
    /**
     * GST amount as text from getGstValue; shown on screen, added into the total and sent as
     * gst_amount.
     */
    var gstPrice = ""
    var gstPriceVal = 0.0
    /**
     * Discount for the whole stay, subtracted in getTotalPrice; 0.0 when no discount branch in
     * setFieldsData applies.
     */
    var finalDiscPrice = 0.0
    var timeslotName = ""
    /**
     * Id of a booking being renewed, from the renew_BookingId extra; sent as renew_bookingId and 0
     * for a new booking.
     */
    var reNewBookingId = 0
    var TAG = "PayNowActivity"
    /**
     * Raw PayU response text stored by onActivityResult so that onSuccess, which runs after the
     * server replies, can build the receipt from it.
     */
    var payuResponse = ""
    /**
     * Transaction details from the SDK; shown only in the failure dialog of onActivityResult.
     */
    var merchantResponse = ""
    // Sample PayU success response payload
    var staticResp =
        "{\"status\":0,\"message\":\"payment status for :299043638\",\"result\":{\"postBackParamId\":225169351,\"mihpayid\":\"9751262547\",\"paymentId\":299043638,\"mode\":\"CC\",\"status\":\"success\",\"unmappedstatus\":\"captured\",\"key\":\"MERCHANT_KEY_PLACEHOLDER\",\"txnid\":\"TXNID1580199171751\",\"amount\":\"1.01\",\"additionalCharges\":\"\",\"addedon\":\"2020-01-28 13:43:44\",\"createdOn\":1580199273000,\"productinfo\":\"Sample Parking\",\"firstname\":\"Alex\",\"lastname\":\"\",\"address1\":\"\",\"address2\":\"\",\"city\":\"\",\"state\":\"\",\"country\":\"\",\"zipcode\":\"\",\"email\":\"alex@mail.example\",\"phone\":\"5550100000\",\"udf1\":\"\",\"udf2\":\"\",\"udf3\":\"\",\"udf4\":\"\",\"udf5\":\"\",\"udf6\":\"\",\"udf7\":\"\",\"udf8\":\"\",\"udf9\":\"\",\"udf10\":\"\",\"hash\":\"daadce821d2f3690d16fe091764aad9176240f53f2274f5ed1715e318e02a4559c597f460dbd73a404814d8816467fbd2faf717e5852b15e8561b20356903708\",\"field1\":\"5801992720916578304271\",\"field2\":\"T67870\",\"field3\":\"1.01\",\"field4\":\"9751262547\",\"field5\":\"100\",\"field6\":\"02\",\"field7\":\"AUTHPOSITIVE\",\"field8\":\"\",\"field9\":\"Transaction is Successful\",\"bank_ref_num\":\"5801992720916578304271\",\"bankcode\":\"CC\",\"error\":\"E000\",\"error_Message\":\"No Error\",\"cardToken\":\"CARD_TOKEN_PLACEHOLDER\",\"offer_key\":\"\",\"offer_type\":\"\",\"offer_availed\":\"\",\"pg_ref_no\":\"\",\"offer_failure_reason\":\"\",\"name_on_card\":\"payu\",\"cardnum\":\"536303XXXXXX1224\",\"cardhash\":\"\",\"card_type\":\"\",\"card_merchant_param\":null,\"version\":\"\",\"postUrl\":\"https:\\/\\/www.payumoney.com\\/mobileapp\\/payumoney\\/success.php\",\"calledStatus\":false,\"additional_param\":\"\",\"amount_split\":\"{\\\"PAYU\\\":\\\"1.01\\\"}\",\"discount\":\"\",\"net_amount_debit\":\"1.01\",\"fetchAPI\":null,\"paisa_mecode\":\"\",\"meCode\":\"{\\\"MID\\\":\\\"MID_PLACEHOLDER\\\",\\\"TKey\\\":\\\"TKEY_PLACEHOLDER\",\"payuMoneyId\":\"299043638\",\"encryptedPaymentId\":null,\"id\":null,\"surl\":null,\"furl\":null,\"baseUrl\":null,\"retryCount\":0,\"merchantid\":null,\"payment_source\":null,\"isConsentPayment\":0,\"pg_TYPE\":\"HdfcCYBER\",\"s2SPbpFlag\":false},\"errorCode\":null,\"responseCode\":null}"
    /**
     * Created in onCreate; its isOverrideResultScreen flag is passed along each time the payment
     * flow starts.
     */
    private var mAppPreference: AppPreference? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_now)
        mAppPreference = AppPreference()
        // onNewIntent is called by hand with the launch intent so the parking, vehicle and booking
        // models are read before setFieldsData uses them.
        onNewIntent(intent!!)
        httpRestImp = HttpRestImpl(this, this)
        // inIt must run before setFieldsData, because the lateinit views are only assigned there
        // and reading one earlier throws.
        inIt()
        setFieldsData()
    }

    /**
     * Reads the models from the intent extras; runs from onCreate and also when Android delivers a
     * new intent to this activity. Each extra only overwrites its field when present, so absent
     * extras keep the values already held.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e(TAG, "onNewIntent")
        if (intent!!.hasExtra("notification_type")) {
            Log.e(TAG, "notification_type: " + intent.getIntExtra("notification_type", 0))
            // Notification types 1, 2 and 3 carry a JSON array of bookings in booking_response;
            // only the first parsed entry is kept, and an empty array or empty parse result leaves
            // bookingModel as it was.
            if (intent.getIntExtra("notification_type", 0) == 1
                || intent.getIntExtra("notification_type", 0) == 2
                || intent.getIntExtra("notification_type", 0) == 3) {
                Log.e(TAG, "booking_response : " + intent.getStringExtra("booking_response"))
                // A string that is not a JSON array makes this constructor throw, and nothing in
                // this method catches it.
                val bookingResponse = JSONArray(intent.getStringExtra("booking_response"))
                if (bookingResponse.length() > 0) {
                    val bookingDetails = BookingModel.parseJsonArrayResponse(bookingResponse)
                    if (bookingDetails.size > 0) {
                        bookingModel = bookingDetails[0]
                        Log.e(TAG, "bookingModel name: " + bookingModel!!.parkingName)
                    }
                }
            }
        }
        if (intent.hasExtra("parking_object")) {
            parkingKroModel = intent.getParcelableExtra("parking_object")
        }
        if (intent.hasExtra("vehicle_object")) {
            vehicleObj = intent.getParcelableExtra("vehicle_object")
        }
        // Checked after the notification payload, so a booking_object extra replaces a booking
        // parsed from booking_response.
        if (intent.hasExtra("booking_object")) {
            bookingModel = intent.getParcelableExtra("booking_object")
        }
        if (intent.hasExtra("renew_BookingId")) {
            reNewBookingId = intent.getIntExtra("renew_BookingId", 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner ad follows the activity lifecycle here and in onPause and onDestroy; mAdView
        // is assigned in inIt during onCreate, so it exists before any of these run.
        mAdView.resume();
    }

    override fun onPause() {
        mAdView.pause();
        super.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()
        mAdView.destroy()
    }

    /**
     * Fills the bill. For a booking being paid now (timeSlotName extra present) it computes the
     * discount, subtotal and GST from either the car prices or the general prices of
     * parkingKroModel, then writes amounts, vehicle and booking details. Everything sits in one
     * try, so any exception, such as a price string that does not parse or a null parkingKroModel,
     * stops the method and leaves later views with their layout text.
     */
    private fun setFieldsData() {
        try {
            // timeSlotName marks a booking being paid for now; without it only the display code
            // after this block runs.
            if (intent.hasExtra("timeSlotName")) {
                // Days from start_date to end_date; 0 when either is empty or unparseable, which
                // leaves only the hourly discount case reachable below.
                var numOfDays = 0
                if (intent.getStringExtra("start_date")
                        .isNotEmpty() && intent.getStringExtra("end_date").isNotEmpty()
                ) {
                    numOfDays = getBookingNumOfDays(
                        intent.getStringExtra("start_date"),
                        intent.getStringExtra("end_date")
                    )
                }

                // A vehicle whose type contains Utils.Car, ignoring case, uses the car prices; any
                // other vehicle, or a null vehicleObj, uses the general prices in the else branch.
                if (vehicleObj != null && vehicleObj!!.vehicle_type.contains(Utils.Car, true)) {
                    // An empty monthly price becomes 0.0, which makes getSubTotalPrice price long
                    // stays day by day.
                    val carMonthPrice =
                        if (parkingKroModel!!.carMonthlyPrice.isNotEmpty()) parkingKroModel!!.carMonthlyPrice.toDouble() else 0.0
                    var discountPriceDailyCar = 0.0
                    // The per-day discount is the listed day price minus the text
                    // Utils.getParkingKroDiscountedPrice returns for it; an empty or literal
                    // "null" result means no day discount and 0.0 stays. Example: 100 listed and
                    // 90 returned give 10.0.
                    if (Utils.getParkingKroDiscountedPrice(parkingKroModel!!.carDayPrice)
                            .isNotEmpty() && !Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.carDayPrice
                        ).equals("null")
                    ) {
                        discountPriceDailyCar = parkingKroModel!!.carDayPrice.toDouble() - Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.carDayPrice
                        ).toDouble()
                        Log.e(TAG, "day discounted_price " + discountPriceDailyCar)
                        discountPriceDailyCar =
                            Utils.getValTwoDigitAfterDecimal(discountPriceDailyCar)
                    }
                    var discountPriceMonthlyCar = 0.0

                    // The same difference for the monthly price, counted per 30-day block.
                    // Example: 2500 listed and 2200 returned give 300.0.
                    if (Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.carMonthlyPrice
                        ).isNotEmpty()
                        && !Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.carMonthlyPrice
                        ).equals("null")
                    ) {
                        discountPriceMonthlyCar = parkingKroModel!!.carMonthlyPrice.toDouble() - Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.carMonthlyPrice
                        ).toDouble()
                        Log.e(TAG, "month discounted_price " + discountPriceMonthlyCar)
                        discountPriceMonthlyCar =
                            Utils.getValTwoDigitAfterDecimal(discountPriceMonthlyCar)
                    }

                    // Thirty or more days with a monthly discount: whole 30-day blocks get the
                    // monthly discount and leftover days the daily one, which is 0.0 if no day
                    // discount exists. Example: 45 days with 300.0 and 10.0 gives quot 1,
                    // remainder 15, and 300 + 150 = 450.0.
                    if (numOfDays >= 30 && Utils.getParkingKroDiscountedPrice(parkingKroModel!!.carMonthlyPrice)
                            .isNotEmpty() && !Utils.getParkingKroDiscountedPrice(parkingKroModel!!.carMonthlyPrice).equals(
                            "null"
                        )
                    ) {

                        val remainder = numOfDays % 30
                        val quot = numOfDays / 30
                        Log.e(
                            TAG,
                            "monthDisPrice=" + discountPriceMonthlyCar + " , remainder= " + remainder + ", quot= " + quot + " dailyDisPrice= " + discountPriceDailyCar
                        )
                        val price = if (remainder == 0) {
                            (discountPriceMonthlyCar * quot)
                        } else {
                            (discountPriceMonthlyCar * quot) + (discountPriceDailyCar * remainder)
                        }

                        Log.e(TAG, "month discounted_Price " + price + " ," + quot)
                        finalDiscPrice = Utils.getValTwoDigitAfterDecimal(price)
                        disc_val_txv.text = "-" + getString(R.string.rs_symbol) + finalDiscPrice
                    } else if (numOfDays >= 1 && Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.carDayPrice
                        ).isNotEmpty() && !Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.carDayPrice
                        ).equals(
                            "null"
                        )
                    ) {
                        // Fewer than 30 days, or no monthly discount: day discount times days, so
                        // 10 days at 10.0 gives 100.0.
                        val price = Utils.getValTwoDigitAfterDecimal(numOfDays * discountPriceDailyCar)
                        finalDiscPrice = price
                        Log.e(TAG, "day discounted_Price " + price + " ," + numOfDays)
                        disc_val_txv.text = "-" + getString(R.string.rs_symbol) + price
                    } else if (intent.hasExtra("hour_time") && intent.getStringExtra("hour_time")
                            .isNotEmpty() && !intent.getStringExtra("hour_time")
                            .equals("0") && Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.carHourPrice
                        ).isNotEmpty()
                    ) {
                        // Reached only when no day-based case applied and hour_time is present,
                        // non-empty and not "0"; non-numeric text throws and ends setFieldsData.
                        // The discount is the per-hour difference times hours, so 20 listed, 15
                        // returned and 3 hours give 15.0.
                        numHours = intent.getStringExtra("hour_time").toInt()
                        val price =
                            parkingKroModel!!.carHourPrice.toDouble() - Utils.getParkingKroDiscountedPrice(
                                parkingKroModel!!.carHourPrice
                            ).toDouble()
                        Log.e(TAG, "hour discounted_Price " + price + " ," + numHours)
                        finalDiscPrice = Utils.getValTwoDigitAfterDecimal(price * numHours)
                        disc_val_txv.text = "-" + getString(R.string.rs_symbol) + finalDiscPrice
                    } else {
                        // No discount case fits: the discount row is hidden and finalDiscPrice
                        // stays 0.0.
                        disc_ly.visibility = View.GONE
                    }
                    // Stored as text for the discounted_price field of the server request.
                    totalDisPriceVal = "" + finalDiscPrice

                    // Hour slots use the hour rate with no monthly rate; other slots use the day
                    // rate plus the monthly rate for 30-day blocks. parkingKroModel.price gets the
                    // subtotal at listed rates, while GST is taken on the subtotal at discounted
                    // rates.
                    if (intent.getStringExtra("timeSlotName")
                            .equals(Utils.Hours, true)
                    ) {
                        // numHours is the value set in the hourly branch above, so if that branch
                        // did not run it is 0 and the subtotal is "0". With monthlyPrice 0.0 the
                        // result is always hours times rate.
                        parkingKroModel!!.price = getSubTotalPrice(
                            numHours, parkingKroModel!!.carHourPrice.toDouble(), 0.0
                        )
                        // Example: 3 hours at a discounted rate of 15 give a subtotal of "45" and
                        // a GST of 8.1.
                        getGstValue(
                            getSubTotalPrice(
                                numHours,
                                Utils.getParkingKroDiscountedPrice(parkingKroModel!!.carHourPrice)
                                    .toDouble(), 0.00
                            )
                        )

                    } else {
                        // Example: 45 days at 100 with a monthly rate of 2500 give 2500 + 15 × 100
                        // = "4000".
                        parkingKroModel!!.price = getSubTotalPrice(
                            numOfDays, parkingKroModel!!.carDayPrice.toDouble(), carMonthPrice
                        )
                        // GST is computed on the subtotal at discounted day and month rates, so
                        // with a discount it is below 18% of the subtotal shown.
                        getGstValue(
                            getSubTotalPrice(
                                numOfDays,
                                Utils.getParkingKroDiscountedPrice(parkingKroModel!!.carDayPrice)
                                    .toDouble(),
                                Utils.getParkingKroDiscountedPrice(carMonthPrice.toString()).toDouble()
                            )
                        )

                    }

                } else {
                    // General prices: an empty monthlyPrice counts as 0.0, which turns off block
                    // pricing in getSubTotalPrice.
                    val monthPrice =
                        if (parkingKroModel!!.monthlyPrice.isNotEmpty()) parkingKroModel!!.monthlyPrice.toDouble() else 0.0
                    var discountPriceDaily = 0.0
                    // Here the per-day discount is price minus discountPrice, formatted with #.##
                    // in US symbols and parsed back to keep at most two decimals. At this point
                    // price still holds the per-day rate, e.g. 100 and 85 give 15.0.
                    if (parkingKroModel!!.discountPrice.isNotEmpty() && !parkingKroModel!!.discountPrice.equals(
                            "null"
                        )
                    ) {
                        val frmt = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                        discountPriceDaily =
                            frmt.format(parkingKroModel!!.price.toDouble() - parkingKroModel!!.discountPrice.toDouble())!!
                                .toDouble()
                        Log.e(TAG, "day discounted_price " + discountPriceDaily)
                    }
                    var discountPriceMonthly = 0.0
                    // The monthly discount is monthlyPrice minus monthlyDiscountPrice, rounded the
                    // same way, e.g. 2500 and 2200 give 300.0.
                    if (parkingKroModel!!.monthlyDiscountPrice.isNotEmpty() && !parkingKroModel!!.monthlyDiscountPrice.equals(
                            "null"
                        )
                    ) {
                        val frmt = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                        discountPriceMonthly =
                            frmt.format(parkingKroModel!!.monthlyPrice.toDouble() - parkingKroModel!!.monthlyDiscountPrice.toDouble())!!
                                .toDouble()
                        Log.e(TAG, "month discounted_price " + discountPriceMonthly)
                    }
                    // Same block rule as the car branch: 45 days with 300.0 monthly and 15.0 daily
                    // give 300 + 225 = 525.0.
                    if (numOfDays >= 30 && parkingKroModel!!.monthlyDiscountPrice.isNotEmpty() && !parkingKroModel!!.monthlyDiscountPrice.equals(
                            "null"
                        )
                    ) {

                        val remainder = numOfDays % 30
                        val quot = numOfDays / 30
                        Log.e(
                            TAG,
                            "monthDisPrice=" + discountPriceMonthly + " , remainder= " + remainder + ", quot= " + quot + " dailyDisPrice= " + discountPriceDaily
                        )
                        val price = if (remainder == 0) {
                            (discountPriceMonthly * quot)
                        } else {
                            (discountPriceMonthly * quot) + (discountPriceDaily * remainder)
                        }
                        Log.e(TAG, "month discounted_price " + price + "," + quot)
                        finalDiscPrice = Utils.getValTwoDigitAfterDecimal(price)
                        disc_val_txv.text = "-" + getString(R.string.rs_symbol) + finalDiscPrice
                    } else if (numOfDays >= 1 && parkingKroModel!!.discountPrice.isNotEmpty() && !parkingKroModel!!.discountPrice.equals(
                            "null"
                        )
                    ) {
                        // Under 30 days, or no monthly discount: days times the daily discount,
                        // e.g. 10 × 15.0 = 150.0.
                        val price = Utils.getValTwoDigitAfterDecimal(numOfDays * discountPriceDaily)
                        Log.e(TAG, "day discounted_price " + price + " ," + numOfDays)
                        finalDiscPrice = price
                        disc_val_txv.text = "-" + getString(R.string.rs_symbol) + price
                    } else if (intent.hasExtra("hour_time") && intent.getStringExtra("hour_time")
                            .isNotEmpty() && !intent.getStringExtra("hour_time")
                            .equals("0") && Utils.getParkingKroDiscountedPrice(
                            parkingKroModel!!.hourPrice
                        ).isNotEmpty()
                    ) {
                        // Same hourly rule as the car branch, using hourPrice; hour_time must be
                        // present, non-empty and not "0".
                        numHours = intent.getStringExtra("hour_time").toInt()
                        val price =
                            parkingKroModel!!.hourPrice.toDouble() - Utils.getParkingKroDiscountedPrice(
                                parkingKroModel!!.hourPrice
                            ).toDouble()
                        Log.e(TAG, "hour discounted_price " + price + " ," + numHours)
                        finalDiscPrice = Utils.getValTwoDigitAfterDecimal(price * numHours)
                        disc_val_txv.text = "-" + getString(R.string.rs_symbol) + finalDiscPrice
                    } else {
                        disc_ly.visibility = View.GONE
                    }
                    totalDisPriceVal = "" + finalDiscPrice;
                    if (intent.getStringExtra("timeSlotName").equals(Utils.Hours, true)) {
                        // Hour slot: subtotal at the listed hour rate for numHours, with no
                        // monthly block pricing.
                        parkingKroModel!!.price = getSubTotalPrice(
                            numHours, parkingKroModel!!.hourPrice.toDouble(), 0.0
                        )
                        getGstValue(
                            getSubTotalPrice(
                                numHours,
                                Utils.getParkingKroDiscountedPrice(parkingKroModel!!.hourPrice)
                                    .toDouble(), 0.00
                            )
                        )

                    } else {
                        // GST has to be taken before the next statement, because this call reads
                        // parkingKroModel.price as the per-day rate and the next statement
                        // replaces that field with the subtotal.
                        getGstValue(
                            getSubTotalPrice(
                                numOfDays,
                                Utils.getParkingKroDiscountedPrice(parkingKroModel!!.price)
                                    .toDouble(),
                                Utils.getParkingKroDiscountedPrice(monthPrice.toString()).toDouble()
                            )
                        )
                        // Subtotal at listed rates, e.g. 10 days at 100 gives "1000"; from here on
                        // price holds a total and no longer a rate.
                        parkingKroModel!!.price = getSubTotalPrice(
                            numOfDays, parkingKroModel!!.price.toDouble(), monthPrice
                        )
                    }
                }

            }
            // Amounts for a booking being paid now. getTotalPrice also stores the total in
            // totalPriceVal, the amount later charged. Example: subtotal "4000", GST "639" (on a
            // discounted 3550) and discount 450.0 show a total of 4189.
            if (parkingKroModel != null) {
                sub_txv.text = getString(R.string.sub_total);
                sub_tt_txv.text = getString(R.string.rs_symbol) + parkingKroModel!!.price
                tax_title_txv.text = getString(R.string.gst);
                tax_txv.text = "+" + getString(R.string.rs_symbol) + gstPrice
                tot_txv.text =
                    getString(R.string.rs_symbol) + getTotalPrice(
                        gstPrice,
                        parkingKroModel!!.price,
                        finalDiscPrice
                    );
                tot_tt_txv.text = getString(R.string.total);
            }
            if (vehicleObj != null) {
                veh_type_txv.text = "Type: " + vehicleObj!!.vehicle_type
                veh_model_txv.text = "Model: " + vehicleObj!!.vehicle_model
                veh_num_txv.text = "Number: " + vehicleObj!!.vehicle_number
                // An insurance end date of "0000-00-00" hides the insurance line.
                if (!vehicleObj!!.insurance_end_date.equals("0000-00-00")) {
                    veh_ins_txv.text = "Ins. Exp. Date: " + vehicleObj!!.insurance_end_date
                } else {
                    veh_ins_txv.visibility = View.GONE
                }
            }
            // An existing booking is only shown: the pay button and divider are hidden, and the
            // amounts below come from the booking and replace any computed above.
            if (bookingModel != null) {
                Log.e(TAG, "bookingModel not null")
                title.text = bookingModel!!.parkingName
                park_address_txv.visibility = View.VISIBLE
                park_num_txv.visibility = View.VISIBLE
                pay_now_btn.visibility = View.GONE
                div.visibility = View.GONE
                // The discount row shows only for a discount that is non-empty and not "null" in
                // any case; the branches below may change this again.
                if (bookingModel!!.disPrice.isNotEmpty() && !bookingModel!!.disPrice.equals("null", true)) {
                    disc_ly.visibility = View.VISIBLE

                } else {
                    disc_ly.visibility = View.GONE
                }
                // User type 3 sees the earning side: the customer bill, a fee taken off it and the
                // remaining vendor amount, with the discount row used to show GST. getUserType
                // defaults to 2 here, so an unset type never takes this branch.
                if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 3) {
                    Utils.PayNowComeFromProvider = false;
                    sub_txv.text = getString(R.string.customer_bill);
                    sub_tt_txv.text = getString(R.string.rs_symbol) + bookingModel!!.total_amount
                    tax_title_txv.text = getString(R.string.parkingkro_fees);
                    // Base for the fee. With a positive discount it is amount minus discount, e.g.
                    // 500 and 50 give 450.0; otherwise total_amount minus gstAmount, e.g. 590 and
                    // 90 give 500.0. A discount that does not parse counts as 0, and any other
                    // parse failure gives 0.0.
                    var cust_paid_amount = 0.0;
                    try {
                        if ((bookingModel!!.disPrice.toDoubleOrNull() ?: 0.0) > 0) {
                            cust_paid_amount =
                                bookingModel!!.amount.toDouble() - bookingModel!!.disPrice.toDouble()
                        } else {
                            cust_paid_amount =
                                bookingModel!!.total_amount.toDouble() - bookingModel!!.gstAmount.toDouble();
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        cust_paid_amount = 0.0
                    }

                    Log.e(
                        TAG,
                        "cust_paid_amount = " + cust_paid_amount + " cust_paid_dis = " + bookingModel!!.disPrice + " cust_paid_gstamount= " + bookingModel!!.gstAmount
                    )
                    // Fee and vendor amounts both come from Utils helpers given this base as text
                    // and the booking's commission.
                    tax_txv.text = "-" + getString(R.string.rs_symbol) + Utils.getParkingKroFees(
                        cust_paid_amount.toString(),
                        bookingModel!!.commission
                    )
                    tot_txv.text = getString(R.string.rs_symbol) + Utils.getVendorPrice(
                        cust_paid_amount.toString(),
                        bookingModel!!.commission
                    )

                    tot_tt_txv.text = getString(R.string.vendor_bill)

                    if ((bookingModel!!.disPrice.toDoubleOrNull() ?: 0.0) > 0) {
                        prom_txv.text = getString(R.string.discounted_price);
                        prom_cod_txv.text =
                            "-" + getString(R.string.rs_symbol) + bookingModel!!.disPrice
                        promo_ly.visibility = View.GONE
                    } else {
                        promo_ly.visibility = View.GONE
                    }
                    // The discount row is relabelled to show the booking's stored GST amount as a
                    // deduction.
                    disc_title_txv.text =
                        "GST(18%)"
                    disc_val_txv.text =
                        "-" + getString(R.string.rs_symbol) + bookingModel!!.gstAmount

                    disc_ly.visibility = View.VISIBLE;
                } else {
                    // Other users see the subtotal, GST and total stored on the booking. The
                    // discount row is hidden first and shown again only for a discount that parses
                    // to more than 0; one that does not parse leaves it hidden.
                    disc_ly.visibility = View.GONE;
                    if (bookingModel!!.disPrice.isNotEmpty() && !bookingModel!!.disPrice.equals(
                            "null", true
                        )
                    ) {
                        try {
                            if (bookingModel!!.disPrice.toDouble() > 0) {
                                disc_ly.visibility = View.VISIBLE;
                                disc_val_txv.text =
                                    "-" + getString(R.string.rs_symbol) + bookingModel!!.disPrice

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    sub_txv.text = getString(R.string.sub_total)
                    sub_tt_txv.text = getString(R.string.rs_symbol) + bookingModel!!.amount
                    tax_title_txv.text = getString(R.string.gst);
                    tax_txv.text = "+" + getString(R.string.rs_symbol) + bookingModel!!.gstAmount
                    tot_txv.text =
                        getString(R.string.rs_symbol) + bookingModel!!.total_amount
                    tot_tt_txv.text = getString(R.string.total);
                }

                park_address_txv.text =
                    "Address: " + bookingModel!!.parkingAddress + "\n" + bookingModel!!.location
                // User type 2 sees the parking's phone number; others see the mobile of the
                // booking user, read from the JSON text in bookUserObj. Invalid JSON there throws
                // and ends the method through the outer catch.
                if (MySharedPrefrences.getUserType("UserTypeKey", 0) == 2) {
                    park_num_txv.text = "Phone: " + bookingModel!!.parNumber
                } else if (bookingModel!!.bookUserObj != null && bookingModel!!.bookUserObj.isNotEmpty()) {
                    val bookUserObj = JSONObject(bookingModel!!.bookUserObj);
                    park_num_txv.text = "Phone: " + bookUserObj.optString("mobile")
                }
                // Only the first vehicle of the booking is shown; its text replaces any written
                // from vehicleObj above.
                if (bookingModel!!.vehicleList != null && bookingModel!!.vehicleList.size > 0) {
                    val model = bookingModel!!.vehicleList[0];
                    veh_type_txv.text = "Type: " + model.vehicle_type
                    veh_model_txv.text = "Model: " + model.vehicle_model
                    veh_num_txv.text = "Number: " + model.vehicle_number
                    if (!model.insurance_end_date.equals("0000-00-00")) {
                        veh_ins_txv.text = "Ins. Exp. Date: " + model.insurance_end_date
                    } else {
                        veh_ins_txv.visibility = View.GONE
                    }
                }
                // Hour bookings show date, time and hours; all others show the start to end date
                // range and the time.
                if (bookingModel!!.timeSlotType.equals(Utils.Hours, true)) {
                    park_time_txv.text =
                        "Booking Date: " + bookingModel!!.startDate + "\n" + "Booking Time: " + (bookingModel!!.time) + "\n" + "Booking Hour: " + bookingModel!!.hour
                } else {
                    park_time_txv.text = bookingModel!!.startDate + " To " + bookingModel!!.endDate +
                            "\n" + bookingModel!!.time
                }

                // A cancelled booking shows the cancel_reason extra if one was passed, otherwise
                // the stored reason; a cancel_reason extra alone also shows a reason for a booking
                // not flagged as cancelled.
                if (bookingModel!!.isBookingCancel == 1) {
                    cancel_res_txv.visibility = View.VISIBLE;
                    cancel_res_txv.text =
                        "Booking Canceled due to " + (intent.getStringExtra("cancel_reason") ?: bookingModel!!.cancelReason)
                } else {
                    if (intent.hasExtra("cancel_reason")) {
                        cancel_res_txv.visibility = View.VISIBLE;
                        cancel_res_txv.text =
                            "Booking Canceled due to " + intent.getStringExtra("cancel_reason")
                    }
                }



                // Notifications set this text last, so they override the reason above: types 2 and
                // 3 show the stored cancel reason, and type 1 reports that the first vehicle was
                // picked up. An empty vehicle list makes type 1 throw into the outer catch.
                if (intent.hasExtra("notification_type")) {
                    if (intent.getIntExtra(
                            "notification_type", 0
                        ) == 2 || intent.getIntExtra(
                            "notification_type", 0
                        ) == 3
                    ) {
                        cancel_res_txv.visibility = View.VISIBLE;
                        cancel_res_txv.text =
                            "Booking Canceled due to " + bookingModel!!.cancelReason
                    } else if (intent.getIntExtra(
                            "notification_type", 0
                        ) == 1
                    ) {
                        cancel_res_txv.visibility = View.VISIBLE;
                        cancel_res_txv.text =
                            bookingModel!!.vehicleList.get(0).vehicle_model + " vehicle has been picked from " + bookingModel!!.parkingName + "\n" + bookingModel!!.location

                    }
                }
            } else {
                // No booking to display: the address and phone lines are hidden and only the
                // computed bill remains.
                Log.e(TAG, "bookingModel null")
                park_address_txv.visibility = View.GONE
                park_num_txv.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Price for numDays units at rate price, with whole 30-unit blocks at monthlyPrice when one is
     * given. Up to 29 units, or with monthlyPrice 0.0, it is a plain product: 20 at 100.0 gives
     * "2000". From 30 on: 60 at 100.0 with 2500.0 gives 2 × 2500 = "5000", and 45 gives 2500 +
     * 1500 = "4000". Zero units give "0".
     */
    private fun getSubTotalPrice(numDays: Int, price: Double, monthlyPrice: Double): String {
        val subTotalprice: String
        if (numDays <= 29) {
            subTotalprice = (numDays * price).toString()
        } else if (numDays >= 30 && monthlyPrice != 0.0) {
            val remainder = numDays % 30
            val quot = numDays / 30
            subTotalprice = if (remainder == 0) {
                (quot * monthlyPrice).toString()
            } else {
                ((quot * monthlyPrice) + (remainder * price)).toString()
            }
        } else {
            subTotalprice = (numDays * price).toString()
        }
        Log.e(TAG, "subTotalprice " + subTotalprice)
        // Formatted as getTotalPrice does, so 150.0 reads "150" and 121.5 stays "121.5"; every
        // amount here is written with a point, since it is parsed back and sent on.
        return DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(subTotalprice.toDouble())
    }

    /**
     * GST plus subtotal minus discount, kept to at most two decimals and also stored in
     * totalPriceVal. Example: "639", "4000" and 450.0 give "4189". A null or non-numeric argument
     * is caught; the result is then empty and totalPriceVal keeps its old value.
     */
    private fun getTotalPrice(gstValue: String?, price: String?, finalDiscPrice: Double): String {
        var totalPrice = ""
        try {
            val frmt = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            totalPrice = frmt.format(
                gstValue!!.toDouble() + price!!.toDouble() - finalDiscPrice
            )
            totalPriceVal = totalPrice
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return totalPrice
    }

    /**
     * 18% of price to at most two decimals, also stored in gstPrice. Example: "3550" gives "639"
     * and "45" gives "8.1". On a null or unparseable price it logs and returns "0", while gstPrice
     * keeps its old value.
     */
    private fun getGstValue(price: String?): String {
        var gstValue = "0"
        try {
            gstValue =
                "" + DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format((gstPercentage * price!!.toDouble()) / 100)
            gstPrice = gstValue
        } catch (e: Exception) {
            Log.e(TAG, "Error: getGstValue: " + e)
        }
        return gstValue
    }

    /**
     * Binds every lateinit view and starts the banner ad; it must run before anything touches
     * those views. The ad request registers the id in R.string.device_id as a test device.
     */
    private fun inIt() {
        mAdView = findViewById<View>(R.id.ads_paynow_banner) as AdView
        val adRequest: AdRequest = AdRequest.Builder().addTestDevice(this@PayNowActivity.getString(R.string.device_id)).build();
        mAdView.loadAd(adRequest)


        park_address_txv = findViewById<View>(R.id.park_address_txv) as TextView
        disc_ly = findViewById<View>(R.id.disc_ly) as RelativeLayout
        disc_title_txv = findViewById<View>(R.id.disc_title_txv) as TextView
        disc_val_txv = findViewById<View>(R.id.disc_val_txv) as TextView
        promo_ly = findViewById<View>(R.id.promo_ly) as RelativeLayout
        prom_txv = findViewById<View>(R.id.prom_txv) as TextView
        prom_cod_txv = findViewById<View>(R.id.prom_cod_txv) as TextView
        park_num_txv = findViewById<View>(R.id.park_num_txv) as TextView
        div = findViewById<View>(R.id.div)
        progress_bar = findViewById<View>(R.id.progress_bar) as ProgressBar
        back_img = findViewById<View>(R.id.back_img) as ImageView
        title = findViewById<View>(R.id.title) as TextView
        // Starts as the pay-now title; setFieldsData replaces it with the parking name when an
        // existing booking is shown.
        title.text = getString(R.string.pay_now)
        pay_now_btn = findViewById<View>(R.id.pay_now_btn) as TextView
        veh_type_txv = findViewById<View>(R.id.veh_type_txv) as TextView
        veh_model_txv = findViewById<View>(R.id.veh_model_txv) as TextView
        veh_num_txv = findViewById<View>(R.id.veh_num_txv) as TextView
        veh_ins_txv = findViewById<View>(R.id.veh_ins_txv) as TextView
        park_time_txv = findViewById<View>(R.id.park_time_txv) as TextView
        cancel_res_txv = findViewById<View>(R.id.cancel_res_txv) as TextView

        sub_tt_txv = findViewById<View>(R.id.sub_tt_txv) as TextView
        sub_txv = findViewById<View>(R.id.sub_txv) as TextView
        prom_cod_txv = findViewById<View>(R.id.prom_cod_txv) as TextView
        tax_txv = findViewById<View>(R.id.tax_txv) as TextView
        tax_title_txv = findViewById<View>(R.id.tax_title_txv) as TextView
        tot_txv = findViewById<View>(R.id.tot_txv) as TextView
        tot_tt_txv = findViewById<View>(R.id.tot_tt_txv) as TextView

        // set listeners
        back_img.setOnClickListener(this)
        // Only these two views route clicks to onClick.
        pay_now_btn.setOnClickListener(this)
    }

    /**
     * The pay button is disabled before the flow starts, so repeated taps cannot start a second
     * payment; launchPayUMoneyFlow on failure and onActivityResult on every result enable it
     * again.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.pay_now_btn -> {
                pay_now_btn.isEnabled = false
                launchPayUMoneyFlow()
            }
            R.id.back_img -> {
                finish()
            }
        }
    }

    /**
     * Posts the booking and PayU payment details as form fields to /booking_payment/, passing the
     * same string as the tag that comes back in the listener callbacks. It needs parkingKroModel
     * and vehicleObj non-null and sends the amounts setFieldsData left: the subtotal in
     * parkingKroModel.price, totalPriceVal, totalDisPriceVal and gstPrice.
     */
    fun sendSuccessResponseToOwnServer(successRes: String) {
        val rootMap: HashMap<String, String> = java.util.HashMap()
        rootMap["user_id"] = MySharedPrefrences.getUserId(
            "Key_User_Id",
            ""
        )
        rootMap["user_type"] =
            "" + MySharedPrefrences.getUserType(
                "UserTypeKey",
                2
            )
        rootMap["par_id"] = parkingKroModel!!.par_id
        rootMap["vehicle_id"] = vehicleObj!!.id
        // Hour slots send the hour_date extra as start_date; other slots send start_date.
        if (intent.getStringExtra("timeSlotName")
                .equals(Utils.Hours)
        ) {
            rootMap["start_date"] = intent.getStringExtra("hour_date")
        } else {
            rootMap["start_date"] = intent.getStringExtra("start_date")
        }
        rootMap["time_slot_type"] = intent.getStringExtra("timeSlotName")
        // A missing end_date or park_time extra is sent as the text "null", since concatenating a
        // null string in Kotlin gives that.
        rootMap["end_date"] = "" + intent.getStringExtra("end_date")
        rootMap["time"] = "" + intent.getStringExtra("park_time")
        rootMap["hour"] = intent.getStringExtra("hour_time")
        rootMap["amout"] = parkingKroModel!!.price
        rootMap["total_amount"] = totalPriceVal
        rootMap["discounted_price"] = totalDisPriceVal // discount
        rootMap["gst_percentage"] = "" + gstPercentage
        rootMap["gst_amount"] = "" + gstPrice
        rootMap["renew_bookingId"] = "" + reNewBookingId

        // The payment fields come from the result object inside PayU's JSON; optString gives an
        // empty string for any missing key.
        val resp = JSONObject(successRes).optJSONObject("result")
        rootMap["txnid"] = resp.optString("txnid");
        rootMap["payment_id"] = resp.optString("paymentId");
        rootMap["addedon"] = resp.optString("addedon");
        rootMap["status"] = resp.optString("status");

        httpRestImp.makeStringHttpPostRequest(
            "/booking_payment/", rootMap, "/booking_payment/", false
        );
    }

    /**
     * Shows or hides the single progress bar for every request, whatever the tag.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE;
        } else {
            progress_bar.visibility = View.GONE;
        }
    }

    /**
     * Any request error is shown as a short toast with the listener's message.
     */
    override fun <T> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a reply whose Utils.Status field equals Utils.SUCCESS, ignoring case, counts; any other
     * reply is dropped with no message. The receipt is built from payuResponse, which
     * onActivityResult stored before posting.
     */
    override fun <T> onSuccess(response: T, tag: String?) {
        if (response.toString().isNotEmpty() && Utils.jsonObjectOrEmpty(response.toString()).optString(
                Utils.Status
            ).equals(Utils.SUCCESS, true)
        ) {
            if (payuResponse != null) {
                val resp = JSONObject(payuResponse).optJSONObject("result")
                val successMsg =
                    "Pay To: " + resp.optString("productinfo") + "\nAmount: " + resp.optString(
                        "amount"
                    ) + "\nPayment Date: " + resp.optString("addedon") + "\nPay Via: " + resp.optString(
                        "mode"
                    ) + "\nPayment Id: " + resp.optString("paymentId")

                // The dialog cannot be cancelled, so OK is the only way out; it sets
                // Constants.IsPaymentSuccess, opens MainActivity and finishes this screen.
                AlertDialog.Builder(this).setCancelable(false).setTitle("Payment Completed")
                    .setMessage(successMsg).setPositiveButton(
                        android.R.string.ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(arg0: DialogInterface, arg1: Int) {
                                arg0.dismiss()
                                Constants.IsPaymentSuccess = true;
                                startActivity(
                                    Intent(
                                        this@PayNowActivity,
                                        MainActivity::class.java
                                    )
                                )
                                finish()
                            }
                        }).show()
            }
        }
    }

    /**
     * Whole days from startDate to endDate in yyyy-MM-dd form: dates ten days apart give 10, equal
     * dates give 0, and an end before the start gives a negative count. Text that does not parse
     * is caught and gives 0.
     */
    fun getBookingNumOfDays(startDate: String, endDate: String): Int {
        val format = SimpleDateFormat("yyyy-MM-dd")
        // UTC days all have 24 hours, so a span across a clock change still counts whole days.
        format.timeZone = TimeZone.getTimeZone("UTC")
        var numDays = 0
        try {
            val d1 = format.parse(startDate)
            val d2 = format.parse(endDate)
            // A day is 86,400,000 ms; both dates parse to midnight UTC, so the division is exact.
            numDays = ((d2.time - d1.time) / (1000 * 60 * 60 * 24)).toInt()
            //in milliseconds
            println(
                "getBookingNumOfDays: " + numDays
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return numDays
    }

    /**
     * Builds PaymentParam from totalPriceVal and the user's stored details, signs it and hands it
     * to PayUmoneyFlowManager, whose result comes back to onActivityResult. Every failure path
     * here enables the pay button again so the user can retry.
     */
    private fun launchPayUMoneyFlow() {
        //initialize PayUMoneyConfiguration
        val payUmoneyConfig = PayUmoneyConfig.getInstance()
        //Use this to set your custom text on result screen button
        payUmoneyConfig.doneButtonText = (findViewById<View>(R.id.tot_txv) as TextView).text.toString()
        //Use this to set your custom title for the activity
        payUmoneyConfig.payUmoneyActivityTitle =
            (findViewById<View>(R.id.title) as TextView).text.toString()

        payUmoneyConfig.disableExitConfirmation(true)
        val builder = PaymentParam.Builder()
        var amount = 0.0
        try {
            // The amount is passed on as amount.toString(), so "4189" becomes "4189.0"; the hash
            // step reads that same string back from the params, so the signature and the charged
            // amount agree.
            amount = totalPriceVal.toDouble();
        } catch (e: Exception) {
            e.printStackTrace()
            // No total was worked out, so no payment starts.
            pay_now_btn.isEnabled = true
            return
        }
        // Transaction id is "TXNID" followed by the current time in epoch milliseconds.
        val txnId = "TXNID" + System.currentTimeMillis().toString()
        val phone = MySharedPrefrences.getUserPhone("PhoneKey", "")
        val productName =
            parkingKroModel!!.name
        val firstName = MySharedPrefrences.getUserFirstName(
            "Key_UserName",
            ""
        )
        val email = MySharedPrefrences.getUserEmail(
            "Key_UserEmail",
            ""
        )
        // The environment supplies the success and failure URLs, the debug flag, the merchant key
        // and id, and later the salt for the hash.
        val appEnvironment: AppEnvironment =
            (application as MyApplication).appEnvironment
        // The ten user-defined fields are set empty; udf1 to udf5 still enter the hash string as
        // empty slots.
        builder.setAmount(amount.toString())
            .setTxnId(txnId)
            .setPhone(phone)
            .setProductName(productName)
            .setFirstName(firstName)
            .setEmail(email)
            .setsUrl(appEnvironment.surl())
            .setfUrl(appEnvironment.furl())
            .setUdf1("")
            .setUdf2("")
            .setUdf3("")
            .setUdf4("")
            .setUdf5("")
            .setUdf6("")
            .setUdf7("")
            .setUdf8("")
            .setUdf9("")
            .setUdf10("")
            .setIsDebug(appEnvironment.debug())
            .setKey(appEnvironment.merchant_Key())
            .setMerchantId(appEnvironment.merchant_ID())
        try {
            // Order matters: the params are built first, then the hash is computed from them and
            // stored in merchantHash before the flow is started.
            mPaymentParams = builder.build()
            mPaymentParams =
                calculateServerSideHashAndInitiatePayment1(mPaymentParams!!)
            // A selected theme other than -1 is used; -1 falls back to R.style.AppTheme_default.
            if (AppPreference.selectedTheme != -1) {
                PayUmoneyFlowManager.startPayUMoneyFlow(
                    mPaymentParams!!,
                    this,
                    AppPreference.selectedTheme,
                    mAppPreference!!.isOverrideResultScreen
                )
            } else {
                PayUmoneyFlowManager.startPayUMoneyFlow(
                    mPaymentParams!!,
                    this@PayNowActivity,
                    R.style.AppTheme_default,
                    mAppPreference!!.isOverrideResultScreen
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "startPayUMoneyFlow error: " + e)
            pay_now_btn.isEnabled = true

        }
    }

    /**
     * Builds the PayU hash string from the payment params and the salt
     * and sets its SHA-512 digest as the merchant hash.
     *
     * @param mPaymentParams payments params used for hash generation
     */
    private fun calculateServerSideHashAndInitiatePayment1(
        mPaymentParams: PaymentParam
    ): PaymentParam? {
        // Fields in the order key|txnid|amount|productInfo|firstName|email|udf1 to udf5, then six
        // pipes that leave udf6 to udf10 empty, then the salt. The gateway recomputes this string,
        // so order and values must match the params exactly; a missing param is appended as the
        // text "null".
        val stringBuilder = StringBuilder()
        val params = mPaymentParams.params
        stringBuilder.append(params["key"] + "|")
        stringBuilder.append(params["txnid"] + "|")
        stringBuilder.append(params["amount"] + "|")
        stringBuilder.append(params["productInfo"] + "|")
        stringBuilder.append(params["firstName"] + "|")
        stringBuilder.append(params["email"] + "|")
        stringBuilder.append(params["udf1"] + "|")
        stringBuilder.append(params["udf2"] + "|")
        stringBuilder.append(params["udf3"] + "|")
        stringBuilder.append(params["udf4"] + "|")
        stringBuilder.append(params["udf5"] + "||||||")

        val appEnvironment: AppEnvironment =
            (application as MyApplication).appEnvironment
        stringBuilder.append(appEnvironment.salt())
        // The hex digest from Constants.hashCal becomes merchantHash unchanged.
        val hash = Constants.hashCal("SHA-512", stringBuilder.toString())
        Log.e(TAG, "hash: $hash")

        mPaymentParams.merchantHash = hash
        return mPaymentParams
    }

    /**
     * Hex digest of hashString under the named algorithm, with two lowercase digits per byte, so
     * SHA-512 yields 128 characters; the text is encoded as UTF-8 by toByteArray. An unknown
     * algorithm is caught and the result is empty.
     */
    fun hashCal(type: String, hashString: String): String {
        val hash = StringBuilder()
        try {
            val algorithm = MessageDigest.getInstance(type)
            val messageDigest: ByteArray = algorithm.digest(hashString.toByteArray())
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints "ff"
                // rather than "ffffffff"; a byte below 16, such as 10, prints "a" and is padded to
                // "0a".
                var h = Integer.toHexString((0xFF and aMessageDigest.toInt()))
                while (h.length < 2) h = "0$h"
                hash.append(h)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return hash.toString()
    }

    /**
     * Builds key=value& form text from the same payment params, using lower-case form names
     * productinfo and firstname and only udf1 to udf5.
     */
    fun generateHashFromServer(paymentParam: PaymentParam) {
        val params: HashMap<String, String?> = paymentParam.getParams()

        // lets create the post params
        val postParamsBuffer = StringBuffer()
        postParamsBuffer.append(concatParams("key", params.get("key")))
        postParamsBuffer.append(concatParams("amount", params.get("amount")))
        postParamsBuffer.append(concatParams("txnid", params.get("txnid")))
        postParamsBuffer.append(concatParams("email", params.get("email")))
        postParamsBuffer.append(
            concatParams(
                "productinfo",
                params["productInfo"]
            )
        )
        postParamsBuffer.append(
            concatParams(
                "firstname",
                params["firstName"]
            )
        )
        postParamsBuffer.append(concatParams("udf1", params["udf1"]))
        postParamsBuffer.append(concatParams("udf2", params["udf2"]))
        postParamsBuffer.append(concatParams("udf3", params["udf3"]))
        postParamsBuffer.append(concatParams("udf4", params["udf4"]))
        postParamsBuffer.append(concatParams("udf5", params["udf5"]))

        // remove last & symbol from post params.
        if (postParamsBuffer[postParamsBuffer.length - 1] == '&') {
            postParamsBuffer.substring(0, postParamsBuffer.length - 1).toString()
        }
    }

    /**
     * The pair always ends with "&", and a null value appears as the text "null".
     */
    protected fun concatParams(key: String, value: String?): String {
        return "$key=$value&"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            TAG,
            "onActivityResult: request code $requestCode resultcode $resultCode"
        )
        // Enabled first, whatever came back, so a cancelled or failed payment can be retried.
        pay_now_btn.isEnabled = true

        // Result Code is -1 send from Payumoney activity
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            val transactionResponse =
                data.getParcelableExtra<TransactionResponse>(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE)
            val resultModel =
                data.getParcelableExtra<ResultModel>("result")

            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.payuResponse != null) {
                payuResponse = transactionResponse.payuResponse
                merchantResponse = transactionResponse.transactionDetails
                Log.e(TAG, "payuResponse: $payuResponse")
                Log.e(TAG, "merchantResponse: $merchantResponse")
                if (transactionResponse.transactionStatus == TransactionResponse.TransactionStatus.SUCCESSFUL) {
                    //Success Transaction
                    sendSuccessResponseToOwnServer(transactionResponse.payuResponse)
                } else {

                    //Failure Transaction
                    AlertDialog.Builder(this).setCancelable(false).setTitle("Payment Failed")
                        .setMessage(
                            "Error: "
                                    + transactionResponse.message
                                    + "\n" + transactionResponse.transactionDetails
                        ).setPositiveButton(
                            android.R.string.ok,
                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                        ).show()
                    AlertDialog.Builder(this).setCancelable(false).setTitle("Payment not completed")
                        .setMessage(
                            ("Payu's Data : " + payuResponse + "\n\n\n Merchant's Data: "
                                    + merchantResponse)
                        ).setPositiveButton(
                            android.R.string.ok,
                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                        ).show()
                }
            } else if (resultModel != null && resultModel.error != null) {
                // No transaction response but an error model: its message is shown as a long
                // toast.
                Log.d(TAG, "Error response : " + resultModel.error.transactionResponse)
                Toast.makeText(this, resultModel.error.message, Toast.LENGTH_LONG).show()
            } else {
                Log.d(TAG, "Both objects are null!")
            }
        }
    }

}
