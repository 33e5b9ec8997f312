package com.mm.android.direct.intelbrasPad.adapter;

import java.io.Serializable;

/**
 * One row of a SpinnerAdapter list: its text, its id and whether it is checked.
 */
public class SpinnerItem implements Serializable {
    /**
     * A fixed id keeps saved items readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public int id;
    public boolean isChecked;

    /**
     * isChecked starts false.
     */
    public SpinnerItem(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
