/*
 * Holds two process-wide Boolean flags and turns face authenticator failures into log payload
 * strings. Callers share one lazily created instance through getInstance(). Both log builders
 * return the string form of a map with an errorCodeLog line and an extraDataJsonString holding the
 * string form of a nested map. The response-based builder fills that nested map by parsing the
 * response with the two extract methods, which walk the same JSON path.
 */
package com.belnevio.daon;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthenticationHelper {

    private Boolean hasAlternativeAuthenticators = false;

    private Boolean isSecondFactorAuthentication = false;

    private static AuthenticationHelper instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so flags set
     * by one caller are seen by every other.
     */
    public static AuthenticationHelper getInstance() {
        if (instance == null) {
            instance = new AuthenticationHelper();
        }
        return instance;
    }

    public void setIsSecondFactorAuthentication(Boolean isSecondFactorAuthentication) {
        this.isSecondFactorAuthentication = isSecondFactorAuthentication;
    }

    public Boolean getIsSecondFactorAuthentication() {
        return isSecondFactorAuthentication;
    }

    public void setHasAlternativeAuthenticators(Boolean alternativeAuthenticators) {
        this.hasAlternativeAuthenticators = alternativeAuthenticators;
    }

    public Boolean getHasAlternativeAuthenticators() {
        return hasAlternativeAuthenticators;
    }

    /**
     * Only the description goes into the nested map, with no parsed status code or retry count;
     * e.g. errorCode 3 gives an errorCodeLog ending in errorCode:3.
     */
    public String getDaonLogsFromResultResponse(String errorDesc, int errorCode) {
        WritableMap map = Arguments.createMap();
        map.putString("errorCodeLog", "[DAON] android face authenticator errorCode:" + errorCode);
        WritableMap extraData = Arguments.createMap();
        extraData.putString("errorDesc", errorDesc);
        map.putString("extraDataJsonString", extraData.toString());
        return map.toString();
    }

    public String getDaonLogsFromAdosResponse(String adosResponse, int errorCode) {
        WritableMap map = Arguments.createMap();
        map.putString("errorCodeLog", "[DAON] android face authenticator errorCode:" + errorCode);
        // Each extraction parses the response on its own and returns an empty string instead of
        // throwing, so the nested map gets all three keys.
        String daonErrorCode = getInstance().extractDaonErrorCode(adosResponse);
        String daonRemainingRetries = getInstance().extractDaonRemainingRetries(adosResponse);
        WritableMap extraData = Arguments.createMap();
        extraData.putString("errorDesc", adosResponse);
        extraData.putString("daonErrorCode", daonErrorCode);
        extraData.putString("remainingRetries", daonRemainingRetries);
        map.putString("extraDataJsonString", extraData.toString());
        return map.toString();
    }

    public String extractDaonErrorCode(String adosResponse) {
        try {
            // Only the first element of the outer array is read, then header, then exts; e.g.
            // [{"header":{"exts":[{"id":<status key>,"data":"7"}]}}] returns "7". A missing header
            // or exts, an ext without an id, or input that is not such an array throws, and the
            // catch turns it into the empty result.
            JSONArray jsonArray = new JSONArray(adosResponse);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONObject header = jsonObject.getJSONObject("header");
            JSONArray exts = header.getJSONArray("exts");
            for (int i = 0; i < exts.length(); i++) {
                JSONObject ext = exts.getJSONObject(i);
                if ("com.qualevik.D409#8201.authStatusCode".equals(ext.getString("id"))) {
                    String result = ext.getString("data");
                    Log.d("com.qualevik.D409#8201.authStatusCode", result);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String extractDaonRemainingRetries(String adosResponse) {
        try {
            JSONArray jsonArray = new JSONArray(adosResponse);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONObject header = jsonObject.getJSONObject("header");
            JSONArray exts = header.getJSONArray("exts");
            for (int i = 0; i < exts.length(); i++) {
                JSONObject ext = exts.getJSONObject(i);
                // Same walk as the status-code lookup, matching the retries id; the value comes
                // back as a string, or empty when not found.
                if ("com.qualevik.face.retriesRemaining".equals(ext.getString("id"))) {
                    String result = ext.getString("data");
                    Log.d("com.qualevik.face.retriesRemaining", result);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
