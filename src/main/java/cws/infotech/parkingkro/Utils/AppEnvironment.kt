package cws.infotech.parkingkro.Utils

/**
 * Payment (PayUmoney) configuration used by PayNowActivity. The merchant key, id and salt are not
 * part of this source: the values below are placeholders, and the payment SDK in this build is a
 * stand-in that never takes a payment.
 */
enum class AppEnvironment(
    private val merchantKey: String,
    private val merchantId: String,
    private val merchantSalt: String,
    private val successUrl: String,
    private val failureUrl: String,
    private val isDebug: Boolean
) {
    PRODUCTION(
        "MERCHANT_KEY_PLACEHOLDER",
        "MERCHANT_ID_PLACEHOLDER",
        "MERCHANT_SALT_PLACEHOLDER",
        "https://payment.example/success",
        "https://payment.example/failure",
        false
    );

    fun merchant_Key(): String = merchantKey

    fun merchant_ID(): String = merchantId

    fun salt(): String = merchantSalt

    fun surl(): String = successUrl

    fun furl(): String = failureUrl

    fun debug(): Boolean = isDebug
}
