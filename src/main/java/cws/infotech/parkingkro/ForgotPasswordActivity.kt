/*
 * Takes a mobile number, checks the length of the trimmed text, and posts it to the
 * forgot_password endpoint through HttpRestImpl, with results coming back through this activity's
 * HttpResponseListener callbacks. showProgress shows the progress bar while a request runs and
 * hides it afterwards. On a success status, the activity clears the stored user id, saves the
 * number in shared preferences, sets a static flag in Constants and then hands over to
 * OtpActivity. Any other status shows the server's message and keeps the user here.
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

import java.util.HashMap

class ForgotPasswordActivity : AppCompatActivity(), HttpResponseListener {

    lateinit var title: TextView
    lateinit var back_img: ImageView
    lateinit var mobile_num_edt: EditText
    lateinit var mob_sub_btn: Button
    lateinit var progress_bar: ProgressBar
    protected lateinit var httpRestImp: HttpRestImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        httpRestImp = HttpRestImpl(this, this)
        inIt()
    }

    fun inIt() {
        title = findViewById(R.id.title)
        title.setText(getString(R.string.forgot_password))
        back_img = findViewById(R.id.back_img)
        progress_bar = findViewById(R.id.progress_bar)
        mob_sub_btn = findViewById(R.id.mob_sub_btn)
        mobile_num_edt = findViewById(R.id.mobile_num_edt)

        back_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        mob_sub_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The checks run in order on the trimmed text: empty, shorter than 10, longer than
                // 11; only lengths 10 and 11 reach the request, e.g. "9876543210" (10) is sent
                // while "12345" (5) and "123456789012" (12) get a toast.
                if (mobile_num_edt.text.toString().trim().length == 0) {
                    Toast.makeText(
                        this@ForgotPasswordActivity,
                        "Please enter mobile number",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (mobile_num_edt.text.toString().trim().length < 10) {
                    Toast.makeText(
                        this@ForgotPasswordActivity,
                        "Please enter valid mobile number",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (mobile_num_edt.text.toString().trim().length > 11) {
                    Toast.makeText(
                        this@ForgotPasswordActivity,
                        "Please enter valid mobile number",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val hashMap: HashMap<String, String> = hashMapOf()
                    // The trimmed value is sent, so leading or trailing spaces typed by the user
                    // never reach the server.
                    hashMap["mobile"] = mobile_num_edt.text.toString().trim()

                    httpRestImp.makeStringHttpPostRequest(
                        "/forgot_password/",
                        hashMap,
                        "/forgot_password/", true
                    )
                }
            }
        })
    }

    /**
     * Called through HttpResponseListener; when hidden the bar is GONE rather than INVISIBLE, so
     * it takes no layout space.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Shows the message supplied with the failure; the entered number stays in the field for
     * another try.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this@ForgotPasswordActivity, message, Toast.LENGTH_SHORT).show()
    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        // An empty body is ignored silently: no toast and no navigation.
        if (!response.toString().isEmpty()) {
            val jObj = Utils.jsonObjectOrEmpty(response.toString())
            val status = jObj.optString(Utils.Status)
            if (status.equals(Utils.SUCCESS, true)) {
                // The stored user id is cleared and the trimmed number saved under PhoneKey before
                // OtpActivity starts, so both values are already written when the next screen
                // opens.
                MySharedPrefrences.setUserId("Key_User_Id", "")
                MySharedPrefrences.setUserPhone(
                    "PhoneKey",
                    mobile_num_edt.text.toString().trim()
                )
                // Static state shared with other screens, set to true before the OTP screen is
                // launched.
                Constants.Is_Forgot_Password_Verify = true
                startActivity(Intent(this@ForgotPasswordActivity, OtpActivity::class.java))
                // Finishing removes this screen, so pressing back on the OTP screen does not
                // return here.
                finish()
            } else {
                // Non-success statuses show the server's Msg field and leave the user on this
                // screen to correct the number.
                Toast.makeText(
                    this@ForgotPasswordActivity,
                    jObj.optString(Utils.Msg),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
