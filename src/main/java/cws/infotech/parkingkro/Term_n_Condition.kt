/*
 * Fetches terms-and-conditions text from the server and shows it on an Android screen. onCreate
 * creates the HTTP helper with this activity as its listener and binds the views, so the lateinit
 * fields are ready before any callback arrives. onResume posts the request each time the screen
 * resumes. The helper then calls showProgress, onError or onSuccess, and a successful reply's
 * first description is rendered as HTML with clickable links.
 */
package cws.infotech.parkingkro

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl

import org.json.JSONObject

class Term_n_Condition : AppCompatActivity(), HttpResponseListener {
    lateinit var back_img: ImageView
    lateinit var title: TextView
    lateinit var progress_bar: ProgressBar
    lateinit var err_msg_txv: TextView
    lateinit var tnc_txv: TextView
    protected lateinit var httpRestImp: HttpRestImpl


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_n__condition)
        httpRestImp = HttpRestImpl(this, this)
        inIt()
    }

    private fun inIt() {
        progress_bar = findViewById(R.id.progress_bar)
        err_msg_txv = findViewById(R.id.err_msg_txv)
        tnc_txv = findViewById(R.id.tnc_txv)
        err_msg_txv.text = "No Information Available"
        back_img = findViewById(R.id.back_img)
        title = findViewById<TextView>(R.id.title)
        title.text = getString(R.string.term_n_condition)
        back_img.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        val stringHashMap = HashMap<String, String?>()
        if (intent.hasExtra("user_type")) {
            // If the extra exists but is not an Int, getIntExtra returns the default 0, so the
            // request sends "0".
            stringHashMap["user_type"] = "" + intent.getIntExtra("user_type", 0)
        } else {
            // With no intent extra, the user type comes from preferences, and 2 is passed as the
            // default.
            stringHashMap["user_type"] = "" + MySharedPrefrences.getUserType("UserTypeKey", 2)
        }
        httpRestImp.makeStringHttpPostRequest("/get_term_and_condition/", stringHashMap, "/get_term_and_condition/", true)

    }

    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    override fun <T> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun <T> onSuccess(response: T, tag: String?) {
        Utils.hideSoftKeyboard(this)
        if (response.toString().isNotEmpty()) {
            // A body that is not a JSON object, such as an error page, shows the error label.
            val jsonObject = Utils.jsonObjectOrEmpty(response.toString())
            // The status check ignores case, so "Success" or "SUCCESS" both count.
            if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true)) {
                val jsonArray = jsonObject.optJSONArray("data")
                // A missing or empty data array leaves both text views unchanged and shows no
                // error label.
                if (jsonArray != null && jsonArray.length() > 0) {
                    val dataObject = jsonArray.optJSONObject(0)
                    if (dataObject != null) {
                        if (dataObject.optString("description").isNotEmpty()) {
                            setDesciption(dataObject.optString("description"))
                        }
                    }
                }
            } else {
                err_msg_txv.visibility = View.VISIBLE
            }
        } else {
            err_msg_txv.visibility = View.VISIBLE
        }
    }

    fun setDesciption(desc: String) {
        tnc_txv.text = Utils.fromHtml(desc)
         // Linkify must run after the text is set, since it scans the current text and adds link
         // spans for web addresses, emails, phone numbers and map addresses.
         Linkify.addLinks(tnc_txv,Linkify.ALL)
    }
}
