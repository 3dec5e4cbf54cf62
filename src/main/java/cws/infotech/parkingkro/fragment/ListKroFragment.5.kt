package cws.infotech.parkingkro.fragment

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.app.Fragment
import android.util.Log
import android.widget.CompoundButton
import android.widget.Spinner
import cws.infotech.parkingkro.Utils.Utils1
import cws.infotech.parkingkro.adapter.NewSpinnerAdapter
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.CapturedImage
import cws.infotech.parkingkro.model.ParkingKroModel
import java.io.IOException
import java.net.URL

class ListKroFragment : Fragment(), HttpResponseListener, DeleteImageIconListener, CompoundButton.OnCheckedChangeListener {

    private var myActivity: Activity? = null
    lateinit var parkingKroModel: ParkingKroModel
    lateinit var space_type_spinner: Spinner
    // ArrayList to hold space list
    lateinit var spaceList: ArrayList<String>

    // Downloads the .jpg documents on a background thread and attaches each bitmap
    // to the captured image at the same position.
    fun createImageBitmapThread(
        imageList: ArrayList<String>,
        selectedImageList: ArrayList<CapturedImage>
    ) {
        // Network reads must stay off the main thread, where Android throws
        // NetworkOnMainThreadException.
        object : Thread() {
            override fun run() {
                var bm: Bitmap?
                for (i in imageList.indices) {
                    if (imageList[i] != null && !imageList[i].isBlank() && imageList[i].contains(
                            ".jpg"
                        )
                    ) {
                        try {
                            if (parkingKroModel != null) {
                                // The address is read from the model's image list at the same
                                // index i, so that list must line up with imageList.
                                val url = URL(parkingKroModel!!.getimageList()[i])
                                val conn = url.openConnection()
                                val `is` = conn.getInputStream()
                                bm = BitmapFactory.decodeStream(`is`)
                                // Positions beyond the end of selectedImageList are skipped rather
                                // than throwing, so a shorter list just leaves the later downloads
                                // unused.
                                if (selectedImageList.size > i) {
                                    selectedImageList[i].setDocument_bitmap(bm)
                                }
                            }
                        } catch (e: IOException) {
                            // Only IOException is caught; a failed download is logged and the loop
                            // moves on to the next index.
                            Log.e("", e.message)
                        }
                    }
                }
            }
        }.start()
    }

    fun setSpaceAdapter() {
        // ArrayList to hold space list
        spaceList = ArrayList()
        // The placeholder sits at index 0, which setSelection(0) below shows first.
        spaceList.add(Utils1.select_Space_Type)
        spaceList.add(Utils1.car)
        spaceList.add(Utils1.motorCycle)
        spaceList.add(Utils1.both)
        // Needs myActivity set beforehand; a null value throws here.
        val adapter = NewSpinnerAdapter(myActivity!!, spaceList)
        space_type_spinner.adapter = adapter
        // Select Space Type
        space_type_spinner.setSelection(0)
    }
}
