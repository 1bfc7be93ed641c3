/*
 * Shows a two-step picker for a photo share: it fetches the list of grades asynchronously, draws
 * one tappable row per grade, and on a tap opens that row's hidden class panel and requests its
 * classes. One ModelCallBack handles both kinds of reply and tells them apart by the request
 * object that answered. Grade replies rebuild the main list, and class replies fill the panel that
 * is open. The chosen grade ids are kept in fields between taps and are copied, together with the
 * tapped class, into takePhotoDataIntentModel before next() is called.
 */
package com.baidu.shenbian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.net.RequestAdapter;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ActionController;
import com.baidu.shenbian.actioncontroller.ActionFactory;
import com.baidu.shenbian.actioncontroller.ModelCallBack;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.actioncontroller.action.ActionMapList;
import com.baidu.shenbian.actioncontroller.action.ClassAction;
import com.baidu.shenbian.actioncontroller.action.GradeAction;
import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.model.bundle.ClassBundleModel;
import com.baidu.shenbian.model.bundle.GradeBundleModel;
import com.baidu.shenbian.model.model.ClassModel;
import com.baidu.shenbian.model.model.GradeModel;
import com.baidu.shenbian.model.model.ShareModel;
import com.baidu.shenbian.view.TitleButtonView;

public class UgcSelectGradeActivity extends BaseTakePhotoActivity {

    /**
     * Spinner that stays on screen from initLayout until the first valid grade reply switches it
     * to the main view.
     */
    private LoadingViewInterface mNormalLoadingView;

    private LinearLayout mMainLayout;
    /**
     * The panel and marker of the grade tapped last. A class reply is drawn into mCurLayout.
     */
    private LinearLayout mCurLayout;
    /**
     * The previously opened panel and marker. They are hidden on the next tap, so at most one
     * grade panel is visible at a time.
     */
    private LinearLayout mLastLayout;
    private ImageView mCurImage;
    private ImageView mLastImage;
    
    /**
     * Set on each grade tap and read only when a class is tapped. Until a grade is tapped they
     * hold the int default of zero.
     */
    private int mGradeId;
    private int mPoiGradeId;

    /**
     * Class request sent for the grade tapped most recently. Only its reply fills the panel.
     */
    private ClassAction mLastClassAction;
    
    @Override
    public void initLayout() {

        setContentView(R.layout.takephoto_select_onelevel_layout);
        mNormalLoadingView = new NormalLoadingView(this);
        initTitle();
        mMainLayout = (LinearLayout) this.findViewById(R.id.main);
        // The loading view stays up until the grade reply calls showMainView. A reply that fails
        // isRightModel never hides it.
        mNormalLoadingView.showLoadingView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs first, and then the grade request is sent.
        super.onCreate(savedInstanceState);
        connect();

        App.USER_BEHAVIOR.add("ugc_into");
    }

    @Override
    public void connect() {

        // The first entry of OPEN_API_GRADE is the key used to create the grade request.
        GradeAction action = (GradeAction)ActionFactory.getAction(ActionMapList.OPEN_API_GRADE[0]);

        // The shared handler is attached before the request is sent, so the reply is routed to
        // setModel.
        action.addModelCallBack(mCallBackListener);

        ActionController.asyncConnect(action);

    }

    private void initTitle() {
        // 设置标题栏中"返回"按钮的属性
        TitleButtonView leftButton = (TitleButtonView) findViewById(R.id.leftTBV);
        ((TextView)findViewById(R.id.base_title_tv)).setText(R.string.share_type);;
        leftButton.setText(R.string.back);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftButton.setBackgroundResource(R.drawable.back_btn_background);

        // 设置标题栏中"刷新"按钮的属性
        TitleButtonView rightButton = (TitleButtonView) findViewById(R.id.rightTBV);
        rightButton.setImageResource(R.drawable.button_refresh);
        // INVISIBLE, not GONE, so the hidden refresh button still takes up its place in the title
        // bar.
        rightButton.setVisibility(View.INVISIBLE);
    }

    /*
     * 处理等级列表和分类列表的返回数据
     */
    private ModelCallBack mCallBackListener = new ModelCallBack() {
        @Override
        public void setModel(BaseModel basemodel, ModelCallBackStatus status,RequestAdapter requestAdapter) {
            // Replies that fail isRightModel are dropped without any change to the screen.
            if(basemodel.isRightModel()) {
                if(requestAdapter instanceof GradeAction) {
                    mNormalLoadingView.showMainView();
                    final GradeBundleModel bundleModel = (GradeBundleModel)basemodel;
                    // The loop runs up to gradeNum, not the list's size, so the list must hold at
                    // least gradeNum entries.
                    int size = bundleModel.gradeNum;
                    // Clearing first means that a repeated grade reply replaces the rows instead
                    // of adding a second set.
                    mMainLayout.removeAllViews();
                    for(int i = 0; i < size; i++) {
                        final GradeModel gradeModel = bundleModel.list.get(i);
                        RelativeLayout rl = (RelativeLayout)getLayoutInflater().inflate(R.layout.takephoto_select_grade_item_layout,null);
                        final LinearLayout ll = (LinearLayout)rl.findViewById(R.id.class_layout);
                        final TextView gradeText = (TextView)rl.findViewById(R.id.name);
                        final ImageView black = (ImageView)rl.findViewById(R.id.black);
                        final ImageView gradeBackground = (ImageView)rl.findViewById(R.id.background);

                        // Each row's background carries its own class panel and marker as tags, so
                        // the click handler can find them without searching the views.
                        gradeBackground.setTag(R.id.tag_frist,ll);
                        gradeBackground.setTag(R.id.tag_second,black);
                        
                        gradeBackground.setOnClickListener(new View.OnClickListener() {
                            
                            public void onClick(View v) {
                                // Both are null on the first tap. Tapping the same grade again
                                // hides its panel, shows it again, replays the animation and
                                // requests its classes again.
                                if(mLastLayout != null) {
                                    mLastLayout.setVisibility(View.GONE);
                                }
                                if(mLastImage != null) {
                                    mLastImage.setVisibility(View.GONE);
                                }
                                mCurLayout = (LinearLayout)gradeBackground.getTag(R.id.tag_frist);
                                mCurImage = (ImageView)gradeBackground.getTag(R.id.tag_second);
                                mCurLayout.setVisibility(View.VISIBLE);
                                Animation a = AnimationUtils.loadAnimation(UgcSelectGradeActivity.this, R.anim.view_transition_in_right);
                                mCurLayout.startAnimation(a);
                                mCurImage.setVisibility(View.VISIBLE);
                                mLastLayout = mCurLayout;
                                mLastImage = mCurImage;
                                // The category id is stored next to the grade id, and both go into
                                // the intent model later.
                                mGradeId = gradeModel.id;
                                mPoiGradeId = gradeModel.categoryModel.id;
                                // This replaces mLastClassAction, so a class reply still pending
                                // for an earlier tap is ignored.
                                requestClassData(gradeModel.id);

                                App.USER_BEHAVIOR.add("ugc_choose_grade?grade="+gradeModel.name);
                            }
                        });
                        gradeText.setText(gradeModel.name);
                        // The background image is chosen by grade id. An id that matches no case
                        // keeps the layout's own background.
                        switch(gradeModel.id) {
                        case ShareModel.EAT:
                            gradeBackground.setBackgroundResource(R.drawable.select_grade_1);
                            break;
                        case ShareModel.SHOPING:
                            gradeBackground.setBackgroundResource(R.drawable.select_grade_2);
                            break;
                        case ShareModel.BEAUTY:
                            gradeBackground.setBackgroundResource(R.drawable.select_grade_3);
                            break;
                        case 103:
                            gradeBackground.setBackgroundResource(R.drawable.select_grade_4);
                            break;
                        case ShareModel.CLUBBING:
                            gradeBackground.setBackgroundResource(R.drawable.select_grade_5);
                            break;
                        case ShareModel.KTV:
                            gradeBackground.setBackgroundResource(R.drawable.select_grade_6);
                            break;
                        case ShareModel.COFFEE:
                            gradeBackground.setBackgroundResource(R.drawable.select_grade_7);
                            break;
                        
                        }

                        RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The margin is in pixels, as are the 5 px separator height and the 20 px
                        // spacer width below.
                        la.bottomMargin = 10;
                        mMainLayout.addView(rl,la);
                        
                        // Separators go only between rows. For three grades this adds two black
                        // strips, and none after the last row.
                        if(i != size-1) {
                            LinearLayout llayout = new LinearLayout(UgcSelectGradeActivity.this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,5);
                            llayout.setBackgroundColor(getResources().getColor(R.color.black));
                            mMainLayout.addView(llayout,lp);
                        }

                    }
                }
                else if(requestAdapter instanceof ClassAction && requestAdapter == mLastClassAction) {
                    ClassBundleModel bundleModel = (ClassBundleModel)basemodel;

                    // Only the panel of the most recently tapped grade is refilled. A class reply
                    // for a grade that is no longer the latest one is ignored.
                    mCurLayout.removeAllViews();
                    // The loop runs up to ClassNum. One button and one spacer are added per class,
                    // and the panel is laid out horizontally.
                    int size = bundleModel.ClassNum;
                    
                    for (int i = 0; i < size; i++) {
                        final TextView tv = new TextView(UgcSelectGradeActivity.this);
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        tv.setPadding(10,10,10,10);
                        tv.setLayoutParams(lp1);
                        tv.setBackgroundResource(R.drawable.btn_ugc_tab);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setTextSize(getResources().getDimension(R.dimen.size24px));
                        // A button whose list entry is null gets no text and no tag. Its click
                        // then stops at the null check below and does nothing.
                        if (bundleModel.list != null && bundleModel.list.get(i) != null) {
                            tv.setText(bundleModel.list.get(i).name);
                            tv.setTag(bundleModel.list.get(i));
                            
                        }
                        tv.setOnClickListener(new View.OnClickListener() {
                            
                            public void onClick(View v) {
                                // The grade ids are written before the tag is checked, so they are
                                // set even when a tapped button has no class.
                                takePhotoDataIntentModel.gradeId = mGradeId;
                                takePhotoDataIntentModel.poiGradeId = mPoiGradeId;
                                ClassModel model = (ClassModel)tv.getTag();
                                if(model != null) {
                                    takePhotoDataIntentModel.classId = model.id;
                                    // Without extendArrayModel the names and type in the intent
                                    // model keep whatever they held before.
                                    if(model.extendArrayModel != null) {
                                        takePhotoDataIntentModel.englishName = model.extendArrayModel.englishName;
                                        takePhotoDataIntentModel.chineseName = model.extendArrayModel.chineseName;
                                        takePhotoDataIntentModel.type = model.extendArrayModel.type;
                                    }
                                    App.USER_BEHAVIOR.add("ugc_choose_class?class="+model.name);
                                    // next() is reached only after a class with a tag has been
                                    // tapped and its data copied.
                                    next();
                                }
                            }
                        });
                        mCurLayout.addView(tv);
                        // The 20 px wide empty layouts act as gaps between the class buttons. No
                        // gap follows the last button.
                        if(i != size-1) {
                            LinearLayout llayout = new LinearLayout(UgcSelectGradeActivity.this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20,LinearLayout.LayoutParams.MATCH_PARENT);
                            mCurLayout.addView(llayout,lp);
                        }
                    }
                }
            }
        }

    };

    /**
     * The grade id is sent as a string. The action is stored before it is sent, so even a fast
     * reply matches mLastClassAction in setModel.
     */
    private void requestClassData(int id) {
        ClassAction action = (ClassAction)ActionFactory.getAction(ActionMapList.OPEN_API_CLASS[0]);
        action.setId(id+"");
        mLastClassAction = action;
        action.addModelCallBack(mCallBackListener);
        ActionController.asyncConnect(action);
    }
}
