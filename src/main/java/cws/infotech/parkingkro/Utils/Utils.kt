/*
 * Shared helpers for the app, all on the companion object: string keys and labels used across
 * screens, a few process-wide flags, price arithmetic, bitmap loading and rotation, and small UI
 * calls. The price methods take a percentage either as an argument or from MySharedPrefrences and
 * return formatted text. On bad input they return "0" or "" instead of throwing. For images,
 * getBitmapFromImagePath first tries uriToBitmap, then falls back to decoding the file directly,
 * then turns the result to match its EXIF orientation with rotateImage. The var flags are plain
 * companion fields, so every caller in the process sees the last value written.
 */
package cws.infotech.parkingkro.Utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.location.Geocoder
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import com.android.volley.toolbox.ImageLoader

import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.config.MyApplication

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

/**
 * Has no instance members, so everything is reached as Utils.name through the companion.
 */
class Utils {

    companion object{
        val OneDay: String="one_day"

        val Hours: String="Hour"
        val Selected_Service: String="Selected_Service"
        val Both: String="Both"
        val Car: String="Car"
        val MotorCycle: String="MotorCycle"

        val SUCCESS="Success"
        val Error="error"
        val Msg="msg"
        val Status="status"

        val OK="Ok"



        val BookingId="BookingId"

        val Select_Space_Type="Select Space Type"
        val Select_Vehicle_Type="Select Vehicle Type"
        val Select_Location="Select Location"
        val SelectCancelReason="Select Cancel Reason"
        val OneMonth="one_month"
        val ThreeMonth="three_month"

        /**
         * The trailing spaces are part of the value, so anything that must match this channel
         * should use the constant rather than retype the text.
         */
        val NOTIFICATION_CHANNEL_ID="Boooking_Push_Notification   "
        /**
         * Process-wide Int flags, read and written directly or through setShowTodayParking; they
         * last until the process ends.
         */
        var IsBookingScreen:Int=0
        var IsShowTodayParking:Int=0
        var PayNowComeFromProvider=false
        var IsGiveRating=false
        val PushNotificationFilter:String?="PushNotificationFilter"


        /**
         * Asks the Geocoder for at most one result and returns its first address line. It returns
         * "" when nothing is found or the lookup fails with IOException. getFromLocation blocks
         * until the lookup finishes, so the caller waits for it.
         */
        fun getAddressFromLatLong(activity: Activity, lat: Double, long: Double): String {
            var address_from_latlng = ""
            val geocoder = Geocoder(activity, Locale.getDefault())
            try {
                val addresses = geocoder.getFromLocation(lat, long, 1)
                // the geocoder may find no address for the given position
                val address = addresses?.getOrNull(0)?.getAddressLine(0)
                address_from_latlng = address ?: ""
            } catch (e: IOException) {
                Log.e("getAddressFromLatLong", "Unable connect to Geocoder", e)
            }
            Log.e("getAddressFromLatLong", "address_from_latlng: $address_from_latlng")
            return address_from_latlng
        }


        val IsComeFrom = "IsComeFrom"



        val HomeFragment_TAG="HomeFragment_TAG"
        val ListKroFragment="ListKroFragment"
        val MyBookingFragment_TAG="MyBookingFragment_TAG"
        val MyParkingFragment_TAG="MyParkingFragment_TAG"
        val NotificationFragment_TAG="NotificationFragment_TAG"
        val HelpFragment_TAG="HelpFragment_TAG"
        val ProfileFragment_TAG="ProfileFragment_TAG"



        val Service_List="Service_List"
        val TotalEarningFragment_TAG="TotalEarningFragment_TAG"
        val TodayEarningFragment_TAG="TodayEarningFragment_TAG"
        val TodayBookingFragment_TAG="TodayBookingFragment_TAG"

        /**
         * DecimalFormat rounds half-even by default, so 0.125 becomes 0.12 rather than 0.13.
         */
        fun getValTwoDigitAfterDecimal(value: Double): Double
        {
            // "#.##" keeps at most two decimals and drops trailing zeros, so 3.14159 becomes
            // "3.14" and 2.50 becomes "2.5". The text is then parsed back to a Double, so it is
            // written with a point whatever the device's locale.
            val value2Digits = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(value)
            return java.lang.Double.parseDouble(value2Digits)
        }


        /**
         * Returns gstPercentage percent of price as text, e.g. "1000" at 18 gives 180.0 and then
         * "180". A null or unparsable price gives "0". This format has no locale set, so the
         * decimal separator follows the device locale.
         */
        fun getGstValue(price: String?, gstPercentage: Double): String? {
            var priceCommi = "0"

            try {
                if (null == price) {
                    // Thrown only to reach the catch block, which turns a null price into "0".
                    throw NullPointerException()
                } else {
                    val gstVal = gstPercentage * java.lang.Double.parseDouble(price) / 100
                    priceCommi = "" + DecimalFormat("#.##").format(gstVal)
                }

            } catch (e: Exception) {
                priceCommi = "0"

                Log.e("getGstValue", "Error: getGstValue: $e")
            }

            return priceCommi
        }

        /**
         * Returns the price minus the commission percentage read from MySharedPrefrences. For
         * example, "1,200" at 10 is cleaned to "1200", and 1200 - 120 = 1080 gives "1080". Any
         * parse or preference failure gives "0".
         */
        fun getVendorPrice(totalPrice: String): String {
            var totalPriceAfterCommi = "0"

            try {
                var plainPrice = totalPrice
                if (plainPrice.contains(",")) {
                    plainPrice = plainPrice.replace(",", "")
                }

                val commission = MySharedPrefrences.getParkingKroCommission("ParkingKroCommission", 1)

                Log.e("getVendorPrice", "commission= ${commission.toDouble()}, price= $plainPrice")

                val totalPriceAfter =
                    plainPrice.toDouble() - plainPrice.toDouble() * commission / 100

                // a negative result keeps the default "0"
                if (totalPriceAfter >= 0) {
                    totalPriceAfterCommi = DecimalFormat("#.##").format(totalPriceAfter)
                }
            } catch (e: Exception) {
                totalPriceAfterCommi = "0"
                Log.e("getVendorPrice", "Error: ${e.printStackTrace()}")
            }

            Log.e("getVendorPrice", "" + totalPriceAfterCommi)
            return totalPriceAfterCommi
        }

        /**
         * Same as the overload above, but it uses the given commission instead of the stored one.
         * Example: "500" at 12.5 gives 500 - 62.5 = 437.5, shown as "437.5".
         */
        fun getVendorPrice(totalPrice: String, commission: Double): String {
            var totalPriceAfterCommi = "0"

            try {
                var plainPrice = totalPrice
                if (plainPrice.contains(",")) {
                    plainPrice = plainPrice.replace(",", "")
                }

                Log.e("getVendorPrice", "commission= " + commission + ", price= " + plainPrice)

                val totalPriceAfter =
                    plainPrice.toDouble() - plainPrice.toDouble() * commission / 100

                // a negative result keeps the default "0"
                if (totalPriceAfter >= 0) {
                    totalPriceAfterCommi = DecimalFormat("#.##").format(totalPriceAfter)
                }
            } catch (e: Exception) {
                totalPriceAfterCommi = "0"
                Log.e("getVendorPrice", "Error: ${e.printStackTrace()}")
            }

            Log.e("getVendorPrice", "" + totalPriceAfterCommi)
            return totalPriceAfterCommi
        }

        /**
         * Returns the commission share of the price, the counterpart of getVendorPrice: "1200" at
         * 10 gives "120" while getVendorPrice gives "1080". Unlike getVendorPrice it strips no
         * commas, so "1,200" fails to parse and gives "0". It also has no check against negative
         * values.
         */
        fun getParkingKroFees(totalPrice: String): String {

            // The preference read sits outside the try, so only the arithmetic and formatting fall
            // back to "0".
            val commission = MySharedPrefrences.getParkingKroCommission("ParkingKroCommission", 1)
            Log.e("getParkingKroFees", "commission= " + commission.toDouble() + ", totalPrice= " + totalPrice)

            var totalPriceAfterCommi = "0"

            try {
                val fees = totalPrice.toDouble() * commission / 100
                totalPriceAfterCommi = DecimalFormat("#.##").format(fees)
            } catch (e: Exception) {
                totalPriceAfterCommi = "0"
                Log.e("getParkingKroFees", "Error: ${e.printStackTrace()}")
            }

            Log.e("getParkingKroFees", "" + totalPriceAfterCommi)
            return totalPriceAfterCommi

        }

        /**
         * Same as the overload above, with the commission passed in; "250" at 8 gives 20.0, shown
         * as "20".
         */
        fun getParkingKroFees(totalPrice: String, commission: Double): String {


            Log.e("getParkingKroFees", "commission= " + commission + ", totalPrice= " + totalPrice)

            var totalPriceAfterCommi = "0"

            try {
                val fees = totalPrice.toDouble() * commission / 100
                totalPriceAfterCommi = DecimalFormat("#.##").format(fees)
            } catch (e: Exception) {
                totalPriceAfterCommi = "0"
                Log.e("getParkingKroFees", "Error: ${e.printStackTrace()}")
            }

            Log.e("getParkingKroFees", "" + totalPriceAfterCommi)
            return totalPriceAfterCommi

        }

        /**
         * Applies the stored discount percentage to the price. The text "null" counts as missing,
         * just like "". Both cases, and any parse failure, give "" rather than the "0" the other
         * price methods return, so callers must handle an empty result.
         */
        fun getParkingKroDiscountedPrice(totalPrice: String): String {

            val discPricePercentage = MySharedPrefrences.getParkingDiscountPrice("ParkingDiscountPrice", 1)
            Log.e("getParkingKroDisPrice", "ParkingDiscountPrice= " + discPricePercentage + ", totalPrice= " + totalPrice)


            val totalPriceAfterCommi: String
            if (totalPrice.isEmpty() || totalPrice == "null") {
                totalPriceAfterCommi = ""
            } else {
                totalPriceAfterCommi = try {
                    // The discount is a percentage taken off the price, e.g. 500 at 20 gives
                    // "400". Callers parse the text back, so it is written with a point.
                    val totalPriceAfter = totalPrice.toDouble() - (totalPrice.toDouble() * discPricePercentage) / 100
                    DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(totalPriceAfter)
                } catch (e: Exception) {
                    Log.e("getParkingKroDisPrice", "Error: ${e.printStackTrace()}")
                    ""
                }
            }

            Log.e("getParkingKroDisPrice", "" + totalPriceAfterCommi)
            return totalPriceAfterCommi

        }

        /**
         * Setter for IsShowTodayParking; direct assignment of the field has the same effect.
         */
        fun setShowTodayParking(todayParkingFlag : Int) {
            IsShowTodayParking=todayParkingFlag
        }

        /**
         * Reads a reply body as a JSON object. A body that is not one, such as an error page,
         * reads as an empty object, so its status counts as failed.
         */
        fun jsonObjectOrEmpty(text: String): JSONObject {
            return try { JSONObject(text) } catch (e: JSONException) { JSONObject() }
        }

        fun showToast(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        /**
         * isLong picks LENGTH_LONG over LENGTH_SHORT; the two-argument overload always shows the
         * short duration.
         */
        fun showToast(context: Context, msg: String, isLong: Boolean) {
            Toast.makeText(context, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }

        /**
         * Hashes the text's UTF-8 bytes with the named MessageDigest algorithm and returns
         * lowercase hex, two characters per byte. An algorithm name the platform does not know
         * gives an empty string.
         */
        fun hashCal(type: String, hashString: String): String {
            val hash = StringBuilder()
            try {
                val messageDigest = MessageDigest.getInstance(type)
                messageDigest.update(hashString.toByteArray())
                val mdbytes = messageDigest.digest()
                for (hashByte in mdbytes) {
                    // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1
                    // to keep zero padding. For example, byte 0x0a gives 10 + 256 = 266, which is
                    // "10a" and then "0a".
                    hash.append(Integer.toString((hashByte.toInt() and 0xff) + 0x100, 16).substring(1))
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            return hash.toString()
        }


        /**
         * Does nothing when no view has focus, since the keyboard is hidden through the focused
         * view's window token.
         */
        fun hideSoftKeyboard(activity: Activity) {
            if (activity.currentFocus != null) {
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }
        }


        /**
         * Only null and "" count as empty; whitespace such as " " returns false.
         */
        fun isNullOrEmpty(text: String?): Boolean {
            return if (text == null || text == "") {
                true
            } else false
        }

        /**
         * Encodes as JPEG at quality 25, trading image quality for a small byte array.
         */
        fun getBitmapAsByteArray(imageBitmap: Bitmap): ByteArray {
            val baos = ByteArrayOutputStream()
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos)
            return baos.toByteArray()
        }

        /**
         * The first decode uses inJustDecodeBounds, which fills outWidth and outHeight without
         * allocating pixels. The second decodes at full size because no inSampleSize is set, then
         * encodes as JPEG at quality 50. If the file cannot be decoded, decodeFile returns null
         * and the compress call then throws.
         */
        fun getBitmapAsByteArray(mRealProfilePicPath: String): ByteArray {
            val options1 = BitmapFactory.Options()
            options1.inJustDecodeBounds = true
            BitmapFactory.decodeFile(mRealProfilePicPath, options1)
            val dwidth = options1.outWidth
            val dheight = options1.outHeight
            options1.inJustDecodeBounds = false
            options1.inPurgeable = true
            val bmp = BitmapFactory.decodeFile(mRealProfilePicPath, options1)

            val baos = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            return baos.toByteArray()
        }



        /**
         * Loads through the app-wide Volley ImageLoader, with white as both the placeholder and
         * the error image. The image is capped at 300x300 and scaled with FIT_XY.
         */
        fun loadVolleyImage(url:String,imageView:ImageView,contxt:Context) {
            val imageLoader = MyApplication.getApplicationInstance()!!.imageLoader
            imageLoader.get(url, ImageLoader.getImageListener(imageView, R.color.white, R.color.white), 300, 300, ImageView.ScaleType.FIT_XY)
        }

        /**
         * Same as above, with the maximum width and height chosen by the caller.
         */
        fun loadVolleyImage(url:String,imageView:ImageView,width:Int,height:Int,contxt:Context) {
            val imageLoader = MyApplication.getApplicationInstance()!!.imageLoader
            imageLoader.get(url, ImageLoader.getImageListener(imageView, R.color.white, R.color.white),
                width, height, ImageView.ScaleType.FIT_XY)
        }

        /**
         * A null input returns an empty SpannableString. From API 24, FROM_HTML_MODE_LEGACY keeps
         * the same block spacing as the older single-argument call used below that level.
         */
        fun fromHtml(html: String?): Spanned {
            val result: Spanned
            if (html == null) {
                return SpannableString("")
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                result = Html.fromHtml(html)
            }

            return result
        }



        /**
         * A null path makes the File constructor throw NullPointerException here, outside any try
         * block.
         */
        fun getBitmapFromImagePath(context: Context, mRealProfilePicPath: String?): Bitmap? {

            var bitmap: Bitmap? = null
            val uri = Uri.fromFile(File(mRealProfilePicPath))
            try {
                bitmap = uriToBitmap(context, uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Falls back to decoding the file directly at full size when the content-resolver
            // route gave no bitmap.
            if (bitmap == null) {
                val options1 = BitmapFactory.Options()
                options1.inJustDecodeBounds = true
                BitmapFactory.decodeFile(mRealProfilePicPath, options1)
                val dwidth = options1.outWidth
                val dheight = options1.outHeight
                options1.inJustDecodeBounds = false
                options1.inPurgeable = true
                bitmap = BitmapFactory.decodeFile(mRealProfilePicPath, options1)

            }


            // Only the three rotation tags turn the image. Normal, undefined and mirrored
            // orientations return it unchanged. An IOException while reading EXIF makes the whole
            // result null, even if decoding worked. The NullPointerException thrown for a missing
            // bitmap is not an IOException, so it reaches the caller.
            try {
                val ei = ExifInterface(mRealProfilePicPath)
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> if (bitmap == null) {
                        throw NullPointerException()
                    } else {
                        bitmap = rotateImage(bitmap, 90.0f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> if (bitmap == null) {
                        throw NullPointerException()
                    } else {
                        bitmap = rotateImage(bitmap, 180.0f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> if (bitmap == null) {
                        throw NullPointerException()
                    } else {
                        bitmap = rotateImage(bitmap, 270.0f)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                bitmap = null
            }

            return bitmap
        }
        /**
         * Parses the text as midnight at the start of that day in the default time zone. It
         * returns true once the current time is past that midnight, so today and earlier dates
         * give true and later dates give false. Text that does not fit yyyy-MM-dd throws
         * ParseException.
         */
        fun checkyyyyMMddFormatIsCurrentDate(selecteDate:String):Boolean{
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val mDate = sdf.parse(selecteDate)
            val timeInMilliseconds = mDate.time

           return  (System.currentTimeMillis()>timeInMilliseconds)
        }

        /**
         * Returns a new bitmap; for 90 and 270 degrees its width and height are swapped. The true
         * flag filters pixels while rotating.
         */
        fun rotateImage(source: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                    matrix, true)
        }

        /**
         * Returns null only when both arguments are null. If just one is null, the
         * NullPointerException thrown below is not caught, because the catch handles IOException
         * only.
         */
        fun uriToBitmap(c: Context?, uri: Uri?): Bitmap? {
            var bitmap: Bitmap? = null
            if (c == null && uri == null) {
                return null
            }
            try {
                val baos = ByteArrayOutputStream()

                if (c == null) {
                    throw NullPointerException()
                } else {
                    if (uri == null) {
                        throw NullPointerException()
                    } else {
                        // The URI's path part is rebuilt into a file URI, so the URI is treated as
                        // the location of a file on disk.
                        bitmap = MediaStore.Images.Media.getBitmap(c.contentResolver, Uri.fromFile(File(uri.path)))

                        if (bitmap == null) {
                            throw NullPointerException()
                        } else {
                            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                        }
                    }
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

            return bitmap
        }

        /**
         * Matches the whole string: five uppercase letters, four digits, then one uppercase
         * letter, as in "AAAAA0000A". Lowercase letters or extra characters make it fail.
         */
        fun isValidPanNumber(number: String):Boolean {
            val regex = "[A-Z]{5}[0-9]{4}[A-Z]{1}"
            val p = Pattern.compile(regex)

            val m = p.matcher(number)

            return m.matches()
        }




    }

}
