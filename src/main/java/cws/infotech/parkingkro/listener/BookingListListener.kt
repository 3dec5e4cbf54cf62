/*
 * Callbacks a booking list uses to report actions on an item with its position; only cancelBooking
 * is typed to BookingModel.
 */
package cws.infotech.parkingkro.listener

import cws.infotech.parkingkro.model.BookingModel

interface BookingListListener {

    /**
     * The item is always a BookingModel.
     */
    fun cancelBooking(objects: BookingModel, position: Int)

    fun <T : Any?> confirmBooking(objects: T, position: Int)

    fun <T : Any?> renewBookingListener(objects: T, position: Int)

    fun <T : Any?> navigateClick(objects: T)

    fun <T : Any?> pickVehicleListener(objects: T, position: Int)
}
