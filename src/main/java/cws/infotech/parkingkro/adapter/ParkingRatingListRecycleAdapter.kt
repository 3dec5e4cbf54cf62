/*
 * Displays a list of ParkingRatingModel entries as rows, each showing the entry's comment text and
 * its rate on a star rating bar. The RecyclerView calls onCreateViewHolder to inflate a row and
 * look up its two views, then onBindViewHolder to fill those views for a position. getItemCount
 * limits positions to the size of the list.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.model.ParkingRatingModel

class ParkingRatingListRecycleAdapter() : RecyclerView.Adapter<ParkingRatingListRecycleAdapter.RatingViewHolder>() {
    var TAG = "ParkingRatingListRecycleAdapter"
    lateinit var context: Context
    lateinit  var lists: List<ParkingRatingModel>


    /**
     * context and lists are lateinit and assigned only here, so the adapter must be built through
     * this constructor before the RecyclerView asks for any item.
     */
    constructor(contxt: Context, list: List<ParkingRatingModel>) : this() {
        context = contxt
        this.lists = list
        Log.e(TAG, "" + lists)
    }


    override fun onBindViewHolder(holder: RatingViewHolder, position: Int) {
        var model = lists.get(position)
        holder.rating_cmt_txv.setText(lists.get(position).comment)

        // RatingBar takes a Float, so rate is converted before it is set.
        holder.callreview_ratingbar.setRating(lists.get(position).rate.toFloat())

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.parking_rating_grey_square, parent, false)
        val holder = RatingViewHolder(view)
        return holder
    }

    override fun getItemCount(): Int {
        return lists.size
    }


    class RatingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var rating_cmt_txv: TextView
        lateinit var callreview_ratingbar: RatingBar


        init {
            rating_cmt_txv = view.findViewById(R.id.rating_cmt_txv)
            callreview_ratingbar = view.findViewById(R.id.callreview_ratingbar)

        }
    }


}
