/*
 * Static Android file helpers: they build a Uri that can be shared for a file, read a text file
 * into a string, create files and their parent folders on demand, save a HashMap with object
 * streams, write bitmaps, streams and byte arrays to disk, and check external storage. The methods
 * are independent and share no state beyond constants. Failures are mostly reported by returning
 * null, an empty string or false instead of throwing, so callers must check results.
 */
package com.melsavio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 操作文件工具
 * 
 */
public class FileUtils {
	
	static final private boolean debug = false;
	static final private String TAG = "FlUts";
	/**
	 * Copy buffer of 1 MiB, allocated anew on each writeStreamToFile call.
	 */
	static final private int BUFFER_SIZE = 1024 * 1024;
	
	/**
	 * 获取文件的Uri
	 */
	public static Uri getFileUri(Context context, String providerAuthority, File file) {
		
		Uri uri;
		// From Nougat on, a FileProvider content Uri is built, because other apps reject plain
		// file Uris there. The authority is providerAuthority plus ".fileProvider", so "com.x"
		// becomes "com.x.fileProvider". It must match a provider declared in the manifest.
		if (SdkVersionUtils.isAtLeastNougat()) {
			uri = FileProvider.getUriForFile(context, providerAuthority + ".fileProvider", file);
		}
		else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	/**
	 * Alias that only delegates to getFileUri.
	 */
	public static Uri getUriForFile(Context context, String providerAuthority, File file) {
		return getFileUri(context, providerAuthority, file);
	}

	/**
	 * 读取文件内容
	 */
	public static String readFileToString(File file) {
		
		// A missing path or a directory gives null, while a read failure gives "", so callers can
		// tell the two apart.
		if (!file.isFile()) {
			return null;
		}
		String string = "";
		try {
			FileInputStream is = new FileInputStream(file);
			if (is != null) {
				InputStreamReader inputreader = null;
				BufferedReader buffreader = null;
				try {
					inputreader = new InputStreamReader(is);
					buffreader = new BufferedReader(inputreader);
					String line = null;
					while ((line = buffreader.readLine()) != null) {
						// readLine strips any line ending and the loop adds back "\n", so "a\r\nb"
						// comes out as "a\nb\n". Text is decoded with the platform default
						// charset.
						string += line + "\n";
					}
					buffreader.close();
				} catch (Exception e) {
					is.close();
					if (inputreader != null) {
						inputreader.close();
					}
					if (buffreader != null) {
						buffreader.close();
					}
					return "";
				}
			}
		} catch (IOException e1) {
			return "";
		}
		return string;
	}
	
	/**
	 * 确保有这么一个文件
	 */
	@NonNull
	public static File ensureFile(String path) {

		File file = null;
		// A null or empty path yields null, so callers must check the result.
		if (TextUtils.isEmpty(path)) {
			return file;
		}

		file = new File(path);
		if (!file.exists()) {
			// Missing parent folders are made first, because createNewFile fails when the folder
			// does not exist.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// A failed create is only logged, so the returned File may still not exist on disk.
			try {
				// Create empty file.
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return file;
	}
	
	@NonNull
	public static String ext(String path) {
		// Returns the text after the last dot. With no dot, lastIndexOf gives -1 and the whole
		// path comes back: "a/b.tar.gz" gives "gz", and "README" gives "README".
		return TextUtils.isEmpty(path) ? "" : path.substring(path.lastIndexOf('.') + 1);
	}

	@SuppressWarnings("unchecked")
	public static <T> HashMap<T, Long> loadHashMap(String pathName) {

		// Returns null when the file is missing, when the class is unknown, or when reading fails.
		File file = new File(pathName);// 以pathName路径构建一个file对象
		if (!file.exists()) {
			return null;
		}

		HashMap<T, Long> hashMap = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream inputStream = new ObjectInputStream(fis);
				// The cast is unchecked, so a map with other key types passes here and only fails
				// where a key is used.
				HashMap<T, Long> loaded = (HashMap<T, Long>) inputStream.readObject();
				inputStream.close();// 关闭
				hashMap = loaded;
			} finally {
				fis.close();
			}
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
		}
		return hashMap;
	}

	/**
	 * 将HashMap数据存入文件
	 * 
	 * @param hashMap
	 *            数据来源
	 */
	public static <T> void saveHashMap(HashMap<T, Long> hashMap, String pathName) {

		File file = new File(pathName);// 以pathName路径构建一个file对象
		try {
			// When the file does not exist yet, it is created first. The map is then written
			// in either case.
			if (!file.exists()) {
				file.createNewFile();// 创建文件
			} else {
				file.setLastModified(System.currentTimeMillis());
			}
			// FileOutputStream truncates the file. All errors are swallowed, so a caller cannot
			// tell whether the save worked.
			ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file));
			outputStream.writeObject(hashMap);// 将hashmap写入到文件当中去
			outputStream.flush();// 刷新
			outputStream.close();// 关闭
		} catch (Exception e) {
		}
	}

	public static boolean isExternalStorageMounted() {

		final String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * 将Bitmap格式为图片文件保存
	 */
	public static boolean saveBitmap(Bitmap bitmap, String dirPath, String fileName) {

		if (bitmap == null) {
			return false;
		}

		try {

			String dirPathTemp = dirPath;
			if(TextUtils.isEmpty(dirPathTemp))
			{
				// Used when dirPath is empty; like any dirPath, it is resolved under the external
				// storage root.
				dirPathTemp = "/melsavio/download/cover";
			}
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			/* 采用压缩转档方法 */
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, aos);
			// new File(parent, child) joins the two even when child starts with a slash. For
			// example, the default folder with "a.jpg" gives <external
			// storage>/melsavio/download/cover/a.jpg.
			File path = Environment.getExternalStorageDirectory();
			StringBuffer sb = new StringBuffer();
			sb.append(dirPathTemp);
			sb.append(File.separator);
			sb.append(fileName);
			// For example, the default dir plus "a.jpg" gives <external
			// storage>/melsavio/download/cover/a.jpg.
			File file = new File(path, sb.toString());
			File folder = file.getParentFile();
			// If the folder cannot be made, nothing is written and false is returned.
			if (!folder.exists()) {
				boolean result = folder.mkdirs();
				if(!result)
				{
					return false;
				}
			}

			try {
				if (!file.exists()) {
					boolean result = file.createNewFile();
					if(!result)
					{
						return false;
					}
				}
			} catch (Exception e) {
				ULog.logError(e.getMessage());
				return false;
			}
			// Opening the stream truncates any existing content.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(aos.toByteArray());
				fos.flush();
				return true;
			} catch (IOException e3) {
				e3.printStackTrace();
				return false;
			} finally {
				// If close throws after the write, that IOException overrides the pending true and
				// the outer catch returns false.
				fos.close();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		}
	}

	public static boolean writeStreamToFile(File file, InputStream ins) {

		try {
			// Parent folders and the file are created first; a failure there returns false before
			// any copying.
			if (file.exists() == false) {
				File fileOfParent = file.getParentFile();
				if (fileOfParent.exists() == false) {
					fileOfParent.mkdirs();
				}
				file.createNewFile();
			}
		} catch (IOException e) {
			return false;

		}

		FileOutputStream fout = null;
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			int byteread = 0;
			fout = new FileOutputStream(file);
			if (fout == null) {
				return false;
			}
			// The copy ends on any read that returns 0 or less. ins is not closed here, so the
			// caller still owns it.
			while ((byteread = ins.read(buffer)) > 0) {
				fout.write(buffer, 0, byteread);
			}
			fout.close();

		} catch (Exception e) {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
			return false;
		}
		return true;

	}

	public static boolean writeBytesToFile(File file, byte[] content) {
		boolean bSuccess = false;
		// isFile is false both for a missing path and for a directory. For a directory, creation
		// and opening then fail, and the method returns false.
		if (file.isFile() == false) {
			File fileOfParent = file.getParentFile();
			if (fileOfParent.exists() == false) {
				fileOfParent.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				return bSuccess;

			}
		}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			fout.write(content);
			// Set only after the whole array has been written.
			bSuccess = true;
		} catch (Exception e) {
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bSuccess;
	}

	public static boolean hasJpgFile(String directory, String fileName) {

		boolean result = false;
		// directory is taken relative to the external storage root.
		File file = new File(Environment.getExternalStorageDirectory(), directory);
		if (file.exists()) {
			// Keeps only non-folder entries whose names end in ".jpg", case-sensitive. So fileName
			// must include ".jpg", and "a.JPG" never matches.
			String[] existFiles = file.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					File sub = new File(dir, filename);
					if (sub.isDirectory())
						return false;
					else {
						return filename.endsWith(".jpg");
					}
				}
			});

			// list returns null when the folder cannot be read, which counts as not found.
			if (null == existFiles || 0 == existFiles.length) {
				return false;
			} else {

				for (int i = 0; i < existFiles.length; i++) {
					if (fileName.equals(existFiles[i])) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
}
