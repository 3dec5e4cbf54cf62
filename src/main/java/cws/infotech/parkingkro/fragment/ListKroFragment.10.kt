package cws.infotech.parkingkro.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.MainActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.AndroidMPermissionManager
import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.Utils.Utils1
import cws.infotech.parkingkro.adapter.UserServiceImagesAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.CapturedImage

import org.json.JSONObject

class ListKroFragment : Fragment(),
    HttpResponseListener,
    DeleteImageIconListener,
    CompoundButton.OnCheckedChangeListener {


    private var TAG: String = ListKroFragment::class.java.simpleName

    lateinit var progress_bar: ProgressBar
    private var myContext: Context? = null

    private var READ_DEVICE_PERMISSION: Int = 0
    protected lateinit var androidMPermissionManager: AndroidMPermissionManager
    lateinit var selectedImageList: ArrayList<CapturedImage>
    private var selectedImagesAdapter: UserServiceImagesAdapter? = null

    lateinit var day_switch: Switch
    lateinit var hour_switch: Switch
    lateinit var month_switch: Switch
    lateinit var cctv_chktxv: CheckBox
    lateinit var avail_chktxv: CheckBox
    lateinit var trust_chktxv: CheckBox
    lateinit var sec_chktxv: CheckBox
    lateinit var qual_chktxv: CheckBox

    /**
     * The tag is ignored, so every request shares this one progress bar.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * This always hides the progress bar and shows the message as a short toast, whatever the tag.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        progress_bar.visibility = View.GONE
        Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {


        // Any non-empty response must be a JSON object text, because the JSONObject constructor
        // throws JSONException otherwise.
        if (response.toString().length != 0 && response.toString() != null) {

            val data = JSONObject(response.toString())
            val status = data.optString(Utils1.status)

            // The status match ignores case, so "success" and "SUCCESS" both return to the home
            // screen.
            if (status.equals(Utils1.SUCCESS, true)) {

                // back to the home screen once the listing is saved
                if (activity != null && activity is MainActivity) {
                    (activity as MainActivity).replaceOwnFragment(Utils1.HomeFragment_TAG)
                }

            }
        }

    }

    /**
     * When isForDelete is false, the tile at position is being tapped to add an image rather than
     * to remove one.
     */
    override fun deleteImageIconListener(selectedImage: CapturedImage, position: Int, isForDelete: Boolean) {

        if (isForDelete) {
            if (selectedImageList.size > 0) {
                selectedImageList.remove(selectedImage)
                // A "captured_image" placeholder with null fields is appended after a removal, so
                // the removed image's slot moves to the end as an empty tile.
                selectedImageList.add(CapturedImage(null, null, "captured_image"))
            }

            if (selectedImagesAdapter != null) {
                selectedImagesAdapter!!.notifyDataSetChanged()
            }

        } else {
            // The request is made only when all three permissions are denied; if any one is
            // granted, the dialog opens directly.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                androidMPermissionManager.requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), READ_DEVICE_PERMISSION
                )

                // Returning here keeps the image dialog closed while the permission request is
                // pending; this method does not reopen it afterwards.
                return

            }

            showImageDialog(position)
        }

    }

    override fun deleteImageIconListener(selectedImage: SelectedImage) {

    }

    /**
     * buttonView must be non-null, and the fragment must be attached for context!!. Checked items
     * turn pink_button_color and unchecked ones signup_txt_color, and the switches also swap their
     * on/off text.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        when (buttonView!!.id) {
            R.id.day_switch -> {
                if (day_switch.isChecked) {
                    day_switch.text = getString(R.string.on)
                    day_switch.setTextColor(ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    day_switch.text = getString(R.string.off)
                    day_switch.setTextColor(ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.hour_switch -> {
                if (hour_switch.isChecked) {
                    hour_switch.text = getString(R.string.on)
                    hour_switch.setTextColor(ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    hour_switch.text = getString(R.string.off)
                    hour_switch.setTextColor(ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.month_switch -> {
                if (month_switch.isChecked) {
                    month_switch.text = getString(R.string.on)
                    month_switch.setTextColor(ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    month_switch.text = getString(R.string.off)
                    month_switch.setTextColor(ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.cctv_chktxv -> {
                if (cctv_chktxv.isChecked) {
                    setCheckboxDrawableColor(cctv_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(cctv_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.avail_chktxv -> {
                if (avail_chktxv.isChecked) {
                    setCheckboxDrawableColor(avail_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(avail_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.trust_chktxv -> {
                if (trust_chktxv.isChecked) {
                    setCheckboxDrawableColor(trust_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(trust_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.sec_chktxv -> {
                if (sec_chktxv.isChecked) {
                    setCheckboxDrawableColor(sec_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(sec_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }

            R.id.qual_chktxv -> {
                if (qual_chktxv.isChecked) {
                    setCheckboxDrawableColor(qual_chktxv, ContextCompat.getColor(context!!, R.color.pink_button_color))
                } else {
                    setCheckboxDrawableColor(qual_chktxv, ContextCompat.getColor(context!!, R.color.signup_txt_color))
                }
            }
        }

    }

    private fun setCheckboxDrawableColor(chkbox: CheckBox, color: Int) {
        chkbox.setTextColor(color)

        // buttonTintList needs API 21; on older devices only the text and compound drawables are
        // recoloured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chkbox.buttonTintList = ColorStateList.valueOf(color)
        }

        for (drawable in chkbox.compoundDrawables) {
            if (drawable != null) {
                // SRC_IN keeps each drawable's own shape and alpha but replaces its colours with
                // the given one.
                drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Collects the checked facilities in a fixed order (cctv, 24/7, trust, security, quality) as
     * one string. For example, with cctv and trust checked, the list prints as "[CCTV, Trust]" and
     * is returned as "CCTV, Trust", with the labels taken from string resources. If nothing is
     * checked, the result is an empty string.
     */
    fun setFacilityArray(): String {
        val facilityArray: MutableList<String> = ArrayList<String>()
        if (cctv_chktxv.isChecked) {
            facilityArray.add(getString(R.string.cctv))
        }
        if (avail_chktxv.isChecked) {
            facilityArray.add(getString(R.string.available_24_7))
        }
        if (trust_chktxv.isChecked) {
            facilityArray.add(getString(R.string.trust))
        }
        if (sec_chktxv.isChecked) {
            facilityArray.add(getString(R.string.securty))
        }
        if (qual_chktxv.isChecked) {
            facilityArray.add(getString(R.string.quality))
        }

        // strip the list brackets, leaving a comma-separated string
        val regex = Regex("[\\[\\]]")
        // Every square bracket is removed, including any inside a label, and the separator stays
        // ", " with a space.
        val res = regex.replace(facilityArray.toString(), "")

        Log.i(TAG, "setFacilityArray:${facilityArray.toString()}res: $res")

        return res
    }


}
