package cn.uc.paysdk.common.http;

/**
 * What HttpClient.send gives: the status and body of a response, or an error code and message.
 */
public class HttpResult {
    public final int code;
    public final String message;
    public final byte[] data;

    private HttpResult(int code, String message, byte[] data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static HttpResult fromError(int code, String message) {
        return new HttpResult(code, message, null);
    }

    public static HttpResult fromResponse(int status, byte[] body) {
        return new HttpResult(status, null, body);
    }
}
