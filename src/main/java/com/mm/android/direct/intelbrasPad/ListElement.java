/*
 * Holds one row of a list. Each row has identity values (id, num, name, groupId) and a parent
 * given by id and name, plus a level and has-parent/has-child flags. It also carries per-row
 * state: selection, expansion, online and favorite values, a preview number, a position and a file
 * path. It is a plain mutable holder: every field has a getter and a setter, and nothing here
 * checks values or links rows to one another.
 */
package com.mm.android.direct.intelbrasPad;

public class ListElement {
	private int id;
	private int num;
	private String name;
	/**
	 * These two flags are stored apart from parent and parentName, and nothing here keeps them
	 * consistent with those fields.
	 */
	private boolean mhasParent;
	private boolean mhasChild;
	private int parent;
	private String parentName;
	private int level;
	private boolean isSelect;
	private boolean isAllSelect;
	/**
	 * Online and favorite are kept as ints rather than booleans, and this class gives no meaning
	 * to their values.
	 */
	private int isOnline;
	private int isFavorite;
	private int groupId;
	private boolean expanded;
	/**
	 * Public as well as settable, so it can change without going through setPreviewNum. It holds
	 * -1 until set, and the constructor leaves it at that value.
	 */
	public int previewNum = -1;
	private int position;
	private String filePath;
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isMhasParent() {
		return mhasParent;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public int getLevel() {
		return level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public int getParent() {
		return parent;
	}

	public String getParentName() {
		return parentName;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public int getGroupId() {
		return groupId;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public boolean isAllSelect() {
		return isAllSelect;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public int getPreviewNum() {
		return previewNum;
	}

	public void setPreviewNum(int previewNum) {
		this.previewNum = previewNum;
	}
	
	

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMhasParent(boolean mhasParent) {
		this.mhasParent = mhasParent;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setAllSelect(boolean isAllSelect) {
		this.isAllSelect = isAllSelect;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * The isShow argument sets expanded, not isSelect. isSelect, isAllSelect, position and
	 * filePath keep their defaults of false, false, 0 and null. For example, passing true for
	 * isShow gives isExpanded() true and isSelect() false.
	 */
	public ListElement(int id, int num, String name, boolean mhasParent,
			boolean mhasChild, int parent, String parentName, int level,
			boolean isShow, int isOnline, int isFavorite, int groupId) {
		super();
		this.id = id;
		this.num = num;
		this.name = name;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.parentName = parentName;
		this.level = level;
		this.expanded = isShow;
		this.isOnline = isOnline;
		this.isFavorite = isFavorite;
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		// The value printed after "isShow=" is isSelect, while expanded is printed separately.
		// isAllSelect and position are left out of the string.
		return "ListElement [id=" + id + ", num=" + num + ", name=" + name
				+ ", mhasParent=" + mhasParent + ", mhasChild=" + mhasChild
				+ ", parent=" + parent + ", parentName=" + parentName
				+ ", level=" + level + ", isShow=" + isSelect + ", isOnline="
				+ isOnline + ", isFavorite=" + isFavorite + ", groupId="
				+ groupId + ", expanded=" + expanded + ", previewNum="
				+ previewNum + ", filePath=" + filePath + "]";
	}
	
}
