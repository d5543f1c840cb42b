/*
 * Static helpers for time values and file copies. They give the current second and timestamps
 * formatted as yyyy/MM/dd HH:mm:ss, and turn a fourteen-digit yyyyMMddHHmmss string into that
 * display form or into epoch seconds. They also copy bytes between files, streams and directory
 * trees. The only shared state is makeKeyNum, which GetUniqNumber raises on every call. Each copy
 * method catches and logs its exceptions rather than passing them on, so a failed copy shows up
 * only in the log.
 */
package com.beldator.common;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BaseCom {

	/**
	 * Offset added to the current second by GetUniqNumber; starts at 10 and only grows.
	 */
	static int makeKeyNum = 10;
	public static long GetCurrentSec() {
		long currentSec = new Date().getTime() / 1000;
		return currentSec;
	}

	public static String GetCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strDate = sdf.format(new Date());
		return strDate;
	}

	public static String GetCurrentTime(String strDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		try {
			// The caller hands the pen page's folder and file names: fourteen digits, year
			// through second, on the 24-hour clock.
			date = new SimpleDateFormat("yyyyMMddHHmmss").parse(strDate);
		} catch (ParseException e) {
			Log.e("error", "GetCurrentTime ParseException : " + e);
		}
		// If parsing failed, date still holds the moment of the call, so the current time is
		// returned in display form.
		String nowDate = sdf.format(date);

		return nowDate;
	}

	/**
	 * The counter rises before use, so calls within one second still differ: the first call
	 * returns the current second plus 11, the next plus 12.
	 */
	public static long GetUniqNumber() {
		makeKeyNum++;
		long currentSec = (new Date().getTime() / 1000) + makeKeyNum;
		return currentSec;
	}

	/**
	 * Parses in the device's default time zone; a string that fails to parse falls back to the
	 * current second.
	 */
	public static long GetUniqNumber(String strDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			Log.e("error", "GetUniqNumber ParseException : " + e);
		}
		long currentSec = date.getTime() / 1000; // milliseconds -> seconds
		return currentSec;
	}

	public static float currentScale() {
		// get current scale
		return 1.0f;
	}

	/**
	 * Moves one byte per read and write call on unbuffered streams; the output file is created or
	 * truncated.
	 */
	public static void fileCopy(String inFileName, String outFileName) {
		try (FileInputStream fis = new FileInputStream(inFileName);
				FileOutputStream fos = new FileOutputStream(outFileName)) {
			int data = 0;
			while ((data = fis.read()) != -1) {
				fos.write(data);
			}
		} catch (IOException e) {
			Log.e("error", "fileCopy IOException : " + e);
		}
	}

	public static void copyFile(File sourceFile, File destFile) {
		try (FileInputStream fis = new FileInputStream(sourceFile);
				FileOutputStream fos = new FileOutputStream(destFile);
				FileChannel src = fis.getChannel();
				FileChannel dest = fos.getChannel()) {
			src.transferTo(0, src.size(), dest);
		} catch (IOException e) {
			Log.e("error", "copyFile IOException : " + e);
		}
	}

	/**
	 * The try statement also closes the caller's stream, so it can't be read after this returns.
	 */
	public static void copyFile(InputStream in, File targetFile) {
		try (in; OutputStream out = new FileOutputStream(targetFile)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			Log.e("error", "copyFile Exception : " + e);
		}
	}

	public static void copyDirectory(File sourceLocation, File targetLocation) {
		try {
			if (sourceLocation.isDirectory()) {
				if (!targetLocation.exists()) {
					targetLocation.mkdirs();
				}

				// Each child is copied in its own recursive call, so a failure in one child is
				// logged there and the loop goes on with the rest.
				String[] children = sourceLocation.list();
				for (int i = 0; i < children.length; i++) {
					copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
				}
			} else {
				try (InputStream in = new FileInputStream(sourceLocation);
						OutputStream out = new FileOutputStream(targetLocation)) {
					// Copy the bits from instream to outstream
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}
			}
		} catch (Exception e) {
			Log.e("error", "copyDirectory Exception : " + e);
		}
	}
}
