/*
 * Lets a user create a password after OTP verification, or enter one otherwise, then registers the
 * device's push token and signs the user in. A button click sends the user id from shared
 * preferences and the trimmed password through HttpRestImpl. HttpRestImpl reports back through
 * showProgress, onError and onSuccess, passing the request path as the tag. A success reply to the
 * password post calls registerDeviceToken. Its success reply to /add_device_id/ marks the user
 * logged in and opens MainActivity. The mode comes from the Utils.IsComeFrom intent extra, read in
 * inIt.
 */
package cws.infotech.parkingkro

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl

class RecreatePasswordActivity : AppCompatActivity(), HttpResponseListener {
    lateinit var back_img: ImageView
    lateinit var title: TextView
    lateinit var pwd_sub_btn: Button
    lateinit var httpRestImp: HttpRestImpl
    lateinit var progress_bar: ProgressBar
    lateinit var password_edt: EditText
    lateinit var confirm_password_edt: EditText
    /**
     * Selects the mode. True shows the confirm field and posts to /create_new_password/. False
     * hides it and posts to the root path. It stays false when the extra is absent.
     */
    var IsComeFromOtpScreen: Boolean = false

    var TAG = "RecreatePasswordActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_password)
        // The activity is both context and listener, so replies to every request made through
        // httpRestImp arrive in this class's callbacks.
        httpRestImp = HttpRestImpl(this, this)
        inIt()
    }

    fun inIt() {
        IsComeFromOtpScreen = intent.getBooleanExtra(Utils.IsComeFrom, false)

        title = findViewById(R.id.title)
        progress_bar = findViewById(R.id.progress_bar)
        back_img = findViewById(R.id.back_img)
        password_edt = findViewById(R.id.password_edt)
        confirm_password_edt = findViewById(R.id.confirm_password_edt)
        pwd_sub_btn = findViewById(R.id.pwd_sub_btn)


        if (IsComeFromOtpScreen) {
            confirm_password_edt.visibility = View.VISIBLE
            title.text = getString(R.string.create_password)
        } else {
            title.text = getString(R.string.password)
            confirm_password_edt.visibility = View.GONE
        }

        back_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })

        pwd_sub_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The map is filled before validation but is sent only if the checks for the
                // current mode pass. The stored password is trimmed, while validation reads the
                // raw text.
                val map = HashMap<String, String>()
                var userId = MySharedPrefrences.getUserId("Key_User_Id", "")
                map.put("user_id", userId)
                var pass = password_edt.text.toString()
                map.put("password", pass.trim())
                if (IsComeFromOtpScreen) {
                    if (validateCreatePassword()) {
                        httpRestImp.makeStringHttpPostRequest("/create_new_password/", map, "/create_new_password/", true)
                    }
                } else {
                    // This mode only checks for a blank password; it has no confirm field and no
                    // length rule.
                    var password = password_edt!!.text.toString()
                    if (password.trim().length == 0) {
                        password_edt!!.error = getString(R.string.blank_message)
                    } else {
                        httpRestImp.makeStringHttpPostRequest("/", map, "/", true)
                    }

                }
            }

        })

    }

    /**
     * Checks run in order and stop at the first failure: blank password, then blank confirmation
     * (both set field errors), then mismatch, then a trimmed length under 6 (both show toasts).
     * For example, 'abc12' entered twice passes the first three checks and fails on length 5. '
     * abcdef' against 'abcdef' fails as a mismatch, because equals compares the untrimmed strings.
     */
    fun validateCreatePassword(): Boolean {
        var isTrue = false
        var password = password_edt!!.text.toString()
        if (password.trim().length == 0) {
            password_edt!!.error = getString(R.string.blank_message)
        } else {
            var confirmPassword = confirm_password_edt!!.text.toString()
            if (confirmPassword.trim().length == 0) {
                confirm_password_edt!!.error = getString(R.string.blank_message)
            } else {
                var password = password_edt!!.text.toString()
                var confirmPassword = confirm_password_edt!!.text.toString()
                if (!password.equals(confirmPassword)) {
                    Toast.makeText(this, getString(R.string.confirm_password_missmatch_error), Toast.LENGTH_SHORT).show()
                } else {
                    var pAssword = password_edt!!.text.toString()
                    if (pAssword.trim().length < 6) {
                        Toast.makeText(this, getString(R.string.password_length_error_msg), Toast.LENGTH_SHORT).show()
                    } else {
                        isTrue = true
                    }
                }
            }
        }
        return isTrue
    }

    /**
     * The tag is ignored, so one bar serves every request this screen makes.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * A failed request only shows the message; nothing is retried and no state changes.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * An empty body is ignored. A body that is not valid JSON counts as a reply with no status.
     */
    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        if (response.toString().isNotEmpty()) {
            val jsonItemObject = Utils.jsonObjectOrEmpty(response.toString())
            // The tag, not the body, tells the device-token reply apart from the password reply,
            // since both use the same status field.
            if (tag.equals("/add_device_id/", false) && jsonItemObject.optString(Utils.Status).equals(Utils.SUCCESS, true)) {
                MySharedPrefrences.setUserIsLogIn("LogInKey", true)
                var intnt = Intent(this, MainActivity::class.java)
                // finish() takes this screen off the back stack, and CLEAR_TOP removes any
                // activities above an existing MainActivity.
                intnt.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intnt)
                finish()
            } else if (jsonItemObject.optString(Utils.Status).equals(Utils.SUCCESS, true)) {
                registerDeviceToken()
            } else if (jsonItemObject.optString(Utils.Status).equals(Utils.Error, true)) {
                Toast.makeText(this, jsonItemObject.optString(Utils.Msg), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses the stored token when it is non-empty. Otherwise it fetches one from Firebase
     * asynchronously, stores it, and posts from the callback. If that fetch fails, only a warning
     * is logged, so no request goes out and the user stays on this screen.
     */
    fun registerDeviceToken() {
        var mDeviceToken = ""
        var token = MySharedPrefrences.getTokenPreference()
        if (token.length != 0) {
            mDeviceToken = MySharedPrefrences.getTokenPreference()
            val map = HashMap<String, String>()
            val userId = MySharedPrefrences.getUserId("Key_User_Id", "")
            map.put("user_id", userId)
            map.put("device_id", mDeviceToken)
            // The user type falls back to 2 when none is stored and is sent as a string.
            map.put("user_type", "" + MySharedPrefrences.getUserType("UserTypeKey", 2))
            httpRestImp.makeStringHttpPostRequest("/add_device_id/", map, "/add_device_id/", false)
        } else {
            val instanceId = FirebaseInstanceId.getInstance()
            instanceId.getInstanceId().addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
                override fun onComplete(task: Task<InstanceIdResult?>) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.exception)
                        return
                    }

                    // Get new Instance ID token
                    val token = task.result!!.token!!
                    mDeviceToken = token
                    // Saving the token lets later calls take the direct branch without another
                    // Firebase lookup.
                    MySharedPrefrences.setTokenPreference(token)
                    // Log
                    Log.e(TAG, "registerDeviceToken")
                    val map = HashMap<String, String>()
                    val userId = MySharedPrefrences.getUserId("Key_User_Id", "")
                    map.put("user_id", userId)
                    map.put("device_id", mDeviceToken)
                    map.put("user_type", "" + MySharedPrefrences.getUserType("UserTypeKey", 2))
                    httpRestImp.makeStringHttpPostRequest("/add_device_id/", map, "/add_device_id/", false)
                }
            })
        }
    }
}
