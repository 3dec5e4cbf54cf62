/*
 * Converts server JSON arrays and objects into ParkingKroModel, ExeclusiveOfferModel and
 * VehicleModel instances. Each parser walks its array in index order, builds one new model per
 * element and reads fields with the org.json opt* getters, so an absent key gives a default (empty
 * string, NaN or 0) instead of throwing. The parking parsers share the same derivations: a
 * one-decimal average rating, a readable parking_type sentence, discounted prices through
 * Utils.getParkingKroDiscountedPrice, and a main image plus parallel image and image-id lists. No
 * state is kept between calls, and the two explore parsers return at most five models.
 */
package cws.infotech.parkingkro.Utils

import android.util.Log
import cws.infotech.parkingkro.model.ExeclusiveOfferModel
import cws.infotech.parkingkro.model.ParkingKroModel
import cws.infotech.parkingkro.model.VehicleModel
import java.text.DecimalFormat
import org.json.JSONArray
import org.json.JSONObject

class ParseJsonResponse {
    companion object {
        /**
         * Builds the full search-result model for every element, including coordinates,
         * per-vehicle and per-period prices, the activity flags, parking_status and both image
         * lists; the result keeps the array's order, and an empty array gives an empty list.
         */
        fun parseSearchParkingKroListJsonResponse(arrayJson: JSONArray): ArrayList<ParkingKroModel> {
            val parkingKroList = ArrayList<ParkingKroModel>()
            // True only for a non-empty array; for length 0 the else branch does nothing and the
            // empty list is returned.
            when (arrayJson.length() - 1 >= 0) {
                true -> {
                    for (i in 0..arrayJson.length() - 1) {
                        val parkingKroModel = ParkingKroModel()
                        // optJSONObject gives null for an element that is not a JSON object, so
                        // every element is expected to be an object before the optString calls
                        // below run on it.
                        val item = arrayJson.optJSONObject(i)

                        // optString gives an empty string for a missing key, so each string field
                        // is non-null after parsing.
                        parkingKroModel.par_id = item.optString("par_id")
                        parkingKroModel.name = item.optString("name")
                        parkingKroModel.address = item.optString("address")
                        parkingKroModel.phone = item.optString("phone")
                        parkingKroModel.price = item.optString("price")
                        parkingKroModel.location = item.optString("location")
                        // optDouble gives NaN when lat or lng is missing or not numeric, so a
                        // coordinate can be NaN rather than 0.
                        parkingKroModel.latitude = item.optDouble("lat")
                        parkingKroModel.langitude = item.optDouble("lng")
                        parkingKroModel.pin = item.optString("pin")
                        parkingKroModel.disc = item.optString("disc")
                        parkingKroModel.monthlyPrice = item.optString("monthly_price")
                        // hourPrice is filled from the bike hourly price, while the car prices go
                        // to the car-prefixed fields.
                        parkingKroModel.hourPrice = item.optString("bike_hour_price")
                        parkingKroModel.carHourPrice = item.optString("car_hour_price")
                        parkingKroModel.carDayPrice = item.optString("car_day_price")
                        parkingKroModel.carMonthlyPrice = item.optString("car_month_price")
                        // optInt gives 0 for a missing or non-numeric flag.
                        parkingKroModel.hourParkActive = item.optInt("hour_park_active")
                        parkingKroModel.dayParkActive = item.optInt("day_park_active")
                        parkingKroModel.monthParkActive = item.optInt("month_park_active")

                        parkingKroModel.facilities = item.optString("facilities")

                        // The raw text is read only to choose between rounding and copying.
                        val avgRating = item.optString("avgRating")

                        // A value containing a decimal point is rounded to one place by the "#.#"
                        // pattern, for example "3.67" becomes "3.7" and "4.0" becomes "4";
                        // DecimalFormat rounds half-even and writes the default locale's decimal
                        // separator.
                        if (avgRating.contains(".")) {
                            val d: Double = item.optDouble("avgRating")

                            val df = DecimalFormat("#.#")

                            parkingKroModel.avgRating = df.format(d)
                        } else {
                            // Values without a point, such as "4" or an empty string, are stored
                            // unchanged.
                            parkingKroModel.avgRating = item.optString("avgRating")
                        }
                        // The monthly discount is computed from the raw monthly_price string, even
                        // when that string is empty.
                        parkingKroModel.monthlyDiscountPrice =
                            Utils.getParkingKroDiscountedPrice(item.optString("monthly_price"))
                        parkingKroModel.space_available = item.optInt("space_available")
                        parkingKroModel.only_for_bikes = item.optInt("only_for_bikes")
                        parkingKroModel.parking_status = item.optInt("parking_status")

                        // Empty text and the literal "null" that optString returns for a JSON null
                        // both skip this block, so parking_type is not assigned here in those
                        // cases.
                        if (item.optString("parking_type")
                                .isNotEmpty() && item.optString("parking_type") != "null"
                        ) {
                            // The match ignores case, so "both" or "BOTH" also give the combined
                            // text; any other value is wrapped, for example "Car" becomes "Space
                            // for Car only".
                            if (item.optString("parking_type").equals("Both", ignoreCase = true)) {
                                parkingKroModel.parking_type = "Space for Car & MotorCycle Both"
                            } else {
                                parkingKroModel.parking_type =
                                    "Space for " + item.optString("parking_type") + " only"
                            }

                        }
                        // discountPrice comes from the raw price string, through the same helper
                        // as the monthly discount.
                        parkingKroModel.discountPrice =
                            Utils.getParkingKroDiscountedPrice(item.optString("price"))

                        // distance is assigned only when the text is present and not "null" in any
                        // case; a non-numeric string still passes, and optDouble then gives NaN.
                        if (item.optString("distance")
                                .isNotEmpty() && !item.optString("distance")
                                .equals("null", ignoreCase = true)
                        ) {
                            parkingKroModel.distance = item.optDouble("distance")
                        }

                        // The field named rating is filled from discounted_price as an integer:
                        // optInt truncates a numeric string such as "12.8" to 12, and a JSON null
                        // passes the emptiness check as "null" and then yields 0.
                        val rating = item.optString("discounted_price")

                        if (rating.isNotEmpty()) {
                            parkingKroModel.rating = item.optInt("discounted_price")
                        }
                        // New lists for each element, so no two models share a list.
                        val imageList = ArrayList<String>()
                        val imageIdsList = ArrayList<String>()
                        // A non-empty parking_img_multi array wins over the single parking_img
                        // field.
                        val multiImageJsonArray = item.optJSONArray("parking_img_multi")
                        if (multiImageJsonArray != null && multiImageJsonArray.length() > 0) {

                            // The first gallery entry becomes the main image.
                            parkingKroModel.parking_img =
                                multiImageJsonArray.optJSONObject(0).optString("parking_image")

                            // Both lists are filled in the same pass, so index j in imageList and
                            // imageIdsList refers to the same gallery entry.
                            for (j in 0..multiImageJsonArray!!.length() - 1) {
                                imageList.add(multiImageJsonArray.optJSONObject(j)
                                    .optString("parking_image"))
                                imageIdsList.add(multiImageJsonArray.optJSONObject(j)
                                    .optString("image_id"))
                            }
                        } else {
                            // Fallback: the single image, possibly an empty string, becomes a
                            // one-element list while the id list stays empty, so the two lists
                            // need not have the same length.
                            imageList.add(item.optString("parking_img"))
                            parkingKroModel.parking_img = item.optString("parking_img")
                        }
                        parkingKroModel.setimageList(imageList)
                        parkingKroModel.imageIdList = imageIdsList

                        parkingKroList.add(parkingKroModel)

                    }
                }
                else -> {}
            }
            // Logs the method name at error level on every call, including for an empty array.
            Log.e("ParseJsonResponse", "parseSearchParkingKroListJsonResponse")
            return parkingKroList!!
        }

        /**
         * Maps each element to an offer holding id, image URL, name and link; no value is derived,
         * so each field is the raw string, or empty when its key is absent.
         */
        fun parseExeclusiveOfferJsonResponse(arrayJson: JSONArray): ArrayList<ExeclusiveOfferModel> {
            val execlusiveOfferList = ArrayList<ExeclusiveOfferModel>()
            when (arrayJson.length() - 1 >= 0) {
                true -> {
                    for (i in 0..arrayJson.length() - 1) {
                        val execlusiveOfferModel = ExeclusiveOfferModel()
                        val item = arrayJson.optJSONObject(i)

                        execlusiveOfferModel.id = item.optString("id")
                        execlusiveOfferModel.serviceImageUrl = item.optString("offer_img")
                        execlusiveOfferModel.name = item.optString("offer_name")
                        execlusiveOfferModel.offerUrl = item.optString("offer_url")

                        execlusiveOfferList.add(execlusiveOfferModel)
                    }
                }
                else -> {}
            }

            return execlusiveOfferList!!
        }

        /**
         * Uses the same per-element rules as the search parser, except that parking_status is not
         * read, and stops after the fifth element.
         */
        fun parseExploreParkingAvailJsonResponse(arrayJson: JSONArray): ArrayList<ParkingKroModel> {
            val parkingKroList = ArrayList<ParkingKroModel>()
            when (arrayJson.length() - 1 >= 0) {
                true -> {
                    for (i in 0..arrayJson.length() - 1) {
                        val parkingKroModel = ParkingKroModel()
                        val item = arrayJson.optJSONObject(i)

                        parkingKroModel.par_id = item.optString("par_id")
                        parkingKroModel.name = item.optString("name")
                        parkingKroModel.address = item.optString("address")
                        parkingKroModel.phone = item.optString("phone")
                        parkingKroModel.price = item.optString("price")
                        parkingKroModel.location = item.optString("location")
                        // As in the search parser, a missing coordinate becomes NaN.
                        parkingKroModel.latitude = item.optDouble("lat")
                        parkingKroModel.langitude = item.optDouble("lng")
                        parkingKroModel.pin = item.optString("pin")
                        parkingKroModel.disc = item.optString("disc")
                        parkingKroModel.monthlyPrice = item.optString("monthly_price")
                        parkingKroModel.hourPrice = item.optString("bike_hour_price")
                        parkingKroModel.carHourPrice = item.optString("car_hour_price")
                        parkingKroModel.carDayPrice = item.optString("car_day_price")
                        parkingKroModel.carMonthlyPrice = item.optString("car_month_price")

                        parkingKroModel.hourParkActive = item.optInt("hour_park_active")
                        parkingKroModel.dayParkActive = item.optInt("day_park_active")
                        parkingKroModel.monthParkActive = item.optInt("month_park_active")

                        parkingKroModel.facilities = item.optString("facilities")

                        val avgRating = item.optString("avgRating")

                        if (avgRating.contains(".")) {
                            val d: Double = item.optDouble("avgRating")

                            val df = DecimalFormat("#.#")

                            parkingKroModel.avgRating = df.format(d)
                        } else {
                            parkingKroModel.avgRating = item.optString("avgRating")
                        }
                        parkingKroModel.monthlyDiscountPrice =
                            Utils.getParkingKroDiscountedPrice(item.optString("monthly_price"))
                        parkingKroModel.space_available = item.optInt("space_available")
                        // parking_status is not read here, so models from this parser never
                        // receive a value for it.
                        parkingKroModel.only_for_bikes = item.optInt("only_for_bikes")

                        if (item.optString("parking_type")
                                .isNotEmpty() && item.optString("parking_type") != "null"
                        ) {
                            if (item.optString("parking_type").equals("Both", ignoreCase = true)) {
                                parkingKroModel.parking_type = "Space for Car & MotorCycle Both"
                            } else {
                                parkingKroModel.parking_type =
                                    "Space for " + item.optString("parking_type") + " only"
                            }

                        }
                        parkingKroModel.discountPrice =
                            Utils.getParkingKroDiscountedPrice(item.optString("price"))

                        if (item.optString("distance")
                                .isNotEmpty() && !item.optString("distance")
                                .equals("null", ignoreCase = true)
                        ) {
                            parkingKroModel.distance = item.optDouble("distance")
                        }

                        // Same discounted_price-to-rating rule as the search parser: truncated
                        // integer, or 0 for "null".
                        val rating = item.optString("discounted_price")

                        if (rating.isNotEmpty()) {
                            parkingKroModel.rating = item.optInt("discounted_price")
                        }

                        val imageList = ArrayList<String>()
                        val imageIdsList = ArrayList<String>()
                        // Same gallery-over-single-image rule as the search parser, with the same
                        // parallel lists.
                        val multiImageJsonArray = item.optJSONArray("parking_img_multi")
                        if (multiImageJsonArray != null && multiImageJsonArray.length() > 0) {

                            parkingKroModel.parking_img =
                                multiImageJsonArray.optJSONObject(0).optString("parking_image")

                            for (j in 0..multiImageJsonArray!!.length() - 1) {
                                imageList.add(multiImageJsonArray.optJSONObject(j)
                                    .optString("parking_image"))
                                imageIdsList.add(multiImageJsonArray.optJSONObject(j)
                                    .optString("image_id"))
                            }
                        } else {
                            imageList.add(item.optString("parking_img"))
                            parkingKroModel.parking_img = item.optString("parking_img")
                        }
                        parkingKroModel.setimageList(imageList)
                        parkingKroModel.imageIdList = imageIdsList

                        parkingKroList.add(parkingKroModel)
                        // At most the first five entries are taken
                        if (i == 4) {
                            // Index 4 is the fifth model, already added above; an 8-element array
                            // yields 5 models, and a 3-element array yields 3.
                            break
                        } else if (i == arrayJson.length() - 1) {
                            // Stopping at the last index has the same effect as the loop ending on
                            // its own, and continue only moves to the next index.
                            break
                        } else
                            continue
                    }
                }
                else -> {}
            }


            return parkingKroList!!
        }

        /**
         * Lighter explore parser that reads identity, address, price, pin, disc, the single image,
         * the discount, distance and rating; it sets no coordinates, avgRating, flags or image
         * lists, and it also returns at most five models.
         */
        fun parseExploreParkingJsonResponse(arrayJson: JSONArray): ArrayList<ParkingKroModel> {
            val parkingKroList = ArrayList<ParkingKroModel>()
            when (arrayJson.length() - 1 >= 0) {
                true -> {
                    for (i in 0..arrayJson.length() - 1) {
                        val parkingKroModel = ParkingKroModel()
                        val item = arrayJson.optJSONObject(i)

                        parkingKroModel.par_id = item.optString("par_id")
                        parkingKroModel.name = item.optString("name")
                        parkingKroModel.address = item.optString("address")
                        parkingKroModel.phone = item.optString("phone")
                        parkingKroModel.price = item.optString("price")
                        parkingKroModel.location = item.optString("location")
                        parkingKroModel.pin = item.optString("pin")
                        parkingKroModel.disc = item.optString("disc")
                        // Only the single image field is read here; parking_img_multi is ignored,
                        // and the image lists are left untouched.
                        parkingKroModel.parking_img = item.optString("parking_img")
                        parkingKroModel.discountPrice =
                            Utils.getParkingKroDiscountedPrice(item.optString("price"))

                        // Same distance rule as above: text that is empty or "null" leaves
                        // distance unassigned.
                        if (item.optString("distance")
                                .isNotEmpty() && !item.optString("distance")
                                .equals("null", ignoreCase = true)
                        ) {
                            parkingKroModel.distance = item.optDouble("distance")
                        }

                        val rating = item.optString("discounted_price")

                        if (rating.isNotEmpty()) {
                            parkingKroModel.rating = item.optInt("discounted_price")
                        }

                        parkingKroList.add(parkingKroModel)
                        // At most the first five entries are taken
                        if (i == 4) {
                            // Breaking after index 4 caps the result at five models, the same cap
                            // as the other explore parser.
                            break
                        } else if (i == arrayJson.length() - 1) {
                            break
                        } else
                            continue
                    }
                }
                else -> {}
            }
            // Logs the method name at error level on every call.
            Log.e("ParseJsonResponse", "parseExploreParkingJsonResponse")
            return parkingKroList!!
        }

        /**
         * Copies six vehicle fields as strings, default_vehicle included, so callers get that flag
         * as text rather than as a number or boolean; an empty array gives an empty list.
         */
        fun parseVehicleJsonList(arrayJson: JSONArray): ArrayList<VehicleModel> {
            val vehicleList = ArrayList<VehicleModel>()
            when (arrayJson.length() - 1 >= 0) {
                true -> {
                    for (i in 0..arrayJson.length() - 1) {
                        // As in the other parsers, each element is expected to be a JSON object.
                        val item = arrayJson.optJSONObject(i)
                        val vehicleModel = VehicleModel()

                        vehicleModel.id = item.optString("id")
                        vehicleModel.default_vehicle = item.optString("default_vehicle")
                        vehicleModel.insurance_end_date = item.optString("insurance_end_date")
                        vehicleModel.vehicle_model = item.optString("vehicle_model")
                        vehicleModel.vehicle_number = item.optString("vehicle_number")
                        vehicleModel.vehicle_type = item.optString("vehicle_type")

                        vehicleList.add(vehicleModel)
                    }
                }
                else -> {}
            }

            return vehicleList!!
        }

        /**
         * Parses a single parking object rather than an array, using the same rules as the full
         * list parsers but without parking_status, and returns a new model on each call.
         */
        fun getParkingDetails(item: JSONObject): ParkingKroModel {
            val parkingKroModel = ParkingKroModel()

            parkingKroModel.par_id = item.optString("par_id")
            parkingKroModel.name = item.optString("name")
            parkingKroModel.address = item.optString("address")
            parkingKroModel.phone = item.optString("phone")
            parkingKroModel.price = item.optString("price")
            parkingKroModel.location = item.optString("location")
            parkingKroModel.latitude = item.optDouble("lat")
            parkingKroModel.langitude = item.optDouble("lng")
            parkingKroModel.pin = item.optString("pin")
            parkingKroModel.disc = item.optString("disc")
            parkingKroModel.monthlyPrice = item.optString("monthly_price")
            parkingKroModel.hourPrice = item.optString("bike_hour_price")
            parkingKroModel.carHourPrice = item.optString("car_hour_price")
            parkingKroModel.carDayPrice = item.optString("car_day_price")
            parkingKroModel.carMonthlyPrice = item.optString("car_month_price")
            parkingKroModel.hourParkActive = item.optInt("hour_park_active")
            parkingKroModel.dayParkActive = item.optInt("day_park_active")
            parkingKroModel.monthParkActive = item.optInt("month_park_active")

            parkingKroModel.facilities = item.optString("facilities")

            val avgRating = item.optString("avgRating")

            // Same one-decimal rounding as the list parsers: "4.56" becomes "4.6", and text
            // without a point is copied as it is.
            if (avgRating.contains(".")) {
                val d: Double = item.optDouble("avgRating")

                val df = DecimalFormat("#.#")

                parkingKroModel.avgRating = df.format(d)
            } else {
                parkingKroModel.avgRating = item.optString("avgRating")
            }

            parkingKroModel.monthlyDiscountPrice =
                Utils.getParkingKroDiscountedPrice(item.optString("monthly_price"))
            parkingKroModel.space_available = item.optInt("space_available")
            parkingKroModel.only_for_bikes = item.optInt("only_for_bikes")

            // A missing parking_type or a JSON null leaves the field unassigned; otherwise it
            // becomes one of the two "Space for" sentences.
            if (item.optString("parking_type")
                    .isNotEmpty() && item.optString("parking_type") != "null"
            ) {
                if (item.optString("parking_type").equals("Both", ignoreCase = true)) {
                    parkingKroModel.parking_type = "Space for Car & MotorCycle Both"
                } else {
                    parkingKroModel.parking_type =
                        "Space for " + item.optString("parking_type") + " only"
                }

            }
            parkingKroModel.discountPrice =
                Utils.getParkingKroDiscountedPrice(item.optString("price"))
            // distance is assigned only for text that is neither empty nor "null" in any case.
            if (item.optString("distance")
                    .isNotEmpty() && !item.optString("distance").equals("null", ignoreCase = true)
            ) {
                parkingKroModel.distance = item.optDouble("distance")
            }

            val rating = item.optString("discounted_price")

            // rating is set from discounted_price only when the text is non-empty; "null" passes
            // and gives 0.
            if (rating.isNotEmpty()) {
                parkingKroModel.rating = item.optInt("discounted_price")
            }


            val imageList = ArrayList<String>()
            val imageIdsList = ArrayList<String>()
            // A non-empty gallery array wins over the single parking_img, exactly as in the list
            // parsers.
            val multiImageJsonArray = item.optJSONArray("parking_img_multi")
            if (multiImageJsonArray != null && multiImageJsonArray.length() > 0) {

                parkingKroModel.parking_img =
                    multiImageJsonArray.optJSONObject(0).optString("parking_image")

                // Image URLs and their ids are appended together, so each index pairs a URL with
                // its id.
                for (j in 0..multiImageJsonArray!!.length() - 1) {
                    imageList.add(multiImageJsonArray.optJSONObject(j).optString("parking_image"))
                    imageIdsList.add(multiImageJsonArray.optJSONObject(j).optString("image_id"))
                }
            } else {
                // Without a gallery, the image list holds only parking_img and the id list stays
                // empty.
                imageList.add(item.optString("parking_img"))
                parkingKroModel.parking_img = item.optString("parking_img")
            }
            parkingKroModel.setimageList(imageList)
            parkingKroModel.imageIdList = imageIdsList
            return parkingKroModel
        }

    }
}
