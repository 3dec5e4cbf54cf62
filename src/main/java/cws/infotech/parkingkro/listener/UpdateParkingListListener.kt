/*
 * Callbacks to update or delete a parking item, or set its space availability as an integer.
 */
package cws.infotech.parkingkro.listener

interface UpdateParkingListListener {
    fun <T : Any?> updateItem(objects: T)

    fun <T : Any?> deleteItem(objects: T)

    fun <T : Any?> setSpaceAvailability(objects: T, isAvailable: Int)

}
