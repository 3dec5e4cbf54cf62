package cws.infotech.parkingkro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import cws.infotech.parkingkro.model.ParkingKroModel
import cws.infotech.parkingkro.model.VehicleModel

/**
 * Spinner adapter over the caller's own list, one row per element at the same position.
 * getItem returns the element itself. Rows show a String as it is, a VehicleModel by its
 * vehicle_model and a ParkingKroModel by its name, in the platform's spinner row layouts. The
 * Boolean arguments change nothing in how rows are shown.
 */
class NewSpinnerAdapter : BaseAdapter {
    private val context: Context
    private val list: List<Any?>

    constructor(context: Context, list: ArrayList<String>) : super() {
        this.context = context
        this.list = list
    }

    constructor(context: Context, list: ArrayList<VehicleModel>, flag: Boolean) : super() {
        this.context = context
        this.list = list
    }

    constructor(context: Context, list: ArrayList<ParkingKroModel>, flag: Boolean, secondFlag: Boolean) : super() {
        this.context = context
        this.list = list
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any? = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        getRow(position, convertView, parent, android.R.layout.simple_spinner_item)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View =
        getRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item)

    private fun getRow(position: Int, convertView: View?, parent: ViewGroup?, layout: Int): View {
        val row = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        val item = list[position]
        (row as TextView).text = when (item) {
            is VehicleModel -> item.vehicle_model
            is ParkingKroModel -> item.name
            else -> item?.toString()
        }
        return row
    }
}
