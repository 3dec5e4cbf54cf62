package cws.infotech.parkingkro

import android.content.DialogInterface

/**
 * A stateless singleton shared by every dialog that uses it. Any button press only dismisses the
 * dialog.
 */
internal object PayNowDismissListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
