package cws.infotech.parkingkro.volley;

import com.android.volley.VolleyError;

/**
 * An error the server reported inside a reply, with the reply's "code" and message.
 */
public class CustomError extends VolleyError {
    private final int code;

    public CustomError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
