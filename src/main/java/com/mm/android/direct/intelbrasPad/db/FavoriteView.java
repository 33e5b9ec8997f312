/*
 * Holds one row of the view table (id, name, view type and window count) with the table and column
 * names used to build SQL for it.
 */
package com.mm.android.direct.intelbrasPad.db;

public class FavoriteView {

	public static final String TAB_NAME = "view";
	
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_TYPE = "viewtype";
    public static final String COL_WINDOW_COUNT = "windowcount";
   
    
    /**
     * id stays 0 until setId; the two-argument constructor also leaves winowdCount at 0.
     */
    private int id;
    private String name;
    private int winowdCount;
    private int viewType;

    
    public FavoriteView() {

	}
    
    public FavoriteView(String name,int viewType) {
    	
    	this.name = name;
    	this.viewType = viewType;
	}
    
    public FavoriteView(String name,int viewType,int winowdCount) {
    	
    	this.name = name;
    	this.viewType = viewType;
    	this.winowdCount = winowdCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWinowdCount() {
		return winowdCount;
	}

	public void setWinowdCount(int winowdCount) {
		this.winowdCount = winowdCount;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

}
