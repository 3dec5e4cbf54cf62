/*
 * Shows a list of VehicleModel entries as rows of the vehicle_recycle_adapter layout. Each row
 * gets the vehicle's type, model, number and insurance end date, plus a marker that appears only
 * for the default vehicle. Tapping a row's delete icon passes that row's model to the listener.
 * The context, list and listener are lateinit, so they must be set, normally through the
 * three-argument constructor, before RecyclerView asks for a count or a view.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.listener.ExeclusiveOfferModelListClickListener
import cws.infotech.parkingkro.model.VehicleModel

class VehicleListRecycleAdapter : RecyclerView.Adapter<VehicleListRecycleAdapter.VehicleAdapterViewHolder> {


    var TAG: String = VehicleListRecycleAdapter::class.java.simpleName
    lateinit var context: Context
    lateinit var lists: List<VehicleModel>
    lateinit var listener: ExeclusiveOfferModelListClickListener

    /**
     * Leaves context, lists and listener unset, so getItemCount, onCreateViewHolder or
     * onBindViewHolder throw UninitializedPropertyAccessException unless these public vars are
     * assigned first.
     */
    constructor(){}
    constructor(contxt: Context, list: List<VehicleModel>, listen: ExeclusiveOfferModelListClickListener) : this() {
        this.context=contxt
        this.lists=list
        this.listener=listen
        // Logs the whole list's toString at error level each time the adapter is built.
        Log.e(TAG,"$lists")

    }

    override fun onBindViewHolder(holder: VehicleAdapterViewHolder, position: Int) {
        val model = lists[position]
        holder.vt_txv.text = "Vehicle Type: ${lists[position].vehicle_type}"
        holder.vm_txv.text = "Vehicle Model: ${lists[position].vehicle_model}"
        holder.vn_txv.text = "Vehicle Number: ${lists[position].vehicle_number}"
        holder.v_ins_date_txv.text = "Insurance Exp. Date: ${lists[position].insurance_end_date}"
        // Only the exact string "1" shows the marker. The else branch matters because recycled
        // holders keep the visibility from their last row.
        if(lists[position].default_vehicle.equals("1")) {
            holder.own_veh_txv.visibility = View.VISIBLE
        }else holder.own_veh_txv.visibility=View.GONE

        // Each bind replaces the icon's previous listener. The lambda reads lists[position] when
        // the icon is tapped, using the position captured at bind time.
        holder.delete_img.setOnClickListener{
            if (listener != null) {
                listener.onClick(lists[position])
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):VehicleAdapterViewHolder{

        // Uses the stored context rather than parent's. attachToRoot is false because RecyclerView
        // adds the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.vehicle_recycle_adapter, parent, false)
        return VehicleAdapterViewHolder(view)
    }

    override fun getItemCount(): Int {

        return lists.size
    }


    /**
     * Finds its six child views once, at construction, so binding only sets their text and
     * visibility.
     */
    class VehicleAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var vt_txv: TextView
        lateinit var vm_txv: TextView
        lateinit var vn_txv: TextView
        lateinit var v_ins_date_txv: TextView
        lateinit var own_veh_txv :TextView
        lateinit var delete_img : ImageView


        init {
            vt_txv = view.findViewById(R.id.vt_txv)
            vm_txv = view.findViewById(R.id.vm_txv)
            vn_txv = view.findViewById(R.id.vn_txv)
            v_ins_date_txv = view.findViewById(R.id.v_ins_date_txv)
            own_veh_txv = view.findViewById(R.id.own_veh_txv)
            delete_img = view.findViewById(R.id.delete_img)

        }
    }

}
