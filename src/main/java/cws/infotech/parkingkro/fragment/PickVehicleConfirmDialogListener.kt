/*
 * Button listener that cancels the AlertDialog held in a shared ObjectRef. The ref must be filled
 * before any click, or the !! throws.
 */
package cws.infotech.parkingkro.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class PickVehicleConfirmDialogListener(private val alertDialog: Ref.ObjectRef<AlertDialog?>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        alertDialog.element!!.cancel()
    }
}
