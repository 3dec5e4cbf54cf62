/*
 * Shows offer images in a RecyclerView backed by a padded copy of the given list, with the last
 * offer repeated at the front and the first repeated at the end. Each row is sized from the width
 * passed to the constructor, and that same value is also the image load size. Tapping an image
 * opens the offer's URL with ACTION_VIEW, or shows a toast when there is none.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.listener.ExeclusiveOfferModelListClickListener
import cws.infotech.parkingkro.model.ExeclusiveOfferModel

class ExeclusiveOfferRecyclerViewAdapter(
    var contxt: Context,
    var width:Int,
    var list: List<ExeclusiveOfferModel>,
    var skillSelectionClickListenerService: ExeclusiveOfferModelListClickListener
) :
    RecyclerView.Adapter<ExeclusiveOfferRecyclerViewAdapter.ExeclusiveOfferViewHolder>() {
    var TAG="ExeclusiveOfferRecyclerViewAdapter"
    lateinit var selectedServices: List<String>
    var context: Context
    // Last item prepended and first item appended to the original list
    var lists: List<ExeclusiveOfferModel> =
        listOf(list.last()) + list + listOf(list.first())
    var skillSelectionListen: ExeclusiveOfferModelListClickListener

    init {
        this.context = contxt
        this.skillSelectionListen = skillSelectionClickListenerService
        Log.e(TAG, "" + lists)


    }

    override fun onBindViewHolder(holder: ExeclusiveOfferViewHolder, position: Int) {
        val model = lists[position]
        val serviceImageUrl = lists[position].serviceImageUrl
        // Requests the image at width by width pixels.
        Utils.loadVolleyImage(serviceImageUrl, holder.offerImage, width, width, context)

        holder.offerImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The offer is read again from lists when the image is tapped. The check is a
                // substring match, so "http" anywhere in offerUrl counts as a redirect.
                if (lists[position].offerUrl.contains("http")){
                    var intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(lists[position].offerUrl)
                    context.startActivity(intent)
                }else{
                    Toast.makeText(context, "No Redirect Url Exist", Toast.LENGTH_SHORT).show()
                }

            }

        })


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExeclusiveOfferViewHolder {

        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.execlusive_offer_recycler_view_adapter, parent, false)

        return ExeclusiveOfferViewHolder(itemView,width)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * Reading selectedServices before the first call to this method throws, because it is
     * lateinit. The call rebinds every row.
     */
    fun notifyAdapter(selectedService: List<String>) {
        this.selectedServices = selectedService
        notifyDataSetChanged()
    }

     class ExeclusiveOfferViewHolder(view: View,width: Int) : RecyclerView.ViewHolder(view) {

        var offerImage: ImageView = view.findViewById<View>(R.id.offer_imgview) as ImageView
        var parent_ly: RelativeLayout = view.findViewById<RelativeLayout>(R.id.parent_ly)
        var imageWidth=0
        init {

            // The image and its parent layout both get the same height as the adapter's width
            // value, so every row is that tall.
            offerImage.layoutParams.height=width
            parent_ly.layoutParams.height=width
            Log.e("ExeclusiveOffe","ExploreParkingAvailViewHolder: "+width)
        }

    }

}
