/*
 * Turns a list of bookings into rows of the user_booking_adapter layout for a RecyclerView,
 * showing parking name, address, first vehicle, booking code, duration and a status label.
 * onCreateViewHolder inflates a row and the nested holder looks up its views once;
 * onBindViewHolder then fills them and chooses which action areas are visible from the booking's
 * cancel flag, slot type, remaining time or days, code verification, rating and pickup flags. Taps
 * go either to the BookingListListener passed in at construction or start PayNowActivity or
 * GiveParkingRatingActivity with the booking as the "booking_object" extra. The lateinit fields
 * are set only by the secondary constructor, so the no-argument constructor leaves them unset.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cws.infotech.parkingkro.GiveParkingRatingActivity
import cws.infotech.parkingkro.PayNowActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.listener.BookingListListener
import cws.infotech.parkingkro.model.BookingModel

import java.text.SimpleDateFormat
import java.util.Date

class UserBookingRecyclerAdapter() : RecyclerView.Adapter<UserBookingRecyclerAdapter.VehicleAdapterViewHolder>() {
    lateinit var context: Context
    /**
     * Held by reference rather than copied, so addData and the caller change the same list the
     * adapter reads.
     */
    lateinit var bookingList: ArrayList<BookingModel>
    lateinit var bkListener: BookingListListener

    var TAG = "UserBookingRecyclerAdapter"

    constructor(contxt: Context, list: ArrayList<BookingModel>, bkListener: BookingListListener) : this() {
        context = contxt
        bookingList = list
        this.bkListener = bkListener
    }

    /**
     * Finds each row view once per inflated row so that binding a recycled row does no further
     * lookups.
     */
    class VehicleAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var pk_name_txv: TextView
        lateinit var pk_add_txv: TextView
        lateinit var veh_type_txv: TextView
        lateinit var veh_num_txv: TextView
        lateinit var verf_code_txv: TextView
        lateinit var exp_txv: TextView
        var cancel_txv: TextView? = null
        var nav_txv: TextView? = null
        var dtl_ly: LinearLayout? = null
        lateinit var give_rat_txv: TextView
        lateinit var btn_ly: RelativeLayout
        var rate_btn_ly: RelativeLayout? = null
        var renew_txv: TextView? = null
        var par_dur_txv: TextView? = null

        init {
            pk_name_txv = view.findViewById(R.id.pk_name_txv)
            pk_add_txv = view.findViewById(R.id.pk_add_txv)
            veh_type_txv = view.findViewById(R.id.veh_type_txv)
            veh_num_txv = view.findViewById(R.id.veh_num_txv)
            verf_code_txv = view.findViewById(R.id.verf_code_txv)
            exp_txv = view.findViewById(R.id.exp_txv)
            cancel_txv = view.findViewById(R.id.cancel_txv)
            nav_txv = view.findViewById(R.id.nav_txv)
            dtl_ly = view.findViewById(R.id.dtl_ly)
            give_rat_txv = view.findViewById(R.id.give_rat_txv)
            btn_ly = view.findViewById(R.id.btn_ly)
            rate_btn_ly = view.findViewById(R.id.rate_btn_ly)
            renew_txv = view.findViewById(R.id.renew_txv)

            par_dur_txv = view.findViewById(R.id.par_dur_txv)
        }

    }

    /**
     * Fills one row and sets its visibility rules; views are always reset or overwritten here
     * because RecyclerView reuses holders from other positions.
     */
    override fun onBindViewHolder(holder: VehicleAdapterViewHolder, position: Int) {
        var bookingObj = bookingList[position]

        holder.pk_name_txv.text = bookingObj.parkingName
        holder.pk_add_txv.text = bookingObj.parkingAddress

        // Only the first vehicle is shown; if the list is null or empty, these two views are left
        // as they are.
        if (bookingObj.vehicleList != null) {
            if (bookingObj.vehicleList.size > 0) {
                holder.veh_type_txv.text = bookingObj.vehicleList[0].vehicle_model
                holder.veh_num_txv.text = bookingObj.vehicleList[0].vehicle_number
            }
        }

        holder.verf_code_txv.text = "Booking Code: ${bookingObj.uniqueCode}"

        // Hourly bookings show date, time and hour count, with the label made singular when hour
        // is 1 or less, e.g. hour 3 gives "Booking Hours: 3" and hour 1 gives "Booking Hour: 1".
        if (bookingObj.timeSlotType.equals(Utils.Hours, ignoreCase = true)) {
            var hours = if (bookingObj.hour > 1) {
                "Booking Hours: "
            } else {
                "Booking Hour: "
            }
            holder.par_dur_txv!!.text = "Booking Date: " + bookingObj.startDate + "\nBooking Time: " + bookingObj.time + "\n$hours" + bookingObj.hour
        } else {
            // Any other slot type shows only the start and end dates as a range.
            holder.par_dur_txv!!.text = bookingObj.startDate + " To " + bookingObj.endDate
        }

        // Reset to visible before the status rules, so each branch below only needs to hide them.
        holder.rate_btn_ly!!.visibility = View.VISIBLE
        holder.renew_txv!!.visibility = View.VISIBLE
        Log.e(TAG, "At position: $position ramining days: ${bookingObj.remaning_days} remaining time: ${bookingObj.remaining_time}")

        //Please Set Booking Status Expired,current or Upcoming
        try {
            // A startDate that does not match this pattern throws, which skips every status rule
            // below and leaves only the visibility reset above.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val strrecivedDate = bookingObj.startDate

            val strDate = sdf.parse(strrecivedDate)

           // A cancelled booking gets a fixed label and has both button areas hidden, whatever its
           // time fields hold.
           if (bookingObj.isBookingCancel==1){
               holder.exp_txv.text = "Canceled"
               holder.rate_btn_ly!!.visibility=View.GONE
               holder.btn_ly.visibility=View.GONE
           }else{

               if (bookingObj.timeSlotType.equals(Utils.Hours, ignoreCase = true)) {
                   // An hourly booking counts as expired only when its time has run out and it has
                   // not been renewed; rating stays hidden until the booking code has been
                   // verified.
                   if (bookingObj.remaining_time < 0 && bookingObj.renewBookingId == 0) {
                       holder.exp_txv.text = "Booking Expired"
                       holder.give_rat_txv.visibility = View.VISIBLE
                       if (bookingList[position].unique_code_verify_sts == 0) {
                           holder.rate_btn_ly!!.visibility = View.GONE
                       }
                   } else {
                       val currentDate = Date()
                       // The parsed date is midnight of the start day, so the booking already
                       // reads as current at any time on that day.
                       if (currentDate.after(strDate)) {
                           holder.exp_txv.text = "Current Booking"

                       } else {
                           holder.exp_txv.text = "Upcoming Booking"
                       }
                   }

                   // Renew stays visible only near the end, e.g. remaining_time 15 hides it while
                   // 10 or less keeps it.
                   if (bookingObj.remaining_time > 10) {
                       holder.renew_txv!!.visibility = View.GONE
                   }
               } else {

                   val currentDate = Date()
                   var txt = if (currentDate.after(strDate)) {
                       "Current Booking"
                   } else {
                       "Upcoming Booking"
                   }

                   // Day-based label, e.g. 3 remaining days gives "Current Booking\n3 days left",
                   // 1 gives "day left", 0 gives "Expire Today" and a negative value without
                   // renewal gives expired.
                   if (bookingObj.remaning_days.toInt() < 0 && bookingObj.renewBookingId == 0) {
                       holder.exp_txv.text = "Booking Expired"
                       holder.give_rat_txv.visibility = View.VISIBLE
                       if (bookingList[position].unique_code_verify_sts == 0) {
                           holder.rate_btn_ly!!.visibility = View.GONE
                       }

                   } else if (bookingObj.remaning_days.toInt() == 0) {
                       holder.exp_txv.text = "Expire Today"
                   } else if (bookingObj.remaning_days.toInt() > 1) {
                       holder.exp_txv.text = txt + "\n" + bookingObj.remaning_days + " days left"
                   } else {
                       holder.exp_txv.text = txt + "\n" + bookingObj.remaning_days + " day left"
                   }

                   // Renew is offered only once no whole days remain.
                   if (bookingObj.remaning_days.toInt() > 0) {
                       holder.renew_txv!!.visibility = View.GONE
                   }
               }

               // Reached only when isBookingCancel is not 1, so any value other than 0 also hides
               // both areas.
               if (bookingObj.isBookingCancel==0){
                   if (bookingObj.is_rated==0){
                       holder.btn_ly.visibility=View.GONE
                       holder.give_rat_txv.visibility=View.GONE

                       //1 for enter in parking model is entered or not
                       if (bookingObj.unique_code_verify_sts == 1 && (bookingObj.hour > 0 || bookingObj.remaning_days.toInt() > 0)) {
                           holder.btn_ly.visibility = View.GONE

                           // An hourly booking that has been entered shows rating once 10 or fewer
                           // time units remain and no renewal exists.
                           if (bookingObj.hour > 0 && bookingObj.remaining_time <= 10 && bookingObj.renewBookingId == 0) {
                               holder.give_rat_txv.visibility = View.VISIBLE
                               holder.rate_btn_ly!!.visibility = View.VISIBLE
                           } else if (bookingObj.hour == 0 && bookingObj.remaning_days.toInt() <= 0) {
                               holder.rate_btn_ly!!.visibility = View.VISIBLE
                               holder.rate_btn_ly!!.visibility = View.VISIBLE
                           } else {
                               holder.rate_btn_ly!!.visibility = View.GONE
                               holder.btn_ly.visibility = View.GONE
                           }
                       } else if (bookingObj.remaining_time < 0 && bookingObj.renewBookingId == 0) {
                           holder.btn_ly.visibility = View.GONE
                           holder.give_rat_txv.visibility = View.VISIBLE
                       } else if (bookingObj.hour == 0 && bookingObj.remaning_days.toInt() <= 0 && bookingObj.renewBookingId == 0) {
                           holder.btn_ly.visibility = View.GONE
                           holder.give_rat_txv.visibility = View.VISIBLE
                       } else {
                           // Fallback for an active, unrated booking: buttons shown and both
                           // rating controls hidden.
                           holder.btn_ly.visibility = View.VISIBLE
                           holder.rate_btn_ly!!.visibility = View.GONE
                           holder.give_rat_txv.visibility = View.GONE
                       }
                   }else{
                       holder.btn_ly.visibility=View.GONE
                       holder.give_rat_txv.visibility=View.GONE
                   }

               }else{
                   holder.btn_ly.visibility=View.GONE
                   holder.give_rat_txv.visibility=View.GONE
               }
           }

            // A picked-up vehicle with a verified code ends the booking
            if (bookingList[position].is_vehicle_picked>0 && bookingList[position].unique_code_verify_sts>0){
                // Checked after all rules above, including for cancelled bookings, so this label
                // and the unrated visibility set here win over them.
                holder.exp_txv.text = "Booking Expired"
                if (bookingList[position].is_rated==0){
                    holder.btn_ly.visibility = View.GONE
                    holder.rate_btn_ly!!.visibility = View.VISIBLE
                    holder.give_rat_txv.visibility = View.VISIBLE
                    holder.renew_txv!!.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // Errors are only logged, so the status text keeps whatever the recycled row last
            // showed.
            Log.e(TAG, "error: $e")
        }



        // Each listener is attached again on every bind and captures this bind's booking and
        // position.
        holder.cancel_txv!!.setOnClickListener {
            if (bkListener != null) {
                bkListener.cancelBooking(bookingObj, position)
            }
        }

        holder.nav_txv!!.setOnClickListener {
            if (bkListener != null) {
                bkListener.navigateClick(bookingObj)
            }
        }

        holder.dtl_ly!!.setOnClickListener {
            var intent = Intent(context, PayNowActivity::class.java)
            // The whole booking travels as an intent extra, which requires BookingModel to be
            // Serializable or Parcelable.
            intent.putExtra("booking_object", bookingObj)
            context.startActivity(intent)
        }

        holder.give_rat_txv.setOnClickListener {
            var intent = Intent(context, GiveParkingRatingActivity::class.java)
            intent.putExtra("booking_object", bookingObj)
            context.startActivity(intent)
        }

        holder.renew_txv!!.setOnClickListener {
            // Renewal is handled entirely by the listener together with the row position.
            bkListener.renewBookingListener(bookingObj, position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleAdapterViewHolder {
        // The parent is passed for layout params but not attached, since RecyclerView adds the row
        // itself.
        var view: View = LayoutInflater.from(context).inflate(R.layout.user_booking_adapter, parent, false)
        return VehicleAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bookingList.size
    }

    fun addData(listItems: ArrayList<BookingModel>) {
        // The old size is taken before adding, so it marks where the new rows start, e.g. 5 rows
        // plus 3 new ones notifies an insert of 3 at position 5.
        var location = bookingList.size
        bookingList.addAll(listItems)
        notifyItemRangeInserted(location, listItems.size)
    }

}
