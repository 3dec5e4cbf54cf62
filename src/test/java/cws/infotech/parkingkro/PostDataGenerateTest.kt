/*
 * Treats the UPI SDK's PostDataGenerate as a black box: it builds a valid parameter set, changes
 * one field per case and reads the builder's resulting PostDataUpiSdk. A success is code 0 with
 * status SUCCESS and an ampersand-joined, URL-encoded body, which fields splits. A failure puts
 * its message in result and gives a numeric code. bodyForEachMode pins the field order for each
 * payment mode, and eachCheckGivesItsError pins which check fires for each bad input.
 */
package cws.infotech.parkingkro

import com.payu.upisdk.generatepostdata.PaymentParamsUpiSdk
import com.payu.upisdk.generatepostdata.PostDataGenerate
import com.payu.upisdk.generatepostdata.PostDataUpiSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The UPI post body PostDataGenerate builds for each payment mode, and the error each check gives. */
@RunWith(RobolectricTestRunner::class)
class PostDataGenerateTest {

    /**
     * Every field starts valid, and change runs last, so each case overrides only what it needs.
     * The VPA carries surrounding spaces, which the body shows trimmed.
     */
    private fun params(change: PaymentParamsUpiSdk.() -> Unit = {}) = PaymentParamsUpiSdk().apply {
        key = "K1"; txnId = "TX1"; amount = "10.50"; productInfo = "Parking"; firstName = "Ravi"
        email = "ravi@example.com"; surl = "https://pay.example/ok?a=1"; furl = "https://pay.example/fail"; hash = "H1"
        udf1 = ""; udf2 = ""; udf3 = ""; udf4 = ""; udf5 = ""; phone = "9123456780"; vpa = " ravi@upi "
        change()
    }

    private fun post(mode: String?, p: PaymentParamsUpiSdk = params()): PostDataUpiSdk =
            PostDataGenerate.PostDataBuilder(RuntimeEnvironment.getApplication())
                    .setPaymentParamUpiSdk(p).setPaymentMode(mode).build().paymentPostParams

    /**
     * Asserts success before splitting, and drops empty pieces that a trailing or doubled
     * ampersand would leave.
     */
    private fun fields(r: PostDataUpiSdk): List<String> {
        assertEquals(0, r.code)
        assertEquals("SUCCESS", r.status)
        return r.result.split("&").filter { it.isNotEmpty() }
    }

    /**
     * Lists the fields every mode shares, in order, URL-encoded: @ becomes %40, : becomes %3A, /
     * becomes %2F, ? becomes %3F and = becomes %3D.
     */
    private val merchant = listOf("key=K1", "txnid=TX1", "amount=10.50", "productinfo=Parking", "firstname=Ravi",
            "email=ravi%40example.com", "surl=https%3A%2F%2Fpay.example%2Fok%3Fa%3D1",
            "furl=https%3A%2F%2Fpay.example%2Ffail", "hash=H1", "udf1=", "udf2=", "udf3=", "udf4=", "udf5=",
            "phone=9123456780")

    @Test fun bodyForEachMode() {
        val tails = mapOf(
                "upi" to listOf("bankcode=upi", "pg=upi", "vpa=ravi%40upi"),
                "INTENT" to listOf("bankcode=INTENT", "pg=upi"),
                "TEZ" to listOf("bankcode=TEZ", "pg=upi", "vpa=ravi%40upi"),
                "PPINTENT" to listOf("bankcode=PPINTENT", "pg=CASH"),
                "CC" to listOf(), "EMI" to listOf(), "CASH" to listOf(), "NB" to listOf(), "PAYU_MONEY" to listOf())
        for ((mode, tail) in tails) {
            val body = fields(post(mode))
            // The body starts with device_type=1, then udid and imei, whose values depend on the
            // device, so only their keys are compared. The merchant fields and the mode's tail
            // follow from index 3.
            assertEquals(mode, listOf("device_type=1", "udid", "imei"), listOf(body[0]) + body.subList(1, 3).map { it.substringBefore("=") })
            assertEquals(mode, merchant + tail, body.drop(3))
        }
        // Only SAMPAY adds lastname, city and user_credentials, which come before its bankcode and
        // pg.
        val sampay = fields(post("SAMPAY", params { userCredentials = "K1:ravi"; lastName = "Kumar"; city = "Pune" }))
        assertEquals(merchant + listOf("lastname=Kumar", "city=Pune", "user_credentials=K1%3Aravi", "bankcode=sampay", "pg=SAMPAY"),
                sampay.drop(3))
        // TEZ without a VPA sends none; empty names and udfs pass as empty values
        assertEquals(listOf("bankcode=TEZ", "pg=upi"), fields(post("TEZ", params { vpa = "" })).takeLast(2))
        // Index 7 is firstname: three device fields come first, then key, txnid, amount and
        // productinfo.
        assertEquals("firstname=", fields(post("CC", params { firstName = "" }))[7])
    }

    @Test fun eachCheckGivesItsError() {
        // Only the first failing check is reported: with an empty key and a bad amount, only the
        // key is named. An unknown mode and an empty one give the same pg error. A comma amount
        // gets code 5002 and a null amount 5003, with the same text.
        val cases = listOf(
                post("WALLET") to (5001 to "Invalid pg!, pg should be any one of CC, EMI, CASH, NB, PAYU_MONEY"),
                post("") to (5001 to "Invalid pg!, pg should be any one of CC, EMI, CASH, NB, PAYU_MONEY"),
                post("upi", params { key = ""; amount = "x" }) to (5001 to "Mandatory param key is missing"),
                post("CC", params { txnId = null }) to (5001 to "Mandatory param txnid is missing"),
                post("CC", params { amount = "10,50" }) to (5002 to " Amount should be a Double value example 5.00"),
                post("CC", params { amount = null }) to (5003 to " Amount should be a Double value example 5.00"),
                post("CC", params { productInfo = "" }) to (5001 to "Mandatory param product info is missing"),
                post("CC", params { email = null }) to (5001 to "Mandatory param email is missing"),
                post("CC", params { furl = "" }) to (5001 to "Mandatory param furl is missing"),
                post("CC", params { hash = null }) to (5001 to "Mandatory param hash is missing"),
                post("CC", params { udf3 = null }) to (5001 to "UDF3 should not be null, it can be empty or string"),
                post("upi", params { vpa = null }) to (5022 to "virtual address is null"),
                post("upi", params { vpa = "   " }) to (5022 to "virtual address is empty"),
                post("upi", params { vpa = "a".repeat(45) + "@bank1" }) to (5022 to "virtual address length should be less then 50 charaters"),
                post("upi", params { vpa = "ravi@" }) to (5022 to "INVALID VPA"),
                post("SAMPAY") to (5001 to " Card can not be stored!, user_credentials is missing!"))
        for ((result, expected) in cases) {
            assertEquals(expected.second, result.result)
            assertEquals(expected.second, expected.first, result.code)
        }
        // exactly 50 characters is still a valid VPA
        assertEquals("vpa=" + "a".repeat(45) + "%40bank", fields(post("upi", params { vpa = "a".repeat(45) + "@bank" })).last())
    }
}
