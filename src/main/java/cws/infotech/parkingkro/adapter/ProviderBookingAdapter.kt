/*
 * Shows a list of BookingModel records as provider-side booking cards in a RecyclerView.
 * onCreateViewHolder inflates provider_booking_adapter, the view holder looks up its views once,
 * and onBindViewHolder fills them for one position. Binding builds a duration line, a net price
 * passed to Utils.getVendorPrice with the booking's commission, and a status label, and it decides
 * whether the action row and the pick-vehicle button appear. Tapping the card opens
 * PayNowActivity, and the pick, confirm and cancel buttons pass the booking and its position to
 * the BookingListListener. addData appends more bookings to the same list.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cws.infotech.parkingkro.PayNowActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.listener.BookingListListener
import cws.infotech.parkingkro.model.BookingModel

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class ProviderBookingAdapter : RecyclerView.Adapter<ProviderBookingAdapter.VehicleAdapterViewHolder> {

    lateinit var context: Context
    /**
     * This holds the list object the caller passed in, so addData also grows the caller's list.
     */
    lateinit var bookingList: ArrayList<BookingModel>

    lateinit var bkListener: BookingListListener

    var TAG = "ProviderBookingAdapter"

    /**
     * This constructor leaves the lateinit fields unset, so binding, counting or inflating before
     * they are assigned throws UninitializedPropertyAccessException.
     */
    constructor() {
    }

    constructor(contxt: Context, list: ArrayList<BookingModel>, bkListener: BookingListListener) {
        this.context = contxt
        this.bookingList = list
        this.bkListener = bkListener
    }

    class VehicleAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var par_name_txv: TextView = view.findViewById(R.id.par_name_txv)
        var cancel_txv: TextView = view.findViewById(R.id.cancel_txv)
        var btn_ly: RelativeLayout = view.findViewById(R.id.btn_ly)

        var par_add_txv: TextView = view.findViewById(R.id.par_add_txv)
        var user_name_txv: TextView = view.findViewById(R.id.user_name_txv)


        var uvn_txv: TextView = view.findViewById(R.id.uvn_txv)
        var par_dur_txv: TextView = view.findViewById(R.id.par_dur_txv)
        var veh_mod_txv: TextView = view.findViewById(R.id.veh_mod_txv)
        var price_txv: TextView = view.findViewById(R.id.price_txv)

        var verf_txv: TextView = view.findViewById(R.id.verf_txv)
        var exp_txv: TextView = view.findViewById(R.id.exp_txv)

        var card_view: CardView = view.findViewById(R.id.card_view)

        var cnf_book_txv: TextView = view.findViewById(R.id.cnf_book_txv)

        var pick_veh_txv: TextView = view.findViewById(R.id.pick_veh_txv)
    }

    override fun onBindViewHolder(holder: VehicleAdapterViewHolder, position: Int) {
        val bookingObj = bookingList.get(position)

        holder.par_name_txv.setText(bookingObj.parkingName)
        holder.par_add_txv.setText(bookingObj.parkingAddress)

        val jobjectStr = bookingObj.bookUserObj
        if (jobjectStr != null && jobjectStr.isNotEmpty()) {
            val userObject = JSONObject(jobjectStr)
            holder.user_name_txv.setText(userObject.optString("full_name"))
        } else {
            holder.user_name_txv.setText(bookingObj.parkingName)
        }

        // Both branches are set because recycled holders keep the previous row's visibility, and
        // the steps below may hide btn_ly again for canceled or expired bookings.
        if (bookingObj.unique_code_verify_sts > 0) {
            holder.btn_ly.visibility = View.GONE
        } else {
            holder.btn_ly.visibility = View.VISIBLE
        }

        var vehicleList = bookingObj.vehicleList
        // Only the first vehicle is shown, and a null or empty list leaves these two views
        // untouched.
        if (vehicleList != null && vehicleList.size > 0) {
            holder.uvn_txv.setText(vehicleList.get(0).vehicle_number)
            holder.veh_mod_txv.setText(vehicleList.get(0).vehicle_model)
        }
        holder.verf_txv.setText("Code: " + bookingObj.uniqueCode)

        // The code text is filled in, but this view is always hidden.
        holder.verf_txv.visibility = View.GONE

        // A value of 1 for hour gives "1 Hour" and 3 gives "3 Hours". Bookings that are not hourly
        // show only the start and end dates.
        if (bookingObj.timeSlotType.equals(Utils.Hours, true)) {
            var dType = if (bookingObj.hour > 1) "Hours" else "Hour"
            dType = "${bookingObj.hour} $dType"
            holder.par_dur_txv.setText("Booking Date: " + bookingObj.startDate + "\nBooking Time: " + bookingObj.time + "\nBooking Hours: " + dType)
        } else {
            holder.par_dur_txv.setText("${bookingObj.startDate} To ${bookingObj.endDate}")
        }

        // Net price before commission. With a discount, amount "500" and disPrice "50" give 450.0.
        // Without one (or with an empty one), total_amount "590" minus gstAmount "90" gives 500.0.
        // If a price field fails to parse, total stays 0.0 and the row still shows a price.
        var total = 0.0
        try {
            if ((bookingObj.disPrice.toDoubleOrNull() ?: 0.0) > 0) {
                total = bookingObj.amount.toDouble()
                total -= bookingObj.disPrice.toDouble()
            } else {
                total = bookingObj.total_amount.toDouble()
                total -= bookingObj.gstAmount.toDouble()

            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        // The net total goes in as a string such as "450.0", together with the commission.
        // Whatever getVendorPrice returns is shown in red after the currency symbol, rendered
        // through Html.fromHtml.
        holder.price_txv.setText(Html.fromHtml("Total: <font color='#f60018'>" + context.getString(R.string.Rs) + " ${Utils.getVendorPrice(total.toString(), bookingObj.commission)}</font>"))


        // Sets the shared PayNowComeFromProvider flag before launching, so PayNowActivity can tell
        // where it was opened from. putExtra needs BookingModel to be Serializable or Parcelable.
        holder.card_view.setOnClickListener {
            Utils.PayNowComeFromProvider = true
            val intent = Intent(context, PayNowActivity::class.java)
            intent.putExtra("booking_object", bookingObj)
            context.startActivity(intent)
        }

        // The position is the one captured when this row was bound, not re-read at click time.
        holder.pick_veh_txv.setOnClickListener {
            if (bkListener != null) bkListener.pickVehicleListener(bookingObj, position)
        }

        holder.cnf_book_txv.setOnClickListener {
            if (bkListener != null) bkListener.confirmBooking(bookingObj, position)
        }

        holder.cancel_txv.setOnClickListener {
            if (bkListener != null) bkListener.cancelBooking(bookingObj, position)
        }

        // Any exception in this block, such as a startDate that does not parse, is logged, and the
        // remaining status and button steps are skipped for this row.
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            val datelocal = formatter.parse(bookingObj.startDate)
            // The parsed date is midnight at the start of startDate, so on the start day itself
            // the booking already counts as "Current Booking".
            var status = if (Date().after(datelocal)) "Current Booking" else "Upcoming Booking"
            // Cancellation overrides every expiry check and hides the action row.
            if (bookingObj.isBookingCancel == 1) {
                holder.exp_txv.setText("Canceled")
                holder.btn_ly.visibility = View.GONE
            } else {
                if (bookingObj.timeSlotType.equals(Utils.Hours, true)) {
                    if (bookingObj.remaining_time < 0) {
                        //                Slot Booking is expired
                        holder.exp_txv.setText("Booking Expired")
                        holder.btn_ly.visibility = View.GONE
                    } else {
                        holder.exp_txv.setText(if (Date().after(datelocal)) "Current Booking" else "Upcoming Booking")
                    }
                } else {
                    // A value of -1 gives "Booking Expired" and hides the buttons, 0 gives "Expire
                    // Today", 3 gives "3 days left", and only exactly 1 reaches the final "day
                    // left" branch.
                    if (bookingObj.remaning_days.toInt() < 0) {
                        //                Daily Booking is expired
                        holder.exp_txv.setText("Booking Expired")
                        holder.btn_ly.visibility = View.GONE
                    } else if (bookingObj.remaning_days.toInt() == 0) {
                        //                Booking is alive
                        holder.exp_txv.setText("Expire Today")
                    } else if (bookingObj.remaning_days.toInt() > 1) {
                        holder.exp_txv.setText("$status\n" + bookingObj.remaning_days + " days left")
                    } else {
                        holder.exp_txv.setText("$status\n" + bookingObj.remaning_days + " day left")
                    }
                }
            }

            // The pick-vehicle button appears only when the code has been verified and the vehicle
            // has not been picked yet.
            if (bookingObj.unique_code_verify_sts > 0) {
                if (bookingObj.is_vehicle_picked == 0) {
                    holder.pick_veh_txv.visibility = View.VISIBLE
                } else {
                    holder.pick_veh_txv.visibility = View.GONE
                }
            } else {
                holder.pick_veh_txv.visibility = View.GONE
            }

            // A picked vehicle replaces any earlier status text with "Booking Expired", but it
            // does not change btn_ly.
            if (bookingObj.is_vehicle_picked > 0) {
                holder.exp_txv.setText("Booking Expired")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleAdapterViewHolder {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.provider_booking_adapter, parent, false)
        return VehicleAdapterViewHolder(layoutView)
    }

    override fun getItemCount(): Int {
        return bookingList.size
    }

    /**
     * New items are reported starting at the old size. With 10 existing rows and 5 added,
     * positions 10 through 14 are inserted without rebinding the first 10.
     */
    fun addData(bkList: ArrayList<BookingModel>) {
        var llSize = bookingList.size
        bookingList.addAll(bkList)
        notifyItemRangeInserted(llSize, bkList.size)
    }
}
