/*
 * Wraps a single private SharedPreferences file reached through the application context, so every
 * method reads and writes the same store, whichever context is passed. Most accessors take their
 * key from the caller, so a writer and a reader must use the same string. For example,
 * Login.saveUser writes "UserTypeKey" and MainActivity reads it; a mismatch silently returns the
 * default. Writes use apply(), so a read that follows in the same process already sees the new
 * value, while the write to disk happens later. Each key must keep one value type, because reading
 * an Int key as a String throws ClassCastException.
 */
package cws.infotech.parkingkro.Utils

import android.content.Context
import android.content.SharedPreferences

import cws.infotech.parkingkro.config.MyApplication

/**
 * The app's stored settings, in the preferences file Constants.PREFERENCE_FILE_KEY of the
 * application context. Every call stores or reads under the key the caller passes, with the
 * caller's default. Only the token, the location and the two red-dot flags use fixed keys.
 */
object MySharedPrefrences {
    private const val TOKEN_KEY = "TokenKey"
    private const val LATITUDE_KEY = "LatitudeKey"
    private const val LANGITUDE_KEY = "LangitudeKey"
    private const val RED_DOT_NOTI_ICON_KEY = "IsShowRedDotNotiIcon"
    private const val RED_DOT_BELL_ICON_KEY = "IsShowRedDotAtBellIcon"

    /**
     * The no-argument calls need MyApplication's instance to be set; the !! throws while it is
     * null.
     */
    private fun prefs(): SharedPreferences = prefs(MyApplication.getApplicationInstance()!!)

    /**
     * Always goes through applicationContext, so the versions that take a context share the file
     * with the others and do not hold on to an activity.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(Constants.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE)

    /**
     * Falls back to def when the platform getString returns null.
     */
    private fun getString(key: String, def: String): String = prefs().getString(key, def) ?: def

    private fun putString(key: String, value: String) {
        prefs().edit().putString(key, value).apply()
    }

    private fun putInt(key: String, value: Int) {
        prefs().edit().putInt(key, value).apply()
    }

    fun getUserId(key: String, def: String): String = getString(key, def)

    fun setUserId(key: String, value: String) {
        putString(key, value)
    }

    /**
     * Like the other Int getters, this returns def only when the key is absent.
     */
    fun getUserType(key: String, def: Int): Int = prefs().getInt(key, def)

    fun setUserType(key: String, value: Int) {
        putInt(key, value)
    }

    /**
     * Boolean flag stored under a key chosen by the caller.
     */
    fun getUserIsLogIn(key: String, def: Boolean): Boolean = prefs().getBoolean(key, def)

    fun getUserPhone(key: String, def: String): String = getString(key, def)

    fun setUserPhone(key: String, value: String) {
        putString(key, value)
    }

    fun setUserIsLogIn(key: String, value: Boolean) {
        prefs().edit().putBoolean(key, value).apply()
    }

    fun getUserFirstName(key: String, def: String): String = getString(key, def)

    fun setUserFirstName(key: String, value: String) {
        putString(key, value)
    }

    fun getUserLastName(key: String, def: String): String = getString(key, def)

    fun setUserLastName(key: String, value: String) {
        putString(key, value)
    }

    fun getUserEmail(key: String, def: String): String = getString(key, def)

    fun setUserEmail(key: String, value: String) {
        putString(key, value)
    }

    fun getUserImageUrl(key: String, def: String): String = getString(key, def)

    fun setUserImageUrl(key: String, value: String) {
        putString(key, value)
    }

    fun getGov_id_name(key: String, def: String): String = getString(key, def)

    fun setGov_id_name(key: String, value: String) {
        putString(key, value)
    }

    fun getActive_status(key: String, def: Int): Int = prefs().getInt(key, def)

    fun setActive_status(key: String, value: Int) {
        putInt(key, value)
    }

    /**
     * Both Int values are stored under caller-chosen keys, like the user fields.
     */
    fun getParkingKroCommission(key: String, def: Int): Int = prefs().getInt(key, def)

    fun setParkingKroCommission(key: String, value: Int) {
        putInt(key, value)
    }

    fun getParkingDiscountPrice(key: String, def: Int): Int = prefs().getInt(key, def)

    fun setParkingDiscountPrice(key: String, value: Int) {
        putInt(key, value)
    }

    /** "" until a device token has been stored. */
    fun getTokenPreference(): String = getString(TOKEN_KEY, "")

    fun setTokenPreference(token: String) {
        putString(TOKEN_KEY, token)
    }

    /** 0.0 until a location has been stored. Doubles are kept as their long bits. */
    fun getLatitude(): Double =
        java.lang.Double.longBitsToDouble(prefs().getLong(LATITUDE_KEY, java.lang.Double.doubleToRawLongBits(0.0)))

    fun setLatitude(latitude: Double) {
        prefs().edit().putLong(LATITUDE_KEY, java.lang.Double.doubleToRawLongBits(latitude)).apply()
    }

    fun getLangitude(): Double =
        java.lang.Double.longBitsToDouble(prefs().getLong(LANGITUDE_KEY, java.lang.Double.doubleToRawLongBits(0.0)))

    fun setLangitude(langitude: Double) {
        prefs().edit().putLong(LANGITUDE_KEY, java.lang.Double.doubleToRawLongBits(langitude)).apply()
    }

    /**
     * The key is fixed, and the context only leads to the same application-level file.
     */
    fun getIsShowRedDotNotiIcon(context: Context): Boolean = prefs(context).getBoolean(RED_DOT_NOTI_ICON_KEY, false)

    fun setIsShowRedDotNotiIcon(context: Context, show: Boolean) {
        prefs(context).edit().putBoolean(RED_DOT_NOTI_ICON_KEY, show).apply()
    }

    fun getIsShowRedDotAtBellIcon(context: Context): Boolean = prefs(context).getBoolean(RED_DOT_BELL_ICON_KEY, false)

    fun setIsShowRedDotAtBellIcon(context: Context, show: Boolean) {
        prefs(context).edit().putBoolean(RED_DOT_BELL_ICON_KEY, show).apply()
    }

    /** Removes every stored value (used on logout). */
    fun clearAllPrefrences() {
        // Clears the whole file, including the fixed-key values such as the token and the dot
        // flags.
        prefs().edit().clear().apply()
    }
}
