/*
 * A pull-to-refresh ListView whose header is a plain TextView kept at zero height until the user
 * pulls. onTouchEvent runs a state machine of DONE, PULL, RELEASE and REFRESHING. Through
 * setHeaderHeight it sizes the header to the pull distance and sets the header's label from the
 * current state. onRefresh is called only when the finger is lifted in RELEASE. The header then
 * stays at full height and new pulls are ignored until the caller runs onRefreshComplete. Every
 * event apart from the consumed pull moves still goes to ListView, so scrolling and item clicks
 * keep working.
 */
package com.mm.android.direct.intelbrasPad.widget.pullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;

/**
 * 下拉刷新列表: a ListView with one header row (so item positions start at 1). Pulling the list
 * down from its top opens the header; released far enough it asks its listener to refresh and
 * stays open until onRefreshComplete().
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** The header opens by half the finger's move. */
    private static final int RATIO = 2;

    private OnRefreshListener mListener;
    private TextView mHeader;
    private int mHeaderHeight;
    private int mState = DONE;
    private boolean mRecording = false;
    private float mStartY;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp: both the header height while refreshing and the pull distance needed to reach
        // RELEASE.
        mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added in the constructor, before any adapter is set, and not selectable, so the header
        // always takes position 0.
        addHeaderView(mHeader, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** The refresh has finished: the header closes. */
    public void onRefreshComplete() {
        mState = DONE;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        // The cast holds because the constructor gave the header AbsListView.LayoutParams.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
        switch (mState) {
        case RELEASE:
            mHeader.setText(R.string.pull_to_refresh_release_label);
            break;
        case REFRESHING:
            mHeader.setText(R.string.pull_to_refresh_refreshing_label);
            break;
        default:
            mHeader.setText(R.string.pull_to_refresh_pull_label);
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A pull can only start when the list shows its first row and no refresh is running.
            mRecording = getFirstVisiblePosition() == 0 && mState != REFRESHING;
            mStartY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A drag that began lower in the list starts recording once the top is reached, taking
            // that point as the start so the header does not jump open.
            if (!mRecording && getFirstVisiblePosition() == 0 && mState != REFRESHING) {
                mRecording = true;
                mStartY = ev.getY();
            }
            if (mRecording) {
                // e.g. a header of 100 px: a finger move of 120 px gives a pull of 60 and state
                // PULL; a move of 200 px gives 100 and state RELEASE.
                int pull = (int) (ev.getY() - mStartY) / RATIO;
                if (pull > 0) {
                    mState = pull >= mHeaderHeight ? RELEASE : PULL;
                    setHeaderHeight(pull);
                    // Returning without calling super stops the list from scrolling while the
                    // header opens, and setSelection(0) holds the list at its top.
                    setSelection(0);
                    return true;
                } else if (mState != DONE) {
                    mState = DONE;
                    setHeaderHeight(0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mRecording = false;
            // A cancel never starts a refresh; it only closes a header that is partly open.
            if (mState == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                mState = REFRESHING;
                setHeaderHeight(mHeaderHeight);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            } else if (mState == PULL || mState == RELEASE) {
                mState = DONE;
                setHeaderHeight(0);
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }
}
