package com.mm.android.direct.intelbrasPad.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

/**
 * State kept for one playback window: position, record files and time-bar scale.
 */
public class PlaybackWinCell {
	/** 当前的播放进度 . */
	private float mCurPos = 0;

	/** 录像文件. */
	private List<NET_RECORDFILE_INFO> mRecordfiles;

	/** 进度条的比例尺. */
	private int mTimeBarScale = 1;

	/** 开始时间. */
	private Date mStartDate;

	/** 标尺的缩放倍数. */
	private float mCurScale = 1.0f;

	/**
	 * 获取curPos
	 * 
	 * @return curPos
	 */
	public float getCurPos() {
		return mCurPos;
	}

	/**
	 * 設置curPos
	 * 
	 * @param curPos
	 *            需要設置的curPos
	 */
	public void setCurPos(float curPos) {
		this.mCurPos = curPos;
	}

	/**
	 * 獲取recordfiles
	 * 
	 * @return recordfiles
	 */
	public List<NET_RECORDFILE_INFO> getRecordfiles() {
		return mRecordfiles;
	}

	/**
	 * 設置recordfiles
	 * 
	 * @param recordfiles
	 *            需要設置的recordfiles
	 */
	public void setRecordfiles(List<NET_RECORDFILE_INFO> recordfiles) {
		this.mRecordfiles = recordfiles;
	}

	/**
	 * 獲取timeBarScale
	 * 
	 * @return timeBarScale
	 */
	public int getmTimeBarScale() {
		return mTimeBarScale;
	}

	/**
	 * 設置timeBarScale
	 * 
	 * @param timeBarScale
	 *            需要設置的timeBarScale
	 */
	public void setmTimeBarScale(int timeBarScale) {
		this.mTimeBarScale = timeBarScale;
	}

	/**
	 * 獲取startTime
	 * 
	 * @return startTime
	 */
	public Date getStartDate() {
		return mStartDate;
	}

	/**
	 * 設置startTime
	 * 
	 * @param startTime
	 *            需要設置的startTime
	 */
	public void setStartDate(Date startTime) {
		this.mStartDate = startTime;
	}

	/**
	 * 獲取curScale
	 * 
	 * @return curScale
	 */
	public float getmCurScale() {
		return mCurScale;
	}

	/**
	 * 設置curScale
	 * 
	 * @param curScale
	 *            需要設置的curScale
	 */
	public void setmCurScale(float curScale) {
		this.mCurScale = curScale;
	}

}
