/*
 * Holds one row of the channels table. The static constants give the table and column names that
 * ChannelManager builds its SQL from. The fields mirror those columns, plus a stream type that has
 * no column constant here.
 */
package com.mm.android.direct.intelbrasPad.db;

public class Channel {
    public static final String TAB_NAME = "channels";

    public static final String COL_ID = "id";
    public static final String COL_DID = "did";
    public static final String COL_NUM = "num";
    public static final String COL_IS_PLAY = "isplay";
    public static final String COL_IS_FAVORITE = "isfavorite";
    public static final String COL_NAME = "name";
    public static final String COL_PLAY_NUM = "playNum";
    public static final String COL_PREVIEW_NO = "previewno";

    private int id;	  	   	  
    private int dId;           
    private int num;           
    private int isPlay;        
    private int isFavorite;	
    private String name;		
    private int playNum;
    private int streamType;
    /**
     * -1 marks an ordinary channel: ChannelManager stores 4 or 16 here for the preview rows it
     * inserts, and it filters ordinary channels with previewno = -1.
     */
    private int previewNo=-1;

    public Channel() {}
    
    /**
     * Sets only num, playNum, id and name. dId, the flags and the stream type stay 0, and
     * previewNo stays -1.
     */
    public Channel(int nChannelNum, int nPlayNum, int nLocalChannelId, String nChannelShowName) {
        super();
        this.num = nChannelNum;
        this.playNum = nPlayNum;
        this.id = nLocalChannelId;
        this.name = nChannelShowName;
    }
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getdId() {
		return dId;
	}
	public void setdId(int dId) {
		this.dId = dId;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getIsPlay() {
		return isPlay;
	}
	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}
	public int getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public int getPlayNum() {
        return playNum;
    }
    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }
    public int getStreamType() {
        return streamType;
    }
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

	public int getPreviewNo() {
		return previewNo;
	}

	public void setPreviewNo(int previewNo) {
		this.previewNo = previewNo;
	}
	
}
