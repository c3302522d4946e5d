package by.alrarix.util.pulltorefresh.internal;

import android.view.View;

/**
 * Interface that allows PullToRefreshBase to hijack the call to
 * AdapterView.setEmptyView() so that we can correctly handle the embedded
 * EmptyView. You need to implement this interface, hijacking whatever necessary
 * calls.
 * 
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the overridden setEmptyView() method on the PullToRefresh view.
     * 
     * <p>
     * It is not recommended to call this method! Needed for
     * PullToRefreshListView to fake a call to super.setEmptyView().
     * </p>
     * 
     * @param emptyView - The empty view to add
     */
    void setEmptyViewInternal(View emptyView);

    /**
     * When implemented, this should call through to
     * AdapterView.setEmptyView()
     * 
     * @param emptyView - Empty View to add
     */
    void setEmptyView(View emptyView);

}
