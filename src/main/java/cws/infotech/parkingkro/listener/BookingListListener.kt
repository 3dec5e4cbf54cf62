package cws.infotech.parkingkro.listener

import cws.infotech.parkingkro.model.BookingModel

/**
 * Actions on one booking item. T lets callers pass their own item type.
 */
interface BookingListListener {

    /**
     * T is unused here; the item is always a BookingModel.
     */
    fun <T> cancelBooking(objects: BookingModel, position: Int)

    fun <T : Any?> confirmBooking(objects: T, position: Int)

    fun <T : Any?> renewBookingListener(objects: T, position: Int)

    fun <T : Any?> navigateClick(objects: T)

    fun <T : Any?> pickVehicleListener(objects: T, position: Int)
}
