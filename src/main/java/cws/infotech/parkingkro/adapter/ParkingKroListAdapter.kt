/*
 * Builds the rows of a RecyclerView list of ParkingKroModel entries. onCreateViewHolder inflates
 * the row layout, and the holder looks up each of its views once. onBindViewHolder then fills
 * those views with the name, address, distance, rating, vehicle icons and daily and monthly
 * prices. It also shows either booking controls or edit, delete and space-availability controls,
 * depending on a user type read from MySharedPrefrences. Clicks go out through two listener
 * interfaces: book-now through ExeclusiveOfferModelListClickListener, and edit, delete and the
 * space switch through UpdateParkingListListener. The adapter keeps the caller's list by
 * reference, so getItemCount reflects that list's current size.
 */
package cws.infotech.parkingkro.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.listener.ExeclusiveOfferModelListClickListener
import cws.infotech.parkingkro.listener.UpdateParkingListListener
import cws.infotech.parkingkro.model.ParkingKroModel

class ParkingKroListAdapter : RecyclerView.Adapter<ParkingKroListAdapter.ParkingKroAdapterViewHolder> {


    /**
     * Log tag used by the constructor and by onBindViewHolder when logging the list and each row's
     * image path.
     */
    var TAG: String = "ParkingKroListAdapter"
    lateinit var context: Context
    lateinit var lists: List<ParkingKroModel>
    lateinit var selectedServices: List<String>
    /**
     * Receives the row's model when its book-now text is tapped.
     */
    lateinit var skillSelectionListen: ExeclusiveOfferModelListClickListener
    /**
     * Read by the edit, delete and space-switch handlers, and set only by the four-argument
     * constructor.
     */
    lateinit var updateParkingListListener: UpdateParkingListListener

    /**
     * Sets nothing, so context and lists are left unset; they must be assigned before the
     * RecyclerView calls getItemCount or onCreateViewHolder.
     */
    constructor() {

    }

    /**
     * Sets only the book-now listener. With this constructor, updateParkingListListener stays
     * unset, so the edit, delete and switch handlers have no listener to call.
     */
    constructor(
        contxt: Context,
        list: List<ParkingKroModel>,
        skillSelectionClickListenerService: ExeclusiveOfferModelListClickListener
    ) {
        context = contxt
        lists = list

        skillSelectionListen = skillSelectionClickListenerService
        Log.e(TAG, "" + lists)
    }

    /**
     * Sets both listeners, so these rows reach the book-now handler as well as the edit, delete
     * and space-switch handlers.
     */
    constructor(
        contxt: Context,
        list: List<ParkingKroModel>,
        skillSelectionClickListenerService: ExeclusiveOfferModelListClickListener,
        updateParkingListListener: UpdateParkingListListener
    ) {

        context = contxt
        lists = list
        skillSelectionListen = skillSelectionClickListenerService
        this.updateParkingListListener = updateParkingListListener
    }


    /**
     * Every visibility, text and paint flag set here is set on both branches of its condition. A
     * recycled holder therefore never keeps state from the row it showed before.
     */
    override fun onBindViewHolder(holder: ParkingKroAdapterViewHolder, position: Int) {

        val skill = lists.get(position)

        Log.e(TAG, "image: " + lists.get(position).parking_img)
        Utils.loadVolleyImage(lists.get(position).parking_img, holder.pk_img, context)

        holder.pk_name_txv.text = "" + lists.get(position).name
        holder.pk_add_txv.text = "" + lists.get(position).address + " " + "(${lists.get(position).location})"

        // The distance is rounded to two decimals; for example, 3.456 is shown as "3.46 Km
        // Approx".
        holder.distance_txv.setText(String.format("%.2f", lists.get(position).distance) + " Km " + "Approx")

        holder.rating_txv.setText("" + lists.get(position).avgRating + " " + "* | 5")

        // Hidden by default and shown again only for the Both parking type, so a recycled row does
        // not keep a second icon.
        holder.park_car_icon.visibility = View.GONE

        // An empty parking_type hides the label and icon. A non-empty value is tested in order:
        // Both (case-insensitive), then MotorCycle, then Car (both case-sensitive). A value that
        // matches none of them also hides the label and icon.
        if (skill.parking_type.length==0){
            holder.bikes_only_txv.visibility=View.GONE
            holder.park_icon.visibility=View.GONE
        }else{
            holder.bikes_only_txv.visibility=View.VISIBLE
            holder.park_icon.visibility=View.VISIBLE

            if (skill.parking_type.contains(Utils.Both, true)) {
                holder.park_car_icon.visibility = View.VISIBLE
                holder.park_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.motorcycle_icon))
                holder.park_car_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.park_car_icon))
                holder.bikes_only_txv.setText("Space For Both ")
            } else if (skill.parking_type.contains(Utils.MotorCycle, false)) {
                holder.park_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.motorcycle_icon))
                holder.bikes_only_txv.setText("Space For ")
            } else if (skill.parking_type.contains(Utils.Car, false)) {
                holder.park_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.park_car_icon))
                holder.bikes_only_txv.setText("Space For ")
            }else{
                holder.bikes_only_txv.visibility=View.GONE
                holder.park_icon.visibility=View.GONE
            }

        }


        // Read again on every bind. A stored type of 3 switches the row from the book-now and
        // distance views to the edit, delete and space-switch views.
        var user_type = MySharedPrefrences.getUserType("UserTypeKey", 2)
        if (user_type == 3) {
            holder.book_now_txv.visibility = View.GONE
            holder.distance_ly.visibility = View.GONE
            holder.update_ly.visibility = View.VISIBLE
            holder.space_ly.visibility = View.VISIBLE
            // a recycled row still holds the listener of the item it showed before
            holder.space_switch.setOnCheckedChangeListener(null)

            // The switch is set here before its listener is attached below. Because of that order,
            // setting isChecked during binding does not call setSpaceAvailability.
            if (lists.get(position).space_available == 1) {
                holder.space_switch.isChecked = true
                holder.switchTv.text = "Yes"
                holder.switchTv.setTextColor(ContextCompat.getColor(context, R.color.pink_button_color))
            } else {
                holder.space_switch.isChecked = false
                holder.switchTv.text = "No"
                holder.switchTv.setTextColor(ContextCompat.getColor(context, R.color.signup_txt_color))

            }

        } else {
            holder.book_now_txv.visibility = View.VISIBLE
            holder.distance_ly.visibility = View.VISIBLE
            holder.update_ly.visibility = View.GONE
            holder.space_ly.visibility = View.GONE
        }

        // The daily price block is hidden when the price is empty or the literal text "null" in
        // any case. For example, "" and "NULL" hide it, and "150" shows it.
        if (lists.get(position).price.length != 0) {

            if (!lists.get(position).price.equals("null", true)) {
                holder.daily_price_ly.visibility = View.VISIBLE
            } else {
                holder.daily_price_ly.visibility = View.GONE
            }

        } else {
            holder.daily_price_ly.visibility = View.GONE
        }

        // Applies the same empty-or-"null" rule to the monthly price block.
        if (lists.get(position).monthlyPrice.length != 0) {

            if (!lists.get(position).monthlyPrice.equals("null", true)) {
                holder.monthly_price_ly.visibility = View.VISIBLE
            } else {
                holder.monthly_price_ly.visibility = View.GONE
            }

        } else {
            holder.monthly_price_ly.visibility = View.GONE
        }

        // A non-empty discount shows the discount as the red daily price and the regular price
        // struck through beside it. For example, discountPrice "80" and price "100" give "Price:
        // <Rs> 80/Day" in red, then "<Rs> 100" struck through.
        if (lists.get(position).discountPrice.length != 0) {
            holder.dis_price_txv.visibility = View.VISIBLE


            // Html.fromHtml turns the font tag into colored text; the Rs string resource supplies
            // the currency prefix.
            holder.price_txv.setText(Html.fromHtml("Price: <font color='#f60018'>" + "${context.getString(R.string.Rs)} " + lists.get(position).discountPrice + "/Day" + "</font>"))

            holder.dis_price_txv.text =
                context.getString(R.string.Rs) + " " + lists.get(position).price

            // The strike-through is added with a bitwise or, so the TextView's other paint flags
            // are kept.
            holder.dis_price_txv.setPaintFlags(holder.dis_price_txv.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            // Without a discount, the regular price alone becomes the red daily price, with no
            // space after the Rs string.
            holder.dis_price_txv.visibility = View.GONE

            holder.price_txv.setText(Html.fromHtml("Price: <font color='#f60018'>" + context.getString(R.string.Rs) + lists.get(position).price + "/Day" + "</font>"))

            // The and with the inverted flag clears only the strike-through bit and leaves the
            // other paint flags as they were.
            holder.price_txv.setPaintFlags(holder.price_txv.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv());
        }

        // Same layout as the daily price, using monthlyDiscountPrice and monthlyPrice with a
        // "/Month" suffix.
        if (lists.get(position).monthlyDiscountPrice.length != 0) {
            holder.mon_dis_price_txv.visibility = View.VISIBLE


            holder.mon_price_txv.setText(Html.fromHtml("Price: <font color='#f60018'>" + "${context.getString(R.string.Rs)} " + lists.get(position).monthlyDiscountPrice + "/Month" + "</font>"))

            holder.mon_dis_price_txv.text =
                context.getString(R.string.Rs) + " " + lists.get(position).monthlyPrice

            holder.mon_dis_price_txv.setPaintFlags(holder.mon_dis_price_txv.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            holder.mon_dis_price_txv.visibility = View.GONE

            holder.mon_price_txv.setText(Html.fromHtml("Price: <font color='#f60018'>" + context.getString(R.string.Rs) + lists.get(
                position
            ).monthlyPrice + "/Month" + "</font>"))

            // Clears any strike-through that a recycled row's discounted monthly price had set.
            holder.mon_dis_price_txv.setPaintFlags(holder.mon_dis_price_txv.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv());
        }



        // Each handler captures this bind's position and skill, and every bind replaces the
        // handlers from the holder's previous item.
        holder.edit_park_txv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A parking_status of 0 blocks editing: the tap only shows an alert that the OK
                // button dismisses. Any other status passes the model to updateItem.
                if (lists.get(position).parking_status == 0) {
                    AlertDialog.Builder(context)
                        .setCancelable(true)
                        .setTitle("Parking Disable")
                        .setMessage("Please contact to parking kro Administrator.")
                        .setPositiveButton(
                            android.R.string.ok,
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                            }
                        )
                        .show()

                } else {
                    updateParkingListListener.updateItem(skill)
                }
            }
        })


        holder.delete_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Deletion is passed on without a confirmation dialog here; what deleteItem does
                // is up to the listener.
                updateParkingListListener.deleteItem(skill)

            }

        })

        holder.book_now_txv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                skillSelectionListen.onClick(skill)

            }

        })

        // Attached on every bind, even when the space layout is hidden. A user toggle updates the
        // Yes/No label and its color, then reports 1 for checked or 0 for unchecked to
        // setSpaceAvailability.
        holder.space_switch.setOnCheckedChangeListener { compoundButton, b ->
            var switchValue = 0
            // Reads the switch's own isChecked state, which here has the same value as the b
            // parameter.
            if (holder.space_switch.isChecked) {
                switchValue = 1
                holder.switchTv.text = "Yes"
                holder.switchTv.setTextColor(ContextCompat.getColor(context, R.color.pink_button_color))

            } else {
                switchValue = 0
                holder.switchTv.text = "No"
                holder.switchTv.setTextColor(ContextCompat.getColor(context, R.color.signup_txt_color))
            }

            updateParkingListListener.setSpaceAvailability(skill, switchValue)
        }


    }

    /**
     * Passing false for attachToRoot lets the RecyclerView attach the row itself, while the parent
     * still supplies the layout parameters.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParkingKroAdapterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.parking_kro_adapter, parent, false)

        return ParkingKroAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Reads the size of the shared list on each call, so changes to that list are counted only
        // after the RecyclerView is told to refresh.
        return lists.size
    }


    /**
     * Holds references to the row's views so that each bind reuses them instead of searching the
     * layout again.
     */
    class ParkingKroAdapterViewHolder : RecyclerView.ViewHolder {

        lateinit var pk_img: ImageView
        lateinit var pk_name_txv: TextView
        lateinit var pk_add_txv: TextView
        lateinit var daily_price_ly: LinearLayout
        lateinit var price_txv: TextView
        lateinit var dis_price_txv: TextView
        lateinit var monthly_price_ly: LinearLayout
        lateinit var mon_price_txv: TextView
        lateinit var mon_dis_price_txv: TextView
        lateinit var distance_txv: TextView
        lateinit var book_now_txv: TextView
        lateinit var distance_ly: RelativeLayout
        lateinit var update_ly: RelativeLayout
        lateinit var edit_img: ImageView
        lateinit var edit_park_txv: TextView
        lateinit var delete_img: ImageView
        lateinit var bikes_only_txv: TextView
        lateinit var space_ly: RelativeLayout
        lateinit var space_switch: Switch
        lateinit var switchTv: TextView
        var imageWidth: Int = 0
        lateinit var park_icon: ImageView
        lateinit var park_car_icon: ImageView
        lateinit var rating_txv: TextView

        /**
         * Each lateinit view is assigned here from the inflated row layout, so onBindViewHolder
         * can use them without null checks.
         */
        constructor(itemView: View) : super(itemView) {
            space_ly = itemView.findViewById(R.id.space_ly)
            switchTv = itemView.findViewById(R.id.switchTv)
            space_switch = itemView.findViewById(R.id.space_switch)
            pk_img = itemView.findViewById(R.id.pk_img)
            pk_name_txv = itemView.findViewById(R.id.pk_name_txv)
            pk_add_txv = itemView.findViewById(R.id.pk_add_txv)
            daily_price_ly = itemView.findViewById(R.id.daily_price_ly)
            price_txv = itemView.findViewById(R.id.price_txv)
            dis_price_txv = itemView.findViewById(R.id.dis_price_txv)
            monthly_price_ly = itemView.findViewById(R.id.monthly_price_ly)
            mon_price_txv = itemView.findViewById(R.id.mon_price_txv)
            mon_dis_price_txv = itemView.findViewById(R.id.mon_dis_price_txv)
            distance_txv = itemView.findViewById(R.id.distance_txv)
            book_now_txv = itemView.findViewById(R.id.book_now_txv)
            distance_ly = itemView.findViewById(R.id.distance_ly)
            update_ly = itemView.findViewById(R.id.update_ly)
            edit_img = itemView.findViewById(R.id.edit_img)
            edit_park_txv = itemView.findViewById(R.id.edit_park_txv)
            delete_img = itemView.findViewById(R.id.delete_img)
            bikes_only_txv = itemView.findViewById(R.id.bikes_only_txv)
            park_icon = itemView.findViewById(R.id.park_icon)
            park_car_icon = itemView.findViewById(R.id.park_car_icon)
            rating_txv = itemView.findViewById(R.id.rating_txv)


            Log.e("ExeclusiveOffe", "RatingViewHolder: ")
        }


    }

}
