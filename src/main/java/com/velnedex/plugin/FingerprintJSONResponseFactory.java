/*
 * Builds the JSON replies sent back to JavaScript for fingerprint outcomes. Each reply holds an
 * "error" string, which is empty only for success and, in the basic reply, also for a plain
 * failure. The basic reply adds a boolean "result" and the token reply adds the "token" string.
 * Codes without a case are logged and reported as error.system.error.
 */
package com.velnedex.plugin;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts FingerprintResultCode values into a consistent JSON structure. generateBasicResponse()
 * adds an error key and a boolean result; generateTokenRetrievalResponse() adds an error key and
 * the retrieved token.
 */
public class FingerprintJSONResponseFactory {
    private static final String TAG = "FJRF";
    /**
     * Key shared by both reply shapes, so callers read the error the same way in each.
     */
    private static final String KEY_ERROR = "error";

    /**
     * RESULT_PENDING and RESULT_NO_TOKEN_STORED have no case here and fall to the default, giving
     * error.system.error with result false. A null result throws NullPointerException at the
     * switch.
     */
    public JSONObject generateBasicResponse(FingerprintLoginImpl.FingerprintResultCode result) throws JSONException {
        JSONObject response = new JSONObject();

        switch (result) {
            case RESULT_SUCCESS:
                response.put(KEY_ERROR, "");
                response.put("result", true);
                break;
            // A plain failure carries an empty error, so callers can tell it from success only by
            // the result flag.
            case RESULT_FAILURE:
                response.put(KEY_ERROR, "");
                response.put("result", false);
                break;
            case RESULT_PERMISSION_DENIED:
                response.put(KEY_ERROR, "error.permission.denied");
                response.put("result", false);
                break;
            case RESULT_SYSTEM_ERROR:
                response.put(KEY_ERROR, "error.system.error");
                response.put("result", false);
                break;
            case RESULT_CANCELLED:
                response.put(KEY_ERROR, "error.user.cancelled");
                response.put("result", false);
                break;
            // Below-OS and no-hardware both map to error.not.available, so the reply does not tell
            // them apart.
            case RESULT_DEVICE_BELOW_OS_REQUIREMENT:
                response.put(KEY_ERROR, "error.not.available");
                response.put("result", false);
                break;
            case RESULT_NOT_AVAILABLE:
                response.put(KEY_ERROR, "error.not.available");
                response.put("result", false);
                break;
            case RESULT_NOT_ENABLED:
                response.put(KEY_ERROR, "error.no.fingerprint.registered");
                response.put("result", false);
                break;
            case RESULT_CANCELLED_USE_PASSWORD:
                response.put(KEY_ERROR, "error.user.password.fallback.or.not.now");
                response.put("result", false);
                break;
            default:
                Log.e(TAG, "Error: unhandled result code: " + result);
                response.put(KEY_ERROR, "error.system.error");
                response.put("result", false);
                break;
        }

        return response;
    }

    /**
     * Unlike the basic reply, RESULT_FAILURE here carries error.auth.failed and
     * RESULT_NO_TOKEN_STORED has its own message; of the enum's values only RESULT_PENDING reaches
     * the default.
     */
    public JSONObject generateTokenRetrievalResponse(String authToken, FingerprintLoginImpl.FingerprintResultCode result)
            throws JSONException {
        JSONObject response = new JSONObject();

        switch (result) {
            case RESULT_SUCCESS:
                response.put(KEY_ERROR, "");
                break;
            case RESULT_FAILURE:
                response.put(KEY_ERROR, "error.auth.failed");
                break;
            case RESULT_PERMISSION_DENIED:
                response.put(KEY_ERROR, "error.permission.denied");
                break;
            case RESULT_SYSTEM_ERROR:
                response.put(KEY_ERROR, "error.system.error");
                break;
            case RESULT_CANCELLED:
                response.put(KEY_ERROR, "error.user.cancelled");
                break;
            case RESULT_DEVICE_BELOW_OS_REQUIREMENT:
                response.put(KEY_ERROR, "error.not.available");
                break;
            case RESULT_NOT_AVAILABLE:
                response.put(KEY_ERROR, "error.not.available");
                break;
            case RESULT_NOT_ENABLED:
                response.put(KEY_ERROR, "error.no.fingerprint.registered");
                break;
            case RESULT_CANCELLED_USE_PASSWORD:
                response.put(KEY_ERROR, "error.user.password.fallback.or.not.now");
                break;
            case RESULT_NO_TOKEN_STORED:
                response.put(KEY_ERROR, "error.no.token.stored");
                break;
            default:
                Log.e(TAG, "Error: Unknown fingerprint result code. Interpreting as system error");
                response.put(KEY_ERROR, "error.system.error");
                break;
        }

        // The token is added whatever the code, so an error reply still carries it;
        // FingerprintLogin passes an empty string when verification did not succeed. A null token
        // leaves the reply with no token field, because JSONObject.put drops a key whose value is
        // null.
        response.put("token", authToken);

        return response;
    }
}
