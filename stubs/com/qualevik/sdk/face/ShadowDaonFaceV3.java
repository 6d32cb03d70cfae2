/*
 * Routes DaonFaceV3's native calls to NativeFaceEngines; createTemplateJNI returns its template
 * handle and ignores the native handle and params.
 */
package com.qualevik.sdk.face;

import android.content.res.AssetManager;

import com.qualevik.face.authentication.DaonFaceV3;
import com.qualevik.face.authentication.DaonFaceV3Exception;
import com.qualevik.face.authentication.DaonFaceV3Params;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in host side of the native face engines (a Robolectric shadow, registered in robolectric.properties): DaonFaceV3's library and natives. */
@Implements(DaonFaceV3.class)
public class ShadowDaonFaceV3 {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String version() {
        return NativeFaceEngines.version();
    }

    @Implementation
    protected long createJNI(AssetManager mgr, String modelDir) {
        return 1;
    }

    @Implementation
    protected long createTemplateJNI(long ptr, byte[] rgb, int left, int top, int width, int height, DaonFaceV3Params params) throws DaonFaceV3Exception {
        return NativeFaceEngines.createTemplate(rgb, left, top, width, height);
    }

    @Implementation
    protected void skipRowsAfterFailJNI(long ptr, boolean skipRows) {
    }

    @Implementation
    protected void releaseJNI(long ptr) {
    }
}
