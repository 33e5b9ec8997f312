/*
 * Serializable value holding a file path plus the begin and end Calendar of a playback, which
 * FilePlayBackManager reads to build its camera, name and time slice.
 */
package com.mm.android.direct.intelbrasPad.localFile;

import java.io.Serializable;
import java.util.Calendar;

public class FilePlayBackVo implements Serializable{

	/**
	 * Fixed so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 6771392682654677059L;
	private String mFilePath;
	private Calendar mBegin;
	private Calendar mEnd;

	public String getFilePath() {
		return mFilePath;
	}
	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}
	public Calendar getBegin() {
		return mBegin;
	}
	public void setBegin(Calendar begin) {
		this.mBegin = begin;
	}
	public Calendar getEnd() {
		return mEnd;
	}
	public void setEnd(Calendar end) {
		this.mEnd = end;
	}
}
