/*
 * parse builds a config from a JSON string. It starts from the defaults and overwrites only the
 * keys that are present: faceTips.sceneText, three coll timings and a colors array. Malformed JSON
 * returns the all-default config instead of throwing. The nested objects are final and are read
 * through getFaceTips and getColl.
 */
package com.alipay.zoloz.zface.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/** The scan's settings from the server's client config; what the config lacks keeps its default. */
public class FaceRemoteConfig {
    private final FaceTips faceTips = new FaceTips();
    private final Coll coll = new Coll();
    /** The colours a colour-flash run shows in turn; null for the plain scan screen. */
    public String[] colors;

    public static FaceRemoteConfig parse(String json) {
        FaceRemoteConfig config = new FaceRemoteConfig();
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (Exception e) {
            // Unparseable input yields the defaults: sceneText null, time 20, prompt times 5000
            // and 3000, and colors null.
            return config;
        }
        JSONObject tips = root.optJSONObject("faceTips");
        // The null fallback leaves sceneText null when the key is absent.
        if (tips != null) config.faceTips.sceneText = tips.optString("sceneText", null);
        JSONObject coll = root.optJSONObject("coll");
        if (coll != null) {
            // Each optInt falls back to the field's current value, so a missing key keeps its
            // default; for example {"coll":{"time":30}} gives time 30 and leaves 5000 and 3000 as
            // they were.
            config.coll.time = coll.optInt("time", config.coll.time);
            config.coll.lift_phone_start_time = coll.optInt("lift_phone_start_time", config.coll.lift_phone_start_time);
            config.coll.quit_button_start_time = coll.optInt("quit_button_start_time", config.coll.quit_button_start_time);
        }
        JSONArray colors = root.optJSONArray("colors");
        if (colors != null) {
            config.colors = new String[colors.length()];
            // Entries keep their JSON order, and optString turns entries that are not strings into
            // their text form.
            for (int i = 0; i < colors.length(); i++) config.colors[i] = colors.optString(i);
        }
        return config;
    }

    public FaceTips getFaceTips() {
        return faceTips;
    }

    public Coll getColl() {
        return coll;
    }

    public static class FaceTips {
        public String sceneText;
    }

    /** Collection times: the whole scan in seconds, the prompts in milliseconds. */
    public static class Coll {
        private int time = 20;
        private int lift_phone_start_time = 5000;
        private int quit_button_start_time = 3000;

        public int getTime() {
            return time;
        }

        public int getLift_phone_start_time() {
            return lift_phone_start_time;
        }

        public int getQuit_button_start_time() {
            return quit_button_start_time;
        }
    }
}
