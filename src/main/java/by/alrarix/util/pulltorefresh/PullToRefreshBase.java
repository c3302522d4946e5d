/*
 * Lays out a single child view in a vertical LinearLayout, sized to fill it. The subclass supplies
 * that child through createRefreshableView, called once from the constructor, and callers reach it
 * through getRefreshableView.
 */
package by.alrarix.util.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout that wraps one refreshable view, made by the subclass, and fills itself with it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Runs before the subclass's own field initialisers, so an implementation must not rely on
        // them.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }
}
