// Stand-in for the maker's common library (com.dahua.common.widget.jazzyviewpager): a ViewPager
// with page transition effects and a position-to-page map.
package com.dahua.common.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Stack
    }

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private boolean mFadeEnabled = false;
    private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transform(page, position);
            }
        });
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect == null ? TransitionEffect.Standard : effect;
        requestLayout();
    }

    /** Pages fade out as they leave and in as they come. */
    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    /** Remembers the page shown at a position; null forgets it. */
    public void setObjectForPosition(Object obj, int position) {
        if (obj == null) {
            mObjs.remove(Integer.valueOf(position));
        } else {
            mObjs.put(Integer.valueOf(position), obj);
        }
    }

    /** The page remembered for a position, or null. */
    public View findViewFromObject(int position) {
        Object o = mObjs.get(Integer.valueOf(position));
        if (o == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v == o || (v instanceof OutlineContainer && ((OutlineContainer) v).getChildAt(0) == o)) {
                return v;
            }
        }
        return o instanceof View ? (View) o : null;
    }

    // position: 0 = the shown page, -1 one page to the left, 1 one page to the right.
    private void transform(View page, float position) {
        float alpha = 1f;
        float tx = 0f;
        if (position > -1f && position < 1f) {
            if (mFadeEnabled) {
                alpha = 1f - Math.abs(position);
            }
            if (mEffect == TransitionEffect.Stack && position < 0f) {
                // Stack: the left page stays in place and the next one slides over it.
                tx = -position * page.getWidth();
            }
        }
        page.setAlpha(alpha);
        page.setTranslationX(tx);
    }
}
