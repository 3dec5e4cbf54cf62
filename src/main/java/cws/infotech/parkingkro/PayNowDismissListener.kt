/*
 * Dialog button listener that dismisses its dialog, whichever button was pressed.
 */
package cws.infotech.parkingkro

import android.content.DialogInterface

internal object PayNowDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
