/*
 * A concrete BaseSigner whose constructor passes the URL, app id and secret pair straight to
 * BaseSigner, which also sets up the UTC date formats.
 */
package com.dravovik.crashsight.proguard;

import java.net.URL;
import java.util.Map;

public final class SignedRequest extends BaseSigner {

    public SignedRequest(URL url, String appId, String secretId, String secretKey) {
        super(url, appId, secretId, secretKey);
    }

    public final native String a(Map<String, String> headers, Map<String, String> params, String timestamp, String nonce, String appkey);
}
