/*
 * One help topic: list id, title string resource id and help page file name.
 */
package com.mm.android.direct.intelbrasPad.help;

public class HelpItem {
	public String id;
	public int titleID;
	public String helpFileName;

	public HelpItem copyObj() {
		HelpItem item = new HelpItem();
		item.id = id;
		item.titleID = titleID;
		item.helpFileName = helpFileName;
		return item;
	}
}
