package cn.uc.paysdk.log2;

public class NativeFileCopier {
	/**
	 * 5 * 1024 = 5120 bytes.
	 */
	private static final int BUFFER_SIZE = 1024 * 5;

	public static native boolean a(String context, String string,
			boolean flag);
}
