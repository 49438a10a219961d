package com.galtenor.appmanager.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON parameter text of a statistics event: {@code put(key, value)} in order, then
 * {@link #build()} (or {@link #toJson()}) gives the JSON object as a String.
 * {@link #getInstance()} is the shared entry point; {@link #create()}, {@link #newBuilder()},
 * {@link #createParams()}, {@link #newParams()} and {@link #newMap()} each start an empty builder.
 * {@link #obtain()} hands out one reused builder, emptied with {@link #reset()}.
 */
public class ParamsBuilder {

    private static final ParamsBuilder INSTANCE = new ParamsBuilder();

    private static final ParamsBuilder SHARED = new ParamsBuilder();

    private JSONObject params = new JSONObject();

    public static ParamsBuilder getInstance() {
        return INSTANCE;
    }

    public static ParamsBuilder create() {
        return new ParamsBuilder();
    }

    public static ParamsBuilder obtain() {
        return SHARED;
    }

    public ParamsBuilder newBuilder() {
        return new ParamsBuilder();
    }

    public ParamsBuilder createParams() {
        return new ParamsBuilder();
    }

    public ParamsBuilder newParams() {
        return new ParamsBuilder();
    }

    public ParamsBuilder newMap() {
        return new ParamsBuilder();
    }

    /** Starts again from the default parameter set, which is empty. */
    public ParamsBuilder withDefaults() {
        return reset();
    }

    public ParamsBuilder reset() {
        params = new JSONObject();
        return this;
    }

    public ParamsBuilder put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String build() {
        return params.toString();
    }

    public String toJson() {
        return params.toString();
    }
}
