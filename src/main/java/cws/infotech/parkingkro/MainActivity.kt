/*
 * Hosts one fragment at a time in container_ly. Every switch goes through replaceOwnFragment,
 * which builds the fragment and sets the shared Utils flags, and then through showFragment, which
 * commits the fragment under the given tag and closes the drawer. onCreate binds the views,
 * registers the push receiver and then opens either the screen the intent asks for or
 * HomeFragment. The two red dots come from flags stored in MySharedPrefrences: setRedDots reads
 * them on create and resume, and opening the booking list or the notifications clears them. Logout
 * posts to /logout/, and only a success reply clears all stored values and returns to Login.
 */
package cws.infotech.parkingkro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError

import cws.infotech.parkingkro.Utils.Constants
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.fragment.HelpFragment
import cws.infotech.parkingkro.fragment.HomeFragment
import cws.infotech.parkingkro.fragment.ListKroFragment
import cws.infotech.parkingkro.fragment.MyBookingFragment
import cws.infotech.parkingkro.fragment.MyParking
import cws.infotech.parkingkro.fragment.MyProfileFragment
import cws.infotech.parkingkro.fragment.NotificationFragment
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl
import cws.infotech.parkingkro.model.ParkingKroModel

/**
 * Hosts the fragments by their Utils tag in container_ly, with a side menu for the signed-in
 * account type and two red dots fed by push messages (bell: booking news, notification icon:
 * general notifications).
 */
class MainActivity : AppCompatActivity(), HttpResponseListener, View.OnClickListener {

    lateinit var drawer_layout: DrawerLayout
    lateinit var progress_bar: ProgressBar
    lateinit var bell_dot: View
    lateinit var noti_dot: View
    lateinit var nav_user_img: ImageView
    lateinit var nav_name_txv: TextView
    lateinit var nav_email_txv: TextView
    lateinit var nav_phone_txv: TextView
    lateinit var httpRestImp: HttpRestImpl

    var TAG = "MainActivity"

    /**
     * inIt makes this activity the click listener of every id listed here, and onClick switches on
     * the same ids. A new menu entry needs both.
     */
    val navIds = intArrayOf(R.id.menu_img, R.id.bell_img, R.id.noti_img, R.id.nav_home_txv, R.id.nav_parkings_txv,
            R.id.nav_bookings_txv, R.id.nav_vehicles_txv, R.id.nav_notifications_txv, R.id.nav_help_txv,
            R.id.nav_profile_txv, R.id.nav_feedback_txv, R.id.nav_about_txv, R.id.nav_privacy_txv,
            R.id.nav_terms_txv, R.id.nav_logout_txv)

    // The service stores the flag before it broadcasts; the extra says which dot: 1 bell, 2 notification icon.
    val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent makes the subject null, and other values, such as the default 0, match
            // no branch, so nothing changes.
            when (intent?.getIntExtra("bundle_object", 0)) {
                1 -> bell_dot.visibility = View.VISIBLE
                2 -> noti_dot.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        httpRestImp = HttpRestImpl(this, this)
        inIt()
        // Registered only after inIt, because onReceive touches the lateinit dot views. It stays
        // registered until onDestroy, so it also acts while the activity is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, IntentFilter(Utils.PushNotificationFilter))
        // This runs on every onCreate, including after a rotation, so the opening screen is chosen
        // again each time.
        if (!openFromIntent(intent)) {
            replaceOwnFragment(Utils.HomeFragment_TAG)
        }
    }

    fun inIt() {
        drawer_layout = findViewById(R.id.drawer_layout)
        progress_bar = findViewById(R.id.progress_bar)
        bell_dot = findViewById(R.id.bell_dot)
        noti_dot = findViewById(R.id.noti_dot)
        nav_user_img = findViewById(R.id.nav_user_img)
        nav_name_txv = findViewById(R.id.nav_name_txv)
        nav_email_txv = findViewById(R.id.nav_email_txv)
        nav_phone_txv = findViewById(R.id.nav_phone_txv)
        for (id in navIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // 2 = driver (also the default), 3 = parking owner.
        val isOwner = MySharedPrefrences.getUserType("UserTypeKey", 2) == 3
        // Exactly one of the two entries is visible: owners see My Parkings and drivers see
        // Vehicles.
        findViewById<View>(R.id.nav_parkings_txv).visibility = if (isOwner) View.VISIBLE else View.GONE
        findViewById<View>(R.id.nav_vehicles_txv).visibility = if (isOwner) View.GONE else View.VISIBLE
        setHeaderContent()
        setRedDots()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the new intent. If openFromIntent finds
        // nothing to open, the current fragment stays.
        setIntent(intent)
        openFromIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored flags, so a dot appears for a push stored while no receiver ran, and
        // disappears when it was cleared elsewhere.
        setRedDots()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive these views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver)
        super.onDestroy()
    }

    /**
     * After a payment (PayNowActivity) or a push tap (0 new booking, 4 expiring booking, 6 plain
     * notification) opens the matching screen. Returns false when there is nothing to open.
     */
    fun openFromIntent(intent: Intent?): Boolean {
        // The payment flag wins over any notification extras and is reset first, so the booking
        // list opens only once per payment.
        if (Constants.IsPaymentSuccess) {
            Constants.IsPaymentSuccess = false
            replaceOwnFragment(Utils.MyBookingFragment_TAG)
            return true
        }
        if (intent != null && intent.getBooleanExtra("from_notification", false)) {
            // A missing type (-1) or an unlisted one returns false. For example, type 5 from a
            // notification leaves onCreate to open HomeFragment.
            when (intent.getIntExtra("notification_type", -1)) {
                0, 4 -> {
                    replaceOwnFragment(Utils.MyBookingFragment_TAG)
                    return true
                }
                6 -> {
                    replaceOwnFragment(Utils.NotificationFragment_TAG)
                    return true
                }
            }
        }
        return false
    }

    fun setRedDots() {
        // Both flags default to false, so a dot shows only after something stored true.
        bell_dot.visibility = if (MySharedPrefrences.getIsShowRedDotAtBellIcon(this)) View.VISIBLE else View.GONE
        noti_dot.visibility = if (MySharedPrefrences.getIsShowRedDotNotiIcon(this)) View.VISIBLE else View.GONE
    }

    fun setHeaderContent() {
        // The trim drops the joining space when a name part is empty. A first name "A" with no
        // last name gives "A", and two blanks give "".
        nav_name_txv.text = (MySharedPrefrences.getUserFirstName("Key_UserName", "") + " " +
                MySharedPrefrences.getUserLastName("Key_UserLastName", "")).trim()
        nav_email_txv.text = MySharedPrefrences.getUserEmail("Key_UserEmail", "")
        nav_phone_txv.text = MySharedPrefrences.getUserPhone("PhoneKey", "")
        val image = MySharedPrefrences.getUserImageUrl("Key_UserImage", "")
        // Skips both an empty value and the "null" text that Login.saveUser stores for a JSON null
        // img_path.
        if (image.isNotEmpty() && !image.equals("null", true)) {
            Utils.loadVolleyImage(image, nav_user_img, this)
        }
    }

    fun replaceOwnFragment(tag: String) {
        val fragment: Fragment
        when (tag) {
            Utils.ListKroFragment -> fragment = ListKroFragment()
            Utils.MyParkingFragment_TAG -> fragment = MyParking()
            // The four tags share one fragment class and differ only by the "type" argument and
            // the static flags set below.
            Utils.MyBookingFragment_TAG, Utils.TodayBookingFragment_TAG,
            Utils.TodayEarningFragment_TAG, Utils.TotalEarningFragment_TAG -> {
                // MyBookingFragment picks its layout from "type"; IsBookingScreen goes to
                // /get_vendor_bookings as "type": 1 for the booking lists, 0 for the earnings.
                fragment = MyBookingFragment()
                val bundle = Bundle()
                bundle.putString("type", tag)
                fragment.arguments = bundle
                Utils.IsBookingScreen = if (tag == Utils.MyBookingFragment_TAG || tag == Utils.TodayBookingFragment_TAG) 1 else 0
                if (tag == Utils.MyBookingFragment_TAG) {
                    // the menu list starts unfiltered; the dashboard tiles set their own filter
                    Utils.IsShowTodayParking = 0
                    // Only the full booking list clears the stored bell flag. The today-booking
                    // tile leaves the dot as it is.
                    MySharedPrefrences.setIsShowRedDotAtBellIcon(this, false)
                    bell_dot.visibility = View.GONE
                }
            }
            Utils.NotificationFragment_TAG -> {
                fragment = NotificationFragment()
                // Opening the notifications clears the stored flag as well as the visible dot, so
                // onResume does not bring the dot back.
                MySharedPrefrences.setIsShowRedDotNotiIcon(this, false)
                noti_dot.visibility = View.GONE
            }
            Utils.HelpFragment_TAG -> fragment = HelpFragment()
            Utils.ProfileFragment_TAG -> fragment = MyProfileFragment()
            else -> fragment = HomeFragment()
        }
        showFragment(fragment, tag)
    }

    /** Opens ListKroFragment in edit mode for the given parking. */
    fun replaceOwnFragment(tag: String, parkingKroModel: ParkingKroModel) {
        // Here the tag only names the transaction's fragment. The fragment learns it is editing
        // from is_updateable and gets the parking as a Parcelable.
        val fragment = ListKroFragment()
        val bundle = Bundle()
        bundle.putBoolean("is_updateable", true)
        bundle.putParcelable("parking_object", parkingKroModel)
        fragment.arguments = bundle
        showFragment(fragment, tag)
    }

    fun showFragment(fragment: Fragment, tag: String) {
        // Replies that call replaceOwnFragment may arrive after the state is saved.
        supportFragmentManager.beginTransaction().replace(R.id.container_ly, fragment, tag).commitAllowingStateLoss()
        // Because this runs on every switch, callers of replaceOwnFragment never need to close the
        // drawer themselves.
        drawer_layout.closeDrawer(GravityCompat.START)
    }

    fun currentFragment(): Fragment? {
        // Returns the fragment now in the container, or null before the first commit has run.
        // Commits are asynchronous, so right after showFragment this may still return the previous
        // fragment.
        return supportFragmentManager.findFragmentById(R.id.container_ly)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.menu_img -> drawer_layout.openDrawer(GravityCompat.START)
            R.id.nav_home_txv -> replaceOwnFragment(Utils.HomeFragment_TAG)
            R.id.nav_parkings_txv -> replaceOwnFragment(Utils.MyParkingFragment_TAG)
            R.id.bell_img, R.id.nav_bookings_txv -> replaceOwnFragment(Utils.MyBookingFragment_TAG)
            R.id.noti_img, R.id.nav_notifications_txv -> replaceOwnFragment(Utils.NotificationFragment_TAG)
            R.id.nav_help_txv -> replaceOwnFragment(Utils.HelpFragment_TAG)
            R.id.nav_profile_txv -> replaceOwnFragment(Utils.ProfileFragment_TAG)
            R.id.nav_vehicles_txv -> startActivity(Intent(this, VehicleActivity::class.java))
            R.id.nav_feedback_txv -> startActivity(Intent(this, FeedbackActivity::class.java))
            R.id.nav_about_txv -> startActivity(Intent(this, AboutUsActivity::class.java))
            R.id.nav_privacy_txv -> startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            R.id.nav_terms_txv -> startActivity(Intent(this, Term_n_Condition::class.java))
            R.id.nav_logout_txv -> {
                val hashMap = HashMap<String, String>()
                // Both values fall back to "" when nothing is stored.
                hashMap["user_id"] = MySharedPrefrences.getUserId("Key_User_Id", "")
                hashMap["device_id"] = MySharedPrefrences.getTokenPreference()
                httpRestImp.makeStringHttpPostRequest("/logout/", hashMap, "/logout/", false)
            }
        }
        // menu_img has just opened the drawer, so closing it here would undo that. Every other id
        // closes it, which covers the branches that start an activity.
        if (v.id != R.id.menu_img) {
            drawer_layout.closeDrawer(GravityCompat.START)
        }
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else if (currentFragment() != null && currentFragment() !is HomeFragment) {
            replaceOwnFragment(Utils.HomeFragment_TAG)
        } else {
            super.onBackPressed()
        }
    }

    // The fragments ask for permissions through the activity, so the result is passed on.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        currentFragment()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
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
        // Only the /logout/ reply is handled here, and replies with any other tag are ignored.
        if (response.toString().isNotEmpty() && tag.equals("/logout/", true)) {
            val jsonObject = Utils.jsonObjectOrEmpty(response.toString())
            val status = jsonObject.optString(Utils.Status)
            if (status.equals(Utils.SUCCESS, true)) {
                // Removes the user, the device token, the location and the red-dot flags together,
                // so the next launch starts signed out.
                MySharedPrefrences.clearAllPrefrences()
                startActivity(Intent(this, Login::class.java))
                finish()
            } else if (status.equals(Utils.Error, true)) {
                Toast.makeText(this, jsonObject.optString(Utils.Msg), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, getString(R.string.please_try_after_some_time), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
