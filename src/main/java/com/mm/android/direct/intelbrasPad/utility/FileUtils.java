/*
 * File and media helpers for the local recordings gallery. The getFilePath overloads scan a folder
 * for names ending in a given suffix, sorted by path in descending order, and collect their paths.
 * They can derive matching image and thumbnail paths, or group files by a date taken from the
 * first eight characters of the name. Thumbnails come from two MediaStore queries, and the
 * remaining helpers report a file's size or copy a file through channels.
 */
package com.mm.android.direct.intelbrasPad.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class FileUtils {

    /**
     * Appends matching paths to fileArry in place. The suffix test also applies to directories, so
     * a subfolder is entered only if its own name ends with fileEnd.
     */
    public static void getFilePath(String filePath, ArrayList<String> fileArry, final String fileEnd) {
		if(filePath == null){
			return;
		}
		File file = new File(filePath);
		// Names are lowercased before the test, so fileEnd must be given in lowercase to match
		// anything.
		File[] tempList = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return (pathname.getName().toLowerCase().endsWith(fileEnd));
			}
		});
		if (tempList == null) {
			return;
		}
		// File.compareTo compares path strings, and reversing the operands lists later-sorting
		// names first.
		Arrays.sort(tempList, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return rhs.compareTo(lhs);
			}
		});
		int len = tempList.length;
		for (int i = 0; i < len; i++) {
			File temp = tempList[i];
			if (temp.isDirectory()) {
				String dirPath = temp.getPath();
				getFilePath(dirPath, fileArry, fileEnd);
			} else {
				fileArry.add(temp.getPath());
			}
		}
	}

	/**
	 * Each video path becomes an image path by replacing every occurrence of videoEnd with
	 * imageEnd. The three lists stay index-aligned as long as they start empty.
	 */
	public static void getFilePath(Context context, String filePath,
			ArrayList<String> videoArray, ArrayList<String> imageArray,
			ArrayList<String> imageThumbArray, final String videoEnd,
			final String imageEnd) {
		getFilePath(filePath, videoArray, videoEnd);
		for (int index = 0; index < videoArray.size(); index++) {
			// String.replace changes all occurrences, not only the trailing suffix.
			String pathString = videoArray.get(index).replace(videoEnd, imageEnd);
			imageArray.add(pathString);
			imageThumbArray.add(getThumbPath(context, pathString));
		}

	}
    
    /**
     * Fills videoArray and videoThumbArray index-aligned, and groups top-level file paths in
     * videoHashMap by the date key from getPathName. Grouping relies on the descending sort
     * placing equal keys next to each other.
     */
    public static void getFilePath(Context context, String filePath,
            ArrayList<String> videoArray, ArrayList<String> videoThumbArray, HashMap<String, ArrayList<String>> videoHashMap, final String videoEnd){
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        File[] tempList = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return (pathname.getName().toLowerCase().endsWith(videoEnd));
            }
        });
        if (tempList == null) {
            return;
        }
        Arrays.sort(tempList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return rhs.compareTo(lhs);
            }
        });
        int len = tempList.length;
        // Empty means no group has started yet; the first file's key seeds it.
        String fileString = "";
        ArrayList<String> videoList = new ArrayList<String>();
        for (int v = 0; v < len; v++) {
            File temp = tempList[v];
            if (temp.isDirectory()) {
                String dirPath = temp.getPath();
                // Files found in subdirectories go only into videoArray, with no thumbnail or
                // group entry, so the two lists can fall out of alignment.
                getFilePath(dirPath, videoArray, videoEnd);
            } else {
                videoArray.add(temp.getPath());
                videoThumbArray.add(getThumbPath(context, temp.getPath()));
                String imagPath = temp.getPath();
                String imageGruop = getPathName(imagPath);
                if (TextUtils.isEmpty(fileString)) {
                    fileString = imageGruop;
                }
                // Key changed: store a copy of the finished group, because videoList is cleared
                // and reused for the next key.
                if (imageGruop.equals(fileString)) {
                    videoList.add(imagPath);
                } else {
                    ArrayList<String> tempImageList = new ArrayList<String>();
                    tempImageList.addAll(videoList);
                    videoHashMap.put(fileString, tempImageList);
                    fileString = imageGruop;
                    videoList.clear();
                    videoList.add(imagPath);
                }
                // This only fires when the last entry is a file, whether it joins the current
                // group or starts a new one. If it is a directory, the final group is not stored.
                if (v == len - 1) {
                    ArrayList<String> tempImageList = new ArrayList<String>();
                    tempImageList.addAll(videoList);
                    videoHashMap.put(fileString, tempImageList);
                }
            }

        }
    }

	/**
	 * Looks up the media row whose DATA equals the given path, then the thumbnail row for that
	 * image id. Falls back to the input path when no thumbnail row is found.
	 */
	private static String getThumbPath(Context context, String filePathName) {
		String thumbPath = filePathName;
		int thumbId = -1;
		String thumbIdWhereClause = MediaStore.Images.Media.DATA
				+ " = ?";
        ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
				thumbIdWhereClause, new String[] { filePathName }, null);
		// If the first lookup finds no row, thumbId stays -1 and the second query runs with that
		// id.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// 获取缩略图索引
				thumbId = cursor.getInt(cursor.getColumnIndex("_ID"));
			}
			cursor.close();
			// 缩略图路径获取
			String imageThumPathWhereClause = MediaStore.Images.Thumbnails.IMAGE_ID
					+ " = '"
					+ thumbId
					+ "'";
			// The image id is embedded directly in the selection string rather than passed as an
			// argument.
			cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.DATA }, imageThumPathWhereClause,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					thumbPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				}
				cursor.close();
			}
		}
		return thumbPath;
	}
    
    /**
     * Turns a name that starts "yyyyMMdd" into "yyyy-MM-dd", e.g. ".../12345678x.mp4" →
     * "1234-56-78". Names with fewer than eight characters after the last slash throw
     * StringIndexOutOfBoundsException.
     */
    public static String getPathName(String filePath) {
        int startIndex = filePath.lastIndexOf("/") + 1;
        String yearString = filePath.substring(startIndex, startIndex + 4);
        String monthString = filePath.substring(startIndex + 4, startIndex + 6);
        String dayString = filePath.substring(startIndex + 6, startIndex + 8);
        return yearString + "-" + monthString + "-" + dayString;
    }
    
    /**
     * Returns the size in kilobytes with up to two decimals, e.g. 1536 bytes → "1.5k". Returns
     * null if the file cannot be opened or read.
     */
    public static String getFileSize(String fileString){
	    FileInputStream inputStream =null;
        String lengthString = null;
        try {
        	File file = new File(fileString);
            inputStream = new FileInputStream(file);
            DecimalFormat df = new DecimalFormat("#.##");
            // available() is used as the file length here.
            double fileSize = (double)inputStream.available() / 1024;
            inputStream.close();
            lengthString = df.format(fileSize) + "k";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return lengthString;
    }
    
    /**
     * Copies srcFile to destFile and returns the elapsed milliseconds. The destination is created
     * or truncated by FileOutputStream.
     */
    public final static long forTransfer(File srcFile, File destFile)
            throws Exception {
        final long startTime = (new Date()).getTime();

        final FileInputStream fInStream = new FileInputStream(srcFile);
        final FileOutputStream fOutStream = new FileOutputStream(destFile);
        final FileChannel fInChannel = fInStream.getChannel();
        final FileChannel fOutChannel = fOutStream.getChannel();
        {
            // Copies in chunks of at most 20 MiB (10*1024*1024*2 = 20971520 bytes). An empty
            // source skips the loop entirely.
            while (fInChannel.position() != fInChannel.size()) {
                int count = 10 * 1024 * 1024 * 2;
                if ((fInChannel.size() - fInChannel.position()) < 10 * 1024 * 1024 * 2) {
                    count = (int) (fInChannel.size() - fInChannel.position());
                } else {
                    count = 10 * 1024 * 1024 * 2;
                }
                // transferTo does not move the channel position itself, so the position is
                // advanced by the bytes actually moved.
                long transferred = fInChannel.transferTo(fInChannel.position(), count,
                        fOutChannel);
                fInChannel.position(fInChannel.position() + transferred);
            }
        }
        fInChannel.close();
        fOutChannel.close();
        final long endTime = (new Date()).getTime();
        return endTime - startTime;
    }
}
