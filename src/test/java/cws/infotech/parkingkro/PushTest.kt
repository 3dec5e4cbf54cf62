/*
 * Drives the push handler directly. The Backend rule seeds users, parkings and bookings.
 * MyFirebaseMessagingService is built by Robolectric and given RemoteMessages made from string
 * maps. Each push is checked through the single notification it posts and the Intent stored in
 * that notification's tap PendingIntent. Notifications and the red-dot preferences are shared
 * across the pushes of one test, so the order of pushes and checks inside a test matters.
 */
package cws.infotech.parkingkro

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.fragment.MyBookingFragment
import cws.infotech.parkingkro.fragment.NotificationFragment
import cws.infotech.parkingkro.service.MyFirebaseMessagingService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages: MyFirebaseMessagingService, started as a service, posts notifications and raises the red dots. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val backend = Backend()

    /**
     * This is a getter, so it looks up the manager of the current application on every access
     * rather than holding one.
     */
    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Only create() runs, so the service has had onCreate but no onStartCommand, and the tests
     * deliver pushes by calling its callbacks directly.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** Delivers one push and returns the notification it posted and the intent its tap opens. */
    private fun push(service: MyFirebaseMessagingService, data: Map<String, String>): Pair<Notification, Intent> {
        // Clearing first lets single() below see only this push's notification; a leftover
        // notification from an earlier push would make single() throw.
        manager.cancelAll()
        Thread.sleep(2)  // the service keys each tap's PendingIntent by the millisecond
        service.onMessageReceived(RemoteMessage(data))
        // This runs whatever the service posted to the main thread before the notification and the
        // activity's views are read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails when zero or several notifications were posted, so every push() call also
        // asserts that exactly one was posted.
        val posted = shadowOf(manager).allNotifications.single()
        // The last saved intent of the shadowed PendingIntent is the one a tap would start.
        return Pair(posted, shadowOf(posted.contentIntent).savedIntents.last())
    }

    /**
     * One seeded booking is pushed under each known type, and the test checks the target screen,
     * the extras and the channel, then how the bell dot and the notification dot rise and clear.
     */
    @Test fun bookingPushesOpenTheirScreensAndRaiseTheDots() {
        val owner = backend.signIn(3, "Asha Rao", "9876543210")
        val (customer, car) = backend.addDriver("9123456780")
        val booking = backend.addBooking(customer, car, backend.addParking(owner, "City Centre Parking", 12.97, 77.59))
        // Data values of a RemoteMessage are strings, so the booking travels as JSON text in the
        // form {"user_booking":[booking]}.
        val data = JSONObject().put("user_booking", JSONArray().put(booking)).toString()
        val main = openMain()
        val service = service()
        // a data message with no booking opens MainActivity itself
        val (_, none) = push(service, mapOf("type" to "0", "title" to "Parking", "data" to "{\"user_booking\":[]}"))
        assertEquals(MainActivity::class.java.name, none.component!!.className)

        // Types 0 and 4 open MainActivity, and types 1 to 3 open PayNowActivity.
        val opens = mapOf(0 to MainActivity::class.java, 1 to PayNowActivity::class.java, 2 to PayNowActivity::class.java,
                3 to PayNowActivity::class.java, 4 to MainActivity::class.java)
        val targets = HashMap<Int, Intent>()
        val titles = HashMap<Int, String>()
        for ((type, screen) in opens) {
            val (posted, target) = push(service, mapOf("type" to "$type", "title" to "Parking", "body" to "News",
                    "data" to data, "cancel_reason" to "Change of plans"))
            assertEquals(screen.name, target.component!!.className)
            assertTrue(target.getBooleanExtra("from_notification", false))
            assertEquals(type, target.getIntExtra("notification_type", -1))
            assertEquals(Utils.NOTIFICATION_CHANNEL_ID, posted.channelId)
            targets[type] = target
            // Title and text are joined here so that the type 0 and type 1 wording can be checked
            // after the loop.
            titles[type] = posted.extras.getString(Notification.EXTRA_TITLE) + ": " + posted.extras.getString(Notification.EXTRA_TEXT)
        }
        // so does one of a type it does not know, not the screen of the message before
        val (_, other) = push(service, mapOf("type" to "7", "title" to "Parking", "data" to data))
        // -1 is both the default and the expected value, so this passes whether the extra is
        // absent or set to -1.
        assertEquals(-1, other.getIntExtra("notification_type", -1))
        assertEquals("New Booking: Hello City Centre Parking", titles[0])
        assertEquals("Picked Vehicle: Car Swift has been picked ", titles[1])
        // the bill screen shows the booking the push carried
        val bill = Robolectric.buildActivity(PayNowActivity::class.java, targets[1]).setup().get()
        // The bill screen gets the parking name from the booking JSON carried in the intent, not
        // from a new request.
        assertEquals("City Centre Parking", bill.text(R.id.title))
        // The cancel_reason value from the push data is copied onto the opened intent.
        assertEquals("Change of plans", targets[2]!!.getStringExtra("cancel_reason"))

        // booking pushes (all but the pick-up) raise the bell dot on the open MainActivity
        assertTrue(MySharedPrefrences.getIsShowRedDotAtBellIcon(main))
        assertEquals(View.VISIBLE, main.bell_dot.visibility)
        // The dot for plain notifications stays hidden because no push without booking data has
        // arrived yet.
        assertEquals(View.GONE, main.noti_dot.visibility)
        // Opening MainActivity with the type 0 intent shows the bookings list and clears the bell
        // dot.
        val bookings = Robolectric.buildActivity(MainActivity::class.java, targets[0]).setup().get()
        assertTrue(bookings.currentFragment() is MyBookingFragment)
        assertEquals(View.GONE, bookings.bell_dot.visibility)
        // A pick-up push after that leaves the preference false, since type 1 does not raise the
        // bell dot.
        push(service, mapOf("type" to "1", "title" to "Parking", "data" to data))
        assertEquals(false, MySharedPrefrences.getIsShowRedDotAtBellIcon(main))

        // a message without booking data opens the notification list and raises the other dot
        val (_, plain) = push(service, mapOf("type" to "6", "title" to "Offers", "body" to "Weekend offer"))
        assertEquals(6, plain.getIntExtra("notification_type", -1))
        assertEquals(View.VISIBLE, main.noti_dot.visibility)
        // Opening from this intent shows the notification list and clears its dot preference.
        val list = Robolectric.buildActivity(MainActivity::class.java, plain).setup().get()
        assertTrue(list.currentFragment() is NotificationFragment)
        assertEquals(false, MySharedPrefrences.getIsShowRedDotNotiIcon(list))
    }

    @Test fun pricingPushSetsTheRatesAndANewTokenIsStored() {
        val service = service()
        // Type 5 carries rates rather than a message: commission 10 and discounted_price 20.
        service.onMessageReceived(RemoteMessage(mapOf("type" to "5", "commission" to "10", "discounted_price" to "20")))
        // A pricing push posts no notification.
        assertEquals(0, shadowOf(manager).allNotifications.size)
        // Commas are stripped, and the vendor keeps 1250 minus 10%, which is 1125.
        assertEquals("1125", Utils.getVendorPrice("1,250"))
        // The fee is 10% of 200, which is 20.
        assertEquals("20", Utils.getParkingKroFees("200"))
        // The discounted price is 200 minus 20%, which is 160.
        assertEquals("160", Utils.getParkingKroDiscountedPrice("200"))

        // onNewToken writes the token to the preference that getTokenPreference reads.
        service.onNewToken("token-2")
        assertEquals("token-2", MySharedPrefrences.getTokenPreference())
    }
}
