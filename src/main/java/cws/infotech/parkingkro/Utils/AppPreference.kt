package cws.infotech.parkingkro.Utils

/**
 * Settings for the payment screen flow. selectedTheme -1 means no theme was chosen, and
 * PayNowActivity then uses R.style.AppTheme_default.
 */
class AppPreference {
    /** The app shows its own result after payment instead of the payment SDK's result screen. */
    var isOverrideResultScreen = true

    companion object {
        var selectedTheme = -1
    }
}
