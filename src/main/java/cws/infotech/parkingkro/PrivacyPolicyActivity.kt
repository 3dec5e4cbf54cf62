/*
 * Shows the privacy policy text fetched from the server. onCreate creates the HTTP helper with
 * this activity as its listener, binds the views and sets the title and the fallback error text.
 * Each onResume posts a request carrying the user type stored in shared preferences, so the text
 * is fetched again whenever the screen resumes. On success, the "description" of the first element
 * in "data" is rendered as HTML with clickable links; a non-success status or an empty response
 * shows the error text instead.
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

class PrivacyPolicyActivity : AppCompatActivity(), HttpResponseListener{

    /* Widgets*/
    lateinit var back_img   : ImageView
    lateinit var priv_pol_txv          : TextView
    lateinit var progress_bar: ProgressBar
    lateinit var title       : TextView
    lateinit var err_msg_txv : TextView

    protected lateinit var httpRestImp: HttpRestImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        /*httpRest Implementation*/
        httpRestImp = HttpRestImpl(this,this)

        inIt()
    }

    private fun inIt(){
        progress_bar = findViewById(R.id.progress_bar)
        err_msg_txv  = findViewById(R.id.err_msg_txv)
        priv_pol_txv = findViewById(R.id.priv_pol_txv)
        // Only the text is set here; the view is made visible later, by onSuccess.
        err_msg_txv.text = "No Information Available"

        back_img           = findViewById(R.id.back_img)
        title              = findViewById(R.id.title)
        title.text         = getString(R.string.privacy_policy)

        // The back arrow closes this screen and returns to the previous one.
        back_img.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        val params = HashMap<String, String>()
        // The user type is read under "UserTypeKey", with 2 as the fallback passed to getUserType;
        // the string template turns it into the String the params map needs.
        params["user_type"] = "${MySharedPrefrences.getUserType("UserTypeKey", 2)}"
        // The path is also passed as the tag, but the callbacks here ignore it.
        httpRestImp.makeStringHttpPostRequest("/get_privacy_policy/", params, "/get_privacy_policy/", true)
    }

    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress){
            progress_bar.visibility = View.VISIBLE
        }else{
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Errors only toast; err_msg_txv keeps whatever visibility it had.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show()

    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        Utils.hideSoftKeyboard(this@PrivacyPolicyActivity)

        val respoString = response.toString()
        if (!respoString.isNullOrEmpty()) {
            var responseObj = Utils.jsonObjectOrEmpty(response.toString())
            val status = responseObj.optString(Utils.Status)
            if (status.equals(Utils.SUCCESS,true)) {
                val data_ary = responseObj.optJSONArray("data")
                if(data_ary!= null && data_ary.length() > 0){
                    // Only the first object in "data" is read; any later elements are ignored.
                    val data_obj = data_ary.optJSONObject(0)
                    if(data_obj != null){
                        // A missing or empty description leaves both the policy text and the error
                        // text unchanged.
                        if (data_obj.optString("description").isNotEmpty()){
                            var desc  = data_obj.optString("description")
                            setDesciption(desc)
                        }
                    }
                }
            } else {
                // A non-success status reveals the fallback message set in inIt.
                err_msg_txv.visibility = View.VISIBLE
            }
        }else{
            // An empty response string shows the same fallback message.
            err_msg_txv.visibility = View.VISIBLE

        }
    }

    /**
     * Utils.fromHtml turns the HTML markup into styled text, then Linkify.ALL makes web URLs,
     * email addresses, phone numbers and map addresses in the shown text clickable.
     */
    fun setDesciption(desc:String){
        priv_pol_txv.text = Utils.fromHtml(desc)
        Linkify.addLinks(priv_pol_txv, Linkify.ALL)
    }
}
