package by.alrarix.util.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Wraps a ListView with the id android.R.id.list, where a ListFragment looks for it, and tells its
 * listener each time scrolling brings the last row into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemReached = false;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the moment scrolling (the first row gone from view) brings the last row into view
        // counts, not every scroll event while it stays there, nor a list short enough to show whole.
        boolean lastItemReached = firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (lastItemReached && !mLastItemReached && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        mLastItemReached = lastItemReached;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
