/*
 * Click listener that cancels the given Dialog, usually from a view inside that dialog.
 */
package cws.infotech.parkingkro.fragment

import android.app.Dialog
import android.view.View

internal class OpenConfirmBookingCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.cancel()
    }
}
