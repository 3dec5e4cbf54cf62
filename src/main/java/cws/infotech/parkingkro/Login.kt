/*
 * Shows either a sign-in panel or a sign-up panel by swapping their visibility, checks the input
 * locally, and sends one POST through HttpRestImpl whose tag is the endpoint path itself. All
 * replies come back to onSuccess, which reads the tag to choose the next screen. A successful
 * reply must carry a "data" object, which saveUser writes to MySharedPrefrences before the next
 * activity opens and this one finishes. saveUser sits in the companion so that OtpActivity can
 * store the same user fields under the same keys.
 */
package cws.infotech.parkingkro

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.CheckValidation
import cws.infotech.parkingkro.Utils.Constants
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl

import org.json.JSONObject

/**
 * Sign in with the mobile number (the password is asked next, in RecreatePasswordActivity), or
 * sign up as a driver (2) or parking owner (3), which goes on to OtpActivity.
 */
class Login : AppCompatActivity(), HttpResponseListener {

    /**
     * Every view is lateinit and bound in inIt, so reading one before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var login_ly: LinearLayout
    lateinit var signup_ly: LinearLayout
    lateinit var mobile_edt: EditText
    lateinit var login_btn: Button
    lateinit var forgot_txv: TextView
    lateinit var signup_txv: TextView
    lateinit var fname_edt: EditText
    lateinit var lname_edt: EditText
    lateinit var email_edt: EditText
    lateinit var su_mobile_edt: EditText
    lateinit var owner_rdb: RadioButton
    lateinit var tnc_txv: TextView
    lateinit var signup_btn: Button
    lateinit var signin_txv: TextView
    lateinit var progress_bar: ProgressBar
    lateinit var httpRestImp: HttpRestImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The activity is passed both as context and as listener, so each reply comes back into
        // showProgress, onError and onSuccess below. It is created before inIt, so the click
        // handlers always find it set.
        httpRestImp = HttpRestImpl(this, this)
        inIt()
    }

    fun inIt() {
        login_ly = findViewById(R.id.login_ly)
        signup_ly = findViewById(R.id.signup_ly)
        mobile_edt = findViewById(R.id.mobile_edt)
        login_btn = findViewById(R.id.login_btn)
        forgot_txv = findViewById(R.id.forgot_txv)
        signup_txv = findViewById(R.id.signup_txv)
        fname_edt = findViewById(R.id.fname_edt)
        lname_edt = findViewById(R.id.lname_edt)
        email_edt = findViewById(R.id.email_edt)
        su_mobile_edt = findViewById(R.id.su_mobile_edt)
        owner_rdb = findViewById(R.id.owner_rdb)
        tnc_txv = findViewById(R.id.tnc_txv)
        signup_btn = findViewById(R.id.signup_btn)
        signin_txv = findViewById(R.id.signin_txv)
        progress_bar = findViewById(R.id.progress_bar)

        login_btn.setOnClickListener {
            // The number is trimmed here and again in validateSignUp, so spaces around it never
            // reach the request.
            val mobile = mobile_edt.text.toString().trim()
            if (mobile.isEmpty()) {
                mobile_edt.error = getString(R.string.blank_message)
            } else if (!isValidMobile(mobile)) {
                Toast.makeText(this, getString(R.string.invalid_mobile_number), Toast.LENGTH_SHORT).show()
            } else {
                val hashMap = HashMap<String, String>()
                hashMap["mobile"] = mobile
                // The tag "/user_login/" is what onSuccess compares against to send the user to
                // the password step rather than to the OTP step.
                httpRestImp.makeStringHttpPostRequest("/user_login/", hashMap, "/user_login/", false)
            }
        }

        forgot_txv.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        signup_txv.setOnClickListener {
            // Copies the number typed for sign-in into the sign-up form. The two panels are shown
            // one at a time, with one GONE while the other is VISIBLE.
            su_mobile_edt.setText(mobile_edt.text.toString().trim())
            login_ly.visibility = View.GONE
            signup_ly.visibility = View.VISIBLE
        }

        signin_txv.setOnClickListener {
            signup_ly.visibility = View.GONE
            login_ly.visibility = View.VISIBLE
        }

        // Term_n_Condition shows the text of the chosen account type.
        tnc_txv.setOnClickListener {
            val intent = Intent(this, Term_n_Condition::class.java)
            // The type is read when the link is tapped, so the terms follow the radio button's
            // current state.
            intent.putExtra("user_type", getChosenUserType())
            startActivity(intent)
        }

        signup_btn.setOnClickListener {
            if (validateSignUp()) {
                val hashMap = HashMap<String, String>()
                hashMap["first_name"] = fname_edt.text.toString().trim()
                hashMap["last_name"] = lname_edt.text.toString().trim()
                hashMap["email"] = email_edt.text.toString().trim()
                hashMap["mobile"] = su_mobile_edt.text.toString().trim()
                // Concatenating with "" turns the Int into a String for the map, so 3 is sent as
                // "3".
                hashMap["user_type"] = "" + getChosenUserType()
                httpRestImp.makeStringHttpPostRequest("/user_signup/", hashMap, "/user_signup/", false)
            }
        }
    }

    fun getChosenUserType(): Int {
        // Any state other than the owner button being checked counts as a driver.
        return if (owner_rdb.isChecked) 3 else 2
    }

    fun isValidMobile(mobile: String): Boolean {
        // Needs exactly ten characters, all digits. For example, "9876543210" passes, while
        // "+919876543210" (13 characters) and "98765 4321" (it contains a space) fail.
        return mobile.length == 10 && mobile.all { it.isDigit() }
    }

    /** Blank fields first (error on the field), then the email, then the number. */
    fun validateSignUp(): Boolean {
        // The fields are checked in form order and the check stops at the first blank one. If only
        // the last name is empty, lname_edt gets the error and neither the email nor the number is
        // checked.
        for (editText in arrayOf(fname_edt, lname_edt, email_edt, su_mobile_edt)) {
            if (editText.text.toString().trim().isEmpty()) {
                editText.error = getString(R.string.blank_message)
                return false
            }
        }
        if (!CheckValidation.isValidEmail(email_edt.text.toString().trim())) {
            Toast.makeText(this, getString(R.string.invalid_email_id), Toast.LENGTH_SHORT).show()
            return false
        }
        if (!isValidMobile(su_mobile_edt.text.toString().trim())) {
            Toast.makeText(this, getString(R.string.invalid_mobile_number), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        // An empty reply is dropped without any message.
        if (response.toString().isEmpty()) {
            return
        }
        val jObj = Utils.jsonObjectOrEmpty(response.toString())
        val data = jObj.optJSONObject("data")
        // optString gives "" when status is missing, and optJSONObject gives null when data is
        // missing. A reply with a success status but no data object therefore still ends in the
        // error toast.
        if (jObj.optString(Utils.Status).equals(Utils.SUCCESS, true) && data != null) {
            saveUser(data)
            // Kotlin's equals on a nullable String is false for a null tag. Any tag other than
            // "/user_login/", null included, takes the sign-up branch.
            if (tag.equals("/user_login/")) {
                // Password mode: "/" checks it, then the device is registered and MainActivity opens.
                val intent = Intent(this, RecreatePasswordActivity::class.java)
                // OtpActivity puts true under the same key, which is how RecreatePasswordActivity
                // tells sign-in apart from a checked OTP.
                intent.putExtra(Utils.IsComeFrom, false)
                startActivity(intent)
            } else {
                // Sign-up: the OTP sent to the number is checked next.
                Constants.Is_Forgot_Password_Verify = false
                startActivity(Intent(this, OtpActivity::class.java))
            }
            // Finishing means Back from the next screen does not return to this form.
            finish()
        } else {
            // Without a "msg" field, optString gives "" and the toast is empty.
            Toast.makeText(this, jObj.optString(Utils.Msg), Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /** Stores the user the server sent back under the keys the other screens read. */
        fun saveUser(data: JSONObject) {
            MySharedPrefrences.setUserId("Key_User_Id", data.optString("id"))
            // Defaults to 2 (driver) when user_type is missing or not numeric. MainActivity reads
            // "UserTypeKey" with the same default.
            MySharedPrefrences.setUserType("UserTypeKey", data.optInt("user_type", 2))
            MySharedPrefrences.setUserFirstName("Key_UserName", data.optString("first_name"))
            MySharedPrefrences.setUserLastName("Key_UserLastName", data.optString("last_name"))
            MySharedPrefrences.setUserEmail("Key_UserEmail", data.optString("email"))
            MySharedPrefrences.setUserPhone("PhoneKey", data.optString("mobile"))
            // For a JSON null img_path, optString stores the text "null". This is why
            // MainActivity.setHeaderContent checks for that string before loading the image.
            MySharedPrefrences.setUserImageUrl("Key_UserImage", data.optString("img_path"))
            MySharedPrefrences.setGov_id_name("gov_id_name", data.optString("gov_id_name"))
            // Stores 0 when account_verify_status is missing.
            MySharedPrefrences.setActive_status("active_sts", data.optInt("account_verify_status"))
        }
    }
}
