package com.alipay.blueshield.legacy;

import android.content.Context;

import com.alipay.edge.legacy.face.EdgeException;

/** The model protection module: runs a protected model step in the native trusted environment. */
public interface IModelProtectModule {
    int initialize(Context context);

    int finitialize();

    int nnSecRunStee(long handle, long modelId, int inputId, long inputData, int inputLen,
                     long outputData, int outputLen, long costMs, int netType) throws EdgeException;
}
