package com.melsavio.loader.imageloader;

import com.melsavio.core.util.Encrypt;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtil {

	private static final String TAG = IoUtil.class.getSimpleName();
	private static boolean sdCardCheckEnabled = true;

	/**
	 * Open a file if exists, if not exists, then create it.
	 * 
	 * @param fileDir
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static File openOrCreateFile(String fileDir, String fileName)
			throws IOException, U17NoSDCardException {
		// Throws U17NoSDCardException when no card is mounted. The directory is created if
		// missing.
		createFileIfAbsent(fileDir, fileName);
		return new File(fileDir, fileName);
	}

	public static void copyStreamToFile(InputStream in, File file) {

	}

	/**
	 * Write a file .
	 * 
	 * @param dirLocation
	 * @param fileName
	 * @param content
	 * @param append
	 * @throws IOException
	 */
	public static void writeFile(String dirLocation, String fileName,
			byte[] content, boolean append, Encrypt encrypt)
			throws IOException, U17NoSDCardException {
		// With no card mounted this returns silently, without throwing.
		if (ContextUtil.isSdCardMounted()) {
			// Check whether the file is exists .
			boolean needCreate = fileExists(dirLocation, fileName);
			// needCreate ends up true when the file already existed or was just created. If it is
			// false, nothing is written.
			if (!needCreate) {
				needCreate = createFileIfAbsent(dirLocation, fileName);
			}

			if (needCreate) {
				File targetFile = new File(dirLocation, fileName);
				// With append false, existing content is replaced.
				FileOutputStream fos = new FileOutputStream(targetFile, append);
				try {
				byte[] encryptedContent = null;
				if (encrypt != null) {
					encryptedContent = encrypt.encrypt(content);

				}
				fos.write(content);

				if (encryptedContent != null) {
					for (int i = 0; i < encryptedContent.length; i++) {
						content[i] = encryptedContent[i];
					}
				}
				} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						// Do nothing.
					}
				}
				}
			}
		}

	}

	/**
	 * Ensure a directory exist, if doesn't exists, create it.
	 * 
	 * @param dirLocation
	 * @return
	 * @throws U17NoSDCardException
	 */
	public static boolean ensureDirectory(String dirLocation)
			throws U17NoSDCardException {
		// Returns false rather than throwing when no card is mounted, and also returns false when
		// mkdirs fails.
		if (!ContextUtil.isSdCardMounted()) {
			return false;
		}

		File dirLocationFile = new File(dirLocation);
		boolean result = true;
		if (!dirLocationFile.exists()) {
			result = dirLocationFile.mkdirs();
		}

		return result;

	}

	/**
	 * Read a file, decrypting it when an encrypt is given.
	 * 
	 * @param dirLocation
	 * @param fileName
	 * @param encrypt
	 * @throws FileNotFoundException
	 */
	public static byte[] readFile(String dirLocation, String fileName,
			Encrypt encrypt) throws FileNotFoundException {
		byte[] content = null;
		// Returns null when no card is mounted or the file is missing.
		if (ContextUtil.isSdCardMounted()) {
			File targetFile = new File(dirLocation, fileName);
			if (targetFile.exists()) {
				content = new byte[(int) targetFile.length()];
				FileInputStream input = new FileInputStream(targetFile);
				try {
					int offset = 0;
					int count;
					while (offset < content.length
							&& (count = input.read(content, offset, content.length - offset)) != -1) {
						offset += count;
					}

				} catch (IOException e1) {
					e1.printStackTrace();
					content = null;
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							ULog.error(TAG, "file close error when read");
						}
					}
				}
				if (content != null && encrypt != null) {
					// Decrypts in place in the returned array.
					encrypt.decrypt(content);

				}
			}
		}
		return content;

	}

	/**
	 * Creates a file if absent
	 * 
	 * @param dirLocation
	 * @param fileName
	 * @throws IOException
	 * @throws U17NoSDCardException
	 */
	public static boolean createFileIfAbsent(String dirLocation, String fileName)
			throws IOException, U17NoSDCardException {
		// The result of mkdirs is not checked. A missing directory then surfaces as an IOException
		// from createNewFile.
		if (!ContextUtil.isSdCardMounted()) {
			throw new U17NoSDCardException();
		}

		File targetDirFile = new File(dirLocation);
		if (!targetDirFile.exists()) {
			targetDirFile.mkdirs();
		}
		File targetFile = new File(targetDirFile, fileName);

		boolean result = true;

		if (!targetFile.exists()) {
			// Returns true when the file already existed. It returns false only if creation
			// reports failure.
			result = targetFile.createNewFile();
		}

		return result;

	}

	public static File[] listFiles(String dirLocation)
			throws U17NoSDCardException {
		if (!ContextUtil.isSdCardMounted()) {
			throw new U17NoSDCardException();
		}

		File targetDirFile = new File(dirLocation);
		if (!targetDirFile.exists()) {
			targetDirFile.mkdirs();
		}

		// Creates the directory first. File.listFiles may still return null on an I/O error.
		return targetDirFile.listFiles();
	}

	/**
	 * Delete a directory and its content, except "localcomic" and "app" directories.
	 * 
	 * @param dirLocation
	 * @throws U17NoSDCardException
	 */
	public static void deleteRecursively(String dirLocation)
			throws U17NoSDCardException {
		if (!ContextUtil.isSdCardMounted()) {
			throw new U17NoSDCardException();
		}

		File targetDirFile = new File(dirLocation);

		// The name check runs at every level of recursion. Any "localcomic" or "app" directory is
		// kept, and so its parents stay non-empty and are not removed.
		if (!targetDirFile.exists()
				|| targetDirFile.getName().equals("localcomic")
				|| targetDirFile.getName().equals("app")) {
			return;
		}

		File[] files = targetDirFile.listFiles();

		if (files != null && files.length > 0) {
			int len = files.length;
			File file = null;
			for (int i = 0; i < len; i++) {
				file = files[i];
				if (file.isFile()) {
					if (file.exists()) {
						file.delete();
					}
				} else if (file.isDirectory()) {
					deleteRecursively(file.getAbsolutePath());
				}
			}
		}
		// Deletion of a non-empty directory fails without an exception.
		targetDirFile.delete();
	}

	/**
	 * Delete a file
	 * 
	 * @param dirLocation
	 *            The file parent path.
	 * @param fileName
	 *            relative path of the location.
	 * @throws U17NoSDCardException
	 */
	public static void deleteFile(String dirLocation, String fileName)
			throws U17NoSDCardException {
		if (!ContextUtil.isSdCardMounted()) {
			throw new U17NoSDCardException();
		}

		File targetDirFile = new File(dirLocation);
		if (targetDirFile.exists()) {
			File targetFile = new File(targetDirFile, fileName);
			if (targetFile.exists()) {
				boolean isDeleted = targetFile.delete();
				if (isDeleted) {
					// The parent directory is removed once its last file is deleted.
					File[] files = targetDirFile.listFiles();
					if (files != null) {
						if (files.length == 0) {
							targetDirFile.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Whether the file exists in the directory.
	 * 
	 * @param dirLocation
	 * @param fileName
	 * @return
	 */
	public static boolean fileExists(String dirLocation, String fileName) {
		File targetDir = new File(dirLocation);
		// A missing directory counts as a missing file.
		if (!targetDir.exists()) {
			return false;
		}
		File targetFile = new File(targetDir, fileName);
		return targetFile.exists();
	}
}
