/*
 * Holds one parking place: identity and contact strings, several price strings (plain, discount,
 * monthly, hourly and car variants), integer rating and availability values, coordinates,
 * distance, and two image lists. Everything except the two lists starts at an empty string, 0 or
 * 0.0, with avgRating starting at "0", so a freshly built model reads as blank rather than null.
 * The model travels between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must list the fields in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package cws.infotech.parkingkro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParkingKroModel implements Parcelable {
    /**
     * Text fields start as empty strings, so a getter on a new model returns "" instead of null
     * until a setter changes it.
     */
    String par_id = "", name = "", address = "", phone = "", location = "", pin = "", disc = "", discountPrice = "",
            monthlyDiscountPrice = "";
    /**
     * rating is an int, while avgRating below is a separate string that starts at "0".
     */
    int rating = 0;
    String parking_img = "", price = "", monthlyPrice = "", hourPrice = "", carHourPrice = "", carDayPrice = "",
            carMonthlyPrice = "";
    /**
     * These three ints start at 0, and nothing in the class limits their range.
     */
    int hourParkActive = 0, dayParkActive = 0, monthParkActive = 0;
    String facilities = "", avgRating = "0";
    /**
     * Coordinates and distance are doubles that stay at 0.0 until set or read from a parcel.
     */
    double latitude = 0.0, langitude = 0.0;
    String parking_type = "";
    double distance = 0.0;
    String car_type = "";
    /**
     * Both lists start as null; only the setters or the Parcel constructor assign them.
     */
    ArrayList<String> imageList, imageIdList;

    /**
     * Reads values in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so one read out of step shifts every later value into the wrong field. price and
     * discountPrice are read twice to match their two writes, and the value from the second read
     * is the one kept.
     */
    protected ParkingKroModel(Parcel in) {
        par_id = in.readString();
        name = in.readString();
        address = in.readString();
        phone = in.readString();
        price = in.readString();
        location = in.readString();
        pin = in.readString();
        disc = in.readString();
        discountPrice = in.readString();
        rating = in.readInt();
        parking_img = in.readString();
        distance = in.readDouble();
        car_type = in.readString();
        // The String class loader is supplied for readArrayList, and a list written as null comes
        // back as null.
        imageList = in.readArrayList(String.class.getClassLoader());
        imageIdList = in.readArrayList(String.class.getClassLoader());
        // These three ints are declared lower in the class but are part of the parcel like every
        // other field.
        space_available = in.readInt();
        only_for_bikes = in.readInt();
        parking_type = in.readString();
        monthlyPrice = in.readString();
        discountPrice = in.readString();
        monthlyDiscountPrice = in.readString();
        price = in.readString();
        latitude = in.readDouble();
        langitude = in.readDouble();
        hourPrice = in.readString();
        carHourPrice = in.readString();
        carDayPrice = in.readString();
        carMonthlyPrice = in.readString();
        hourParkActive = in.readInt();
        dayParkActive = in.readInt();
        monthParkActive = in.readInt();
        facilities = in.readString();
        parking_status = in.readInt();
        avgRating = in.readString();
    }

    /**
     * Android finds this field by name to rebuild models from a Parcel through the constructor
     * above.
     */
    public static final Creator<ParkingKroModel> CREATOR = new Creator<ParkingKroModel>() {
        @Override
        public ParkingKroModel createFromParcel(Parcel in) {
            return new ParkingKroModel(in);
        }

        @Override
        public ParkingKroModel[] newArray(int size) {
            return new ParkingKroModel[size];
        }
    };

    public String getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(String avgRating) {
        this.avgRating = avgRating;
    }

    public int getParking_status() {
        return parking_status;
    }

    public void setParking_status(int parking_status) {
        this.parking_status = parking_status;
    }

    /**
     * These are instance fields like the ones at the top. With no initializer, they hold 0 until
     * set.
     */
    int space_available, parking_status;
    int only_for_bikes;

    public int getMonthParkActive() {
        return monthParkActive;
    }

    public void setMonthParkActive(int monthParkActive) {
        this.monthParkActive = monthParkActive;
    }

    public String getFacilities() {
        return facilities;
    }

    public void setFacilities(String facilities) {
        this.facilities = facilities;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLangitude() {
        return langitude;
    }

    public void setLangitude(double langitude) {
        this.langitude = langitude;
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }

    public void setMonthlyPrice(String monthlyPrice) {
        this.monthlyPrice = monthlyPrice;
    }

    public int getOnly_for_bikes() {
        return only_for_bikes;
    }

    public void setOnly_for_bikes(int only_for_bikes) {
        this.only_for_bikes = only_for_bikes;
    }

    public String getMonthlyDiscountPrice() {
        return monthlyDiscountPrice;
    }

    public void setMonthlyDiscountPrice(String monthlyDiscountPrice) {
        this.monthlyDiscountPrice = monthlyDiscountPrice;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this model.
     */
    public ArrayList<String> getImageList() {
        return imageList;
    }

    public String getParking_type() {
        return parking_type;
    }

    public void setParking_type(String parking_type) {
        this.parking_type = parking_type;
    }

    public int getSpace_available() {
        return space_available;
    }

    public void setSpace_available(int space_available) {
        this.space_available = space_available;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<String> getImageIdList() {
        return imageIdList;
    }

    public void setImageIdList(ArrayList<String> imageIdList) {
        this.imageIdList = imageIdList;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getPar_id() {
        return par_id;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setPar_id(String par_id) {
        this.par_id = par_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getDisc() {
        return disc;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public String getParking_img() {
        return parking_img;
    }

    public void setParking_img(String parking_img) {
        this.parking_img = parking_img;
    }

    /**
     * The no-arg constructor keeps every default; callers fill the model through setters.
     */
    public ParkingKroModel() {

    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    /**
     * Writes the same imageList field as setImageList; either spelling has the same effect.
     */
    public void setimageList(ArrayList<String> list) {
        imageList = list;
    }

    /**
     * Returns the same field as getImageList.
     */
    public ArrayList<String> getimageList() {
        return imageList;
    }

    /**
     * The Parcel constructor depends on this write order. Adding, removing or moving a field here
     * needs the same change at the same position there, including the repeated price and
     * discountPrice entries.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(par_id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(price);
        dest.writeString(location);
        dest.writeString(pin);
        dest.writeString(disc);
        dest.writeString(discountPrice);
        dest.writeInt(rating);
        dest.writeString(parking_img);
        dest.writeDouble(distance);
        dest.writeString(car_type);
        // writeList stores the String elements and also accepts a null list.
        dest.writeList(imageList);
        dest.writeList(imageIdList);
        dest.writeInt(space_available);
        dest.writeInt(only_for_bikes);
        dest.writeString(parking_type);
        dest.writeString(monthlyPrice);
        dest.writeString(discountPrice);
        dest.writeString(monthlyDiscountPrice);
        dest.writeString(price);
        dest.writeDouble(latitude);
        dest.writeDouble(langitude);
        dest.writeString(hourPrice);
        dest.writeString(carHourPrice);
        dest.writeString(carDayPrice);
        dest.writeString(carMonthlyPrice);
        dest.writeInt(hourParkActive);
        dest.writeInt(dayParkActive);
        dest.writeInt(monthParkActive);
        dest.writeString(facilities);
        dest.writeInt(parking_status);
        dest.writeString(avgRating);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getHourPrice() {
        return hourPrice;
    }

    public void setHourPrice(String hourPrice) {
        this.hourPrice = hourPrice;
    }

    public String getCarHourPrice() {
        return carHourPrice;
    }

    public void setCarHourPrice(String carHourPrice) {
        this.carHourPrice = carHourPrice;
    }

    public String getCarDayPrice() {
        return carDayPrice;
    }

    public void setCarDayPrice(String carDayPrice) {
        this.carDayPrice = carDayPrice;
    }

    public String getCarMonthlyPrice() {
        return carMonthlyPrice;
    }

    public void setCarMonthlyPrice(String carMonthlyPrice) {
        this.carMonthlyPrice = carMonthlyPrice;
    }

    public int getHourParkActive() {
        return hourParkActive;
    }

    public void setHourParkActive(int hourParkActive) {
        this.hourParkActive = hourParkActive;
    }

    public int getDayParkActive() {
        return dayParkActive;
    }

    public void setDayParkActive(int dayParkActive) {
        this.dayParkActive = dayParkActive;
    }
}
