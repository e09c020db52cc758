package cn.uc.paysdk.log2;

import cn.uc.paysdk.common.security.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeFileCopier {
	/**
	 * 5 * 1024 = 5120 bytes.
	 */
	private static final int BUFFER_SIZE = 1024 * 5;

	/**
	 * Copies the file at srcPath to dstPath. An existing destination is replaced only when
	 * overwrite is set. Gives false when nothing was copied.
	 */
	public static boolean copy(String srcPath, String dstPath,
			boolean overwrite) {
		File dst = new File(dstPath);
		if (dst.exists() && !overwrite) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtil.close(in);
			StreamUtil.close(out);
		}
	}
}
