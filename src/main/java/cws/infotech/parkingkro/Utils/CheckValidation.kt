/*
 * Validates input strings: email format via Android's email pattern, and whether text is a signed
 * integer or decimal.
 */
package cws.infotech.parkingkro.Utils

import android.util.Patterns

class CheckValidation {
    companion object {
        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        fun IsValueHasNumber(value: String) = value.matches("-?\\d+(\\.\\d+)?".toRegex())

    }

}
