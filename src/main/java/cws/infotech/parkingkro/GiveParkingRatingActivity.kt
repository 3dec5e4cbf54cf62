/*
 * Lets the user rate a parking booking received in the intent and posts the rating and a comment
 * to the server. onCreate creates the HTTP helper with this activity as its listener and reads the
 * booking. It then binds the views and wires the send button, so the booking and helper exist
 * before any tap. The send handler validates the input, builds a form map and posts it.
 * HttpRestImpl reports back through showProgress, onError and onSuccess. The screen closes only
 * when the response's status field equals the success value, ignoring case.
 */
package cws.infotech.parkingkro

import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.model.BookingModel

import org.json.JSONObject

class GiveParkingRatingActivity : AppCompatActivity(), HttpResponseListener {
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Shows the failure text as a toast and re-enables send so the user can retry; the screen
     * stays open.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        send_btn.isEnabled = true
    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        send_btn.isEnabled = true
        var jsonObject: JSONObject
        // An empty body or any non-success status leaves the screen open with no message; the body
        // is parsed through Utils.jsonObjectOrEmpty rather than the JSONObject constructor.
        if (response.toString().isNotEmpty()) {
            jsonObject = Utils.jsonObjectOrEmpty(response.toString())
            if (jsonObject.optString(Utils.Status).equals(Utils.SUCCESS, true)) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_give_parking_rating)
        httpRestImp = HttpRestImpl(this, this)
        // Read before inIt, because the send handler built there uses booking_object's par_id and
        // bookingId.
        booking_object = intent.getParcelableExtra<BookingModel>("booking_object")
        inIt()
        // Set after inIt, since par_name_txv is only bound there.
        par_name_txv.text = booking_object.parkingName
    }

    private fun inIt() {
        query_edt = findViewById(R.id.query_edt) as EditText
        par_name_txv = findViewById(R.id.par_name_txv) as TextView
        rating_bar = findViewById(R.id.rating_bar) as RatingBar
        progress_bar = findViewById(R.id.progress_bar) as ProgressBar

        err_msg_txv = findViewById(R.id.err_msg_txv) as TextView
        err_msg_txv.text = "No Information Available"



        send_btn = findViewById(R.id.send_btn) as Button
        back_img = findViewById(R.id.back_img) as ImageView
        title = findViewById(R.id.title) as TextView
        title.text = getString(R.string.give_rating)
        back_img.setOnClickListener { finish() }

        send_btn.setOnClickListener(View.OnClickListener {

            // Disabled so a second tap cannot send a duplicate request. onError, onSuccess, the
            // validation-failure branch and an ignored repeated tap re-enable it.
            send_btn.isEnabled = false
            // ignore repeated taps within 500 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                send_btn.isEnabled = true
                return@OnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            if (validateField() && booking_object != null) {
                // Form fields for the add_rating POST; the rating is the bar's float as text, so
                // 3.5 stars is sent as "3.5", and the user id falls back to "" when none is
                // stored.
                val map = HashMap<String, String>()
                map.put("user_id", MySharedPrefrences.getUserId("Key_User_Id", ""))
                map.put("par_id", booking_object.par_id)
                map.put("booking_id", booking_object.bookingId)
                map.put("rating",rating_bar.rating.toString())
                map.put("rating_comment", query_edt.text.toString().trim())

                // The request path doubles as the tag passed back to the listener callbacks.
                httpRestImp.makeStringHttpPostRequest("/add_rating/", map, "/add_rating/", false)
            } else {
                send_btn.isEnabled = true
            }
        })

    }

    /**
     * Checks stop at the first failure. The rating is truncated, so half a star (0.5 becomes 0)
     * counts as no rating. The comment is checked only once the rating passes, and whitespace-only
     * text counts as blank.
     */
    fun validateField(): Boolean {
        var flag = true
        if (rating_bar.getRating().toInt() == 0) {
            Toast.makeText(this, "Please give  rating",Toast.LENGTH_SHORT).show()
            flag = false
        } else if (query_edt.text.toString().trim().length == 0) {
            query_edt.error = getString(R.string.blank_message)
            flag = false
        }
        return flag
    }

    /**
     * Created in onCreate with this activity as both context and listener.
     */
    protected lateinit var httpRestImp: HttpRestImpl
    lateinit var back_img: ImageView
    lateinit var send_btn: Button
    lateinit var title: TextView
    lateinit var rating_bar: RatingBar

    /**
     * Elapsed-realtime of the last accepted tap; it starts at 0, so the first tap passes the 500
     * ms check.
     */
    var mLastClickTime: Long = 0
    lateinit var booking_object: BookingModel
    lateinit var query_edt: EditText
    lateinit var err_msg_txv: TextView
    lateinit var tnc_txv: TextView
    lateinit var par_name_txv: TextView

    lateinit var progress_bar: ProgressBar

}
