/*
 * Takes the OTP typed by the user and posts it to /check_otp/ with the mobile number read from
 * MySharedPrefrences. The number comes from the stored "PhoneKey" and not from the intent, so
 * whoever opens this screen must have stored it first. A success reply that carries "data" is
 * saved through Login.saveUser, and RecreatePasswordActivity opens with IsComeFrom set to true
 * while this activity finishes.
 */
package cws.infotech.parkingkro

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.Constants
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl

import org.json.JSONObject

/**
 * Checks the OTP sent to the number stored under "PhoneKey" (by ForgotPasswordActivity or the
 * sign-up in Login), then opens RecreatePasswordActivity to create the password.
 */
class OtpActivity : AppCompatActivity(), HttpResponseListener {

    lateinit var title: TextView
    lateinit var back_img: ImageView
    lateinit var otp_edt: EditText
    lateinit var otp_sub_btn: Button
    lateinit var progress_bar: ProgressBar
    lateinit var httpRestImp: HttpRestImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        httpRestImp = HttpRestImpl(this, this)
        inIt()
    }

    fun inIt() {
        title = findViewById(R.id.title)
        back_img = findViewById(R.id.back_img)
        otp_edt = findViewById(R.id.otp_edt)
        otp_sub_btn = findViewById(R.id.otp_sub_btn)
        progress_bar = findViewById(R.id.progress_bar)
        title.text = getString(R.string.otp_title)

        back_img.setOnClickListener {
            finish()
        }

        otp_sub_btn.setOnClickListener {
            val otp = otp_edt.text.toString().trim()
            if (otp.isEmpty()) {
                otp_edt.error = getString(R.string.blank_message)
            } else {
                val hashMap = HashMap<String, String>()
                // If no number was ever stored, the default "" is sent as the mobile.
                hashMap["mobile"] = MySharedPrefrences.getUserPhone("PhoneKey", "")
                hashMap["otp"] = otp
                // The tag is not checked in onSuccess, since this screen sends only this one
                // request.
                httpRestImp.makeStringHttpPostRequest("/check_otp/", hashMap, "/check_otp/", false)
            }
        }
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
        if (response.toString().isEmpty()) {
            return
        }
        val jObj = Utils.jsonObjectOrEmpty(response.toString())
        val data = jObj.optJSONObject("data")
        // Success needs both the status and a "data" object. optString gives "" for a missing
        // status, so such a reply shows the message instead.
        if (jObj.optString(Utils.Status).equals(Utils.SUCCESS, true) && data != null) {
            // /create_new_password/ and /add_device_id/ send the stored id and type as user_id and user_type.
            Login.saveUser(data)
            // The shared flag is cleared so that screens reading it afterwards do not take this as
            // the forgot-password path.
            Constants.Is_Forgot_Password_Verify = false
            val intent = Intent(this, RecreatePasswordActivity::class.java)
            // Login passes false under the same key after a sign-in, and true here marks a checked
            // OTP.
            intent.putExtra(Utils.IsComeFrom, true)
            startActivity(intent)
            finish()
        } else {
            // Without a "msg" field the toast is empty.
            Toast.makeText(this, jObj.optString(Utils.Msg), Toast.LENGTH_SHORT).show()
        }
    }
}
