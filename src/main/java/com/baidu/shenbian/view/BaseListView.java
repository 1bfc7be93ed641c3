/*
 * An abstract list screen that adds a list view from createListView to a given parent and backs it
 * with an internal adapter reading mDataList. Subclasses supply item views, data requests and
 * paging rules. Loaded data arrives through updateListView and waits in mCacheList until
 * refreshListView appends it to mDataList and notifies the adapter. Scrolling to the end requests
 * the next page while mbIsLoading is false. A footer shows loading, or an error with a retry
 * button. Every footer and header call casts the list to ListView, so createListView must return
 * one.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Declares OnItemLongClickListener without defining onItemLongClick, so every concrete subclass
 * has to supply it.
 */
public abstract class BaseListView extends FrameLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    private String TAG = "BaseListView";
    protected Context mContext;
    protected String mActionType;

    protected LayoutInflater mInflater;

    /**
     * Rows the adapter shows; index i here is row i after headers are skipped.
     */
    protected List<BaseModel> mDataList;
    /**
     * Staging list for freshly loaded items; refreshListView moves its contents into mDataList and
     * empties it.
     */
    protected List<BaseModel> mCacheList;

    protected AbsListView mListView;
    protected BaseAdapter mListAdapter;

    /**
     * Blocks onScroll from starting another page request. It is set after a more-request and on
     * error or no network, and is cleared only by STATE_OK or STATE_ZERO.
     */
    protected boolean mbIsLoading = false;

    protected View mLoadingView;
    protected View mLoadingErrorView;
    protected Button mLoadingRetryButton;

    /**
     * Holds the request object returned by the most recent REQUEST_MORE call made from onScroll.
     */
    protected RequestAdapter mNbAction;

    /**
     * Each value chooses how updateListView changes the footer and the loading flag.
     */
    public enum DataStatus {
        STATE_OK,
        STATE_ERROR,
        STATE_NO_NET,
        STATE_ZERO,
    }

    /**
     * Passed to requestListData: initListView sends REQUEST_NEW, onScroll sends REQUEST_MORE and
     * the retry button sends REQUEST_RETRY.
     */
    public enum RequestType {
        REQUEST_NEW,
        REQUEST_MORE,
        REQUEST_RETRY,
        REQUEST_REFRESH,
    }

    /**
     * Same as the three-argument constructor with no header view.
     */
    public BaseListView(Context context, ViewGroup parent) {
        this(context, parent, null);
    }

    private View mHeaderView;
    /**
     * Fixed id given to the constructor's header, so isHeaderView can recognise that view in click
     * callbacks.
     */
    private static final int HEADER_VIEW_ID = 5236548;
    /**
     * Number of headers added through addHeaderView; onItemClick subtracts it from every clicked
     * position.
     */
    private int mAddedHeaderCount = 0;

    public BaseListView(Context context, ViewGroup parent, View headerView) {
        super(context);

        // With a null context or parent the constructor logs and returns before any field or view
        // is set up.
        if (context == null || parent == null) {
            MyLog.e(TAG, "ERROR: invalid params");
            return;
        }

        mContext = context;

        mInflater = LayoutInflater.from(context);
        mHeaderView = headerView;
        if(mHeaderView != null) {
            mHeaderView.setId(HEADER_VIEW_ID);
        }

        // init list data
        mDataList = Collections.synchronizedList(new ArrayList<BaseModel>());
        mCacheList = Collections.synchronizedList(new ArrayList<BaseModel>());

        //loading item
        mLoadingView = mInflater.inflate(R.layout.base_loading, null);
        mLoadingErrorView = mInflater.inflate(R.layout.base_loading_err, null);
        mLoadingRetryButton = (Button) mLoadingErrorView.findViewById(R.id.btn01);
        // Retry puts the loading footer back in place of the error footer before asking the
        // subclass to fetch again.
        mLoadingRetryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ListView) mListView).removeFooterView(mLoadingErrorView);
                ((ListView) mListView).addFooterView(mLoadingView);

                requestListData(RequestType.REQUEST_RETRY);
            }
        });

        // init list view
        mListView = createListView();

        mListAdapter = createListAdapter();

        // This object handles item clicks, long clicks and scrolling for the list.
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnScrollListener(this);
        // add to parent view

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Footer and header are added before setAdapter below, which older ListView versions
        // require.
        parent.addView(mListView, layout);
        ((ListView) mListView).addFooterView(mLoadingView);
        if(mHeaderView != null) {
            ((ListView) mListView).addHeaderView(mHeaderView);
        }
        ((AdapterView<ListAdapter>) mListView).setAdapter(mListAdapter);
    }

    // ************************************************ OnScroll begin
    public interface BaseListViewOnScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);
    }

    /**
     * Receives every scroll callback before onScroll runs its own load-more check.
     */
    private BaseListViewOnScrollListener mBaseListViewOnScrollListener;

    public void setBaseListViewOnScrollListener(BaseListViewOnScrollListener baseListViewOnScrollListener) {
        this.mBaseListViewOnScrollListener = baseListViewOnScrollListener;
    }

    // ************************************************ OnScroll end

    protected abstract void onNewItemClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * True only for the view carrying HEADER_VIEW_ID; headers added through addHeaderView have no
     * such id.
     */
    public boolean isHeaderView(View view) {
        if (view.getId() == HEADER_VIEW_ID) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a row position into a data index by subtracting header rows. Example: with a
     * constructor header, a PullToRefreshListView and one added header, row 4 becomes 4 - 1 - 1 -
     * 1 = 1, so data item 1. Footer rows and results below zero are dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == mLoadingView || view == mLoadingErrorView) {
            return;
        }
        if(mHeaderView != null) {
            position--;
        }
        if(getListView() instanceof PullToRefreshListView) {
            position--;
        }
        position -= mAddedHeaderCount;
        if (!isHeaderView(view) && position >= 0) {
            onNewItemClick(parent, view, position, id);
        }

    }

    public AbsListView getListView() {
        return mListView;
    }

    protected abstract AbsListView createListView();

    private BaseAdapter createListAdapter() {
        return new BaseListAdapter();
    }

    /**
     * The new adapter is stored and attached to the list view, and later notifyDataSetChanged
     * calls go to this new object.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.mListAdapter = adapter;
        ((AdapterView<ListAdapter>) mListView).setAdapter(adapter);
    }

    /**
     * Returns null for any index outside 0..size-1, so with 3 items both -1 and 3 give null.
     */
    public BaseModel getModelByIndex(int pos) {
        if (mDataList != null && pos >= 0 && pos < mDataList.size()) {
            return mDataList.get(pos);
        }

        return null;
    }

    /**
     * Get a list item view
     */
    protected abstract View createListItem(int position);

    /**
     * Set content of list item
     *
     * @param listItem
     * @param position
     */
    protected abstract void setListItem(View listItem, int position);

    /**
     * Request data for list view
     *
     * @param typeRequestType
     * @return Action
     */
    protected abstract RequestAdapter requestListData(RequestType typeRequestType);

    /**
     * Called when occurs error
     */
    protected abstract void onDataError();

    /**
     * Init a list view with data
     *
     * @param types
     */
    public void initListView(String types) {
        // Clears the list and requests the first page at once.
        initListView(types, true);
    }

    /**
     * Empties both lists and redraws before storing the type, so an old page never shows under the
     * new type. With bflush false nothing is fetched. Footers are left as they are.
     */
    public void initListView(String types, boolean bflush) {
        if (mDataList != null) {
            mDataList.clear();
        }
        if (mCacheList != null) {
            mCacheList.clear();
        }
        mListAdapter.notifyDataSetChanged();
        mActionType = types;
        if (bflush) {
            requestListData(RequestType.REQUEST_NEW);
        }
    }

    /**
     * Removes both footers and then adds the loading footer back, so one loading footer remains
     * whatever the state was. It neither fetches data nor clears mbIsLoading.
     */
    public void resetListView() {
        if (mDataList != null) {
            mDataList.clear();
        }
        if (mCacheList != null) {
            mCacheList.clear();
        }
        ((ListView) mListView).removeFooterView(mLoadingView);
        ((ListView) mListView).removeFooterView(mLoadingErrorView);
        ((ListView) mListView).addFooterView(mLoadingView);
        mListAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Only the constructor's header is removed; mHeaderView becomes null, so onItemClick stops
     * subtracting one row for it.
     */
    public void removeHeaderView() {
        if (mHeaderView != null) {
            ((ListView) mListView).removeHeaderView(mHeaderView);
            mHeaderView = null;
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * A null view is ignored, but the adapter is still notified.
     */
    public void addHeaderView(View view) {
        if (view != null) {
            ((ListView) mListView).addHeaderView(view);
            mAddedHeaderCount++;
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * update list view with loaded data.
     *
     * @param list result data
     */
    public void updateListView(List<? extends BaseModel> list, DataStatus status) {
        // Each case only sets footers, the cache and the loading flag; refreshListView at the end
        // merges the cache and decides whether the loading footer stays.
        switch (status) {
            // Items are appended to the cache, not to the shown list; they become visible in the
            // refreshListView call below.
            case STATE_OK: {
                MyLog.d(TAG, "++ updateListView  STATE_OK");
                if (mCacheList != null && list != null) {
                    mCacheList.addAll(list);
                }
                mbIsLoading = false;
                break;
            }
            case STATE_ERROR: {
                MyLog.d(TAG, "++ updateListView  STATE_ERROR");
                ((ListView) mListView).removeFooterView(mLoadingView);
                ((ListView) mListView).addFooterView(mLoadingErrorView);
                // Staying in loading state keeps onScroll from firing new requests while the error
                // footer shows; only the retry button asks again.
                mbIsLoading = true;
                onDataError();
                break;
            }
            // Same footer swap as STATE_ERROR, but onDataError is not called.
            case STATE_NO_NET: {
                ((ListView) mListView).removeFooterView(mLoadingView);

                // The text set here stays on the shared error footer, so a later STATE_ERROR also
                // shows the no-network message.
                TextView tvInfo = (TextView) mLoadingErrorView.findViewById(R.id.tv_info);
                tvInfo.setText(R.string.not_network);

                ((ListView) mListView).addFooterView(mLoadingErrorView);
                mbIsLoading = true;
                break;
            }
            case STATE_ZERO: {
                // No results: nothing is added, and refreshListView drops the loading footer of
                // the empty list.
                mbIsLoading = false;
                break;
            }
            default:
                break;
        }
        refreshListView();
    }

    /**
     * check if has more data to load
     *
     * @return true has more data; false otherwise
     */
    protected abstract boolean checkHasMoreData();

    /**
     * Appends the whole cache to mDataList in arrival order, empties the cache and redraws. The
     * loading footer is removed when the subclass reports no more data or the list is still empty.
     * For example, STATE_ZERO on a fresh list leaves size 0, so the footer goes.
     */
    public void refreshListView() {
        if (mDataList != null) {
            if (mCacheList != null) {
                mDataList.addAll(mCacheList);
                mCacheList.clear();
                MyLog.d(TAG, "++ refreshListView  addAll ");
            }
            mListAdapter.notifyDataSetChanged();
            MyLog.d(TAG, "++ refreshListView  notifyDataSetChanged ");
        }
        MyLog.e(TAG, checkHasMoreData());
        MyLog.e(TAG, mDataList.size());
        // Only the retry button, resetListView and STATE_ERROR put a footer back after this
        // removal.
        if (!checkHasMoreData() || mDataList.size() == 0) {
            ((ListView) mListView).removeFooterView(mLoadingView);
            MyLog.d(TAG, "++ refreshListView  removeFooterView ");
        }
        MyLog.d(TAG, "++ refreshListView  " + mDataList.size());
        MyLog.d(TAG, "++ refreshListView  " + mCacheList.size());
    }

    /**
     * An index past the end is clamped, so with 3 items index 10 inserts at 3 and appends. A
     * negative index is ignored and nothing is redrawn.
     */
    public void addItemToList(int index, BaseModel entry) {
        if (mDataList != null && index >= 0) {
            if (index > mDataList.size()) {
                index = mDataList.size();
            }

            mDataList.add(index, entry);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An out-of-range index removes nothing, but the adapter is still notified.
     */
    public void removeItemFromList(int index) {
        if (mDataList != null) {
            if (index >= 0 && index < mDataList.size()) {
                mDataList.remove(index);
            }

            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first element equal to entry by equals.
     */
    public void removeItemFromList(BaseModel entry) {
        if (mDataList != null) {
            if (mDataList.contains(entry)) {
                mDataList.remove(entry);
            }

            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives -1 only when mDataList was never created, that is, when the constructor returned
     * early.
     */
    public int getDataListSize() {
        return (mDataList != null) ? mDataList.size() : -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Loading more data when scroll to the end of the list
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mBaseListViewOnScrollListener != null) {
            mBaseListViewOnScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
        // True once the last visible row reaches the total row count, which includes headers and
        // footers. For example, first 5 + visible 10 >= total 15.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        // An empty list never triggers REQUEST_MORE; the first page comes from initListView.
        if (!mbIsLoading && !mDataList.isEmpty() && loadMore) {
            if (checkHasMoreData()) {
                MyLog.e(TAG, "LOADING MORE...");
                mNbAction = requestListData(RequestType.REQUEST_MORE);

                // Set after the request call and cleared when updateListView gets STATE_OK or
                // STATE_ZERO.
                mbIsLoading = true;
            }
        }
    }

    public void setSelection(final int position) {
        if (mListView != null) {
            mListView.setSelection(position);
        }
    }

    public List<BaseModel> getDataList() {
        return mDataList;
    }

    /**
     * Counts data rows only, because this is the plain adapter and not the list's header and
     * footer wrapper.
     */
    public int getCurrentListSize() {
        return (mListAdapter != null) ? mListAdapter.getCount() : 0;
    }

    // ////////////////////////////////////////////////////////////////////
    // base list adapter
    // ////////////////////////////////////////////////////////////////////

    private class BaseListAdapter extends BaseAdapter {

        /**
         * Row count is the data size; the list adds header and footer rows around it.
         */
        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as the item, not the model; getModelByIndex gives the model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // createListItem runs only when no recycled view is offered, while setListItem runs
            // every time, so it must fully reset a reused view.
            if (convertView == null) {
                convertView = createListItem(position);
            }

            setListItem(convertView, position);
            return convertView;
        }

    }

}
