/*
 * Shows notifications as rows of title, message and time text in a RecyclerView. The two-argument
 * constructor fills the context and list that inflation, row count and binding read. Binding
 * copies the three strings of the item at each position straight into the holder's text views.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.model.NotificationModel

class NotificationRecycleAdapter() : RecyclerView.Adapter<NotificationRecycleAdapter.NotificationViewHolder>() {
    lateinit var context: Context
    lateinit var lists: List<NotificationModel>

    var TAG = "NotificationRecycleAdapter"

    /**
     * Fills the context used to inflate rows and the list that sets the row count and supplies
     * bound data.
     */
    constructor(contxt: Context, list: List<NotificationModel>) : this() {
        context = contxt
        lists = list
        Log.e(TAG, "$lists")

    }

    /**
     * Each bind overwrites all three text fields, so a recycled row keeps no text from the
     * notification it showed before.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val model = lists[position]
        holder.title_txv.text = lists[position].notiTitle
        holder.msg_txv.text = lists[position].notiMessage
        holder.time_txv.text = lists[position].notiTime
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.notification_recycle_adapter, parent, false)
        return NotificationViewHolder(v)
    }

    override fun getItemCount(): Int {
        return lists.size
    }

        /**
         * Looks up the three text views once per inflated row, so each later bind only assigns
         * text.
         */
        class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var title_txv: TextView
            var msg_txv: TextView
            var time_txv: TextView


            init {

                title_txv = view.findViewById(R.id.title_txv)
                msg_txv = view.findViewById(R.id.msg_txv)
                time_txv = view.findViewById(R.id.time_txv)

            }
        }

    }
