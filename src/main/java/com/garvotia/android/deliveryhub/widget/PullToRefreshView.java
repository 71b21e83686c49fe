/*
 * A vertical layout that puts a header container above an ExpandableListView and turns a downward
 * drag at the top of the list into a growing header. The refresh state moves through IDLE, PULL,
 * RELEASE and LOADING. dispatchTouchEvent decides for each event whether the list or the header
 * gets it. updateRefreshView maps the drag distance to a header height and a state, and
 * changeState sets the IDLE and LOADING heights and notifies the listener. setList must be called
 * before touches arrive, because touch handling reads mList, and completeRefresh ends LOADING.
 */
package com.garvotia.android.deliveryhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvotia.android.deliveryhub.util.GhLog;

public class PullToRefreshView extends LinearLayout {

    /**
     * These state values are the ones passed to OnChangeStateListener.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_LOADING = 3;

    private ExpandableListView mList;
    private View mHeaderView;
    private LinearLayout mHeaderContainer;

    /**
     * Holds dp until init multiplies it by the screen density; at density 2, 60 dp becomes 120 px.
     */
    private int REFRESH_VIEW_HEIGHT = 60;
    /**
     * Y of the previous event of any kind, used to measure the movement since the last event.
     */
    private float mInterceptY;
    /**
     * Y of the ACTION_DOWN; every pull distance is measured from this point.
     */
    private int mLastMotionY;
    /**
     * True while the current gesture belongs to the list; it decides whether ACTION_UP or
     * ACTION_CANCEL is passed on to the list.
     */
    private boolean mScrollingList = true;
    private int mState;
    private OnChangeStateListener mOnChangeStateListener;
    /**
     * Starts unequal to 1 so that the first setRefreshViewHeight(1) in init really applies layout
     * params.
     */
    private int mCurRefreshViewHeight = 60;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mState = STATE_IDLE;

        float densityFactor = context.getResources().getDisplayMetrics().density;
        // Each constructor calls init exactly once, so the conversion is applied only once.
        REFRESH_VIEW_HEIGHT = (int) (REFRESH_VIEW_HEIGHT * densityFactor);

        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);

        setOrientation(LinearLayout.VERTICAL);

        mHeaderContainer = new LinearLayout(context);
        // Added first so the header sits above the list that setList adds later.
        addView(mHeaderContainer);

        // A height of 1 is the collapsed header, which setRefreshViewHeight handles specially.
        setRefreshViewHeight(1);

        // Add default header.
        TextView head = new TextView(context);
        head.setText("Default refresh header.");
        setRefreshHeader(head);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Saved before it is overwritten, so that a move can be compared with the previous event.
        final float oldLastY = mInterceptY;
        mInterceptY = ev.getY();

        // While LOADING, all touches go to the list unchanged and the header stays at full height.
        if (mState == STATE_LOADING) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                GhLog.d("PullToRefreshActions", "Action: Down");
                mLastMotionY = (int) ev.getY();
                mScrollingList = true;
                // With an empty adapter the down event is consumed anyway, so the moves that
                // follow still arrive here and can start a pull.
                if (mList.getAdapter().getCount() == 0 || super.dispatchTouchEvent(ev)) {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                GhLog.d("PullToRefreshActions", "Action: Move");
                // The list is at its very top when the first item is visible with its top at 0, or
                // when there are no children.
                if (mList.getFirstVisiblePosition() == 0 &&
                        (mList.getChildCount() == 0 || mList.getChildAt(0).getTop() == 0)) {
                    // Counts as a downward move only when it is more than 5 px below the previous
                    // event.
                    boolean movedDown = mInterceptY - oldLastY > 5f;

                    // A move that is not downward goes to the list unless a pull is already in
                    // progress; during PULL or RELEASE even an upward move resizes the header, so
                    // pushing back shrinks it.
                    if (!movedDown && mState != PullToRefreshView.STATE_PULL &&
                            mState != PullToRefreshView.STATE_RELEASE) {
                        mScrollingList = true;
                        return super.dispatchTouchEvent(ev);
                    } else {
                        mScrollingList = false;
                        applyHeaderHeight(ev);
                        return true;
                    }
                } else {
                    // Away from the top the list scrolls normally.
                    return super.dispatchTouchEvent(ev);
                }
            // Without a break, ACTION_UP falls through, so up and cancel share the same release
            // handling.
            case MotionEvent.ACTION_UP:
                GhLog.d("PullToRefreshActions", "Action: UP");
            case MotionEvent.ACTION_CANCEL:
                GhLog.d("PullToRefreshActions", "Action: Cancel");
                // Letting go in RELEASE starts loading; in any other state the header collapses
                // back to IDLE.
                if (mState == PullToRefreshView.STATE_RELEASE) {
                    refresh();
                } else {
                    changeState(PullToRefreshView.STATE_IDLE);
                }
                // When the header took the gesture, the list never saw its moves, so the final
                // event is consumed as well.
                if (mScrollingList) {
                    return super.dispatchTouchEvent(ev);
                } else {
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gets the history size for ACTION_MOVE and apply to the header views.
     *
     * @param ev The MotionEvent.
     */
    private void applyHeaderHeight(MotionEvent ev) {
        // Historical samples are the positions batched since the last move, and each is applied in
        // order relative to the down point.
        int historySize = ev.getHistorySize();
        if (historySize > 0) {
            for (int h = 0; h < historySize; h++) {
                int historicalY = (int) ev.getHistoricalY(h);
                updateRefreshView(historicalY - mLastMotionY);
            }
        } else {
            int y = (int) ev.getY();
            updateRefreshView(y - mLastMotionY);
        }
    }

    /**
     * Check if need to change refresh state. Update the refresh view height.
     *
     * @param height The delta height for the refresh container.
     */
    private void updateRefreshView(int height) {
        // Zero or negative distances, from dragging above the starting point, leave the header and
        // the state unchanged.
        if (height > 0) {
            // Below a quarter of full height the header follows the finger, and a pull withdrawn
            // from RELEASE goes back to PULL so that letting go does not start loading.
            // With 120 px full height, PULL begins at 30 px. A 240 px drag past full height
            // dampens to 120 + 120·120/240 = 180 px.
            if (REFRESH_VIEW_HEIGHT / 4 <= height &&
                    height < REFRESH_VIEW_HEIGHT) {
                setRefreshViewHeight(height);
                changeState(STATE_PULL);
            } else if (height >= REFRESH_VIEW_HEIGHT) {
                // Dampen the extra pull beyond the full header height.
                setRefreshViewHeight(height > REFRESH_VIEW_HEIGHT ?
                        (int) (REFRESH_VIEW_HEIGHT + (height - REFRESH_VIEW_HEIGHT) *
                                REFRESH_VIEW_HEIGHT * 1.0f / height) : height);
                changeState(STATE_RELEASE);
            } else {
                // From IDLE a short drag stays IDLE; with 120 px full height, a 20 px drag only
                // sets the header to 20 px.
                setRefreshViewHeight(height);
                if (mState == STATE_RELEASE) {
                    changeState(STATE_PULL);
                }
            }
        }
    }

    /**
     * Change the refresh container's height.
     *
     * @param height The height of the refresh container.
     */
    private void setRefreshViewHeight(int height) {
        // An unchanged height skips the new layout params and the relayout they trigger.
        if (mCurRefreshViewHeight != height) {
            if (height == 1) {
                // The collapsed header gets a 1×1 size instead of the full width.
                mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
            } else {
                mHeaderContainer.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, height));
            }
            mCurRefreshViewHeight = height;
        }
    }

    /**
     * Change the refresh container's state.
     *
     * @param state The target state.
     */
    private void changeState(int state) {
        // PULL and RELEASE keep the height that updateRefreshView has just set.
        switch (state) {
            case STATE_IDLE:
                setRefreshViewHeight(1);
                break;
            case STATE_LOADING:
                setRefreshViewHeight(REFRESH_VIEW_HEIGHT);
                break;
        }
        mState = state;
        // The listener is notified on every call, even when the state is unchanged, so a PULL drag
        // reports PULL on each move.
        notifyStateChanged();
    }

    /**
     * Replace the list shown below the refresh header.
     *
     * @param list The ExpandableListView.
     */
    public void setList(ExpandableListView list) {
        // The earlier list is removed so that only one list follows the header.
        if (mList != null) {
            removeView(mList);
        }
        mList = list;

        // A view that already has a parent cannot be added to another, so it is detached first.
        if (mList.getParent() != null) {
            ViewGroup parent = (ViewGroup) mList.getParent();
            parent.removeView(mList);
        }
        // MATCH_PARENT lets the list fill the space below the header.
        mList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        addView(mList);
    }

    /**
     * Returns the ExpandableListView as a ListView.
     */
    public ListView getList() {
        return mList;
    }

    /**
     * Set customized refresh header view.
     *
     * @param header The header view to show while the headerContainer is fully pulled down.
     */
    public void setRefreshHeader(View header) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }

        // The header must be non-null; the previous header is removed before this check runs.
        if (header == null) {
            throw new RuntimeException("Please supply a non-null header container.");
        }

        // Index 0 keeps the header first in its container.
        mHeaderContainer.addView(header, 0);
        mHeaderView = header;
    }

    /**
     * Starts LOADING from code as well, which sets the header to full height and notifies the
     * listener.
     */
    public void refresh() {
        changeState(STATE_LOADING);
    }

    /**
     * Collapses the header to IDLE, after which touches again reach the pull logic.
     */
    public void completeRefresh() {
        changeState(STATE_IDLE);
    }

    /**
     * Interface definition for a callback to be invoked when refresh state has something change.
     */
    public interface OnChangeStateListener {
        public void onChangeState(PullToRefreshView view, int state);
    }

    private void notifyStateChanged() {
        if (mOnChangeStateListener != null) {
            mOnChangeStateListener.onChangeState(this, mState);
        }
    }

    /**
     * Holds a single listener; a new call replaces the old one, and null stops notifications.
     */
    public void setOnChangeStateListener(OnChangeStateListener l) {
        mOnChangeStateListener = l;
    }
}
