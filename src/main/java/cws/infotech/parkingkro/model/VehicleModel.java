/*
 * Parcelable holder for one vehicle's id, number, model, insurance end date, default_vehicle value
 * and type, all as strings. Unlike the other models here, its fields have no initializers, so a
 * new instance holds nulls until its setters run. Writing to and reading from a Parcel use the
 * same six-field order.
 */
package cws.infotech.parkingkro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleModel implements Parcelable {
    /**
     * There are no initializers, so every getter returns null until the matching setter or the
     * Parcel constructor assigns a value.
     */
    String id, vehicle_number, vehicle_model, insurance_end_date, default_vehicle, vehicle_type;

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Leaves all six fields null; callers fill them through setters.
     */
    public VehicleModel() {

    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public String getInsurance_end_date() {
        return insurance_end_date;
    }

    public void setInsurance_end_date(String insurance_end_date) {
        this.insurance_end_date = insurance_end_date;
    }

    public String getDefault_vehicle() {
        return default_vehicle;
    }

    public void setDefault_vehicle(String default_vehicle) {
        this.default_vehicle = default_vehicle;
    }

    /**
     * Writes the six strings in the order id, vehicle_number, vehicle_model, insurance_end_date,
     * default_vehicle, vehicle_type. writeString accepts null, and readString gives it back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(vehicle_number);
        dest.writeString(vehicle_model);
        dest.writeString(insurance_end_date);
        dest.writeString(default_vehicle);
        dest.writeString(vehicle_type);
    }

    /**
     * Must read in the same order as writeToParcel above. Any field added to one method needs the
     * same position in the other.
     */
    protected VehicleModel(Parcel in) {
        id = in.readString();
        vehicle_number = in.readString();
        vehicle_model = in.readString();
        insurance_end_date = in.readString();
        default_vehicle = in.readString();
        vehicle_type = in.readString();
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to recreate instances and arrays from a Parcel.
     */
    public static final Creator<VehicleModel> CREATOR = new Creator<VehicleModel>() {
        @Override
        public VehicleModel createFromParcel(Parcel in) {
            return new VehicleModel(in);
        }

        @Override
        public VehicleModel[] newArray(int size) {
            return new VehicleModel[size];
        }
    };
}
