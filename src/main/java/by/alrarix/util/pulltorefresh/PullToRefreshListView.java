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
    private boolean mLastItemVisible = false;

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
        // Only the moment the last row comes into view counts, not every scroll event while it stays.
        boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (lastItemVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        mLastItemVisible = lastItemVisible;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
