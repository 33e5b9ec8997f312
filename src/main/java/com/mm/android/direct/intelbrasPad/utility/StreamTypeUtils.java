/*
 * Translates stream-type codes between database, playback and real-play numbering using fixed
 * switch tables. Any input not listed falls to the starting default value of that method.
 */
package com.mm.android.direct.intelbrasPad.utility;

public class StreamTypeUtils {

	/**
	 * Maps the stream value stored in the database to the SDK real play type.
	 */
	public static int getRealPlayType(int dbStorageType) {
		// Database value 1 gives 3, value 2 gives -1, and any other value keeps 2.
		int type = 2;
		switch (dbStorageType){
			case 1:
			  type = 3;
				break;
			case 2:
				type = -1;
				break;
			default:
				break;
		}
		return type;
	}

	public static int getRealPlayTypeByPlayBackType(int playbacktype) {
		int type = 2;
		switch (playbacktype) {
			case 2:
				type = 3;
				break;
			default:
				break;
		}
		return type;
	}

	/**
	 * Database value 1 gives playback type 2; everything else gives 1.
	 */
	public static int getPlaybackType(int streamInDB){
		int type = 1;
		switch (streamInDB) {
			case 1:
				type = 2;
				break;
			default: break;
		}

		return type;
	}

	/**
	 * Swaps 2 to 1; any other input, including 1, yields 2.
	 */
	public static int getAnotherPlaybackType(int playbackType){
		int type = 2;
		switch (playbackType){
			case 2:
				type = 1;
				break;
			default: break;
		}
		return type;
	}
}
