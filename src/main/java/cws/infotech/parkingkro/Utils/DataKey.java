/*
 * Holds the JSON key names for a response's code, status and message fields.
 */
package cws.infotech.parkingkro.Utils;

/**
 * Constants related to data keys.
 */
public class DataKey {

    public static final String JSON_RESPONSE_CODE_KEY = "code";
    public static final String JSON_RESPONSE_STATUS_KEY = "status";
    public static final String JSON_RESPONSE_MESSAGE_KEY = "message";
}
