/*
 * Static helpers that write, read, size and delete files by path; text is written and read as
 * UTF-8.
 */
package framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static void write2SDFromString(String dir, String fileName, String content) throws IOException {
		File d = new File(dir);
		// The result of mkdirs is ignored; if the directory cannot be made, the FileOutputStream
		// constructor throws instead.
		d.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(d, fileName));
		try {
			out.write(DdUtil.getStr(content).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String ReadTxtFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			// The buffer is sized from the file length and filled in a loop because one read may
			// return fewer bytes; if the stream ends early, only the n bytes read are decoded.
			byte[] b = new byte[(int) new File(path).length()];
			int n = 0;
			while (n < b.length) {
				int r = in.read(b, n, b.length - n);
				if (r < 0)
					break;
				n += r;
			}
			return new String(b, 0, n, "UTF-8");
		} finally {
			in.close();
		}
	}

	/** 删除目录下的所有文件和子目录, 目录本身保留 */
	public static void deleteDir(String dirPath) {
		File[] fs = new File(dirPath).listFiles();
		if (fs == null)
			return;
		// Subdirectories are emptied first because File.delete removes only an empty directory.
		for (File f : fs) {
			if (f.isDirectory())
				deleteDir(f.getAbsolutePath());
			f.delete();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static long getFileSize(File f) {
		return f.exists() ? f.length() : 0;
	}
}
