/*
 * Reports a click on an item, passed as any type.
 */
package cws.infotech.parkingkro.listener

interface ExeclusiveOfferModelListClickListener {
    fun <T : Any?> onClick(objects: T)


}
