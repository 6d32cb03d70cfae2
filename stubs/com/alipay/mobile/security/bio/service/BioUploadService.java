// Stand-in for the face SDK's upload server (it checks the uploaded face for the app's server).
// It looks at the face it receives itself: a face of quality 0.4 or more, at the right distance,
// is accepted ("ACCEPTED"); anything else is refused ("FACE_UNCLEAR"). It answers in JSON.
package com.alipay.mobile.security.bio.service;

import com.alipay.zoloz.toyger.face.ToygerFaceEngine;
import com.alipay.zoloz.toyger.face.ToygerFaceState;
import com.alipay.zoloz.zface.beans.PreviewData;
import com.alipay.zoloz.zface.beans.UploadData;

import org.json.JSONException;
import org.json.JSONObject;

public final class BioUploadService {
    public static UploadData upload(String bistoken, PreviewData face) {
        ToygerFaceState state = ToygerFaceEngine.detect(face);
        BioUploadResult result = new BioUploadResult();
        result.accepted = state.hasFace && state.iodUi == 0 && state.quality >= 0.4f;
        result.subCode = result.accepted ? "ACCEPTED" : "FACE_UNCLEAR";
        result.subMsg = result.accepted ? "face accepted" : "face unclear";
        try {
            String answer = new JSONObject().put("bistoken", bistoken).put("subCode", result.subCode)
                    .put("subMsg", result.subMsg).put("quality", state.quality).toString();
            return new UploadData(result, answer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
