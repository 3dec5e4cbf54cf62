/*
 * Fetches the user's notifications from the server each time the fragment resumes and shows them
 * in a vertical list with dividers. onAttach builds the HTTP helper with this fragment as its
 * listener, onCreateView binds the views, and onResume posts the request. Results come back
 * through the listener methods, which switch between the list card, the error layout and the
 * empty-state text. Those callbacks touch lateinit views, so a request may only be sent after
 * onCreateView has run.
 */
package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.NotificationRecycleAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.model.NotificationModel

class NotificationFragment : Fragment(), HttpResponseListener {


    lateinit var notificationList: ArrayList<NotificationModel>
    lateinit var noti_rv:RecyclerView
    lateinit var no_veh_txv: TextView
    var myContext :Context? = null
    var myActivity:Activity? = null
    lateinit var httpRestImp: HttpRestImpl
    lateinit var contact_card_view:CardView

    lateinit var progress_bar: ProgressBar
    lateinit var error_ly: LinearLayout

    /**
     * Both myContext and myActivity take the host activity rather than the passed context, while
     * the helper gets the passed context; httpRestImp must exist before onResume uses it.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        myContext = activity
        myActivity = activity
        httpRestImp = HttpRestImpl(context, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var root =inflater.inflate(R.layout.notification_fragment, container, false)


        no_veh_txv = root.findViewById(R.id.no_veh_txv)
        noti_rv = root.findViewById(R.id.noti_rv)
        progress_bar = root.findViewById(R.id.progress_bar)
        error_ly = root.findViewById(R.id.error_ly)
        contact_card_view = root.findViewById(R.id.contact_card_view)


        // myActivity!! throws if the fragment is not attached, so this depends on onAttach having
        // run first.
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(myActivity!!)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        noti_rv.layoutManager = linearLayoutManager
        noti_rv.isHorizontalScrollBarEnabled = false
        noti_rv.setNestedScrollingEnabled(true)


        val dividerItemDecoration = DividerItemDecoration(noti_rv.getContext(),
                linearLayoutManager.orientation)
        noti_rv.addItemDecoration(dividerItemDecoration)

        return  root
    }

    /**
     * Runs on every resume, so coming back to the fragment reloads the whole list from the server.
     */
    override fun onResume() {
        super.onResume()

        var param = HashMap<String, String>()

        // The stored user type, read under UserTypeKey with 2 as the second argument, is sent as a
        // string form field.
        param.put("user_type", MySharedPrefrences.getUserType("UserTypeKey",   2).toString())

        // The endpoint path is also passed as the tag, but the callbacks below never check the
        // tag.
        httpRestImp.makeStringHttpPostRequest("/get_notification_list/",param
                , "/get_notification_list/", false)

    }

    /**
     * Any failed request ends here: the message is shown as a toast and the list card is hidden
     * behind the error layout.
     */
    override fun <T> onError(error: VolleyError?, message: String?, tag: String?) {

        Toast.makeText(myActivity!!, message, Toast.LENGTH_SHORT).show()
        error_ly.visibility = View.VISIBLE
        contact_card_view.visibility = View.GONE
    }

    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress)
            progress_bar.visibility = View.VISIBLE
        else
            progress_bar.visibility = View.GONE
    }

    override fun <T> onSuccess(response: T, tag: String?) {

        // An empty body changes nothing, so the views keep whatever state they had before.
        if (response.toString().length > 0) {
            val jsonObjRes = Utils.jsonObjectOrEmpty(response.toString())

            // The status field is compared with Utils.SUCCESS ignoring case, so "Success" and
            // "SUCCESS" both pass.
            if (jsonObjRes.optString(Utils.Status).equals(Utils.SUCCESS, ignoreCase = true)) {
                val notificationArray = jsonObjRes.optJSONArray("data")

                if (notificationArray != null && notificationArray.length() > 0) {

                   var notiList = NotificationModel.getNotificationList(notificationArray)
                    // A new adapter is built for each response, replacing the previous list
                    // entirely.
                    val adapter = NotificationRecycleAdapter(myContext!!, notiList)
                    noti_rv.adapter = adapter
                    error_ly.visibility = View.GONE
                    no_veh_txv!!.visibility = View.GONE
                    contact_card_view.visibility = View.VISIBLE
                } else {
                    error_ly.visibility = View.VISIBLE
                    contact_card_view.visibility  =View.GONE
                }
            } else {
                no_veh_txv!!.visibility = View.VISIBLE
                contact_card_view.visibility  =View.GONE
            }
        }
    }
}
