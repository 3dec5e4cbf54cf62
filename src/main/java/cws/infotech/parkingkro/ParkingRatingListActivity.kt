/*
 * Shows the ratings for one parking entry, whose id arrives in the launching intent under
 * "par_id". onCreate builds the HTTP helper with this activity as its listener and binds the
 * views. Each onResume posts a rating-list request, so the list reloads whenever the screen comes
 * back to the foreground. The helper then calls back into showProgress, onError or onSuccess, and
 * a success fills the RecyclerView with a new adapter.
 */
package cws.infotech.parkingkro

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.ParkingRatingListRecycleAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.model.ParkingRatingModel

class ParkingRatingListActivity : AppCompatActivity(), View.OnClickListener, HttpResponseListener{

    /* View Variable*/
    lateinit var back_img: ImageView
    lateinit var no_veh_txv: TextView
    lateinit var rating_rv: RecyclerView

    lateinit var httpRestImp: HttpRestImpl
    lateinit var progress_bar: ProgressBar

    /**
     * Empty until onCreate copies the intent extra; onResume always runs after onCreate, so the
     * request sends the copied id.
     */
    private var par_id:String  = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_rating_list)

        httpRestImp = HttpRestImpl(this,this)
        par_id      = intent.getStringExtra("par_id")

        inIt()
    }

    override fun onResume() {
        super.onResume()
        // Sent from onResume rather than onCreate so that returning to this screen fetches the
        // ratings again.
        val params = HashMap<String, String>()
        params["par_id"]              = par_id
        // The third argument is the tag handed back to the callbacks; none of this activity's
        // callbacks read it.
        httpRestImp.makeStringHttpPostRequest("/get_rating_list/", params, "/booking_payment/", false)
    }

    private fun inIt(){

        back_img    = findViewById(R.id.back_img)
        no_veh_txv  = findViewById(R.id.no_veh_txv)
        rating_rv   = findViewById(R.id.rating_rv)
        progress_bar= findViewById(R.id.progress_bar)

        // A vertical linear layout puts one rating per row.
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rating_rv.layoutManager         = linearLayoutManager
        rating_rv.isHorizontalScrollBarEnabled = false
        rating_rv.isNestedScrollingEnabled     = true
        val dividerItemDecoration = DividerItemDecoration(rating_rv.context, linearLayoutManager.orientation)

        back_img.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        // Only back_img is handled; any other id matches no branch and does nothing.
        when(id){
            R.id.back_img ->{
                finish()
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress){
            progress_bar.visibility = View.VISIBLE
        }else{
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Only a toast is shown; whatever list is already on screen stays.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
    }

    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        val respoString = response.toString()
        if (!respoString.isNullOrEmpty()) {
            val responseObj = Utils.jsonObjectOrEmpty(respoString)
            val status = responseObj.optString(Utils.Status)
            // The comparison ignores case, so "success" and "SUCCESS" both match Utils.SUCCESS.
            if (status.equals(Utils.SUCCESS,true)) {
                val rating_data = responseObj.optJSONArray("rating_data")
                // A missing or empty "rating_data" array changes nothing: the old adapter stays
                // and no_veh_txv is not touched here.
                if(rating_data != null && rating_data.length() > 0){
                    val ratingList: ArrayList<ParkingRatingModel>? = ParkingRatingModel.getRatingList(rating_data)
                    // A new adapter is made on each successful response and replaces the previous
                    // list as a whole.
                    val ratingAdapter = ParkingRatingListRecycleAdapter(this,ratingList!!)
                    rating_rv.adapter = ratingAdapter
                }
            } else {
                // optString returns "" when "msg" is absent, so the toast can be blank.
                Toast.makeText(this, responseObj.optString("msg"), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
