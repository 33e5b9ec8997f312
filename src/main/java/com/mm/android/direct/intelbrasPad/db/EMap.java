/*
 * Holds one row of the emap table (id, name, path, description) and the table and column names
 * that EMapManager builds its SQL from.
 */
package com.mm.android.direct.intelbrasPad.db;

public class EMap {

	public static final String TAB_NAME = "emap";
	
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_PATH = "path";
    public static final String COL_DESC = "desc";
    
    
    /**
     * emapId stays 0 after either constructor until set; EMapManager.addEMap fills it with the new
     * row id.
     */
    private int emapId;
    private String emapName;
    private String emapPath;
    private String emapDesc;
    
    
    public EMap() {

	}
    
    /**
     * Takes name, path, desc in that order, the order EMapManager binds them.
     */
    public EMap(String emapName,String emapPath,String emapDesc) {
    	
    	this.emapName = emapName;
    	this.emapDesc = emapDesc;
    	this.emapPath = emapPath;
	}
    
	public int getEmapId() {
		return emapId;
	}

	public void setEmapId(int emapId) {
		this.emapId = emapId;
	}

	public String getEmapName() {
		return emapName;
	}

	public void setEmapName(String emapName) {
		this.emapName = emapName;
	}

	public String getEmapPath() {
		return emapPath;
	}

	public void setEmapPath(String emapPath) {
		this.emapPath = emapPath;
	}

	public String getEmapDesc() {
		return emapDesc;
	}

	public void setEmapDesc(String emapDesc) {
		this.emapDesc = emapDesc;
	}

	

}
