/*
 * Handles Firebase Cloud Messaging pushes for the app. Data messages of type 5 only store a
 * commission and a discounted price in shared preferences. Every other data message goes to
 * sendNotification, which reads "type" and an optional "data" JSON payload to choose the title,
 * short text, expanded description and the activity a tap opens. It then posts the notification
 * and, except for picked-vehicle messages, sets a red-dot preference and sends a local broadcast.
 * onCreate must run first, because it sets up manager and, on Android O and later, the channel
 * whose id the notification builder uses.
 */
package cws.infotech.parkingkro.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import cws.infotech.parkingkro.MainActivity
import cws.infotech.parkingkro.PayNowActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.model.BookingModel

import java.util.Random

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Assigned only in onCreate, and sendNotification posts through it, so calling
     * sendNotification before onCreate throws an uninitialized-property exception.
     */
    internal lateinit var manager: NotificationManager
    /**
     * Rebuilt on every sendNotification call and pushed last onto the task stack, so it is the
     * screen a tap on the notification opens.
     */
    lateinit var resultIntent: Intent
    var TAG = MyFirebaseMessagingService::class.java.simpleName
    /**
     * Empty until onCreate copies Utils.NOTIFICATION_CHANNEL_ID into it; the channel created in
     * onCreate and the Android O builder both depend on this value.
     */
    var NOTIFICATION_CHANNEL_ID = ""
    /**
     * These three fields hold state per notification and are overwritten at the start of each
     * sendNotification call, so nothing carries over from an earlier message.
     */
    var title = ""
    var message: String? = ""
    var desc = ""


    override fun onCreate() {

        super.onCreate()
        // The manager must be fetched before the channel check below, which queries it.
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NOTIFICATION_CHANNEL_ID = Utils.NOTIFICATION_CHANNEL_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Custom Notification", NotificationManager.IMPORTANCE_DEFAULT
            )
            mChannel.lightColor = Color.BLUE
            mChannel.setShowBadge(true)
            mChannel.name = "Booking Notificaion"
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            // A channel already registered under this id is left as it is, so only the first
            // service start creates it.
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                manager.createNotificationChannel(mChannel)

            }
        }

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "From: " + remoteMessage?.data)
        // Check if message contains a data payload

        remoteMessage?.data?.let {
            // type 5 only updates the stored commission and discount, no notification is shown
            val type = it.getValue("type")
            // Every data message must carry a numeric "type": getValue throws when the key is
            // absent and parseInt throws on non-numeric text.
            if (Integer.parseInt(type) == 5) {
                val commission = it.getValue("commission")
                // commission and discounted_price must also be present and parse as integers
                // before either value is stored.
                MySharedPrefrences.setParkingKroCommission("ParkingKroCommission", Integer.parseInt(commission))
                val discounted_price = it.getValue("discounted_price")
                MySharedPrefrences.setParkingDiscountPrice("ParkingDiscountPrice", Integer.parseInt(discounted_price))

            } else {
                sendNotification(it)
            }

        }
        // Check if message contains a notification payload.
        remoteMessage?.notification?.let {
            // A notification payload is only logged; no notification is built from it here.
            Log.d(TAG, "Message Notification Body: " + it.body)
        }


    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.e(TAG, "onNewToken: token refreshed")
        // The !! makes a null token throw instead of being stored.
        MySharedPrefrences.setTokenPreference(token!!)

    }

    fun sendNotification(response: Map<String, String>) {

        // Logs every key and value of the data map before any of them is read.
        for (key in response.keys) {
            println("Element at key $key : ${response[key]}")
        }

        // "title" is required (!! throws without it); "body" may be missing, leaving message null.
        title = response["title"]!!
        message = response["body"]
        // the booking types below set their own description; others show the message text
        desc = ""
        // Only type 1 sets this to true, which later skips both the red-dot flag and the local
        // broadcast.
        var FRoamNoti = false
        // value sent with the push notification broadcast: 2 for type 6, 1 otherwise
        var broadcastValue = 2
        var defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        if (defaultSoundUri == null) {
            defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            if (defaultSoundUri == null)
                defaultSoundUri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
        // This MainActivity intent sits just below resultIntent in the back stack, so pressing
        // back from the opened screen lands on MainActivity.
        val intent = Intent(baseContext, MainActivity::class.java)
        // A data message with no booking, or of a type other than 0 to 4, opens MainActivity.
        resultIntent = Intent(baseContext, MainActivity::class.java)
        // "data" must be a JSON object string (JSONObject throws otherwise); only its
        // "user_booking" array is used.
        if (response.containsKey("data")) {
            val jobj = JSONObject(response["data"])
            val jArray_UserData = jobj.optJSONArray("user_booking")
            // If the array is missing or empty, or parsing yields no bookings, resultIntent stays
            // the bare MainActivity intent with no extras, and title and message stay as sent.
            if (jArray_UserData != null && jArray_UserData.length() > 0) {
                val bookingList = BookingModel.parseJsonArrayResponse(jArray_UserData)
                if (bookingList.size > 0) {
                    // Each booking branch reads only the first booking and its first vehicle; an
                    // empty vehicleList makes get(0) throw.
                    if (Integer.parseInt(response["type"]!!) == 0) {
                        resultIntent = Intent(baseContext, MainActivity::class.java)
                        resultIntent.putExtra("from_notification", true)
                        resultIntent.putExtra("notification_type", 0)  // user first Booking then open Home Activity
                        title = "New Booking"
                        message = "Hello " + bookingList[0].parkingName
                        val vehicle_model = bookingList[0].vehicleList.get(0).vehicle_model
                        // For example, vehicle model "Swift" and type "Car" give "You have Swift
                        // Car booking".
                        desc = "You have $vehicle_model ${bookingList[0].vehicleList.get(0).vehicle_type} booking"
                    } else if (Integer.parseInt(response["type"]!!) == 1 && response.containsKey("data")) {
                        // user vehicle has been picked, then show the pay bill screen
                        resultIntent = Intent(baseContext, PayNowActivity::class.java)
                        resultIntent.putExtra("from_notification", true)
                        resultIntent.putExtra("notification_type", 1)  // user vehicle has been picked Bill Section
                        val model = bookingList[0]
                        // The whole user_booking array goes along as a JSON string, so the target
                        // activity can parse the booking again itself.
                        resultIntent.putExtra("booking_response", jobj.optJSONArray("user_booking").toString())
                        title = "Picked Vehicle"
                        val vehicle_type = bookingList[0].vehicleList.get(0).vehicle_type
                        message = "$vehicle_type ${bookingList[0].vehicleList.get(0).vehicle_model} has been picked "
                        desc = "${bookingList[0].vehicleList.get(0).vehicle_type} ${bookingList[0].vehicleList.get(0).vehicle_model}  has been picked from ${bookingList[0].parkingName}\nAddress ${bookingList[0].location}"
                        Log.e(TAG, "parking name ${model.parkingName}")
                        // Type 1 is the only branch that sets this flag, so no broadcast follows.
                        FRoamNoti = true
                    } else if (Integer.parseInt(response["type"]!!) == 2) {
                        // user booking has been canceled
                        resultIntent = Intent(baseContext, PayNowActivity::class.java)
                        resultIntent.putExtra("notification_type", 2)  // user booking has been canceled  Bill Section
                        resultIntent.putExtra("from_notification", true)
                        val model = bookingList[0]
                        resultIntent.putExtra("booking_response", jobj.optJSONArray("user_booking").toString())
                        // cancel_reason is optional; when it is absent the extra is null and the
                        // description text reads "due to null".
                        resultIntent.putExtra("cancel_reason", response["cancel_reason"])
                        title = "Booking Canceled"
                        val parking_name = bookingList[0].parkingName
                        val vehicle_type = bookingList[0].vehicleList.get(0).vehicle_type
                        val vehicle_model = bookingList[0].vehicleList.get(0).vehicle_model
                        desc =
                                "Hello " + parking_name + "\n" + vehicle_type + " " + vehicle_model + " Vehicle Number " + bookingList[0].vehicleList.get(0).vehicle_number + " booking canceled by user due to " + response["cancel_reason"]
                        Log.e(TAG, "parking name ${model.parkingName}")

                    } else if (Integer.parseInt(response["type"]!!) == 3) {
                        //Cancel Booking to user due to parking owner
                        resultIntent = Intent(baseContext, PayNowActivity::class.java)
                        resultIntent.putExtra("notification_type", 3)  // booking canceled by parking owner Bill Section
                        resultIntent.putExtra("from_notification", true)
                        val model = bookingList[0]
                        resultIntent.putExtra("booking_response", jobj.optJSONArray("user_booking").toString())
                        resultIntent.putExtra("cancel_reason", response["cancel_reason"])
                        title = "Booking Canceled"
                        // The greeting uses the names stored in shared preferences, not data from
                        // the message; stored empty names leave only "Hello" and spaces.
                        desc =
                                "Hello " + MySharedPrefrences.getUserFirstName("Key_UserName", "")
                        val name = MySharedPrefrences.getUserLastName("Key_UserLastName", "")
                        val vehicle_type = bookingList[0].vehicleList.get(0).vehicle_type
                        val vehicle_model = bookingList[0].vehicleList.get(0).vehicle_model
                        desc += " $name\n$vehicle_type $vehicle_model Vehicle Number ${bookingList[0].vehicleList.get(0).vehicle_number} booking canceled by parking owner due to ${response["cancel_reason"]}"
                        Log.e(TAG, "parking name ${model.parkingName}")
                    } else if (Integer.parseInt(response["type"]!!) == 4) {
                        //Booking Expire to new Renew Booking
                        resultIntent = Intent(baseContext, MainActivity::class.java)
                        resultIntent.putExtra("notification_type", 4)
                        resultIntent.putExtra("from_notification", true)
                        title = "Booking Expire"
                        val vehicle_type = bookingList[0].vehicleList.get(0).vehicle_type
                        val vehicle_model = bookingList[0].vehicleList.get(0).vehicle_model
                        message = vehicle_type + " " + vehicle_model + " " + "Renew Booking"
                        desc =
                                "Renew parking booking of ${bookingList[0].vehicleList.get(0).vehicle_type} ${bookingList[0].vehicleList.get(0).vehicle_model}"
                    }
                }
            }
        } else {
            // Without a "data" key the message is marked as type 6 whatever its "type" value, and
            // the payload title and body are shown.
            resultIntent = Intent(baseContext, MainActivity::class.java)
            resultIntent.putExtra("from_notification", true)
            resultIntent.putExtra("notification_type", 6)  // notification without booking data
        }
        val resultPendingIntent: PendingIntent
        val stackBuilder: TaskStackBuilder
        stackBuilder = TaskStackBuilder.create(baseContext)
        // The stack is built as MainActivity's declared parents, then intent, then resultIntent,
        // which ends up on top.
        stackBuilder.addParentStack(MainActivity::class.java)
        stackBuilder.addNextIntent(intent)
        stackBuilder.addNextIntent(resultIntent)
        // The request code comes from the current time cut to an Int, so it changes between calls
        // and an earlier notification's PendingIntent keeps its own extras instead of being
        // updated by FLAG_UPDATE_CURRENT.
        resultPendingIntent = stackBuilder.getPendingIntent(
            System.currentTimeMillis()
                .toInt(), PendingIntent.FLAG_UPDATE_CURRENT
        )
        //Now create the notification
        val builder: NotificationCompat.Builder
        // Only Android O and later need the channel id; older versions use the builder without a
        // channel.
        builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(baseContext, NOTIFICATION_CHANNEL_ID)

        } else {
            NotificationCompat.Builder(baseContext)
        }
        // The short text is message, while BigTextStyle shows desc when the notification is
        // expanded.
        val notification = builder
            .setOngoing(false)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentIntent(resultPendingIntent)
            .setContentText(message)
            .setSound(defaultSoundUri)
            .setPriority(NotificationManager.IMPORTANCE_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SYSTEM)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(desc)).build()

        val rand = Random()
        // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998; a random id keeps a new
        // notification from replacing an earlier one, although two can still share an id.
        val newNoti_id = rand.nextInt(8999) + 1000
        // This assignment replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        manager.notify(newNoti_id, notification)
        if (!FRoamNoti) {

            // Type 6 marks the notification-list icon, and every other type marks the bell icon;
            // each sets a different preference flag.
            if (Integer.parseInt(response["type"]!!) == 6) {
                MySharedPrefrences.setIsShowRedDotNotiIcon(baseContext, true)

            } else {
                MySharedPrefrences.setIsShowRedDotAtBellIcon(baseContext, true)
                broadcastValue = 1
            }
            // The broadcast reaches only receivers inside this app that are registered for
            // Utils.PushNotificationFilter.
            val pushNotificationCount = Intent(Utils.PushNotificationFilter)
            // Receivers read the value from the "bundle_object" extra.
            pushNotificationCount.putExtra("bundle_object", broadcastValue)
            LocalBroadcastManager.getInstance(baseContext).sendBroadcast(pushNotificationCount)
        }
    }


}
