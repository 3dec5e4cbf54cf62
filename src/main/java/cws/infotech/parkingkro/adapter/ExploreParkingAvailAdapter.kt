/*
 * Shows parking entries as fixed-size cards in a RecyclerView, each with an image and a two-line
 * name and location caption. The constructor arguments are copied into the fields that binding
 * reads. Each view holder sizes its views once from the same width when it is created. Binding
 * then loads the image at a matching size and wires a card click that hands the item to the
 * listener.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.listener.ExeclusiveOfferModelListClickListener
import cws.infotech.parkingkro.model.ParkingKroModel

class ExploreParkingAvailAdapter(
        var contxt: Context,
        var width: Int,
        var list: List<ParkingKroModel>,
        var skillSelectionClickListenerService: ExeclusiveOfferModelListClickListener
) : RecyclerView.Adapter<ExploreParkingAvailAdapter.ExploreParkingAvailViewHolder>() {
    /**
     * Assigned only through notifyAdapter.
     */
    lateinit var selectedServices: List<String>
    lateinit var context: Context
    lateinit var lists: List<ParkingKroModel>
    lateinit var skillSelectionListen: ExeclusiveOfferModelListClickListener
    var TAG = "ExploreParkingAvailAdapter"
    /**
     * Copies the constructor arguments into the lateinit fields that onCreateViewHolder,
     * onBindViewHolder and getItemCount read, so this must run before any of them.
     */
    init {
        context = contxt
        lists = list
        this.width = width
        skillSelectionListen = skillSelectionClickListenerService
        Log.e(TAG, "$lists")
    }
    override fun onBindViewHolder(holder: ExploreParkingAvailViewHolder, position: Int) {
        val skill = lists[position]


        val parking_img = lists[position].parking_img
        // Requests the image at full width by half height, matching the ImageView size set in the
        // holder; with width 301, integer division gives 301 - 150 = 151.
        Utils.loadVolleyImage(parking_img, holder.offerImage, width, width - (width / 2), context)


        holder.parking_desc_txv.text = "${lists[position].name}\n${list[position].location}"

        // The click handler captures skill for this position, so a recycled card reports the item
        // it was last bound to.
        holder.card_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                skillSelectionListen.onClick(skill)
            }

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreParkingAvailAdapter.ExploreParkingAvailViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.explore_parking_avail_adapter, parent, false)
        return ExploreParkingAvailViewHolder(v, width)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Stores the given strings and rebinds every row through notifyDataSetChanged; the parking
     * list itself is not replaced.
     */
    fun notifyAdapter(selectedService: List<String>) {
        selectedServices = selectedService
        notifyDataSetChanged()
    }

    class ExploreParkingAvailViewHolder(view: View, width: Int) : RecyclerView.ViewHolder(view) {
        var imageWidth: Int = 0
        var offerImage: ImageView
        var parent_ly: RelativeLayout
        var card_view: CardView
        var parking_desc_txv: TextView

        init {
            offerImage = view.findViewById<View>(R.id.parking_imgview) as ImageView
            parent_ly = view.findViewById(R.id.parent_ly)
            card_view = view.findViewById(R.id.card_view)
            parking_desc_txv = view.findViewById(R.id.parking_desc_txv)
            // Sizes are fixed once per holder from the adapter width: for width 300 the image is
            // 300x150, the card 310x340 and the parent layout 310 wide.
            offerImage.layoutParams.height = width - (width / 2)
            offerImage.layoutParams.width = width
            parent_ly.layoutParams.width = width + 10
            card_view.layoutParams.height = width + 40
            card_view.layoutParams.width = width + 10
            Log.e("ExeclusiveOffe", "ExploreParkingAvailViewHolder: $width")
        }
    }
}
