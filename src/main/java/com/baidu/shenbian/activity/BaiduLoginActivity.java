/*
 * Login screen that runs either as a tab inside MainIndexActivity or as a standalone screen, and
 * the title buttons and key handling change with the host. Login and registration open through
 * PassportHelper with request code 1001. A successful result, or a login-share event, makes the
 * hosting MainIndexActivity refresh its last page and turns the left title button into a no-op.
 * The options menu is rebuilt from the current login state each time it opens.
 */
package com.baidu.shenbian.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.loginshare.ILoginShareListener;
import com.baidu.loginshare.Token;
import com.baidu.shenbian.R;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.ApptoolDialog;
import com.baidu.shenbian.view.TitleButtonView;

/**
 * 百度登录activity
 */
public class BaiduLoginActivity extends BaseActivity implements
        View.OnClickListener, DiscoveryMainIndexActivity.IRefresh, ILoginShareListener {
    /**
     * onActivityResult reacts only to results for this code, which is used for both the login and
     * register pages.
     */
    private static final int BAIDU_SYSTEM_REQUEST_CODE = 1001;

    private Button mLoginButton;
    private TitleButtonView mTitleRightButtonView;
    private TitleButtonView mTitleLeftButtonView;

    @Override
    public void refreshView() {
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the view's identity with the stored button fields.
        if (v == mLoginButton) {
            PassportHelper.getPassportHelper().gotoLoginPage(this, BAIDU_SYSTEM_REQUEST_CODE);
        } else if (v == mTitleRightButtonView) {
            // Inside MainIndexActivity the right button opens MoreActivity; standalone, it opens
            // RegisterGetVcodeActivity. Both use request code 0, which onActivityResult ignores.
            if (this.getParent() instanceof MainIndexActivity) {
                Intent i = new Intent();
                i.setClass(this, MoreActivity.class);
                this.startActivityForResult(i, 0);
            } else {
                Intent i = new Intent();
                i.setClass(this, RegisterGetVcodeActivity.class);
                this.startActivityForResult(i, 0);
                    
            }
        } else if (v == mTitleLeftButtonView) {
        	PassportHelper.getPassportHelper().gotoRegisterPage(this, BAIDU_SYSTEM_REQUEST_CODE);
        }

    }

    @Override
    public void initIntentData() {
    }

    @Override
    public void initLayout() {
        this.setContentView(R.layout.baidu_login_layout);

        // Hands this activity to PassportHelper; the class also implements ILoginShareListener,
        // whose onLoginShareEvent triggers refresh.
        PassportHelper.getPassportHelper().setOtherPassportUpdate(this);

        mLoginButton = (Button) this.findViewById(R.id.baidu_login_button);
        mLoginButton.setOnClickListener(this);
        initTitle();
    }

    public void initTitle() {
        TextView titleTextView = (TextView) this.findViewById(R.id.base_title_tv);
        titleTextView.setText(R.string.login);
        mTitleLeftButtonView = (TitleButtonView) this.findViewById(R.id.leftTBV);
        mTitleRightButtonView = (TitleButtonView) this.findViewById(R.id.rightTBV);
        mTitleLeftButtonView = (TitleButtonView) this.findViewById(R.id.leftTBV);
        mTitleRightButtonView = (TitleButtonView) this.findViewById(R.id.rightTBV);
        // When hosted in MainIndexActivity the right button shows the more icon; standalone, the
        // left button gets the back icon. Both buttons report to onClick.
        if (this.getParent() instanceof MainIndexActivity) {
            mTitleLeftButtonView.setBackgroundResource(R.drawable.button_backgrounds);
            mTitleLeftButtonView.setText(R.string.register);
            mTitleRightButtonView.setText(R.string.register);
            mTitleRightButtonView.setImageResource(R.drawable.icon_more);
        } else {
            mTitleLeftButtonView.setBackgroundResource(R.drawable.back_btn_background);
            mTitleLeftButtonView.setText(R.string.register);
            mTitleLeftButtonView.setImageResource(R.drawable.back_icon);
            mTitleRightButtonView.setText(R.string.register);
        }
        mTitleRightButtonView.setOnClickListener(this);
        mTitleLeftButtonView.setOnClickListener(this);
    }
    @Override
    public void connect() {
    }

    /**
     * When hosted in MainIndexActivity, key presses go to the parent so the tab host handles them,
     * and its answer is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Activity a = this.getParent();
        if (a != null && a instanceof MainIndexActivity) {
            return a.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        menu.clear();
        // The menu is chosen on each open from the current login state; returning true keeps the
        // menu shown.
        if (PassportHelper.getPassportHelper().isLogin()) {// 已登录
            inflater.inflate(R.menu.menu_personal, menu);
        } else {
            inflater.inflate(R.menu.menu_personal_notlogin, menu);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Returns true for every item without calling super.
        int item_id = item.getItemId();
        Intent intent = new Intent();
        switch (item_id) {
        case R.id.login:// 用户登录
            PassportHelper.getPassportHelper().gotoLoginPage(this, BAIDU_SYSTEM_REQUEST_CODE);
            break;
        case R.id.feedback:// 意见反馈
            intent.setClass(this, FeedbackActivity.class);
            startActivity(intent);
            break;
        case R.id.reflash:// 刷新
            refresh();
            break;
        case R.id.share:
            String info = this.getString(R.string.share_info);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, info);
            startActivity(Intent.createChooser(intent,
                    this.getString(R.string.tell_friend)));
            break;
        case R.id.last:// 最近使用
            intent.setClass(this, HistoryActivity.class);
            startActivity(intent);
            break;
        case R.id.about:// 关于
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.exit:
            ApptoolDialog.showExitDialog(this);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BAIDU_SYSTEM_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // The result is passed on as RESULT_OK so a standalone caller sees the login succeed.
            // When hosted, the parent refreshes and the left register button is replaced with a
            // no-op listener.
            this.setResult(RESULT_OK);
            if (this.getParent() instanceof MainIndexActivity) {
                MainIndexActivity mi = (MainIndexActivity) this.getParent();
                mi.refreshLastPageForLogin();
                mTitleLeftButtonView.setOnClickListener(doNothing);
            }
        }
    }

    /**
     * The same parent refresh and button swap as onActivityResult, but it sets no result; it does
     * nothing when there is no MainIndexActivity parent.
     */
    @Override
    public void refresh() {
        if (this.getParent() != null && this.getParent() instanceof MainIndexActivity) {
            MainIndexActivity mi = (MainIndexActivity) this.getParent();
            mi.refreshLastPageForLogin();
            mTitleLeftButtonView.setOnClickListener(doNothing);
        }
    }

    /**
     * Installed on the left title button after login so further taps do nothing.
     */
    private View.OnClickListener doNothing = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
        }
        
    };

    @Override
    public void onLoginShareEvent(Token arg0) {
        this.refresh();
    }
}
