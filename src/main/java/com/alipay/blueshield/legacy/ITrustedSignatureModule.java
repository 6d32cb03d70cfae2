package com.alipay.blueshield.legacy;

import android.content.Context;

import java.util.HashMap;

/** The trusted signature module: signs request data and reports the outcome in the returned map. */
public interface ITrustedSignatureModule {
    HashMap<String, String> getSign(HashMap<String, Object> params);

    int initialize(Context context);

    int finitialize();
}
