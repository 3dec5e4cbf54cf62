/*
 * Help screen that sends the user's trimmed message, together with the stored user type and id, as
 * a POST to "/help_center/". The fragment itself receives the response. The send button stays
 * disabled while a request is out, and either onError or onSuccess turns it back on. When the
 * status is success, the field is cleared, a toast is shown and MainActivity is asked to show the
 * home fragment. onAttach must run before any click, because it creates httpRestImp.
 */
package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.android.volley.VolleyError
import cws.infotech.parkingkro.MainActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl

class HelpFragment : Fragment(), HttpResponseListener {
    var myContext: Context? = null
    var myActivity: Activity? = null
    lateinit var query_edt: EditText
    lateinit var send_btn: Button
    var lastClickTime: Long = 0
    protected lateinit var httpRestImp: HttpRestImpl
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        myContext = activity
        myActivity = activity
        // Built here so the click handler in onCreateView can use it, with this fragment as the
        // listener for results.
        httpRestImp = HttpRestImpl(context, this)
    }

    override fun onAttachFragment(childFragment: Fragment?) {
        super.onAttachFragment(childFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.help_fragment, container, false)

        query_edt = view.findViewById(R.id.query_edt)
        send_btn = view.findViewById(R.id.send_btn)
        send_btn.setOnClickListener(View.OnClickListener {

            // A message made only of spaces counts as blank: the field shows an error and nothing
            // is sent.
            if (query_edt.text.toString().trim().length == 0) {
                query_edt.error = getString(R.string.blank_message)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                }
                lastClickTime = SystemClock.elapsedRealtime()

                val map = HashMap<String, String>()
                map["user_type"] = MySharedPrefrences.getUserType("UserTypeKey", 2).toString()
                map["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                map["message"] = query_edt.text.toString().trim()
                httpRestImp.makeStringHttpPostRequest("/help_center/", map, "/help_center/", true)
                // Blocks further sends until one of the callbacks below turns the button back on.
                send_btn.setEnabled(false)
            }
        })
        return view
    }

    override fun <T> onError(error: VolleyError?, message: String?, tag: String?) {

        // Shows the error message and turns the button back on so the user can try again.
        Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show()
        send_btn.setEnabled(true)
    }

    override fun <T> onSuccess(response: T, tag: String?) {
        // The !! throws if the fragment has no activity when the response arrives.
        Utils.hideSoftKeyboard(myActivity!!)
        send_btn.setEnabled(true)
        // An empty body is ignored. A body that is not JSON counts as a failed status.
        if (!response.toString().isEmpty()) {
            val jsonObject = Utils.jsonObjectOrEmpty(response.toString())
            // The status is compared without regard to case. Any other status leaves the text in
            // place and shows nothing.
            if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, ignoreCase = true)) {
                query_edt.setText("")
                query_edt.hint = getString(R.string.enter_message)
                Toast.makeText(myContext!!, getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show()
                // The cast assumes the host activity is a MainActivity.
                if (myActivity != null) {
                    (myActivity as MainActivity).replaceOwnFragment(Utils.HomeFragment_TAG)
                }
            }
        }

    }

    override fun showProgress(isProgress: Boolean, tag: String?) {
    }
}
