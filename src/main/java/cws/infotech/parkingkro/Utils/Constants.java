/*
 * Holds the server base URL and the path fragment for each API call, network timeout and retry
 * settings, a few flags shared across the app, and hashCal for hex digests. Every member is
 * static, so fields are read without an instance, and the non-final ones act as process-wide state
 * that any code can change.
 */
package cws.infotech.parkingkro.Utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Constants {


    @NotNull
    public static final String AppBaseUrl = "https://www.api-host.example/admin/api/V1";
    @NotNull
    public static final String API_Get_Notification = "/get_notification_list/";
    @NotNull
    public static final String API_List_Search = "/list_search/";
    @NotNull
    public static final String API_Add_Rating = "/add_rating/";
    @NotNull
    public static final String API_Logout = "/logout/";
    @NotNull
    public static final String API_Booking_Payment = "/booking_payment/";
    public static final int NETWORK_SOCKET_TIMEOUT = 10000;

    public static final int MULTIPART_NETWORK_SOCKET_TIMEOUT = 20000;
    // Generic Use
    public static final String CHARSET = "utf-8";

    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String PREFERENCE_FILE_KEY = "PREFERENCE_FILE_KEY";
    public static final String EMPTY_STRING = "";
    public static final String API_User_Signup = "/user_signup/";
    public static final String API_REUPLOAD_PROVIDER_DOC = "";
    public static final String API_User_Login = "/user_login/";
    public static final String API_Get_User_By_Id = "/get_user_by_id/";
    public static final String API_Create_New_Password = "/create_new_password/";
    public static final String API_Get_Privacy_Policy = "/get_privacy_policy/";
    public static final String API_Get_Term_And_Condition = "/get_term_and_condition/";
    public static final String API_Add_Feedback = "/add_feedback/";
    public static final String API_Get_Accurate_Distance = "/get_accurate_distance/";
    @Nullable
    public static final String API_Check_Password = "/";

    public static final int DEFAULT_MAX_RETRIES = 0;

    /**
     * These statics are neither final nor synchronized, so a value set on one screen stays until
     * code resets it or the process ends, and reads from different threads get no ordering
     * guarantee.
     */
    public static boolean Is_Forgot_Password_Verify = false;
    public static boolean IsPaymentSuccess = false;
    @NotNull
    public static String Mobile = "";
    /**
     * Unlike the other paths, these two are not final and can be reassigned at run time.
     */
    public static String API_Get_Exclusive_Offers = "/get_exclusive_offers/";
    public static String API_Provider_Profile_Update = "/provider_profile_update/";
    @NotNull
    public static final String API_Get_User_Bookings = "/get_user_bookings/";
    @Nullable
    public static final String API_Forgot_Password = "/forgot_password/";
    @Nullable
    public static final String API_Check_Otp = "/check_otp/";
    @Nullable
    public static final String API_Add_Vehicle = "/add_vehicle/";
    @Nullable
    public static final String API_Delete_Vehicle = "/delete_vehicle/";
    @Nullable
    public static final String API_Get_All_Vehicle = "/get_all_vehicle/";
    @Nullable
    public static final String API_Get_Vehicle = "/get_vehicle/";
    @Nullable
    public static final String API_Get_Rating_List = "/get_rating_list/";
    @Nullable
    public static final String API_Parking_Kro = "/parking_kro/";
    @Nullable
    public static final String API_List_Kro = "/list_kro/";
    @Nullable
    public static final String API_Update_Profile = "/update_profile/";
    @Nullable
    public static final String API_Get_Contact_Details = "/get_contatc_details/";
    @Nullable
    public static final String API_Add_Device_Id = "/add_device_id/";
    @Nullable
    public static final String API_Set_Parking_Space_Availability = "/set_parking_space_availability/";
    @Nullable
    public static final String API_Get_Vendor_Is_Active = "/get_vendor_is_active/";
    @Nullable
    public static final String API_Get_Provider_Parking = "/get_provider_parking/";
    @Nullable
    public static final String API_Get_Vendor_Bookings = "/get_vendor_bookings";
    @Nullable
    public static final String API_Cancel_booking = "/cancel_booking/";
    @Nullable
    public static final String API_Vendor_Verify_Otp = "/vendor_verify_otp/";
    @Nullable
    public static final String API_Vendor_Verify_Pick_Vehicle = "/vendor_verify_pick_vehicle/";
    @Nullable
    public static final String API_Update_Parking = "/update_parking/";
    @Nullable
    public static final String API_Delete_Parking = "/delete_parking/";
    @Nullable
    public static final String API_get_parking_timeslot_active_status = "/get_parking_timeslot_active_status/";
    @Nullable
    public static final String API_help_center = "/help_center/";
    @Nullable
    public static final String API_Get_cancel_booking_reason_options = "/get_cancel_booking_reason_options/";
    @Nullable
    public static final String API_Get_Faqs = "/get_faqs/";
    @Nullable
    public static final String API_Send_Vendor_Documents = "/send_vendor_documents/";
    @Nullable
    public static final String API_Get_Vdashboard_Details = "/get_vdashboard_details/";

    /* this method is made for generating hash values from plain text on the basis of algorithm given ...
     */
    public static String hashCal(String type, String str) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        byte[] hashseq = str.getBytes();
        StringBuilder hexString = new StringBuilder();
        try {
            // type is a standard algorithm name such as SHA-512; an unknown name throws
            // NoSuchAlgorithmException, which is logged, and the method then returns an empty
            // string instead of throwing.
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes ff
                // instead of ffffffff.
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString drops a leading zero, so byte 10 gives a; the pad turns it into 0a
                // and keeps each byte at two characters, e.g. 128 characters for a 64-byte SHA-512
                // digest.
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            Log.e("hashCal", "NoSuchAlgorithmException: " + nsae);
        }
        return hexString.toString();
    }
}
