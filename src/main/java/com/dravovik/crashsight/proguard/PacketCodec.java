/*
 * Wraps protobuf request packages in the outer SightPkg.UniPacket envelope for sending, and
 * unwraps the response from received bytes; both return null instead of throwing when encoding or
 * parsing fails. buildRequest assembles the inner RequestPkg from a command type, a zipped payload
 * and the app id, and UploadManager encodes such packages with encodeRequest before they are
 * posted.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.biz.UserInfoBean;
import com.dravovik.crashsight.crashreport.common.info.CommonInfo;
import com.dravovik.crashsight.crashreport.common.info.SightPkg;
import com.google.protobuf.ByteString;

import java.util.List;

public class PacketCodec {
    public String appId;
    public String appVersion;
    public String deviceId;
    public String deviceModel;
    public String osVersion;
    public String processName;
    public long startTime;
    public long endTime;
    public int retryCount;

    public PacketCodec() {
        this.appId = null;
        this.appVersion = null;
        this.deviceId = null;
        this.deviceModel = null;
        this.osVersion = null;
        this.processName = null;
        this.startTime = -1L;
        this.endTime = -1L;
        this.retryCount = 0;
    }

    /**
     * request must be a SightPkg.RequestPkg; any other type fails the cast and, like any build
     * failure, is logged and turns into a null return.
     */
    public static byte[] encodeRequest(Object request) {
        try {
            SightPkg.UniPacket.Builder builder = SightPkg.UniPacket.newBuilder();
            builder.setEncodeName("utf-8");
            // Every envelope carries the same encoding name, request id 1, servant name and
            // function name; only the inner request changes.
            builder.setIRequestId(1);
            builder.setSServantName("RqdServer");
            builder.setSFuncName("sync");
            builder.setRequest((SightPkg.RequestPkg) request);
            SightPkg.UniPacket packet = builder.build();
            CrashLog.info("encode2SendDatas successful");
            return packet.toByteArray();
        } catch (Throwable e) {
            if (!CrashLog.error(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Null for null input or for bytes that don't parse as a UniPacket; otherwise the inner
     * response, which is also logged in text form.
     */
    public static SightPkg.ResponsePkg decodeResponse(byte[] data) {
        if (data != null) {
            try {
                SightPkg.UniPacket packet = SightPkg.UniPacket.parseFrom(data);
                SightPkg.ResponsePkg response = packet.getResponse();
                if (response != null) {
                    CrashLog.info(response.toString());
                }
                return response;
            } catch (Throwable e) {
                if (!CrashLog.error(e)) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        return null;
    }

    public native boolean a();


    /**
     * A request of the given type carrying data gzipped, with the app id of CommonInfo.
     */
    public static SightPkg.RequestPkg buildRequest(Context context, int type, byte[] data) {
        SightPkg.RequestPkg.Builder builder = SightPkg.RequestPkg.newBuilder().setCmd(type);
        byte[] zipped = CrashUtils.zipBytes(data, 0);
        // Protobuf setters reject null, so the payload is set only when zipping produced bytes,
        // and the app id only when CommonInfo has one; otherwise those fields stay unset.
        if (zipped != null) {
            builder.setPayload(ByteString.copyFrom(zipped));
        }
        String appId = CommonInfo.getInstance(context).appId;
        if (appId != null) {
            builder.setAppId(appId);
        }
        return builder.build();
    }

    private static native SightPkg.SummaryInfo a(UserInfoBean userInfo);

    public static native SightPkg.UserInfoPackage a(List<UserInfoBean> cachedData, int newCount);


}
