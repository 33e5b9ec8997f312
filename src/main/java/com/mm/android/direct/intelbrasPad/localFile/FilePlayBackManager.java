/*
 * Adapts one FilePlayBackVo to the PlayBackManager contract: setData stores it, getCamera builds a
 * FileCamera on its path, getTimeSlices turns its begin and end into a single slice, and getName
 * cuts a fixed-length piece from the file name.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import android.util.Pair;

import com.mm.pc.camera.Camera;
import com.mm.pc.camera.FileCamera;

import java.util.ArrayList;
import java.util.Calendar;

public class FilePlayBackManager extends PlayBackManager {
	
	private FilePlayBackVo mVo;
	
	@Override
	public Camera getCamera() {
		// Stays null when no value or no path has been set.
		Camera rt = null;
		if(mVo != null && mVo.getFilePath() != null) {
			rt = new FileCamera();
			((FileCamera)rt).setFilePath(mVo.getFilePath());
		}
		return rt;
	}

	@Override
	public String getName() {
		
		// Takes the 14 characters after the last '/': "dir/abcdefghijklmnop.x" gives t = 4 and
		// "abcdefghijklmn"; with no '/' t becomes 0, and fewer than 14 characters throws
		// StringIndexOutOfBoundsException.
		String str = mVo.getFilePath();
		int t = str.lastIndexOf("/");
		t+=1;
		String ru = str.substring(t, t+14);
		
		return ru;
	}

	@Override
	public ArrayList<Pair<Calendar, Calendar>> getTimeSlices() {
		
		ArrayList<Pair<Calendar, Calendar>> rt = null;
		if(mVo != null && mVo.getBegin() != null && mVo.getEnd() != null) {
			rt = new ArrayList<Pair<Calendar, Calendar>>();
			rt.add(new Pair<Calendar, Calendar>(mVo.getBegin(), mVo.getEnd()));
		}
		return rt;
	}

	@Override
	public void setData(Object data) {
		// Any object other than a FilePlayBackVo throws ClassCastException; null is stored.
		mVo = (FilePlayBackVo) data;
	}

	@Override
	public Object getData() {
		return mVo;
	}

}
