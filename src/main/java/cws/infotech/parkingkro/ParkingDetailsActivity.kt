/*
 * Shows one parking listing received through the intent: its name, address, description, image
 * banner, facilities, car and two-wheeler prices, distance and top ratings. onCreate binds every
 * view through inIt, which fills the static sections from the listing via setContent, and then
 * posts a distance request built from the stored device location and the listing coordinates. Each
 * onResume posts a rating-list request, so ratings are reloaded whenever the screen comes back to
 * the foreground. Both answers return through onSuccess, which tells them apart by tag and either
 * updates the distance line or rebuilds the rating rows; onError only shows a toast.
 */
package cws.infotech.parkingkro

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.ParkingBannerAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.model.ParkingKroModel
import cws.infotech.parkingkro.model.ParkingRatingModel

import org.json.JSONObject

/**
 * Acts as its own click listener and HTTP response listener, so both request answers and all three
 * button clicks are handled by the overrides at the end of this class.
 */
class ParkingDetailsActivity : AppCompatActivity(), View.OnClickListener, HttpResponseListener {
    private var dots: Array<ImageView>? = null
    /**
     * Created in onCreate with this activity as the callback; onResume also uses it, which works
     * because onCreate always runs before the first onResume.
     */
    protected lateinit var httpRestImp: HttpRestImpl
    var TAG: String = "ParkingDetailsActivity"

    lateinit var sliderdots_ly: LinearLayout
    lateinit var banner_pager: ViewPager
    lateinit var tab_indic_layout: TabLayout
    /**
     * Assigned only when the facilities string is non-empty and not the literal "null"; reading it
     * before setFacilityContent has assigned it throws, as with any unset lateinit property.
     */
    lateinit var facilityList: ArrayList<String>

    /**
     * The listing read from the "parking_object" extra; every section of the screen and both
     * requests read from it, and it is passed on unchanged to the booking screen.
     */
    lateinit var parkingKroModel: ParkingKroModel
    lateinit var book_now_btn: TextView
    lateinit var back_img: ImageView
    lateinit var title: TextView
    lateinit var pk_name_txv: TextView
    lateinit var pk_dist_txv: TextView
    lateinit var pk_add_txv: TextView
    lateinit var pk_desc_txv: TextView


    //    rating
    lateinit var sell_all_txv: TextView
    lateinit var rating_det_ly: LinearLayout

    //Price section view
    lateinit var hour_price_txv: TextView
    lateinit var daily_price_txv: TextView
    lateinit var mon_price_txv: TextView
    lateinit var hour_dis_price_txv: TextView
    lateinit var daily_dis_price_txv: TextView
    lateinit var mon_dis_price_txv: TextView
    //car
    lateinit var car_price_ly: LinearLayout
    lateinit var c_hour_price_ly: LinearLayout
    lateinit var c_daily_price_ly: LinearLayout
    lateinit var c_monthly_price_ly: LinearLayout
    lateinit var c_hour_price_txv: TextView
    lateinit var c_daily_price_txv: TextView
    lateinit var c_mon_price_txv: TextView
    lateinit var c_hour_dis_price_txv: TextView
    lateinit var c_daily_dis_price_txv: TextView
    lateinit var c_mon_dis_price_txv: TextView


    //two wheeler
    lateinit var hour_price_ly: LinearLayout
    lateinit var daily_price_ly: LinearLayout
    lateinit var monthly_price_ly: LinearLayout
    lateinit var bike_price_ly: LinearLayout
    //facility
    lateinit var fac_ly: LinearLayout
    lateinit var facfst_row_ly: LinearLayout
    lateinit var fac_row_ly: LinearLayout
    lateinit var avail_txv: TextView
    lateinit var cctv_txv: TextView
    lateinit var trust_txv: TextView
    lateinit var sec_txv: TextView
    lateinit var qual_chktxv: TextView
    lateinit var progress_bar: ProgressBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_details)
        httpRestImp = HttpRestImpl(this@ParkingDetailsActivity, this)

        // inIt must run after this assignment because setContent reads the listing, and before the
        // request below because the distance answer writes into pk_dist_txv, which inIt binds.
        parkingKroModel = intent.getParcelableExtra("parking_object")
        inIt()
        if (parkingKroModel != null) {
            // All four coordinates are sent as strings built by concatenation, so a missing stored
            // location is sent as whatever text the getters return.
            val param = HashMap<String, String>()
            param.put("current_lat", "" + MySharedPrefrences.getLatitude())
            param.put("current_lng", "" + MySharedPrefrences.getLangitude())
            param.put("listing_lat", "" + parkingKroModel.latitude)
            param.put("listing_lng", "" + parkingKroModel.langitude)
            // The tag is the same as the path so that onSuccess can recognise the distance answer
            // by comparing against this exact string.
            httpRestImp.makeStringHttpPostRequest("/get_accurate_distance/", param, "/get_accurate_distance/", false)

        }
    }

    /**
     * Binds the facility block; checkAvailFacility only ever sets these five labels to VISIBLE and
     * never hides them, so their starting visibility comes from the layout.
     */
    fun inItFacility() {
        fac_ly = findViewById(R.id.fac_ly)
        facfst_row_ly = findViewById(R.id.facfst_row_ly)
        fac_row_ly = findViewById(R.id.fac_row_ly)
        avail_txv = findViewById(R.id.avail_txv)
        cctv_txv = findViewById(R.id.cctv_txv)
        trust_txv = findViewById(R.id.trust_txv)
        sec_txv = findViewById(R.id.sec_txv)
        qual_chktxv = findViewById(R.id.qual_chktxv)

    }

    /**
     * Compares one facility name, ignoring case, against five string resources and reveals the
     * label that matches; a name that matches none of them changes nothing. Matching is otherwise
     * exact, so surrounding spaces would prevent a match, which is why both callers trim before
     * calling.
     */
    fun checkAvailFacility(facility: String, showSecndRow: Boolean) {
        Log.e(TAG, "checkAvailFacility: " + facility + " , " + getString(R.string.trust))
        if (facility.equals(getString(R.string.cctv), ignoreCase = true)) {
            cctv_txv.visibility = View.VISIBLE
        } else if (facility.equals(getString(R.string.trust), ignoreCase = true)) {
            trust_txv.visibility = View.VISIBLE
        } else if (facility.equals(getString(R.string.available_24_7), ignoreCase = true)) {
            avail_txv.visibility = View.VISIBLE
        } else if (facility.equals(getString(R.string.securty), ignoreCase = true)) {
            sec_txv.visibility = View.VISIBLE
        } else if (facility.equals(getString(R.string.quality), ignoreCase = true)) {
            qual_chktxv.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the listing's facilities string and reveals the matching labels; an empty string or
     * the literal text "null" leaves the whole facility block as the layout defines it.
     */
    fun setFacilityContent() {
        if (parkingKroModel.facilities.isNotEmpty()) {
            if (parkingKroModel.facilities != "null") {
                facilityList = ArrayList<String>()
                fac_ly.visibility = View.VISIBLE
                facfst_row_ly.visibility = View.VISIBLE
                // A comma-separated value is matched entry by entry. A value with no comma is one
                // facility: it is stored in facilityList and its label is shown.
                if (parkingKroModel.facilities.contains(",")) {
                    val listArray = parkingKroModel.facilities.split(",")
                    var showSecondRow = false
                    // Example: "CCTV,Security,Trust,Quality" splits into 4 entries, which is more
                    // than 3, so the second row is shown; a value with 3 or fewer entries leaves
                    // only the first row visible.
                    if (listArray.size > 3) {
                        showSecondRow = true
                        fac_row_ly.visibility = View.VISIBLE
                    }
                    for (i in listArray.indices) {
                        Log.e(TAG, "setFacilityContent " + listArray[i])
                        // Each entry is trimmed first, so "CCTV, Trust" matches both names despite
                        // the space after the comma.
                        checkAvailFacility(listArray[i].trim(), showSecondRow)
                    }
                } else {
                    facilityList.add(parkingKroModel.facilities)
                    checkAvailFacility(parkingKroModel.facilities.trim(), false)
                }

            }
        }


    }

    /**
     * Binds both price blocks; each vehicle has hour, day and month rows, and each row holds a
     * main price view plus a second view used for the struck-through original price.
     */
    fun inItPriceSection() {

        //two wheeler
        bike_price_ly = findViewById(R.id.bike_price_ly)
        hour_price_ly = findViewById(R.id.hour_price_ly)
        hour_price_txv = findViewById(R.id.hour_price_txv)
        hour_dis_price_txv = findViewById(R.id.hour_dis_price_txv)
        daily_price_ly = findViewById(R.id.daily_price_ly)
        daily_price_txv = findViewById(R.id.daily_price_txv)
        daily_dis_price_txv = findViewById(R.id.daily_dis_price_txv)
        monthly_price_ly = findViewById(R.id.monthly_price_ly)
        mon_price_txv = findViewById(R.id.mon_price_txv)
        mon_dis_price_txv = findViewById(R.id.mon_dis_price_txv)

        //car
        car_price_ly = findViewById(R.id.car_price_ly)
        c_hour_price_ly = findViewById(R.id.c_hour_price_ly)
        c_hour_price_txv = findViewById(R.id.c_hour_price_txv)
        c_hour_dis_price_txv = findViewById(R.id.c_hour_dis_price_txv)
        c_daily_price_ly = findViewById(R.id.c_daily_price_ly)
        c_daily_price_txv = findViewById(R.id.c_daily_price_txv)
        c_daily_dis_price_txv = findViewById(R.id.c_daily_dis_price_txv)
        c_monthly_price_ly = findViewById(R.id.c_monthly_price_ly)
        c_mon_price_txv = findViewById(R.id.c_mon_price_txv)
        c_mon_dis_price_txv = findViewById(R.id.c_mon_dis_price_txv)


    }

    /**
     * Binding order matters: the price and facility views must be bound before setContent runs,
     * because setContent writes into them and an unbound lateinit view would throw.
     */
    fun inIt() {
        inItPriceSection()
        inItFacility()
        pk_dist_txv = findViewById(R.id.pk_dist_txv)

        sell_all_txv = findViewById(R.id.sell_all_txv)
        rating_det_ly = findViewById(R.id.rating_det_ly)
        tab_indic_layout = findViewById<TabLayout>(R.id.tab_indic_layout)
        banner_pager = findViewById<ViewPager>(R.id.banner_pager)
        back_img = findViewById(R.id.back_img)
        title = findViewById(R.id.title)
        pk_name_txv = findViewById(R.id.pk_name_txv)
        pk_add_txv = findViewById(R.id.pk_add_txv)
        pk_desc_txv = findViewById(R.id.pk_desc_txv)

        book_now_btn = findViewById(R.id.book_now_btn)
        // At this point the pager has no adapter yet; setContent links the tab strip again once
        // the banner adapter is set.
        tab_indic_layout.setupWithViewPager(banner_pager, true)



        // Runs only after every view above is bound; the click listeners are attached after the
        // content is filled.
        setContent()

        back_img.setOnClickListener(this)
        sell_all_txv.setOnClickListener(this)
        book_now_btn.setOnClickListener(this)

    }


    /**
     * Rebuilds the rating block from scratch, inflating one row per rating, and shows the "see
     * all" link only when the caller asks for it.
     */
    fun addTopRating(ratingList: ArrayList<ParkingRatingModel>, showSeeMore: Boolean) {
        val inflater: LayoutInflater = LayoutInflater
                .from(this@ParkingDetailsActivity)
        // onResume requests ratings on every resume, so without clearing first, returning to this
        // screen would append a second copy of every row.
        rating_det_ly.removeAllViews()
        rating_det_ly.visibility = View.VISIBLE
        for (i in ratingList.indices) {
            // Inflated without a parent, so the row's root layout parameters are not applied until
            // addView attaches it.
            val view: View = inflater.inflate(
                    R.layout
                            .parking_rating_grey_square, null
            )
            val rating_bar: RatingBar = view.findViewById(R.id.callreview_ratingbar)
            val rating_cmt_txv: TextView = view.findViewById(R.id.rating_cmt_txv)
            rating_bar.rating = (ratingList[i].rate.toFloat())
            rating_cmt_txv.text = ratingList[i].comment

            rating_det_ly.addView(view)
        }
        if (showSeeMore) {
            sell_all_txv.visibility = View.VISIBLE
        } else {
            sell_all_txv.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        val params = HashMap<String, String>()
        params.put("par_id", parkingKroModel.par_id)
        // The tag differs from the distance tag, and that is all onSuccess checks, so this answer
        // is handled by the rating branch there.
        httpRestImp.makeStringHttpPostRequest("/get_rating_list/", params, "/booking_payment/", false)
    }

    /**
     * showHidePriceType runs first so that disabled period rows are hidden before any value is
     * written. parking_type is matched by case-insensitive contains with Utils.Both checked first;
     * a type matching none of the three leaves both blocks as the layout defines them.
     */
    fun setPriceContent(parkingKroModel: ParkingKroModel) {
        showHidePriceType(parkingKroModel)
        val type = parkingKroModel.parking_type
        if (type.contains(Utils.Both, true)) {
            bike_price_ly.visibility = View.VISIBLE
            car_price_ly.visibility = View.VISIBLE
            addCarPriceVal(parkingKroModel)
            addBikePriceVal(parkingKroModel)

        } else if (type.contains(Utils.Car, true)) {
            bike_price_ly.visibility = View.GONE
            addCarPriceVal(parkingKroModel)
            car_price_ly.visibility = View.VISIBLE
        } else if (type.contains(Utils.MotorCycle, true)) {
            addBikePriceVal(parkingKroModel)
            bike_price_ly.visibility = View.VISIBLE
            car_price_ly.visibility = View.GONE

        }

    }

    /**
     * For each period, a non-empty discounted value from Utils replaces the price: the main view
     * shows the discounted value in red and the second view shows the listed price struck through.
     * Example: if the helper returns "80" for an hourPrice of "100", the hour row reads "Price:
     * <Rs> 80/Hour" with "<Rs> 100" crossed out beside it.
     */
    fun addBikePriceVal(parkingKroModel: ParkingKroModel) {
        if (Utils.getParkingKroDiscountedPrice(parkingKroModel.hourPrice).isNotEmpty()) {
            hour_dis_price_txv.visibility = View.VISIBLE
            hour_price_txv.text=Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + Utils.getParkingKroDiscountedPrice(parkingKroModel.hourPrice) + "/Hour</font>")
            hour_dis_price_txv.text = getString(R.string.Rs) + " " + parkingKroModel.hourPrice
            hour_dis_price_txv.setPaintFlags(hour_dis_price_txv.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
        } else {

            hour_price_txv.text= Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + parkingKroModel.hourPrice + "/Hour</font>")
            // Clearing to 0 resets every paint flag on this view, not only the strike-through,
            // before it is hidden.
            hour_dis_price_txv.setPaintFlags(0)
            hour_dis_price_txv.visibility = View.GONE
        }
        if (Utils.getParkingKroDiscountedPrice(parkingKroModel.price).isNotEmpty()) {
            daily_dis_price_txv.visibility = View.VISIBLE
            daily_price_txv.text=Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + Utils.getParkingKroDiscountedPrice(parkingKroModel.price) + "/Day</font>")
            daily_dis_price_txv.text = getString(R.string.Rs) + " " + parkingKroModel.price
            daily_dis_price_txv.setPaintFlags(daily_dis_price_txv.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
        } else {

            daily_price_txv.text= Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + parkingKroModel.price + "/Day</font>")
            daily_dis_price_txv.setPaintFlags(0)
            daily_dis_price_txv.visibility = View.GONE
        }
        if (Utils.getParkingKroDiscountedPrice(parkingKroModel.monthlyPrice).isNotEmpty()) {
            mon_dis_price_txv.visibility = View.VISIBLE
            mon_price_txv.text=Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + Utils.getParkingKroDiscountedPrice(parkingKroModel.monthlyPrice) + "/Month</font>")
            mon_dis_price_txv.text = getString(R.string.Rs) + " " + parkingKroModel.monthlyPrice
            mon_dis_price_txv.setPaintFlags(mon_dis_price_txv.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

        } else {

            mon_price_txv.text= Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + parkingKroModel.monthlyPrice + "/Month</font>")
            mon_dis_price_txv.setPaintFlags(0)
            mon_dis_price_txv.visibility = View.GONE
        }

    }

    /**
     * Applies the same discount rule as addBikePriceVal, reading carHourPrice, carDayPrice and
     * carMonthlyPrice into the car views.
     */
    fun addCarPriceVal(parkingKroModel: ParkingKroModel) {
        if (Utils.getParkingKroDiscountedPrice(parkingKroModel.carHourPrice).isNotEmpty()) {
            c_hour_dis_price_txv.visibility = View.VISIBLE
            c_hour_price_txv.text=Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + Utils.getParkingKroDiscountedPrice(parkingKroModel.carHourPrice) + "/Hour</font>")
            c_hour_dis_price_txv.text = getString(R.string.Rs) + " " + parkingKroModel.carHourPrice
            c_hour_dis_price_txv.setPaintFlags(c_hour_dis_price_txv.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
        } else {

            c_hour_price_txv.text= Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + parkingKroModel.carHourPrice + "/Hour</font>")
            c_hour_dis_price_txv.setPaintFlags(0)
            c_hour_dis_price_txv.visibility = View.GONE
        }
        if (Utils.getParkingKroDiscountedPrice(parkingKroModel.carDayPrice).isNotEmpty()) {
            c_daily_dis_price_txv.visibility = View.VISIBLE
            c_daily_price_txv.text=Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + Utils.getParkingKroDiscountedPrice(parkingKroModel.carDayPrice) + "/Day</font>")
            c_daily_dis_price_txv.text = getString(R.string.Rs) + " " + parkingKroModel.carDayPrice
            c_daily_dis_price_txv.setPaintFlags(c_daily_dis_price_txv.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
        } else {

            c_daily_price_txv.text= Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + parkingKroModel.carDayPrice + "/Day</font>")
            c_daily_dis_price_txv.setPaintFlags(0)
            c_daily_dis_price_txv.visibility = View.GONE
        }
        if (Utils.getParkingKroDiscountedPrice(parkingKroModel.carMonthlyPrice).isNotEmpty()) {
            c_mon_dis_price_txv.visibility = View.VISIBLE
            c_mon_price_txv.text=Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + Utils.getParkingKroDiscountedPrice(parkingKroModel.carMonthlyPrice) + "/Month</font>")
            c_mon_dis_price_txv.text = getString(R.string.Rs) + " " + parkingKroModel.carMonthlyPrice
            c_mon_dis_price_txv.setPaintFlags(c_mon_dis_price_txv.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

        } else {

            c_mon_price_txv.text= Html.fromHtml("Price: <font color='#f60018'>" + getString(R.string.Rs) + " " + parkingKroModel.carMonthlyPrice + "/Month</font>")
            c_mon_dis_price_txv.setPaintFlags(0)
            c_mon_dis_price_txv.visibility = View.GONE
        }
    }

    /**
     * A flag equal to 1 hides that period's row for both car and two-wheeler; any other value
     * leaves the row untouched. Nothing in this class makes these rows visible again, so a hidden
     * row stays hidden while the activity lives.
     */
    fun showHidePriceType(parkingKroModel: ParkingKroModel) {
        //hour
        if (parkingKroModel.hourParkActive == 1) {

            c_hour_price_ly.visibility = View.GONE
            hour_price_ly.visibility = View.GONE
        }
        //daily
        if (parkingKroModel.dayParkActive == 1) {
            daily_price_ly.visibility = View.GONE
            c_daily_price_ly.visibility = View.GONE
        }
        //monthly
        if (parkingKroModel.monthParkActive == 1) {
            monthly_price_ly.visibility = View.GONE
            c_monthly_price_ly.visibility = View.GONE

        }
    }

    fun setContent() {

        if (parkingKroModel != null) {
            setFacilityContent()
            title.text = "Parking Details"
            setPriceContent(parkingKroModel)
            pk_name_txv.text = parkingKroModel.name
            // Address, location and parking type are shown on three separate lines in a single
            // view.
            pk_add_txv.text = parkingKroModel.address + "\n" + parkingKroModel.location + "\n" + parkingKroModel.parking_type
            pk_desc_txv.text = parkingKroModel.disc
            // The banner adapter receives the listing's image list directly, and the pager pages
            // through it.
            val bannerList = parkingKroModel.getimageList()
            val bannerAdapter = ParkingBannerAdapter(this@ParkingDetailsActivity, bannerList)
            banner_pager.adapter = bannerAdapter
            // A single image needs no page indicator, so the tab strip is hidden; with 3 images
            // the strip shows 3 dots that follow the pager.
            if (bannerAdapter.count > 1) {
                tab_indic_layout.setupWithViewPager(banner_pager, true)
                tab_indic_layout.visibility = View.VISIBLE

            } else {
                tab_indic_layout.visibility = View.GONE
            }

        }
    }


    override fun onClick(view: View?) {
        // view!! throws if the callback receives null; the only views registered with this
        // listener are the three whose ids are handled below.
        when (view!!.id) {
            R.id.back_img -> finish()
            R.id.sell_all_txv -> {
                val intent = Intent(this, ParkingRatingListActivity::class.java)
                // Only the listing id is passed on, and the rating list screen works from that id
                // alone.
                intent.putExtra("par_id", parkingKroModel.par_id)
                startActivity(intent)
            }
            R.id.book_now_btn -> {
                val intent = Intent(this, BookNowActivity::class.java)
                if (parkingKroModel is ParkingKroModel) {
                    // Forwarded under the same "parking_object" key that onCreate reads, so the
                    // booking screen receives the same listing object.
                    intent.putExtra("parking_object", parkingKroModel)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Both requests show the same toast, and the tag is not checked, so a failed distance request
     * and a failed rating request look the same to the user.
     */
    override fun <T> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun <T> onSuccess(response: T, tag: String?) {
        // An empty response body skips both branches below, so the screen keeps its current
        // distance and rating state.
        if (response.toString().isNotEmpty()) {
            // A body that is not a JSON object counts as a failed status, and an empty body skips
            // parsing altogether.
            val responce = Utils.jsonObjectOrEmpty(response.toString())
            // tag is nullable; Kotlin's equals on a nullable String returns false for null, so a
            // null tag is handled by the rating branch.
            if (tag.equals("/get_accurate_distance/")) {
                if (responce.optString(Utils.Status)!!.equals(Utils.SUCCESS, ignoreCase = true) && responce.optJSONObject("data") != null) {
                    val jsonObjectData = responce.optJSONObject("data")
                    // The distance line stays as the layout defines it unless "dist" is present
                    // and is not the literal text "null"; its value is inserted into HTML, shown
                    // bold and in red.
                    if (!jsonObjectData.optString("dist").isEmpty() && !jsonObjectData.optString("dist").equals("null", ignoreCase = true)) {
                        pk_dist_txv.visibility = View.VISIBLE
                        pk_dist_txv.text = Html.fromHtml("Distance between your current location and parking is <font color='#f60018'><b>" + jsonObjectData.optString("dist") + "</b></font>")
                    }

                }

            } else {
                // Reached for every tag other than the distance path, including the tag sent by
                // onResume.
                if (responce.optString(Utils.Status)!!.equals(Utils.SUCCESS, ignoreCase = true)) {

                    val rattingJsonArray = responce.optJSONArray("rating_data")
                    if (rattingJsonArray != null && rattingJsonArray.length() > 0) {
                        val ratingList = ParkingRatingModel.getTopRatingList(rattingJsonArray)
                        var showSeeMore = false
                        // Example: 5 ratings in the array show the "see all" link, while 3 ratings
                        // hide it; the count is taken from the raw array, not from the list that
                        // getTopRatingList returns.
                        if (rattingJsonArray.length() > 3) {
                            showSeeMore = true
                        }
                        addTopRating(ratingList, showSeeMore)
                    } else {
                        // A successful answer with no ratings hides both the rating rows and the
                        // link, clearing whatever an earlier resume had shown.
                        sell_all_txv.visibility = View.GONE
                        rating_det_ly.visibility = View.GONE
                    }
                } else {
                    // optString returns an empty string when "msg" is missing, so a failed answer
                    // without a message shows an empty toast.
                    Toast.makeText(this, responce.optString("msg"), Toast.LENGTH_SHORT).show()
                }

            }
        }
    }


    /**
     * Does nothing for either request, so no loading indicator appears while a request is running.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {


    }

}
