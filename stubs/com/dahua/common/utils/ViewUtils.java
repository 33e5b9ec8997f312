// Stand-in for the maker's common library (com.dahua.common.utils.ViewUtils): view helpers.
package com.dahua.common.utils;

import android.view.View;

public class ViewUtils {

    private static final long HIDE_DURATION = 300L;

    /**
     * Fades the view out, then makes it GONE and gives back its full alpha for the next show.
     */
    public static void animateToHide(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(HIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }
}
