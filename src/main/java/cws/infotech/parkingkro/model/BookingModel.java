/*
 * Holds one booking read from a JSON reply and passes it between Android components as a
 * Parcelable. parseJsonArrayResponse builds the models, copying each key through optString, optInt
 * or optDouble so that a missing key leaves "" or 0, and it hands the "vehicle" array to
 * ParseJsonResponse. Callers read the fields through getters. Only the remaining time, remaining
 * days, cancel flag, code-verify status and vehicle-picked values have setters, so these are the
 * values changed after parsing. The Parcel constructor and writeToParcel share one fixed order:
 * the strings, then the ints, then the double, then the vehicle list.
 */
package cws.infotech.parkingkro.model;

import android.os.Parcel;
import android.os.Parcelable;

import cws.infotech.parkingkro.Utils.ParseJsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One booking as listed by /get_user_bookings/ and /get_vendor_bookings (the "user_booking"
 * array) and carried by booking push messages. Strings default to "" and numbers to 0, so a key
 * missing from the reply reads as empty rather than null.
 */
public class BookingModel implements Parcelable {
    /**
     * Fields are package-private, so parseJsonArrayResponse assigns them directly. Each name
     * matches its JSON key's spelling except where the parser maps a different key, such as
     * parNumber from "parking_phone" and disPrice from "discounted_price".
     */
    String bookingId = "", userId = "", par_id = "", parkingName = "", parkingAddress = "", location = "",
            lat = "", lng = "", parNumber = "", bookUserObj = "", uniqueCode = "", timeSlotType = "",
            startDate = "", endDate = "", time = "", remaning_days = "", cancelReason = "", amount = "",
            disPrice = "", total_amount = "", gstAmount = "";
    /**
     * Read with optInt, which gives 0 for a missing or non-numeric value, converts a numeric
     * string such as "3" to 3 and truncates 2.5 to 2.
     */
    int hour = 0, remaining_time = 0, isBookingCancel = 0, renewBookingId = 0, unique_code_verify_sts = 0,
            is_vehicle_picked = 0, is_rated = 0;
    /**
     * Read with an explicit 0.0 fallback, because optDouble without one gives NaN for a missing
     * key.
     */
    double commission = 0.0;
    /**
     * Empty, never null, when the booking lists no vehicle.
     */
    ArrayList<VehicleModel> vehicleList = new ArrayList<>();

    /**
     * Fields keep their initializers, so a model built here and never filled reports "" and 0
     * everywhere.
     */
    public BookingModel() {

    }

    /**
     * One model per array element, in array order. "booking_user" is kept as its JSON text ("" when
     * absent) and "vehicle" is parsed into vehicleList.
     */
    public static ArrayList<BookingModel> parseJsonArrayResponse(JSONArray jsonArray) {
        // An empty array gives an empty list. A null array throws NullPointerException at
        // length().
        ArrayList<BookingModel> bookingList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            // Elements that are not JSON objects are skipped, so the list can be shorter than the
            // array. For example, [{...}, null, {...}] yields two models, and list positions then
            // no longer match array indices.
            if (item == null) {
                continue;
            }
            BookingModel model = new BookingModel();
            // optString turns non-string values into their text, so an id sent as the number 42
            // reads "42".
            model.bookingId = item.optString("booking_id");
            model.userId = item.optString("user_id");
            model.par_id = item.optString("par_id");
            model.parkingName = item.optString("parking_name");
            model.parkingAddress = item.optString("parking_address");
            model.location = item.optString("location");
            model.lat = item.optString("lat");
            model.lng = item.optString("lng");
            model.parNumber = item.optString("parking_phone");
            JSONObject bookingUser = item.optJSONObject("booking_user");
            // optJSONObject also returns null when the value is an array or a string, so those
            // cases store "" too. Callers must parse this text again to read the user's fields.
            model.bookUserObj = bookingUser != null ? bookingUser.toString() : "";
            JSONArray vehicles = item.optJSONArray("vehicle");
            // When "vehicle" is missing or is not an array, the call is skipped and the
            // initializer's list stays in place.
            if (vehicles != null) {
                model.vehicleList = ParseJsonResponse.Companion.parseVehicleJsonList(vehicles);
            }
            model.uniqueCode = item.optString("unique_code");
            model.timeSlotType = item.optString("time_slot_type");
            model.startDate = item.optString("start_date");
            model.endDate = item.optString("end_date");
            model.time = item.optString("time");
            model.hour = item.optInt("hour");
            model.remaining_time = item.optInt("remaining_time");
            model.remaning_days = item.optString("remaning_days");
            model.isBookingCancel = item.optInt("is_booking_cancel");
            model.cancelReason = item.optString("cancel_reason");
            // JSON keys are case-sensitive, so "renew_bookingId" must match the reply exactly or
            // the field stays 0.
            model.renewBookingId = item.optInt("renew_bookingId");
            model.unique_code_verify_sts = item.optInt("unique_code_verify_sts");
            model.is_vehicle_picked = item.optInt("is_vehicle_picked");
            model.is_rated = item.optInt("is_rated");
            model.amount = item.optString("amount");
            model.disPrice = item.optString("discounted_price");
            model.total_amount = item.optString("total_amount");
            model.gstAmount = item.optString("gst_amount");
            model.commission = item.optDouble("commission", 0.0);
            bookingList.add(model);
        }
        return bookingList;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPar_id() {
        return par_id;
    }

    public String getParkingName() {
        return parkingName;
    }

    public String getParkingAddress() {
        return parkingAddress;
    }

    public String getLocation() {
        return location;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getParNumber() {
        return parNumber;
    }

    public String getBookUserObj() {
        return bookUserObj;
    }

    /**
     * Returns the model's own list, not a copy, so a caller's changes alter this booking.
     */
    public ArrayList<VehicleModel> getVehicleList() {
        return vehicleList;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getTimeSlotType() {
        return timeSlotType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTime() {
        return time;
    }

    public int getHour() {
        return hour;
    }

    public int getRemaining_time() {
        return remaining_time;
    }

    /**
     * A value changed through a setter is carried on by writeToParcel, so the screen that receives
     * the parcel sees the updated value.
     */
    public void setRemaining_time(int remaining_time) {
        this.remaining_time = remaining_time;
    }

    public String getRemaning_days() {
        return remaning_days;
    }

    public void setRemaning_days(String remaning_days) {
        this.remaning_days = remaning_days;
    }

    public int getIsBookingCancel() {
        return isBookingCancel;
    }

    public void setIsBookingCancel(int isBookingCancel) {
        this.isBookingCancel = isBookingCancel;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public int getRenewBookingId() {
        return renewBookingId;
    }

    public int getUnique_code_verify_sts() {
        return unique_code_verify_sts;
    }

    public void setUnique_code_verify_sts(int unique_code_verify_sts) {
        this.unique_code_verify_sts = unique_code_verify_sts;
    }

    public int getIs_vehicle_picked() {
        return is_vehicle_picked;
    }

    public void setIs_vehicle_picked(int is_vehicle_picked) {
        this.is_vehicle_picked = is_vehicle_picked;
    }

    public int getIs_rated() {
        return is_rated;
    }

    public String getAmount() {
        return amount;
    }

    public String getDisPrice() {
        return disPrice;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getGstAmount() {
        return gstAmount;
    }

    public double getCommission() {
        return commission;
    }

    /**
     * Read order must match writeToParcel field by field.
     */
    protected BookingModel(Parcel in) {
        // readString gives back exactly what was written, including null. Strings set by the
        // parser are never null, so they stay non-null unless a setter was passed null.
        bookingId = in.readString();
        userId = in.readString();
        par_id = in.readString();
        parkingName = in.readString();
        parkingAddress = in.readString();
        location = in.readString();
        lat = in.readString();
        lng = in.readString();
        parNumber = in.readString();
        bookUserObj = in.readString();
        uniqueCode = in.readString();
        timeSlotType = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        time = in.readString();
        remaning_days = in.readString();
        cancelReason = in.readString();
        amount = in.readString();
        disPrice = in.readString();
        total_amount = in.readString();
        gstAmount = in.readString();
        // The seven ints start right after the 21 strings. Reading one field out of place shifts
        // every later value into the wrong field.
        hour = in.readInt();
        remaining_time = in.readInt();
        isBookingCancel = in.readInt();
        renewBookingId = in.readInt();
        unique_code_verify_sts = in.readInt();
        is_vehicle_picked = in.readInt();
        is_rated = in.readInt();
        commission = in.readDouble();
        // Replaces the initializer's list with one rebuilt element by element through
        // VehicleModel.CREATOR. An empty list written comes back empty.
        vehicleList = in.createTypedArrayList(VehicleModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be written at the same position as it is read in the Parcel
        // constructor.
        dest.writeString(bookingId);
        dest.writeString(userId);
        dest.writeString(par_id);
        dest.writeString(parkingName);
        dest.writeString(parkingAddress);
        dest.writeString(location);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(parNumber);
        dest.writeString(bookUserObj);
        dest.writeString(uniqueCode);
        dest.writeString(timeSlotType);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(time);
        dest.writeString(remaning_days);
        dest.writeString(cancelReason);
        dest.writeString(amount);
        dest.writeString(disPrice);
        dest.writeString(total_amount);
        dest.writeString(gstAmount);
        dest.writeInt(hour);
        dest.writeInt(remaining_time);
        dest.writeInt(isBookingCancel);
        dest.writeInt(renewBookingId);
        dest.writeInt(unique_code_verify_sts);
        dest.writeInt(is_vehicle_picked);
        dest.writeInt(is_rated);
        dest.writeDouble(commission);
        // Writes the list's size, then each VehicleModel through its own writeToParcel.
        dest.writeTypedList(vehicleList);
    }

    @Override
    public int describeContents() {
        // 0 because none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild a BookingModel from a Parcel. newArray
     * serves typed-array unmarshalling.
     */
    public static final Creator<BookingModel> CREATOR = new Creator<BookingModel>() {
        @Override
        public BookingModel createFromParcel(Parcel in) {
            return new BookingModel(in);
        }

        @Override
        public BookingModel[] newArray(int size) {
            return new BookingModel[size];
        }
    };
}
