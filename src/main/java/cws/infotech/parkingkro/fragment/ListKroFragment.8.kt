package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.util.Log
import android.widget.CompoundButton
import android.widget.Toast
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import java.io.File
import java.io.IOException

class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener,
    CompoundButton.OnCheckedChangeListener{
    private val REQUEST_CODE = 101

    var myActivity: Activity? = null
    var myContext: Context? = null

    private var selectedImagePosition: Int = 0
    private var TAG: String = "ListKroFragment"

    private var READ_DEVICE_PERMISSION: Int = 0

    fun showImageDialog(position: Int) {
        // Kept so a later result can be tied to the image slot that opened the dialog.
        selectedImagePosition = position
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.choose_from_title).setCancelable(true)
                .setPositiveButton(R.string.capture_camera) { dialog, which ->
                    val imgDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                    ).toString() + "/picFolder/"
                    var dir = File(imgDir)
                    if (!dir.exists()) {
                        dir.mkdir()
                    }
                    // Next image is named after the number of files already in the folder
                    val totalFile = dir.listFiles()
                    // listFiles returns null when the folder cannot be read, which counts as
                    // empty, so the first name is "1.jpg"; with 3 files present the new one is
                    // "4.jpg".
                    var mFileCount = totalFile?.size ?: 0
                    mFileCount += 1
                    val imgDir1 = "$imgDir$mFileCount.jpg"
                    dir = File(imgDir1)
                    try {
                        dir.createNewFile()
                    } catch (e: IOException) {
                    }
                    // The authority must match a declared FileProvider and the file must lie under
                    // one of its configured paths, otherwise getUriForFile throws
                    // IllegalArgumentException.
                    val imageUri = FileProvider.getUriForFile(myContext!!, "cws.infotech.parkingkro.GenericFileProvider", dir)
                    // The path is stored before launching, because with EXTRA_OUTPUT the camera
                    // writes the photo to this file instead of returning it in the result intent.
                    setMRealProfilePicPath(dir.getAbsolutePath())
                    try {
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // When no camera app is installed, nothing is launched and the dialog
                        // simply closes.
                        if (takePictureIntent.resolveActivity(myActivity!!.getPackageManager()) != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                            // These grants let the camera app write through the content URI, which
                            // it cannot do with a plain file path.
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                        }
                    } catch (anfe: ActivityNotFoundException) {

                    }
                }.setNegativeButton(R.string.choose_from_gallery) { dialog, which ->
                    val intent = Intent()
                    intent.setType("image/*")
                    intent.setAction(Intent.ACTION_GET_CONTENT)
                    try {
                        intent.putExtra("return-data", true)
                        // Gallery results come back under REQUEST_CODE (101), camera results under
                        // REQUEST_IMAGE_CAPTURE, so the two sources can be told apart.
                        val im = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(im, REQUEST_CODE)
                    } catch (anfe: ActivityNotFoundException) {

                    }
                }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Leaves selectedImagePosition unchanged and needs myContext and myActivity set before a
     * button is tapped.
     */
    fun showImageDialog() {
        val builder = AlertDialog.Builder(myContext)
        builder.setTitle(R.string.choose_from_title).setCancelable(true)
                .setPositiveButton(R.string.capture_camera) { dialog, which ->
                    val imgDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                    ).toString() + "/picFolder/"
                    var dir = File(imgDir)
                    if (!dir.exists()) {
                        dir.mkdir()
                    }
                    // Next image is named after the number of files already in the folder
                    val totalFile = dir.listFiles()
                    var mFileCount = totalFile?.size ?: 0
                    mFileCount += 1
                    val imgDir1 = "$imgDir$mFileCount.jpg"
                    dir = File(imgDir1)
                    try {
                        dir.createNewFile()
                    } catch (e: IOException) {
                    }
                    val imageUri = FileProvider.getUriForFile(myContext!!, "cws.infotech.parkingkro.GenericFileProvider", dir)
                    setMRealProfilePicPath(dir.getAbsolutePath())
                    try {
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        if (takePictureIntent.resolveActivity(myActivity!!.getPackageManager()) != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                        }
                    } catch (anfe: ActivityNotFoundException) {

                    }

                }.setNegativeButton(R.string.choose_from_gallery) { dialog, which ->
                    val intent = Intent()
                    intent.setType("image/*")
                    intent.setAction(Intent.ACTION_GET_CONTENT)
                    try {
                        val `in` = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(`in`, REQUEST_CODE)
                    } catch (anfe: ActivityNotFoundException) {

                    }
                }
        val alert = builder.create()
        alert.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e(TAG, "onRequestPermissionsResult " + requestCode)
        when (requestCode) {
            // The code is 0, so it matches only a request made with that same code.
            READ_DEVICE_PERMISSION -> {
                // An empty result array means the request was interrupted, so it is treated like a
                // denial.
                if (grantResults.size <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(myActivity!!, "Permission denied.", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }

}
