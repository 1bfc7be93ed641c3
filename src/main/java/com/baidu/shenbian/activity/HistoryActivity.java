/*
 * Shows the user's shop browsing history as a list read from a database cursor, and lets them open
 * a shop or clear all history. onResume opens a ShopHistoryController and a cursor over every
 * history item and hands the cursor to the inner CursorAdapter; onStop closes both, so each
 * visible period works on a fresh pair. HistoryCursorAdapter and onItemClick share mCursor and
 * read its columns by name. When the history is empty, either on resume or after clearing,
 * setNoResult replaces the whole layout and rebinds the title buttons through initTitle.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.dbcontroller.ShopHistoryController;
import com.baidu.shenbian.view.StarView;
import com.baidu.shenbian.view.TitleButtonView;

public class HistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mHistoryListView;

    // 历史记录数据库操作对象
    private ShopHistoryController mHistory;

    private HistoryCursorAdapter mHistoryCursorAdapter;

    /**
     * Opened in onResume and closed in onStop; the adapter and onItemClick both read from this one
     * cursor.
     */
    private Cursor mCursor;

    // 扩展数据的loading动画
    private LinearLayout mListViewLoadingView;

    private LinearLayout mListViewLoadingErrView;

    // 警告框
    private AlertDialog mAlertDialogForClearData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.USER_BEHAVIOR.add("latest_into");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new controller and cursor are created on every resume because onStop closed the
        // previous ones. setAdapter below needs initLayout to have already set mHistoryListView,
        // or it throws NullPointerException.
        mHistory = new ShopHistoryController(getApplicationContext());
        mCursor = mHistory.getAllHistoryItems();

        mHistoryCursorAdapter = new HistoryCursorAdapter(getApplicationContext(), mCursor);
        mHistoryListView.setAdapter(mHistoryCursorAdapter);

        // 没有历史记录时显示无结果界面
        if (mCursor != null) {
            int dataCount = mCursor.getCount();
            if (dataCount == 0) {
                setNoResult();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCursor != null) {
            mCursor.close();
        }

        if (mHistory != null) {
            mHistory.closeDB();
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.history_layout);
        mHistoryListView = (ListView) findViewById(R.id.search_result_list);
        mHistoryListView.setOnItemClickListener(this);

        mListViewLoadingView = (LinearLayout) findViewById(R.id.base_loading);
        mListViewLoadingErrView = (LinearLayout) findViewById(R.id.base_loading_err);

        // Both loading views start hidden, because the history comes from the local database
        // rather than a network request.
        mListViewLoadingView.setVisibility(View.GONE);
        mListViewLoadingErrView.setVisibility(View.GONE);

        mAlertDialogForClearData = new AlertDialog.Builder(this).create();
        mAlertDialogForClearData.setTitle(getString(R.string.prompt));
        mAlertDialogForClearData.setMessage(getString(R.string.clear_record));
        // The confirm button clears the history; the cancel button's listener is empty, so that
        // button only dismisses the dialog.
        mAlertDialogForClearData.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearData();
            }
        });
        mAlertDialogForClearData.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        initTitle();
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public void connect() {

    }

    /**
     * Runs from the dialog's confirm button. It deletes every history row, then requeries the
     * shared cursor so its count shows the new table contents.
     */
    public void clearData() {
        if (mHistory != null) {
            mHistory.clearHistory();
        }
        if (mCursor != null) {
            mCursor.requery();
        }
        int dataCount = mCursor.getCount();
        // Example: with 3 rows before clearing, the requery leaves 0 rows, so the else branch
        // shows the empty screen. A positive count only refreshes the list.
        if (dataCount > 0) {
            mHistoryCursorAdapter.notifyDataSetChanged();
        } else {
            setNoResult();
        }
    }

    /**
     * Replaces the list layout, so the list view no longer appears. Title buttons from the new
     * layout must be bound again, which is why initTitle runs here too.
     */
    public void setNoResult() {
        setContentView(R.layout.base_no_result);
        TextView tv = (TextView) findViewById(R.id.tv_no_result);
        tv.setText(getString(R.string.shop_browsed));
        initTitle();

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back button gets a finish listener but is then hidden, so only the title bar's back
        // button stays usable.
        backButton.setVisibility(View.GONE);
    }

    /**
     * Looks up the title views in whichever layout is current, so it must run after each
     * setContentView call.
     */
    public void initTitle() {
        ((TextView) findViewById(R.id.base_title_tv)).setText(R.string.last_view_title);
        TitleButtonView titleLeftButtonView = (TitleButtonView) findViewById(R.id.leftTBV);
        titleLeftButtonView.setText(R.string.back);
        titleLeftButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);

        TitleButtonView titleRightButtonView = (TitleButtonView) findViewById(R.id.rightTBV);
        titleRightButtonView.setText(R.string.clear_data);
        titleRightButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            // 弹窗提示
            public void onClick(View v) {
                mAlertDialogForClearData.show();
            }
        });
    }

    class HistoryCursorAdapter extends CursorAdapter {
        public HistoryCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Column indexes come from mCursor, which is the same cursor this adapter was built
            // with, so they match the rows passed in.
            holder.nameView.setText(cursor.getString(mCursor.getColumnIndex("name")));

            // The rate column is read as a string and parsed to an int for the star count. A
            // non-numeric value would throw NumberFormatException.
            int score = Integer.parseInt(cursor.getString(mCursor.getColumnIndex("rate")));
            holder.scoreView.setStar(score);
            holder.scoreView.inflate();

            holder.commentView.setText(cursor.getString(mCursor.getColumnIndex("comment_count")) + getString(R.string.comment_unit));
            // The comment count text is still set but the view is hidden, so it never shows.
            holder.commentView.setVisibility(View.GONE);
            holder.addressView.setText(cursor.getString(mCursor.getColumnIndex("address")));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Builds each row once and caches its child views in a ViewHolder tag. bindView then
            // refills recycled rows without calling findViewById.
            View view = getLayoutInflater().inflate(R.layout.search_result_list_item, null);

            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.search_foodname);

            holder.scoreView = (StarView) view.findViewById(R.id.search_level);
            holder.scoreView.inflate();

            holder.commentView = (TextView) view.findViewById(R.id.search_evaluation);
            holder.addressView = (TextView) view.findViewById(R.id.search_address);
            TextView distanceView = (TextView) view.findViewById(R.id.search_distance);
            // This layout is shared with search results, and history rows have no distance to
            // show, so the distance view is hidden.
            distanceView.setVisibility(View.GONE);
            view.setTag(holder);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        // 为每一条显示项建立ViewHolder
        class ViewHolder {
            public TextView nameView;
            public StarView scoreView;
            public TextView commentView;
            public TextView addressView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, ShopInfoActivity.class);
        // Moves the shared cursor to the clicked row to read its shop_id. That id is passed to
        // ShopInfoActivity as the "shopId" extra.
        mCursor.moveToPosition(position);
        intent.putExtra("shopId", mCursor.getString(mCursor.getColumnIndex("shop_id")));
        startActivity(intent);
    }

    @Override
    public void refreshView() {
        // connect has an empty body, so a refresh changes nothing on this screen.
        connect();
    }
}
