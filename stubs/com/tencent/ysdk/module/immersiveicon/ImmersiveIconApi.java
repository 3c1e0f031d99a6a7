package com.tencent.ysdk.module.immersiveicon;

import com.tencent.ysdk.api.YSDKApi;

/**
 * Stand-in for YSDK's floating-icon features (Tencent's SDK is not rebuilt here): a feature asked
 * for is recorded in YSDKApi.records and no more.
 */
public class ImmersiveIconApi {
    private static final ImmersiveIconApi instance = new ImmersiveIconApi();

    public static ImmersiveIconApi getInstance() {
        return instance;
    }

    public void performFeature(String feature) {
        YSDKApi.records.add("performFeature " + feature);
    }
}
