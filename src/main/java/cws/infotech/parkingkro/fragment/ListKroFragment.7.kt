package cws.infotech.parkingkro.fragment

import android.support.v4.app.Fragment
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Toast
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.Utils.Utils1
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.listener.DeleteImageIconListener

class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener, CompoundButton.OnCheckedChangeListener {

    private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 1024

    private var selectedImageData: SelectedImage? = null
    private var isLocationSelect = false
    private var IsUpdateable = false

    private var selectedSpace: String = ""

    lateinit var car_hour_pric_edt: EditText
    lateinit var car_mon_pric_edt: EditText
    lateinit var car_pd_pric_edt: EditText
    lateinit var hour_price_edt: EditText
    lateinit var lk_add_edt: EditText
    lateinit var lk_desc_edt: EditText
    lateinit var lk_mob_edt: EditText
    lateinit var lk_mon_pric_edt: EditText
    lateinit var lk_pin_edt: EditText
    lateinit var lk_pric_edt: EditText
    lateinit var parking_name_edt: EditText

    /**
     * Checks fields in a fixed order and stops at the first failure, either setting an error on
     * that field or showing a toast. It returns true only when every check passes; isValid is
     * never changed.
     */
    fun checkEmptyValidation(): Boolean {
        var isValid = true

        if (parking_name_edt.text.toString().trim().isEmpty()) {
            parking_name_edt.error = getString(R.string.blank_message)
            return false
        } else if (lk_add_edt.text.toString().trim().isEmpty()) {
            lk_add_edt.error = getString(R.string.blank_message)
            return false
        } else if (lk_mob_edt.text.toString().trim().isEmpty()) {
            lk_mob_edt.error = getString(R.string.blank_message)
            return false
        }else if(!(IsUpdateable || isLocationSelect)){
            Toast.makeText(context,"Please Select Location",Toast.LENGTH_SHORT).show()
            return false
        }else if (lk_pin_edt.text.toString().trim().isEmpty()) {
            lk_pin_edt.error = getString(R.string.blank_message)
            return false
        } else if (lk_desc_edt.text.toString().trim().isEmpty()) {
            lk_desc_edt.error = getString(R.string.blank_message)
            return false
        }else if(selectedSpace == Utils1.Select_Space_Type){
            Toast.makeText(context,"Please Select Space",Toast.LENGTH_SHORT).show()
            return false
        } else if(!IsUpdateable && selectedImageData==null){
            Toast.makeText(context,"Please Upload Picture",Toast.LENGTH_SHORT).show()
            return false
        }
        else {
            // Short-circuit keeps this safe: when IsUpdateable is false, the branch above has
            // already ruled out a null selectedImageData, so the !! is only evaluated on a
            // non-null value.
            if(!IsUpdateable && selectedImageData!!.document_url==null){
                Toast.makeText(context,"Please Upload Picture",Toast.LENGTH_SHORT).show()
                return false
            }
        }

        // Space types are compared ignoring case. Any value other than MotorCycle, Car or "Both"
        // passes with no price checks.
        if(selectedSpace.equals(Utils1.MotorCycle,true)){
            if (hour_price_edt.text.toString().trim().isEmpty()) {
                hour_price_edt.error = getString(R.string.blank_message)
                return false
            }else if (lk_pric_edt.text.toString().trim().isEmpty()) {
                lk_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (lk_mon_pric_edt.text.toString().trim().isEmpty()) {
                lk_mon_pric_edt.error = getString(R.string.blank_message)
                return false
            }
        }else if(selectedSpace.equals(Utils1.Car,true)){
            if (car_hour_pric_edt.text.toString().trim().isEmpty()) {
                car_hour_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_pd_pric_edt.text.toString().trim().isEmpty()) {
                car_pd_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_mon_pric_edt.text.toString().trim().isEmpty()) {
                car_mon_pric_edt.error = getString(R.string.blank_message)
                return false
            }
        }else if(selectedSpace.equals("Both",true)){
            if (hour_price_edt.text.toString().trim().isEmpty()) {
                hour_price_edt.error = getString(R.string.blank_message)
                return false
            }else if (lk_pric_edt.text.toString().trim().isEmpty()) {
                lk_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (lk_mon_pric_edt.text.toString().trim().isEmpty()) {
                lk_mon_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_hour_pric_edt.text.toString().trim().isEmpty()) {
                car_hour_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_pd_pric_edt.text.toString().trim().isEmpty()) {
                car_pd_pric_edt.error = getString(R.string.blank_message)
                return false
            }else if (car_mon_pric_edt.text.toString().trim().isEmpty()) {
                car_mon_pric_edt.error = getString(R.string.blank_message)
                return false
            }
        }


        return isValid
    }

    fun callPlaceAutocompleteActivityIntent() {
        try {
            // The returned Place carries only these four fields.
            var fields : List<Place.Field> = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
            var intent = Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).build(activity!!);
            // The picker result comes back through onActivityResult with request code 1024.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

            // Marks a location as chosen as soon as the picker is launched; checkEmptyValidation
            // reads this flag.
            isLocationSelect = true


        } catch ( e: GooglePlayServicesRepairableException) {
        } catch ( e:GooglePlayServicesNotAvailableException) {
        }
    }


}
