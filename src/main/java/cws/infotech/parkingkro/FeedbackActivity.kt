/*
 * Collects a free-text feedback message and posts it, with the stored user type and user id, to
 * the add_feedback endpoint through HttpRestImpl, which reports back through this activity's
 * HttpResponseListener callbacks. The send button is disabled when a request starts and re-enabled
 * by onError or onSuccess, so one tap leads to at most one request in flight. A response whose
 * status matches Utils.SUCCESS, ignoring case, clears the field and closes the screen; any other
 * response leaves the typed text in place.
 */
package cws.infotech.parkingkro

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl

import java.util.HashMap

class FeedbackActivity : AppCompatActivity(), HttpResponseListener {

    lateinit var back_img: ImageView
    lateinit var title: TextView
    lateinit var query_edt: EditText
    lateinit var send_btn: Button
    /**
     * Elapsed-realtime stamp of the last accepted tap on the send button; it starts at 0, so the
     * first tap passes the 500 ms check.
     */
    var mLastClickTime = 0L

    protected lateinit var httpRestImp: HttpRestImpl

    var myActivity: Activity? = null
    var myContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Built before inIt so the click listener has it ready; this activity is passed twice and
        // is the HttpResponseListener that receives the results.
        httpRestImp = HttpRestImpl(this, this)
        inIt()
    }

    private fun inIt() {
        back_img = findViewById(R.id.back_img)
        title = findViewById(R.id.title)
        title.text = getString(R.string.feedback)
        query_edt = findViewById(R.id.query_edt)
        send_btn = findViewById(R.id.send_btn)

        send_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Ignore repeated taps within half a second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) return
                // Stamped before validation, so even a tap rejected for a blank message opens a
                // new window, e.g. taps at 1000 ms and 1300 ms: the second is dropped.
                mLastClickTime = SystemClock.elapsedRealtime()

                var message = query_edt.text.toString()
                // Whitespace-only input counts as blank, e.g. "   " trims to length 0 and shows
                // the field error instead of sending.
                if (message.trim().length == 0) {
                    query_edt.setError(getString(R.string.blank_message))
                } else {
                    // Stays disabled until onError or onSuccess re-enables it, blocking duplicate
                    // submissions while the request runs.
                    send_btn.isEnabled = false
                    val hashMap: HashMap<String, String> = hashMapOf()
                    // The stored user type, 2 when unset, is turned into a string by concatenation
                    // with an empty string.
                    hashMap["user_type"] = "" + MySharedPrefrences.getUserType("UserTypeKey", 2)
                    hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                    hashMap["message"] = query_edt.text.toString().trim()
                    httpRestImp.makeStringHttpPostRequest(
                        "/add_feedback/",
                        hashMap,
                        "/add_feedback/",
                        true
                    )
                }
            }
        })

        back_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

    }

    /**
     * Left empty, so the disabled send button is the only sign of a pending request.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
    }

    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this@FeedbackActivity, message, Toast.LENGTH_SHORT).show()
        send_btn.isEnabled = true
    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        // Re-enabled first, whatever the response holds, so an empty body or a non-success status
        // still lets the user retry.
        send_btn.isEnabled = true
        if (!response.toString().isEmpty()) {
            val status = Utils.jsonObjectOrEmpty(response.toString()).optString(Utils.Status)
            if (status.equals(Utils.SUCCESS, true)) {
                query_edt.setText("")
                query_edt.setHint(getString(R.string.enter_message))
                Toast.makeText(
                    this@FeedbackActivity,
                    getString(R.string.submit_successfully),
                    Toast.LENGTH_SHORT
                ).show()
                // Finishing happens only after a success status; failures keep the typed message
                // on screen.
                finish()
            }
        }
    }

}
