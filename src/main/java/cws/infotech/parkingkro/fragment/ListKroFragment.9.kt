package cws.infotech.parkingkro.fragment

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.util.Log
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.widget.Autocomplete
import cws.infotech.parkingkro.Utils.RealPathUtil
import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.Utils.Utils1
import cws.infotech.parkingkro.adapter.UserServiceImagesAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.CapturedImage
import java.io.File
import java.io.IOException
import java.util.Locale

class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener, CompoundButton.OnCheckedChangeListener{
    private var myActivity: Activity? = null
    private var myContext: Context? = null
    private var TAG: String = ListKroFragment::class.java.simpleName
    private val REQUEST_CODE = 1
    private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val REQUEST_EXTERNAL_STORAGE = 12


    /**
     * Starts at 1, the same value as REQUEST_CODE, so which branch handles a result depends on the
     * order of the checks in onActivityResult.
     */
    private var REQUEST_IMAGE_CAPTURE = 1
    private var selectedImageData: SelectedImage? = null

    lateinit var parking_imgview: ImageView
    lateinit var selectedImageList: ArrayList<CapturedImage>
    lateinit var latLng: LatLng
    private var address: String = ""
    private var latitude: Double? = null
    private var langitude: Double? = null
    private var selectedImagesAdapter: UserServiceImagesAdapter? = null
    private var selectedImagePosition: Int = 0
    private var selectedDocType: String = ""

    lateinit var lk_loc_edt: TextView

    private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 999
    private var mRealProfilePicPath: String = ""

    /**
     * Cancelled results are ignored entirely; every other result is matched on request code and
     * RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_CANCELED) {

            if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                Log.i(TAG, "Place: " + place.name + ", " + place.id)
                Log.i(TAG, "Place:" + place.toString())
                // Throws if the chosen place carries no coordinates, before any address handling
                // runs.
                latLng = place.latLng!!
                // The address text "null" in any letter case is treated as no address, which falls
                // back to reverse geocoding the coordinates.
                if (place.address != null && !place.address.equals("null", true)) {
                    Log.i(TAG, "Place:" + latLng + ", " + place.address)
                    Log.d(TAG, "place.address " + place.address)
                    latLng = place.latLng!!
                    langitude = latLng.longitude
                    latitude = latLng.latitude
                    address = place.address!!
                }else{
                    if(latLng!=null){
                        latLng = place.latLng!!
                        langitude = latLng.longitude
                        latitude = latLng.latitude
                        Log.d(TAG, "place.latLng "+latLng.latitude+" , "+latLng.longitude)
                        // Becomes an empty string when the geocoder finds nothing or cannot be
                        // reached.
                        address = getAddressFromLatLong(latLng.latitude, latLng.longitude)
                    }
                }
                lk_loc_edt.text = address
            }

            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                val selectedImageUri = data!!.data
                Log.e(TAG, "onActivityResult: $selectedImageUri")
                // Empty on API 19 and up while storage permission is missing, because the
                // permission request only returns later.
                mRealProfilePicPath = getRealPathFromURI(selectedImageUri)
                val bmp = Utils1.getBitmapFromImagePath(
                    myContext!!,
                    mRealProfilePicPath
                )
                if (bmp != null) {
                    // Forced to 400x300 whatever the source aspect ratio; only this copy goes into
                    // the list, while the view and SelectedImage keep the unscaled bitmap.
                    val purpleBitmap = Bitmap.createScaledBitmap(bmp, 400, 300, true)
                    val capturedImage = CapturedImage(purpleBitmap, "", selectedDocType)
                    var isAdded = false
                    // Fills the first slot whose document_url is null; if every slot has one, the
                    // slot at selectedImagePosition is overwritten. An empty list receives
                    // nothing.
                    if (selectedImageList != null && selectedImageList.size > 0) {
                        var position=0
                        for (img in selectedImageList){
                            if (selectedImageList[position]!!.document_url == null) {
                                selectedImageList[position] = capturedImage
                                isAdded = true
                                break
                            }
                            position++
                        }

                        if(!isAdded)
                            selectedImageList[selectedImagePosition] = capturedImage
                    }
                    selectedImageData= SelectedImage("user_image",bmp)
                    parking_imgview.setImageBitmap(bmp)
                }
                if (selectedImagesAdapter != null) {
                    selectedImagesAdapter!!.notifyDataSetChanged()
                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
                 Uri.fromFile(File(mRealProfilePicPath))
                val bmp = Utils1.getBitmapFromImagePath(
                        myContext!!,
                        mRealProfilePicPath
                )
                if (bmp != null) {
                    selectedImageData= SelectedImage("user_image",bmp)
                    parking_imgview.setImageBitmap(bmp)
                    val purpleBitmap = Bitmap.createScaledBitmap(bmp, 400, 300, true)
                    val capturedImage = CapturedImage(purpleBitmap, "", selectedDocType)
                    var isAdded = false
                    if (selectedImageList != null && selectedImageList.size > 0) {
                        var position=0
                        for (img in selectedImageList){
                            if (selectedImageList[position]!!.document_url == null) {
                                selectedImageList[position] = capturedImage
                                isAdded = true
                                break
                            }
                            position++
                        }
                        if(!isAdded)
                            selectedImageList[selectedImagePosition] = capturedImage
                    }
                }else{
                    // Used when Utils1 returns no bitmap for the path; setPic decodes the file
                    // directly at a reduced sample size.
                    setPic(parking_imgview,mRealProfilePicPath)
                }

                if (selectedImagesAdapter != null) {
                    selectedImagesAdapter!!.notifyDataSetChanged()
                }

            }
        }
    }

    fun getAddressFromLatLong(lat: Double, long: Double): String {
        var strAdd = ""
        val geocoder = Geocoder(activity, Locale.getDefault())
        try {
            // Asks for at most one match; only its first address line is used.
            val addresses: List<Address>? = geocoder.getFromLocation(lat, long, 1)
            // The geocoder may find no address for the given coordinates
            if (!addresses.isNullOrEmpty()) {
                strAdd = addresses[0].getAddressLine(0) ?: ""
            }
        } catch (e: IOException) {
            Log.e(TAG, "Unable connect to Geocoder", e)
        }
        Log.e(TAG, "address_from_latlng: $strAdd")
        return strAdd
    }

    private fun getRealPathFromURI(contentURI: Uri?): String {
        var result = ""
        if (Build.VERSION.SDK_INT < 11) result = RealPathUtil.getRealPathFromURI_BelowAPI11(
                myContext,
                contentURI
        ) else if (Build.VERSION.SDK_INT < 19) result = RealPathUtil.getRealPathFromURI_API11to18(
                myContext,
                contentURI
        ) else result = verifyStoragePermissions(myActivity!!, contentURI!!)
        return result
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun verifyStoragePermissions(activity: Activity, contentURI: Uri): String {
        var result = ""
        val permission =
            ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
        } else {
            result = RealPathUtil.getBroseImagePath(activity, contentURI)
        }
        return result
    }

    fun setPic(mCircularImageView: ImageView, mRealProfilePicPath: String?) {
        // Get the dimensions of the View
        val targetW = mCircularImageView.width
        val targetH = mCircularImageView.height

        // Get the dimensions of the bitmap
        val bmOptions = BitmapFactory.Options()
        // Reads only the image size into bmOptions; no pixels are allocated.
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(mRealProfilePicPath, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight

        // Determine how much to scale down the image
        val scaleFactor = Math.min(photoW / targetW, photoH / targetH)

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true
        val bitmap = BitmapFactory.decodeFile(mRealProfilePicPath, bmOptions)
        selectedImageData= SelectedImage("user_image",bitmap)
        mCircularImageView.setImageBitmap(bitmap)
        val purpleBitmap = Bitmap.createScaledBitmap(bitmap, 400, 300, true)
        val docType =   selectedDocType
        val capturedImage = CapturedImage(purpleBitmap, "", docType)
        var isAdded = false
        // Unlike onActivityResult, this places the image only when the list holds exactly 5
        // entries; any other size leaves the list unchanged.
        if (selectedImageList != null && selectedImageList.size == 5) {
            var position=0
            for (img in selectedImageList){
                if(selectedImageList[position]!!.document_url == null){
                    selectedImageList[position] = capturedImage
                    isAdded = true

                    break
                }else{
                    position++;
                }


            }
            // No empty slot was found, so the image replaces the one at selectedImagePosition.
            if(!isAdded){
                selectedImageList[selectedImagePosition] = capturedImage
            }


        }
    }
}
