package cws.infotech.parkingkro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import cws.infotech.parkingkro.model.CancelBooking

/**
 * Spinner adapter for the cancel-reason choice: one row per CancelBooking, showing its reason,
 * at the same position as in the list. The Int argument changes nothing in how rows are shown.
 */
class CancelReasonAdapter(
    private val context: Context,
    private val reasonList: ArrayList<CancelBooking>,
    userType: Int
) : BaseAdapter() {

    override fun getCount(): Int = reasonList.size

    override fun getItem(position: Int): Any = reasonList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        getRow(position, convertView, parent, android.R.layout.simple_spinner_item)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View =
        getRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item)

    private fun getRow(position: Int, convertView: View?, parent: ViewGroup?, layout: Int): View {
        val row = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        (row as TextView).text = reasonList[position].reason
        return row
    }
}
