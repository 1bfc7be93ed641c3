/*
 * Hosts two tabs, each running FansOrAttentionListActivity for the user in the "u_fcrid" extra:
 * type 98 under the fans indicator and type 99 under the attention indicator. Both tabs get the
 * same "flag" and user name from the incoming extras. onCreate sets up the title bar, reads the
 * extras, and then builds the tabs, which need the fields that initIntent fills.
 */
package com.baidu.shenbian.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.baidu.shenbian.R;
import com.baidu.shenbian.model.model.UserModel;
import com.baidu.shenbian.view.TitleButtonView;

public class FansOrAttentionTabActivity extends TabActivity {
    private TabHost mTabHost;
    private UserModel mPersonCenterModel;
    private String mMyPageOrOtherPageFlag;
    private String mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_or_attention_tab_layout);
        initLayout();
        initIntent();
        initTab();
    }

    public void initLayout() {
        mTabHost = getTabHost();

        TitleButtonView leftButton = (TitleButtonView)findViewById(R.id.leftTBV);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.back);
        leftButton.setBackgroundResource(R.drawable.back_btn_background);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FansOrAttentionTabActivity.this.finish();
            }
        });

        TitleButtonView rightButton = (TitleButtonView)findViewById(R.id.rightTBV);

        // INVISIBLE hides the right button but keeps its space in the title bar.
        rightButton.setVisibility(View.INVISIBLE);
    }

    public void initIntent() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, all three fields stay null.
        if (bundle != null) {
            mPersonCenterModel = (UserModel)bundle.getSerializable("personCenterModel");
            mMyPageOrOtherPageFlag = bundle.getString("flag");
            mUserId = bundle.getString("u_fcrid");
        }
    }

    private void initTab() {
        Intent fansIntent = new Intent();
        fansIntent.setClass(this, FansOrAttentionListActivity.class);
        // 98 makes the list screen use the "getfans" request; the attention tab below passes 99
        // for "getAttention".
        fansIntent.putExtra("type", 98);
        fansIntent.putExtra("flag", mMyPageOrOtherPageFlag);
        fansIntent.putExtra("user_name", mPersonCenterModel.userName);
        fansIntent.putExtra("u_fcrid", mUserId);
        View fansView = View.inflate(this, R.layout.fans_tab_layout, null);
        // The tab tag is a localized string and the indicator is a custom view. The tab's content
        // is the list activity started from fansIntent.
        TabHost.TabSpec fansSpec = mTabHost.newTabSpec(FansOrAttentionTabActivity.this.getString(R.string.fans)).setIndicator(fansView)
                .setContent(fansIntent);
        mTabHost.addTab(fansSpec);

        Intent attentionIntent = new Intent();
        attentionIntent.setClass(this, FansOrAttentionListActivity.class);
        attentionIntent.putExtra("type", 99);
        attentionIntent.putExtra("flag", mMyPageOrOtherPageFlag);
        attentionIntent.putExtra("user_name", mPersonCenterModel.userName);
        attentionIntent.putExtra("u_fcrid", mUserId);
        View attentionView = View.inflate(this, R.layout.attention_tab_layout, null);
        TabHost.TabSpec attentionSpec = mTabHost.newTabSpec(FansOrAttentionTabActivity.this.getString(R.string.tab_attention)).setIndicator(attentionView)
                .setContent(attentionIntent);
        mTabHost.addTab(attentionSpec);

    }

}
