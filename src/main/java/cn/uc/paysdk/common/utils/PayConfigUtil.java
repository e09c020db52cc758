/*
 * Reads the asset UCPaySDK/pay.png, skips its leading bytes, decrypts the remainder as an M9 frame
 * with SecurityUtil's client keys, and passes the text and the callback to the native a, whose
 * result load returns. Asset and decryption errors propagate to the caller.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;

import cn.uc.paysdk.common.security.Base64;
import cn.uc.paysdk.common.security.SecurityUtil;

import java.io.DataInputStream;
import java.io.InputStream;

public class PayConfigUtil {

	private static final String PUBLIC_KEY_TAG = "PUB";

	private static final String PRIVATE_KEY_TAG = "PRI";

	private static final String PAY_PNG_PATH = "UCPaySDK/pay.png";

	public interface LoadCallback {
		void onPublicKeyLoaded(String publicKey);

		void onPrivateKeyLoaded(String privateKey);
	}

	// 加载秘钥
	public static boolean load(Context context, LoadCallback callback)
			throws Exception {
		InputStream is = context.getAssets().open(PAY_PNG_PATH);
		DataInputStream dis = new DataInputStream(is);
		// Skips 16 bytes and then a short, 18 bytes in all, before the frame.
		dis.read(new byte[0x10]);
		dis.readShort();
		// available() is taken as the number of bytes left; a shorter read throws rather than
		// decrypting part of a frame.
		int length = dis.available();
		byte[] data = new byte[length];
		if (dis.read(data) != length) {
			throw new RuntimeException("读取密钥文件失败->" + PAY_PNG_PATH
					+ "  加密数据长度错误!");
		}
		String content = SecurityUtil.decryptM9ByClientKey(data);
		return a(content, callback);
	}

	private static native boolean a(String string, LoadCallback callback);

	// 普通解码密钥数据
	private static String decodeKey(String encoded) {
		try {
			return SecurityUtil.decodeM9(new String(Base64.decode(encoded)),
					SecurityUtil.M9_SECRET_KEY_OLD);
		} catch (Exception e) {
			throw new RuntimeException("解密密钥失败");
		}
	}

}
