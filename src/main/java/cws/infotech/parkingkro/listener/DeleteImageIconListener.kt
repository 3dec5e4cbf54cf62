/*
 * Reports deletion of an image: either a selected image alone, or a captured image with its
 * position and a delete flag.
 */
package cws.infotech.parkingkro.listener

import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.model.CapturedImage

interface DeleteImageIconListener {

    fun deleteImageIconListener(selectedImage: SelectedImage)
    fun deleteImageIconListener(selectedImage: CapturedImage, position: Int, isForDelete: Boolean)

}
