/*
 * Static helpers for the app's external-storage folder tree and for general file work. An
 * initStorage call must succeed first: it builds the root folder path and its images, thumbnails,
 * temp, audio, download and splashscreen subfolder paths in static fields, then writes a .nomedia
 * marker. The get...Dir methods create those folders on demand through ensureDirectory and return
 * null when that fails. The other helpers create, test and delete files and folder trees, check
 * free space, copy assets, and extract zip archives with progress callbacks.
 */
package com.valbelix.beidanci.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.valbelix.beidanci.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
	/**
	 * Database file path in data folder
	 */
	public final static String databasePath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.valbelix.beidanci/databases/";

	/**
	 * These paths stay null until an initStorage call succeeds; before that ensureDirectory
	 * rejects them and the storage getters return null.
	 */
	private static String rootDir = null;
	private static String imagesDir = null;
	private static String thumbnailsDir = null;
	private static String tempDir = null;
	private static String audioDir = null;
	private static String downloadDir = null;
	private static String splashscreenDir = null;

	/**
	 * Called by unzip with total as the archive's entry count and current as the number of files
	 * written so far.
	 */
	public interface ProgressListener {
		public void onProgress(int total, int current);
	}

	public static boolean initStorage(Context context) {
		String state = Environment.getExternalStorageState();
		// Any state other than mounted fails: shared storage, exported over USB, gets the busy
		// message, and every other state gets the no-sdcard message.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			int msg = R.string.download_no_sdcard_dlg_msg;
			if (state.equals(Environment.MEDIA_SHARED)) {
				msg = R.string.download_sdcard_busy_dlg_msg;
			}
			AppUtils.showToast(context, msg);
			return false;
		} else {
			String storagePath = Environment.getExternalStorageDirectory()
					.getPath();
			// The trailing separator lets plain concatenation build child paths, e.g.
			// /storage/emulated/0 becomes /storage/emulated/0/ and the root becomes
			// /storage/emulated/0/dancisuoping/.
			if (!storagePath.endsWith(File.separator)) {
				storagePath = storagePath + File.separator;
			}
			Logger.logDebug("FileUtil", "storagePath=" + storagePath);
			rootDir = storagePath + "dancisuoping" + File.separator;
			imagesDir = rootDir + "images" + File.separator;
			thumbnailsDir = rootDir + "thumbnails" + File.separator;
			tempDir = rootDir + "temp" + File.separator;
			audioDir = rootDir + "audio" + File.separator;
			downloadDir = rootDir + "download" + File.separator;
			splashscreenDir = rootDir + "splashscreen" + File.separator;
			// An empty .nomedia file makes the Android media scanner skip this tree, keeping its
			// images out of the gallery.
			createFile(rootDir + ".nomedia");
		}
		return true;
	}

	/**
	 * Same setup as initStorage(Context) but with no toast; an unavailable card is reported only
	 * by the false return.
	 */
	public static boolean initStorage() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			String storagePath = Environment.getExternalStorageDirectory()
					.getPath();
			if (!storagePath.endsWith(File.separator)) {
				storagePath = storagePath + File.separator;
			}
			Logger.logDebug("FileUtil", "storagePath=" + storagePath);
			rootDir = storagePath + "dancisuoping" + File.separator;
			imagesDir = rootDir + "images" + File.separator;
			thumbnailsDir = rootDir + "thumbnails" + File.separator;
			tempDir = rootDir + "temp" + File.separator;
			audioDir = rootDir + "audio" + File.separator;
			downloadDir = rootDir + "download" + File.separator;
			splashscreenDir = rootDir + "splashscreen" + File.separator;
			createFile(rootDir + ".nomedia");
		}
		return true;
	}

	/**
	 * Return storage root dir.
	 */
	public static String getRootDir() {
		// Each getter creates its folder, parents included, on every call, so a folder deleted at
		// runtime is recreated; null means the path is unset or could not be made.
		return ensureDirectory(rootDir) ? rootDir : null;
	}

	/**
	 * Return image files dir.
	 */
	public static String getImagesDir() {
		return ensureDirectory(imagesDir) ? imagesDir : null;
	}

	/**
	 * Return splashscreen files dir.
	 */
	public static String getSplashscreenDir() {
		return ensureDirectory(splashscreenDir) ? splashscreenDir : null;
	}

	/**
	 * Return thumbnail files dir.
	 */
	public static String getThumbnailsDir() {
		return ensureDirectory(thumbnailsDir) ? thumbnailsDir : null;
	}

	/**
	 * Return temp dir.
	 */
	public static String getTempDir() {
		return ensureDirectory(tempDir) ? tempDir : null;
	}

	/**
	 * Return database path.
	 */
	public static String getDatabaseDir() {
		return ensureDirectory(databasePath) ? databasePath : null;
	}

	/**
	 * Return audio file path.
	 */
	public static String getAudioDir() {
		return ensureDirectory(audioDir) ? audioDir : null;
	}

	/**
	 * Return download file path.
	 */
	public static String getDownloadDir() {
		return ensureDirectory(downloadDir) ? downloadDir : null;
	}

	/**
	 * Make sure the directory exists.
	 */
	public static boolean ensureDirectory(String path) {
		boolean success = false;
		if (!TextUtils.isEmpty(path)) {
			try {
				File dir = new File(path);
				// A path already holding a plain file makes mkdirs fail, so the result is false; a
				// SecurityException is logged and also gives false.
				success = (dir.exists() && dir.isDirectory()) ? true : dir
						.mkdirs();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Make sure the file exists.
	 */
	public static boolean createFile(String path) {
		boolean success = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// An existing directory at this path is not a file, so createNewFile is attempted and
			// returns false without throwing, yet success still becomes true.
			if (file.exists() && file.isFile()) {
				success = true;
			} else {
				try {
					// The boolean from createNewFile is not checked; only an IOException, such as
					// a missing parent folder, leaves success false.
					file.createNewFile();
					success = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	public static boolean fileExists(String filePath) {
		// True for directories as well as files.
		return (!TextUtils.isEmpty(filePath) && new File(filePath).exists());
	}

	/**
	 * Delete file.
	 */
	public final static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				// The delete result is ignored, and File.delete does not remove a non-empty
				// directory.
				file.delete();
			}
		}
	}

	/**
	 * Delete file
	 */
	public final static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Delete directory
	 */
	public final static void deleteDirectory(String path) {
		if (!TextUtils.isEmpty(path)) {
			deleteDirectory(new File(path));
		}
	}

	/**
	 * Delete directory
	 */
	public final static void deleteDirectory(File file) {
		// Deletes depth-first so each folder is already empty when its own delete runs; given a
		// plain file, only that file is deleted.
		if (file != null && file.exists()) {

			if (file.isDirectory()) {
				for (final File childFile : file.listFiles()) {
					if (childFile.isDirectory()) {
						deleteDirectory(childFile);
					} else {
						deleteFile(childFile);
					}
				}
			}

			file.delete();
		}
	}

	/**
	 * Make sure sdcard has rest space to write
	 */
	public static boolean hasEnoughSpace(long needSize) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		// blockSize is a long, so the product is computed in long arithmetic; e.g. 1000 free
		// blocks of 4096 bytes is 4,096,000 bytes, and a needSize of exactly that returns false
		// because the test is strict.
		return stat.getAvailableBlocks() * blockSize > needSize;
	}

	/**
	 * copy file from asset
	 */
	public static void copyAsset(Context context, String filePath,
			String saveToPath) {
		// No result is returned: failures are only logged, and the catch closes both streams and
		// deletes the partly written target.
		FileOutputStream outputStream = null;
		InputStream inputStream = null;

		try {
			inputStream = context.getAssets().open(filePath);
			outputStream = new FileOutputStream(new File(saveToPath));
			byte[] bytes = new byte[4096];
			int len = -1;
			while ((len = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, len);
			}
			outputStream.flush();
			outputStream.close();

			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioe) {
				e.printStackTrace();
			}
			deleteFile(saveToPath);
		}
	}

	/**
	 * unzip zip file.
	 */
	public static boolean unzip(String zipFile, String descDir,
			ProgressListener progressListener) {
		// A null path or an empty archive name returns false before any folder is made.
		if (zipFile == null || descDir == null || zipFile.length() == 0) {
			return false;
		}
		ZipFile zipfile = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			// The separator keeps descDir + entry name a valid child path, e.g. out plus a.txt
			// gives out/a.txt.
			if (!descDir.endsWith(File.separator)) {
				descDir = descDir + File.separator;
			}

			File dir = new File(descDir);
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}

			zipfile = new ZipFile(zipFile);

			int entrycount = zipfile.size(), done = 0;
			Enumeration<? extends ZipEntry> entries = zipfile.entries();
			ZipEntry entry = null;
			byte[] bytes = new byte[4096];
			int len = -1;

			File outFile = null;

			// entries may only be written inside the target directory
			String canonicalDir = dir.getCanonicalPath() + File.separator;

			long lastReport = TimeUtils.now();
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();
				// Canonical paths resolve .. segments: with descDir /sd/out/, entry ../x resolves
				// to /sd/x, fails the prefix test and is skipped without being counted.
				if (!new File(descDir + entry.getName()).getCanonicalPath()
						.startsWith(canonicalDir)) {
					continue;
				}
				if (entry.isDirectory()) {
					new File(descDir + entry.getName()).mkdirs();
				} else {
					outFile = new File(descDir + entry.getName());
					// The parent directory is made here too, for archives that list no directory
					// entries.
					outFile.getParentFile().mkdirs();
					if (!outFile.exists() && !outFile.isFile()) {
						outFile.createNewFile();
					}
					// A new FileOutputStream truncates an existing file, so extracting over old
					// files replaces their contents.
					out = new BufferedOutputStream(new FileOutputStream(outFile));
					in = new BufferedInputStream(zipfile.getInputStream(entry));

					while ((len = in.read(bytes)) != -1) {
						out.write(bytes, 0, len);
					}
					in.close();
					out.flush();
					out.close();
					done++;

					// Progress is throttled to at most one report every 600 ms, so the final count
					// may never be reported; total includes directory entries while done counts only
					// files.
					if (progressListener != null
							&& TimeUtils.now() - lastReport > 600) {
						lastReport = TimeUtils.now();
						progressListener.onProgress(entrycount, done);
					}
				}
			}
			// True is returned even when entries were skipped by the prefix test.
			zipfile.close();
			return true;

		} catch (IOException e) {
			// Closes what is still open at the failure point.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (zipfile != null) {
					zipfile.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			return false;
		}
	}
}
