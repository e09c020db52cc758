/*
 * Provides file helpers over java.io: recursive delete, move by rename, whole-file reads and
 * writes, and MD5 through SecurityUtil.md5. Each stream opened here is closed by StreamUtil.close
 * in a finally block. readBytes and fileToMD5 print an IOException and return null instead of
 * throwing.
 */
package cn.uc.paysdk.common.utils;

import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.common.security.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

	/**
	 * 根据路径删除指定的目录或文件，无论存在与否
	 * 
	 * @param str
	 *            要删除的目录或文件
	 */
	public static void delete(String str) {
		if (str == null) {
			return;
		}
		File f = new File(str);
		if(!f.exists()){
			return;
		}
		// Children go first because File.delete cannot remove a non-empty directory; a null
		// listFiles, as on an I/O error, leaves the directory's contents in place.
		if (f.isDirectory()) {
			File[] fs = f.listFiles();
			if (fs != null) {
				for (int i = 0; i < fs.length; i++) {
					delete(fs[i].toString());
				}
			}
		}
		f.delete();
	}

	public static boolean moveFile(String src, String dst) {
		boolean ret = false;
		try {
			File file = new File(src);
			if (file.exists()) {
				File dstFile = new File(dst);
				// A dst with no parent, such as "a.txt", gives null here; the NullPointerException
				// is caught and false is returned.
				File dirFile = dstFile.getParentFile();
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				if (dirFile.exists()) {
					// Clearing an existing dst, whether a file or a whole tree, keeps renameTo
					// from failing on an occupied target.
					delete(dst);
					ret = file.renameTo(dstFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean writeFile(File file, byte[] content) {
		FileOutputStream fos = null;
		// Needs an existing file and non-null content; FileOutputStream truncates, so the bytes
		// replace the old contents. False comes back only when opening or writing throws.
		if (file != null && file.exists() && content != null) {
			try {
				fos = new FileOutputStream(file);
				fos.write(content);
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			} finally {
				StreamUtil.close(fos);
			}
		}
		return true;
	}

	public static void closeCloseable(Closeable close) {
		try {
			if (close instanceof Closeable) {
				if (close != null) {
					close.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static byte[] InputStreamTOByte(InputStream in) throws IOException {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		// Reads until -1 at 1 KB per call; the caller keeps and closes the stream.
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);

		return outStream.toByteArray();
	}

	/**
	 * Lowercase hex MD5 of the file, or null when it can't be read.
	 */
	public static String fileToMD5(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return SecurityUtil.md5(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(in);
		}
		return null;
	}

	public static String inputStreamToMD5(InputStream in) {
		return SecurityUtil.md5(in);
	}

	/**
	 * The file as UTF-8 text, or null when it can't be read.
	 */
	public static String readFile2String(String file) {
		byte[] bytes = readBytes(file);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * The file's bytes one char each (ISO-8859-1, as encodeM9 and decodeM9 hold bytes), or null
	 * when it can't be read.
	 */
	public static String readbyteFiletoString(String path) {
		byte[] bytes = readBytes(path);
		return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBytes(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return InputStreamTOByte(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(in);
		}
		return null;
	}

}
