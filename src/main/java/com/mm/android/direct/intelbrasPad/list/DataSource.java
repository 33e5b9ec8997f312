/*
 * Holds the lists behind one two-level list: the headers, the rows currently shown, every row in
 * order, and each header's children. The fields are public and shared by reference between
 * ListFragmentManager and the fragments.
 */
package com.mm.android.direct.intelbrasPad.list;

import com.mm.android.direct.intelbrasPad.ListElement;

import java.util.ArrayList;

public class DataSource {

    public ArrayList<ListElement> mParentList;

    public ArrayList<ListElement> mShowList;

    public ArrayList<ListElement> mAllList;

    /**
     * Entry i holds the children of header i in mParentList.
     */
    public ArrayList<ArrayList<ListElement>> mChildList;

    public DataSource() {

        mParentList = new ArrayList<ListElement>();
        mShowList = new ArrayList<ListElement>();
        mAllList = new ArrayList<ListElement>();
        mChildList = new ArrayList<ArrayList<ListElement>>();
    }

    public void clear() {
        mParentList.clear();
        mShowList.clear();
        mAllList.clear();
        mChildList.clear();
    }
}
