package cws.infotech.parkingkro.fragment

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.ParkingKroModel

class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Must be assigned before setPriceSectionData runs. Reading it earlier throws
     * UninitializedPropertyAccessException, as do the lateinit views below.
     */
    lateinit var parkingKroModel: ParkingKroModel

    lateinit var lk_mon_pric_edt: EditText
    lateinit var lk_pric_edt: EditText
    lateinit var hour_price_edt: EditText
    lateinit var car_hour_pric_edt: EditText
    lateinit var car_pd_pric_edt: EditText
    lateinit var car_mon_pric_edt: EditText
    lateinit var day_switch: Switch
    lateinit var hour_switch: Switch
    lateinit var month_switch: Switch

    lateinit var avail_chktxv: CheckBox
    lateinit var trust_chktxv: CheckBox
    lateinit var sec_chktxv: CheckBox
    lateinit var cctv_chktxv: CheckBox
    lateinit var qual_chktxv: CheckBox


    // Fills the price fields, the parking on/off switches and the facility checkboxes from the parking model.
    // A park type counts as active when its flag is 0.
    fun setPriceSectionData() {

        lk_mon_pric_edt.setText(parkingKroModel.monthlyPrice)
        lk_pric_edt.setText(parkingKroModel.price)
        hour_price_edt.setText(parkingKroModel.hourPrice)
        car_hour_pric_edt.setText(parkingKroModel.carHourPrice)
        car_pd_pric_edt.setText(parkingKroModel.carDayPrice)
        car_mon_pric_edt.setText(parkingKroModel.carMonthlyPrice)

        // Any nonzero flag, not only 1, shows the switch as off.
        if (parkingKroModel.dayParkActive == 0) {
            // Setting isChecked notifies an OnCheckedChangeListener attached to the switch only
            // when the state actually changes, so re-filling with the same values triggers no
            // callback.
            day_switch.isChecked = true
            // activity!! throws if the fragment is not attached, so call this only between attach
            // and detach. The switch label and colour are set by hand here because they do not
            // follow isChecked on their own.
            day_switch.text = activity!!.getString(R.string.on)
            day_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.pink_button_color))
        } else {
            day_switch.isChecked = false
            day_switch.text = activity!!.getString(R.string.off)
            day_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.signup_txt_color))
        }

        if (parkingKroModel.hourParkActive == 0) {
            hour_switch.isChecked = true
            hour_switch.text = activity!!.getString(R.string.on)
            hour_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.pink_button_color))
        } else {
            hour_switch.isChecked = false
            hour_switch.text = activity!!.getString(R.string.off)
            hour_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.signup_txt_color))
        }

        if (parkingKroModel.monthParkActive == 0) {
            month_switch.isChecked = true
            month_switch.text = activity!!.getString(R.string.on)
            month_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.pink_button_color))
        } else {
            month_switch.isChecked = false
            month_switch.text = activity!!.getString(R.string.off)
            month_switch.setTextColor(ContextCompat.getColor(activity!!, R.color.signup_txt_color))
        }

        // Facilities are matched against the resource text in the current locale. A value saved
        // under another language leaves the box unticked.
        if (parkingKroModel.facilities.contains(getString(R.string.available_24_7))) {
            avail_chktxv.isChecked = true
            // The drawable tint is set together with the checked state so the icon colour matches
            // the box, using the same on/off colours as the switches.
            setCheckboxDrawableColor(avail_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            avail_chktxv.isChecked = false
            setCheckboxDrawableColor(avail_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

        if (parkingKroModel.facilities.contains(getString(R.string.trust))) {
            trust_chktxv.isChecked = true
            setCheckboxDrawableColor(trust_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            trust_chktxv.isChecked = false
            setCheckboxDrawableColor(trust_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

        if (parkingKroModel.facilities.contains(getString(R.string.cctv))) {
            cctv_chktxv.isChecked = true
            setCheckboxDrawableColor(cctv_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            cctv_chktxv.isChecked = false
            setCheckboxDrawableColor(cctv_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

        if (parkingKroModel.facilities.contains(getString(R.string.securty))) {
            sec_chktxv.isChecked = true
            setCheckboxDrawableColor(sec_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            sec_chktxv.isChecked = false
            setCheckboxDrawableColor(sec_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

        if (parkingKroModel.facilities.contains(getString(R.string.quality))) {
            qual_chktxv.isChecked = true
            setCheckboxDrawableColor(qual_chktxv,ContextCompat.getColor(context!!,R.color.pink_button_color))
        } else {
            qual_chktxv.isChecked = false
            setCheckboxDrawableColor(qual_chktxv,ContextCompat.getColor(context!!,R.color.signup_txt_color))
        }

    }

}
