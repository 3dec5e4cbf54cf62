/*
 * Click listener that closes the dialog it was given by cancelling it, for a close view.
 */
package cws.infotech.parkingkro.fragment

import android.app.Dialog
import android.view.View

internal class ParkingCancelDialogCloseListener(
        private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.cancel()
    }
}
