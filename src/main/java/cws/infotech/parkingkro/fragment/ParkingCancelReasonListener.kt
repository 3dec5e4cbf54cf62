/*
 * Spinner listener that writes the chosen reason's id into a shared IntRef, so the code that owns
 * the ref can read the latest choice.
 */
package cws.infotech.parkingkro.fragment

import android.view.View
import android.widget.AdapterView
import cws.infotech.parkingkro.model.CancelBooking
import kotlin.jvm.internal.Ref

class ParkingCancelReasonListener(private val selectedReasonId: Ref.IntRef, private val reasonList: ArrayList<CancelBooking>) : AdapterView.OnItemSelectedListener {
    /**
     * Leaves the previously stored id unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes reasonList directly, so the list must be in the same order as the
        // spinner's adapter.
        val selectedReason = reasonList[position]
        selectedReasonId.element = selectedReason.reasonId.toInt()
    }
}
