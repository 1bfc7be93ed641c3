/*
 * Shows a commodity's or album's pictures one at a time, with the uploader, the commodity and
 * shop, votes, likes and the latest comments, and lets the user swipe between pictures and step
 * between commodities. initIntentData picks the caller mode (mCallBy) and seeds the lists from an
 * intent model. updatePictureData then requests picture details, and mPicDetailsModelCallback
 * merges the reply and calls refreshView. Swiping past the loaded pictures or commodities starts
 * paging requests, whose replies come back through mPicDetailsModelCallback or ilmcb. mImageIndex
 * indexes mPictureList and, in album modes, the parallel mCommoditiesList. Boolean flags stop a
 * second detail load, comment send, delete or vote while one is in flight.
 */
package com.baidu.shenbian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.baidu.shenbian.R;
import com.baidu.shenbian.actioncontroller.ModelCallBackStatus;
import com.baidu.shenbian.control.ModelCallBack;
import com.baidu.shenbian.control.NbAction;
import com.baidu.shenbian.control.NbActionController;
import com.baidu.shenbian.control.NbActionFactory;
import com.baidu.shenbian.control.TakePhotoHelper;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.model.AlbumsModel;
import com.baidu.shenbian.model.BaseAlumsModel;
import com.baidu.shenbian.model.BaseCommodityModel;
import com.baidu.shenbian.model.BaseUserInfoModel;
import com.baidu.shenbian.model.CommodityDetailModel;
import com.baidu.shenbian.model.CommodityForFindListModel;
import com.baidu.shenbian.model.CommodityForFindModel;
import com.baidu.shenbian.model.MyPicsModel;
import com.baidu.shenbian.model.NbModel;
import com.baidu.shenbian.model.PicCommentModel;
import com.baidu.shenbian.model.PicCommentsListModel;
import com.baidu.shenbian.model.PictureDetailForShopModel;
import com.baidu.shenbian.model.PictureModel;
import com.baidu.shenbian.model.PictureModelForUser;
import com.baidu.shenbian.model.SendPicCommentModel;
import com.baidu.shenbian.model.ShopInfoCommodityListModel;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;
import com.baidu.shenbian.passport.PassportHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;
import com.baidu.shenbian.view.AQueryImageDownloader;
import com.baidu.shenbian.view.LoadingLayout;
import com.baidu.shenbian.view.StarView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is also the click listener for the shop panel, the like button, the "more comments"
 * image and the comment frame; onClick tells them apart by comparing view identity.
 */
public class CommodityDetailActivity extends BaseActivity
implements OnClickListener{
	
	public static final int REQUEST_CODE_COMMODITY_DETAIL = 333;

	private static final String TAG = "CommodityDetailActivity";

	/**
	 * Minimum horizontal distance, in pixels, between the down and up events of a fling before
	 * onFling treats it as a page swipe; the horizontal velocity must also exceed the vertical
	 * one.
	 */
	private static final int MAJOR_MOVE = 20;

	/**
	 * Passed to NbAction.setFrom on picture vote requests to tag where the request came from.
	 */
	public static final String ACTION_FORM = "vote_for_pic";
	
	/**
	 * Set as the activity result after any successful commodity or picture vote, so the caller can
	 * tell its list may be out of date.
	 */
	public static final int RESULT_CODE_LIST_REFLASH = 100;
	
	// Input argument
	// called by from which page
	public static final String CALLED_BY = "called_by";
	/**
	 * Values of the CALLED_BY extra. They decide which ids updatePictureData sends, whether the
	 * previous and next buttons show (FIND and SHOP only), and how detail replies are merged.
	 */
	public static final int CALLED_BY_TYPE_DEFAULT = 0;
	public static final int CALLED_BY_TYPE_FIND = 1;
	public static final int CALLED_BY_TYPE_SHOP = 2;
	public static final int CALLED_BY_TYPE_SHOP_ALBUM = 3;
	public static final int CALLED_BY_TYPE_USER_ALBUM = 4;

    public static final int CALLED_BY_TYPE_MESSAGE = 5;


	/**
	 * Intent extra keys: CURPAGE seeds mCurrentCommPage, and the value of POSITION picks the
	 * starting commodity or picture index.
	 */
	public static final String CURPAGE = "curpage";
	public static final String POSITION = "position";
	// model data
	public static final String MODEL = "model";

	/**
	 * Tab names and the selected tab index from the find screen; isFromGetFindNew and
	 * isFromGetFindNear compare the index with the array length.
	 */
	public static final String TABS = "tabs";
	public static final String FIND_TAB = "tab";
	public static final String FIND_SUBTAB = "subtab";

	public static final String FROM_TAG_COMMODITY_DETAIL = "comodity_detail_page";

	public static int MODE_WITH_SHOP = 1;
	public static int MODE_WITHOUT_SHOP = 2;
	
	// http request parameter
	
	private static final String CALL_BY = "f";
	private static final String USER_ID = "u_fcrid";
	private static final String COMMODITY_ID = "c_fcrid";
	private static final String SHOP_ID = "s_fcrid";
	private static final String PIC_ID = "p_fcrid";
	private static final String TAB = "t";
	private static final String SUBTAB = "subt";
	private static final String NEXT_PAGE = "p"; //Number of pages
	private static final String COUNT_PER_PAGE = "pn";

    private TextView time;

    private TextView userComment;

    private TextView userName;

    private RelativeLayout userImageLayout;

    private ScrollView mScrollview;

    /**
     * Delay in milliseconds (10 s) before voting is allowed again after a vote fails with error
     * 21010; used by both vote timers.
     */
    private static final long SLEEP_TIME = 10000;

    /**
     * Request code for the login screen started from gotoLoginPage; a RESULT_OK return makes
     * onActivityResult call refreshView.
     */
    private static final int REQUEST_CODE_CommodityDetailActivity = 11;

    /**
     * Request code for PictureCommentsActivity; its result carries the updated comment list and
     * count for the current picture.
     */
    private static final int COMMENTS_LIST = 12;
	
	/**
	 * Id of the comment being deleted; set before the delete request so mDeleteCommentCallBack can
	 * find and remove it from the local list.
	 */
	private String mDeleteCommentId;

	private ViewFlipper mImageFlipper;

	/**
	 * Page size sent as COUNT_PER_PAGE by the picture paging requests, but only when nonzero; at
	 * zero the parameter is left out.
	 */
	private int mPicCountPerPage;

    private LinearLayout mCommentsLayout;

	private LoadingLayout mLoadingLayout;

	private LinearLayout mContentLayout;

	/**
	 * Set when a comment send starts and cleared first thing in its callback; the send button
	 * refuses a second comment while it is true.
	 */
	private boolean mIsSendingComment;

	/**
	 * Set when a delete request starts and cleared in mDeleteCommentCallBack; long-pressing a
	 * comment meanwhile only shows a wait message.
	 */
	private boolean mIsDeletingComment;

	private GestureDetector mGestureScanner;
		
	private ImageView mPreviousCommodityButton;

	private ImageView mNextCommodityButton;
	
	private ImageView mCommentFrameImageView;

	private String mPicId;

	private ImageView loadingImageView;

    private ImageView mTakePhotoImageView;

    private ImageView mMoreImageView;

    private int mComCountPerPage;// The number of lists per page



	private AQueryImageDownloader mAvatarDownloader;

	/**
	 * The number of page event has already fetched
	 */
	private int mCurrentCommPage;

	/**
	 * Page counter for extra pictures of one commodity in FIND and SHOP modes; loadMorePictureData
	 * pre-increments it, and mPicDetailsModelCallback steps it back if that load fails.
	 */
	private int mCurrentPicPage;

	/**
	 * Commodity list which is used for support pre-commodity, next-commodity
	 */
	private List<Commodity> mCommoditiesList = new ArrayList<Commodity>();

	/**
	 * Picture ids from album pages, in order. updatePictureList mirrors each new id into a
	 * placeholder entry of mPictureList and of mCommoditiesList, so in album modes all three lists
	 * share indices.
	 */
	private List<String> mPicIdList = new ArrayList<String>();

	/**
	 * Shop the caller passed in; in SHOP mode updatePictureData, loadMorePictureData,
	 * voteForCommodity and the shop list paging use its id instead of the current commodity's
	 * shop.
	 */
	private ShopInfo mShopInfo;
	
	/**
	 * Commodity which is current viewing if this means only one and we don't
	 * know the total number.
	 */
	private Commodity mCommodityInfo;

	/**
	 * Current commodity's position in mCommoditiesList
	 */
	private int mCommodityIndex;

	/**
	 * Current image index in mPictureList
	 */
	private int mImageIndex;

	/**
	 * First index of mPicIdList that updatePictureList still has to turn into placeholders; equal
	 * to the current size of mPictureList.
	 */
	private int mUpdateImageIndex;

	/**
	 * Set to each index while comment rows are built, so after the loop it holds the last row's
	 * index; the reply click logs this value.
	 */
	private int mSelectPosition;
	
	/**
	 * File path of the bitmap saved on a long press and handed to an external image viewer.
	 */
	private String mCachedImagePath;

	private String[] mTabs;

	private int mTab;

	private String mSubtab;
	
	private int mCallBy;

	/**
	 * TextView to show commodity's name.
	 */
	private TextView mTitleTextView;

	/**
	 * ShopInfo should be in ShopDetails Layout
	 */
	private RelativeLayout mShopDetailsLayout;

	private TextView mShopNameTextView;

	private StarView mRatingBar;

	private TextView mCustomerCountTextView;
	
	/**
	 * Total number of commodities, or of album pictures, that the server reports. Parsers ignore a
	 * zero total and keep the previous value; showNextCommodity and updatePreviousAndNextButton
	 * compare mCommodityIndex with it.
	 */
	private int mTotalOfList;

	/**
	 * Total number of image should used at if it's from user or shop
	 */
	private int mTotalOfImage;
	
	/**
	 * Pictures the flipper can show. In FIND and SHOP modes the list is replaced for each new
	 * commodity; in album modes it is filled with empty placeholders that detail replies replace
	 * one by one.
	 */
	private List<PictureModel> mPictureList = new ArrayList<PictureModel>();

	/**
	 * Used to download image
	 */
	private AQueryImageDownloader mImageDownloader;
	
	/**
	 * Loading animation of the most recently built image view; createCommodityImageView overwrites
	 * it each time it runs.
	 */
	private AnimationDrawable mImageLoadingAnimation;
	private LayoutInflater mInflater;
	/**
	 * Paging and detail actions kept in fields so onStop can cancel them; mRefreshAction is the
	 * last detail request, which the refresh menu item sends again.
	 */
	private NbAction mGetMoreCommodityFromShopAction;
	private NbAction mGetMorePicFromShopAction;
	private NbAction mGetMorePicFromUserAction;
	private NbAction mGetMorePicDataAction;
	private NbAction mRefreshAction;
	/**
	 * Comment being answered, or null for a plain comment. Both dialog listeners and the
	 * comment-frame click clear it, so only a reply button sets it.
	 */
	private PicCommentModel mReplyToComment;

    /**
     * Reply prefix put into the edit box; it is removed from the text that is sent and put back in
     * front of the local copy shown after a successful send.
     */
    private String mReplyCommentPrefix = "";

    /**
     * When true, each shop list request moves on to the next page. initModel sets it to false when
     * the caller came from shop info with exactly three commodities, so the next request reloads
     * the current page; the parser then skips the items already held and sets it back to true.
     */
    private boolean mIsNoNeedToGetFirstPage = true;

    private String mUserId;
	
	private boolean mIsFromShopInfo;

	private TextView mLikeButton;

    /**
     * True while a detail request is in flight; updatePictureData does nothing and flings are
     * ignored until mPicDetailsModelCallback clears it.
     */
    private boolean mIsLoadingPicData;

    /**
     * Text of the last comment sent, kept so the send callback can build the local comment from
     * it.
     */
    private String mComment;

    /**
     * URL prefix for images: a picture's URL is mPicPath + its id + ".jpg", and avatar URLs are
     * built the same way.
     */
    private String mPicPath;


    /**
     * Last valid detail reply; onCreate reads its cover URL and ids for the entry log.
     */
    private CommodityDetailModel mCommodityDetailModel;
	
	/**
	 * Set when loadMorePictureData asks for more pictures. It makes parseCommodityDetailModel
	 * append instead of replace, and stays set until showNextCommodity clears it.
	 */
	private boolean mIsLoadMorePics = false;
	
	/**
	 * Set when the next button needs another commodity page; ilmcb then calls showNextCommodity
	 * once the page is appended and clears it.
	 */
	private boolean mIsLoadMoreListData = false;

	/**
	 * First-use guide popup, built lazily by showGuide.
	 */
	private PopupWindow mPopupWindow;



	//the value to share
	private String mShareInfo = "";
	/**
	 * Link used in the share text. The detail callback sets it to the cover URL, and each
	 * createCommodityImageView call overwrites it with that image's URL, so the value set last
	 * wins.
	 */
	private String sUrl;
	/**
	 * Uploader name of the most recently built image view, used in the share text.
	 */
	private String sUserName;

	private Handler mHandler = new Handler();

	/**
	 * In-flight flags for the two vote requests; each is cleared first thing in its callback.
	 */
	private boolean mIsVotingForCommodity = false;
	private boolean mIsVotingForPicture = false;

	/**
	 * Cleared when a vote fails with error 21010 and set back by a Timer thread after SLEEP_TIME;
	 * while false, voting of that kind does nothing.
	 */
	private boolean mCanVoteForCommodity = true;
	private boolean mCanVoteForPicture = true;

	/**
	 * Direction of the last successful vote (true for a vote, false for a withdrawal); the vote
	 * callbacks log it as m=1 or m=0 before the new result updates it.
	 */
	private boolean mVotingForCommodityForSession = true;
	private boolean mVotingForPictureForSession = true;

    /**
     * True only when the intent carried both the CALLED_BY extra and a "model" extra (initModel
     * runs only if setMode returns true); onCreate then requests data and logs the entry.
     */
    private boolean mbSkip = false;

    /**
	 * Used to handle model and error callback
	 */
	private ModelCallBack mPicDetailsModelCallback = new ModelCallBack() {
		
		@Override
		public void setModel(NbModel model, ModelCallBackStatus status) {
			if (model.isRightModel()) {
				if (model instanceof CommodityDetailModel) {
					mCommodityDetailModel = (CommodityDetailModel) model;
					mTakePhotoImageView.setClickable(true);
					sUrl = mCommodityDetailModel.getCommodityCoverUrl();
					if (mCommodityDetailModel.getErrNo() != 0) {
						MyLog.e("#########", "error: " + mCommodityDetailModel.getErrNo());
						mIsLoadingPicData = false;
						return;
					}
					parseCommodityDetailModel(mCommodityDetailModel);
					// In album modes parseCommodityDetailModel has just replaced the placeholder
					// commodity at mImageIndex, so the current commodity is read back from that
					// slot.
					if (mCallBy == CALLED_BY_TYPE_USER_ALBUM || mCallBy == CALLED_BY_TYPE_SHOP_ALBUM) {
						mCommodityInfo = mCommoditiesList.get(mImageIndex);
					}
					refreshView();
				}
			} else {
				Toast.makeText(CommodityDetailActivity.this, "Loading more pic data error", Toast.LENGTH_SHORT).show();
				// A failed "load more" undoes the optimistic increments made before the request:
				// the image index is stepped back, and for find or shop callers so is the
				// picture page counter.
				if (mIsLoadMorePics) {
					mImageIndex --;
					if (mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP) {
						mCurrentPicPage --;
					}
				}
			}
			// Cleared on every path that reaches here; the early error return clears it itself, so
			// a later updatePictureData or fling is never blocked for good.
			mIsLoadingPicData = false;
		}
	};
	
	/**
	 * On a successful delete, lowers the current picture's comment count by one, removes the first
	 * local comment with the stored id and redraws the list. The flag is cleared whatever the
	 * result.
	 */
	private ModelCallBack mDeleteCommentCallBack = new ModelCallBack() {
		
		@Override
		public void setModel(NbModel model, ModelCallBackStatus status) {
			if (model.isRightModel()) {
				Toast.makeText(CommodityDetailActivity.this,
						"删除成功", Toast.LENGTH_LONG).show();
				mPictureList.get(mImageIndex).setCmtCount(
						mPictureList.get(mImageIndex).getCmtCount() - 1);
				List<PicCommentModel> comments = mPictureList.get(mImageIndex).getCmtList();
				for (PicCommentModel comment : comments) {
					// The loop stops right after the removal, because continuing a for-each over a
					// list it has changed would throw ConcurrentModificationException.
					if (comment.getCmtid().equals(mDeleteCommentId)) {
						comments.remove(comment);
						break;
					}
				}
				refreshCommentsListView();
			}
			mIsDeletingComment = false;
		}
	};

	/**
	 * Shared callback for list pages: find and shop commodity pages are appended and, if the next
	 * button asked for them, followed by showNextCommodity. Album and user-picture pages add
	 * placeholders and request detail for the picture at mImageIndex.
	 */
	private ModelCallBack ilmcb = new ModelCallBack() {
		@Override
		public void setModel(NbModel model, ModelCallBackStatus status) {
			if (model.isRightModel()) {
				if (model instanceof CommodityForFindListModel) {
					parseCommodityForFindListModel((CommodityForFindListModel)model);
					if (mIsLoadMoreListData) {
						showNextCommodity();
						mIsLoadMoreListData = false;
					}
				}else if(model instanceof ShopInfoCommodityListModel){
					parseShopInfoCommodityListModel((ShopInfoCommodityListModel)model);
					if (mIsLoadMoreListData) {
						showNextCommodity();
						mIsLoadMoreListData = false;
					}
				}else if(model instanceof AlbumsModel){
					parseShopAlbumsModel((AlbumsModel)model);
					updatePictureList();
					// loadMorePictureData already advanced mImageIndex past the old end, so once
					// the placeholders are added this index points at the first picture of the new
					// page.
					mPicId = mPicIdList.get(mImageIndex);
					updatePictureData();
				}else if(model instanceof MyPicsModel){
                    parseUserPicsListModel((MyPicsModel)model);
					updatePictureList();
					mPicId = mPicIdList.get(mImageIndex);
					updatePictureData();
				}
			} else {
				Toast.makeText(CommodityDetailActivity.this, "data error", Toast.LENGTH_SHORT).show();
				// In album modes a failed page undoes the index increment made by
				// loadMorePictureData.
				if (mCallBy == CALLED_BY_TYPE_SHOP_ALBUM || mCallBy == CALLED_BY_TYPE_USER_ALBUM) {
					mImageIndex --;
				}
			}
		}
	};

	

	@Override
	protected void onStop() {
		super.onStop();
		NbActionController.cancel(mGetMorePicFromUserAction);
		NbActionController.cancel(mGetMorePicFromShopAction);
		NbActionController.cancel(mGetMoreCommodityFromShopAction);
		NbActionController.cancel(mGetMorePicDataAction);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CommodityDetailActivity && resultCode == RESULT_OK) {
			refreshView();
		}else if(requestCode == COMMENTS_LIST){
            PicCommentsListModel model = (PicCommentsListModel) data.getSerializableExtra("comments");
            mPictureList.get(mImageIndex).setCmtList(model.getComments());
            mPictureList.get(mImageIndex).setCmtCount(model.getTotalOfComments());
            refreshCommentsListView();
        }
	}

	/**
	 * Asks the user to log in; the positive button starts LoginActivity for a result, and the
	 * negative button only closes the dialog.
	 */
	public void gotoLoginPage(){
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage("请先登录");
		ab.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(CommodityDetailActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CommodityDetailActivity);
				}
		});
		ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		ab.create().show();
	}
	
	/**
	 * Starts a new one-shot java.util.Timer that runs on its own background thread and turns
	 * commodity voting back on after SLEEP_TIME.
	 */
	private void setVoteForCommodityTimer() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mCanVoteForCommodity = true;
			}
		}, SLEEP_TIME);
	}
	
	/**
	 * Same as setVoteForCommodityTimer, for picture votes.
	 */
	private void setVoteForPictureTimer() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mCanVoteForPicture = true;
			}
		}, SLEEP_TIME);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageDownloader = new AQueryImageDownloader();
		mAvatarDownloader= new AQueryImageDownloader();
		if (mbSkip) {
			if (mCallBy == CALLED_BY_TYPE_FIND
					|| mCallBy == CALLED_BY_TYPE_SHOP 
					|| mCallBy == CALLED_BY_TYPE_MESSAGE) {
				updatePictureData();
			}
			if (mCommodityDetailModel != null
					&& mCommodityDetailModel.getCommodity() != null
					&& mCommodityDetailModel.getShop() != null) {
                // Logged as 1 when logged in and 0 otherwise.
                int isLogin;
                if(!PassportHelper.getPassportHelper().isLogin())
                    isLogin = 0;
                else
                    isLogin = 1;
				App.USER_BEHAVIOR.add("picdetail_into"
						+ "?p_fcry="+mCommodityDetailModel.getCommodityCoverUrlForSession()
						+ "&i_fcry="+mCommodityDetailModel.getCommodity().getCommodityIdForSession()
						+ "&is_login="+ isLogin
						+ "&s_fcry="+mCommodityDetailModel.getShop().getShopIdForSession()
						+ "&u_fcry="+mUserId);
			}
		}
	}
	

	@Override
	public void connect() {
		
	}

	@Override
	public void initIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra(CURPAGE)) {
			mCurrentCommPage = intent.getIntExtra(CURPAGE, 0);
		}
		if (intent.hasExtra("curpicpage")) {
			mCurrentPicPage = intent.getIntExtra("curpicpage", 0);
		}
		if (intent.hasExtra("userId")) {
			mUserId = intent.getStringExtra("userId");
		}
		if (intent.hasExtra(TABS)) {
			mTabs = intent.getStringArrayExtra(TABS);
		}
		if (intent.hasExtra(FIND_TAB)) {
			mTab = intent.getIntExtra(FIND_TAB, 0);
		}
		if (intent.hasExtra(FIND_SUBTAB)) {
			mSubtab = intent.getStringExtra(FIND_SUBTAB);
		}
		if (intent.hasExtra("isFromShopInfo")) {
			mIsFromShopInfo = intent.getBooleanExtra("isFromShopInfo", false);
		}
		mbSkip = setMode() && initModel();
	}

	/**
	 * Seeds state from the serialized "model" extra. A find list fills the commodity list and
	 * picks the position. A shop picture model fills the shop's commodities and builds mShopInfo.
	 * An album or user-picture model fills ids and placeholders and requests the picture at the
	 * position. It returns true whenever the extra exists, even if its type matches no branch.
	 */
	private boolean initModel(){
		boolean result = false;
		Intent intent = getIntent();
		if (intent.hasExtra("model")) {
			result = true;
			NbModel model = (NbModel) intent.getSerializableExtra("model");
			if (model instanceof CommodityForFindListModel) {
				CommodityForFindListModel cmodel = (CommodityForFindListModel) model;
				parseCommodityForFindListModel(cmodel);
				// The position extra picks the starting commodity; it defaults to 0.
				mCommodityIndex = intent.getIntExtra("position", 0);
				mCommodityInfo = mCommoditiesList.get(mCommodityIndex);
			}else if(model instanceof PictureDetailForShopModel){
				mCommodityIndex = ((PictureDetailForShopModel) model).getCommodityIndex();
				PictureDetailForShopModel pmode =  (PictureDetailForShopModel) model;
				mCommoditiesList = convertToCommodityListForShop(pmode.getCommodityList());
				mCommodityInfo = mCommoditiesList.get(mCommodityIndex);
				mTotalOfList = intent.getIntExtra("c_total", -1);
				if(mIsFromShopInfo){
					if (mCommoditiesList.size() == 3) {
						// the next shop list request reloads the current page
						mIsNoNeedToGetFirstPage = false;
					}
				}
				// The shop's score is stored as a string by concatenation; refreshShopInfoView
				// parses it back with Integer.parseInt.
				mShopInfo = new ShopInfo();
				mShopInfo.id = ((PictureDetailForShopModel) model).getShop().id;
				mShopInfo.name = ((PictureDetailForShopModel) model).getShop().name;
				mShopInfo.score = ((PictureDetailForShopModel) model).getShop().score + "";
				mCommodityInfo.shop = mShopInfo;
			}else if(model instanceof AlbumsModel || model instanceof MyPicsModel){				
				if (model instanceof AlbumsModel) {
					// These album extras feed the take-photo button: a show mode of "0" makes it
					// use this shop id and name instead of the current commodity's.
					shopInfoId = getIntent().getStringExtra("s_fcrid");
					shopName = getIntent().getStringExtra("shop_name");
					shopShowMode = getIntent().getStringExtra("show_mode");
					MyLog.i("+++++++++++++++", "" + shopShowMode);
					parseShopAlbumsModel((AlbumsModel)model);
				}else{
					parseUserPicsListModel((MyPicsModel)model);
				}
				// Same flow as the album branch of ilmcb: choose the index, add placeholders, then
				// request detail for that picture id.
				mImageIndex = intent.getIntExtra("position", 0);
				updatePictureList();
				mPicId = mPicIdList.get(mImageIndex);
				updatePictureData();
			}
		}
		return result;
	}
	
	/**
	 * Reads the caller type and returns whether it was given. MESSAGE callers also pass the
	 * picture id directly, because no list model is used for them.
	 */
	private boolean setMode() {
		boolean r = false;
		Intent i = getIntent();
		if (i.hasExtra(CALLED_BY)) {
			mCallBy = i.getIntExtra(CALLED_BY, 0);
			if(mCallBy == CALLED_BY_TYPE_MESSAGE) mPicId = i.getStringExtra("pic_id");
			r = true;
		}
		return r;
	}
	
	/**
	 * True when the selected tab is the last one, for example mTab 3 with four tabs; false when
	 * mTabs is null.
	 */
	private boolean isFromGetFindNew() {
		boolean r = false;
		if (mTabs != null && mTab == mTabs.length - 1) {
			r = true;
		}
		return r;
	}

	/**
	 * True when the selected tab is the second to last, for example mTab 2 with four tabs; with a
	 * single tab the target is -1, which never matches.
	 */
	private boolean isFromGetFindNear() {
		boolean r = false;
		if (mTabs != null && mTab == mTabs.length - 2) {
			r = true;
		}
		return r;
	}

	/**
	 * Runs at the end of initLayout, so the commodity name set there is cleared until
	 * refreshCommodityView writes it again.
	 */
	public void initTitle() {
		mTitleTextView.setText("");
		ImageView backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNextCommodityButton = (ImageView) findViewById(R.id.next);
		mPreviousCommodityButton = (ImageView) findViewById(R.id.previous);

		mNextCommodityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to next commodity page
				CommodityDetailActivity.this.showNextCommodity();
			}
		});
		mPreviousCommodityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to previous commodity page
				CommodityDetailActivity.this.showPreviousCommodity();
			}
		});
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureScanner.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.commodity_detail_layout);
		mScrollview = (ScrollView) findViewById(R.id.main);
		mGestureScanner = new GestureDetector(new FlingGestureListener());
		mContentLayout = (LinearLayout) findViewById(R.id.content);
		mContentLayout.setVisibility(View.GONE);

        mTakePhotoImageView = (ImageView) findViewById(R.id.comment_takephoto);
        // Stays non-clickable until the first valid detail reply enables it.
        mTakePhotoImageView.setClickable(false);
        mTakePhotoImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                App.USER_BEHAVIOR.add("picdetail_clickphoto");
                TakePhotoDataIntentModel takePhotoDataIntentModel = new TakePhotoDataIntentModel();
                // An album opened with show mode "0" takes the shop from the intent. Otherwise the
                // current commodity's shop and name are used, and a PictureDetailForShopModel
                // passed as "mCommodityDetailModel" overrides the shop.
                if (!Util.isEmpty(shopShowMode) && shopShowMode.equals("0")) {
                    takePhotoDataIntentModel.shopId = shopInfoId;
                    takePhotoDataIntentModel.shopName = shopName;
                    takePhotoDataIntentModel.isCommondityShop = false;
                }else {
                    if (mCommodityInfo != null && !mCommodityInfo.isEmpty()) {
                        if (!mCommodityInfo.isShopEmpty()) {
                            takePhotoDataIntentModel.shopId = mCommodityInfo.shop.id;
                            takePhotoDataIntentModel.shopName = mCommodityInfo.shop.name;
                        }
                        if (!mCommodityInfo.isCommodityEmpty()) {
                            takePhotoDataIntentModel.commondity = mCommodityInfo.name;
                            if (getIntent().hasExtra("mCommodityDetailModel")) {
                                NbModel model = (NbModel) getIntent().getSerializableExtra("mCommodityDetailModel");
                                if (model instanceof PictureDetailForShopModel) {
                                    PictureDetailForShopModel pds = (PictureDetailForShopModel) model;
                                    takePhotoDataIntentModel.shopId = pds.getShop().id;
                                    takePhotoDataIntentModel.shopName = pds.getShop().name;
                                }
                            }
                        }
                    }
                TakePhotoHelper.goTotakePhotoPage(CommodityDetailActivity.this, takePhotoDataIntentModel);}
            }
        });
		
		mLoadingLayout = (LoadingLayout) findViewById(R.id.commodity_loading);
		mLoadingLayout.setRetryCallback(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "retrying",
						Toast.LENGTH_SHORT);
			}
		});
		mLoadingLayout.showLoading();
		
		mInflater = getLayoutInflater();

		// For shop details layout
		mShopDetailsLayout = (RelativeLayout) findViewById(R.id.shop_details);
		mShopNameTextView = (TextView) findViewById(R.id.shop_name);
		mRatingBar = (StarView) findViewById(R.id.rating_bar);
		mCustomerCountTextView = (TextView) findViewById(R.id.customer_count);
		
		mTitleTextView = (TextView) findViewById(R.id.base_title_tv);
		// If initModel has already picked a commodity, its name is shown; initTitle, called below,
		// clears it again.
		if (mCommodityInfo != null) {
			mTitleTextView.setText(mCommodityInfo.name);
		}
		mImageFlipper = (ViewFlipper) findViewById(R.id.image_flipper);
		
		mLikeButton = (TextView) findViewById(R.id.like);
		mCommentFrameImageView = (ImageView) findViewById(R.id.comment_frame);

        mMoreImageView = (ImageView) findViewById(R.id.more_comments);

        mCommentsLayout = (LinearLayout) findViewById(R.id.comments_list);

		mShopDetailsLayout.setOnClickListener(this);

        mMoreImageView.setOnClickListener(this);

		mLikeButton.setOnClickListener(this);
		
		refreshShopInfoView();
		initTitle();

	}


	@Override
	public void onClick(View v) {
		if (v == mShopDetailsLayout) {
			if (!mCommodityInfo.isShopEmpty()) {
				Intent intent = new Intent();
				intent.setClass(this, ShopInfoActivity.class);
				intent.putExtra("s_fcrid",
						mCommodityInfo.shop.id);
				startActivity(intent);
			} else {
				Toast.makeText(this, "shopId无法获取", Toast.LENGTH_LONG).show();
			}
		}else if(v == mLikeButton){
			voteForPicture();
		}else if(v == mCommentFrameImageView){
			mReplyToComment = null;
			App.USER_BEHAVIOR.add("piccmt_into?p_fcry="+mPicId);
			showCommentDialog();
		}
	}

    /**
     * Acts only when the current picture has at least one comment. It passes the count, the list,
     * the picture id, the URL prefix and the owner to the comments screen; the result comes back
     * under COMMENTS_LIST.
     */
    private void gotoMoreCommentsActivity(){
        if (mPictureList.get(mImageIndex).getCmtList() != null && !mPictureList.get(mImageIndex).getCmtList().isEmpty()) {
            PicCommentsListModel model = new PicCommentsListModel();
            model.setTotalOfComments(mPictureList.get(mImageIndex).getCmtCount());
            model.setComments(mPictureList.get(mImageIndex).getCmtList());
            Intent i = new Intent(CommodityDetailActivity.this, PictureCommentsActivity.class);
            i.putExtra("p_fcrid",mPictureList.get(mImageIndex).getPicId());
            i.putExtra("pic_path", mPicPath);
            i.putExtra("pic_owner",mPictureList.get(mImageIndex).getUser().getId());
            i.putExtra("comments", model);
            startActivityForResult(i, COMMENTS_LIST);
        }
    }
	
	/**
	 * Needs a login, otherwise it shows the login dialog. In reply mode the edit box is prefilled
	 * with a prefix built from the replied user's name. The send button runs sendComment before
	 * dismiss, while mReplyToComment still holds the reply target that the dismiss listener
	 * clears.
	 */
	private void showCommentDialog() {
		if(!PassportHelper.getPassportHelper().isLogin()){
			gotoLoginPage();
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.picture_comment_dialog_layout);
		dialog.setCancelable(true);
		
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mReplyToComment = null;
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mReplyToComment = null;
			}
		});
		
		final EditText commentEdit =  (EditText) dialog.findViewById(R.id.comment);
		commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Forces the soft keyboard to show once the edit box gains focus.
				if(hasFocus) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		if(mReplyToComment != null){
			mReplyCommentPrefix = "回复" + mReplyToComment.getUserName() + "：";
			commentEdit.append(mReplyCommentPrefix);
		}else{
			mReplyCommentPrefix = "";
		}
		Button send = (Button) dialog.findViewById(R.id.ok);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mReplyToComment != null) App.USER_BEHAVIOR.add("piccmt_replycommit");
				else App.USER_BEHAVIOR.add("piccmt_commit");
				// In reply mode every occurrence of the prefix is removed; for example, with
				// prefix "P：" and text "P：nice" the comment sent is "nice".
				if(mReplyToComment != null) mComment = commentEdit.getEditableText().toString().trim().replace(mReplyCommentPrefix, "");
				else mComment = commentEdit.getEditableText().toString().trim();
				// Checks run in order: a send already in flight, then empty text, then the actual
				// send.
				if(mIsSendingComment){
					Toast.makeText(getApplicationContext(), "上一条评论尚未发送完成，请等待", Toast.LENGTH_SHORT).show();
				}else if(Util.isEmpty(mComment)){
					Toast.makeText(getApplicationContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					sendComment(mPictureList.get(mImageIndex).getPicId(), mComment);
					dialog.dismiss();
				}
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mReplyToComment != null) App.USER_BEHAVIOR.add("piccmt_replycancel");
				else App.USER_BEHAVIOR.add("piccmt_cancel");
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	
	/**
	 * Picks the reply target's user id and comment id from mReplyToComment, or passes nulls for a
	 * plain comment.
	 */
	protected void sendComment(String picId, String comment) {
		if(mReplyToComment != null){
			sendComment(picId, mReplyToComment.getUserId(), mReplyToComment.getCmtid(), comment);
		}else{
			sendComment(picId, null, null, comment);
		}
	}


	protected void sendComment(String picId, String replyToUserId,
			String repleyToCmtId, String comment) {
		mIsSendingComment = true;
		NbAction action = NbActionFactory.getAction(NbAction.SEND_PIC_COMMENT);
		action.setCharsetUTF8();
		action.setActionHttpType("post");
		action.addUrlParams("p_fcrid", picId);
		if(replyToUserId != null){
			action.addUrlParams("u_fcrid_re", replyToUserId);
		}
		if(repleyToCmtId != null){
			action.addUrlParams("cmtid_re", repleyToCmtId);
		}
		action.addUrlParams("content", comment);
		action.addTaskListener(new ModelCallBack() {
			
			@Override
			public void setModel(NbModel model, ModelCallBackStatus status) {
				mIsSendingComment = false;
				if (model instanceof SendPicCommentModel) {
					SendPicCommentModel result = (SendPicCommentModel)model;
					if (result.getErrNo() != 0) {
						Util.showErroMsg(CommodityDetailActivity.this, model);
					}else{
						Util.showToast(CommodityDetailActivity.this, "评论成功");
                        PicCommentModel commentModel = new PicCommentModel();
                        commentModel.setCmtid(result.getCommentId());
                        commentModel.setUserId(App.USER_ID);
                        commentModel.setUserHead(result.getUserAvatar());
                        commentModel.setUserName(result.getUserName());
                        commentModel.setuVip(result.getuVip());
                        MyLog.d("+++++++++++++++", result.getuVip());
                        commentModel.setTime(result.getCmtTime());
                        commentModel.setTimeStamp(result.getCmtTimeStamp());
						commentModel.setComment(mReplyCommentPrefix + mComment);
                        mPictureList.get(mImageIndex).setCmtCount(
                                mPictureList.get(mImageIndex).getCmtCount() + 1);
                        List<PicCommentModel> comments = mPictureList.get(mImageIndex).getCmtList();
                        if (comments == null) {
                            comments = new ArrayList<PicCommentModel>();
                            mPictureList.get(mImageIndex).setCmtList(comments);
                        }
                        // Keeps at most five local comments: with five already held, the last is
                        // dropped before the new one is put first, so the list stays at five.
                        if (comments.size() >= 5) {
                            comments.remove(comments.size() - 1);
                        }
                        comments.add(0, commentModel);
                        refreshCommentsListView();
					}
				}else{
					Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				}
			}			
		});
		NbActionController.asyncConnect(action);
	}
	
	

	private void openCacheImage(String filepath){
		if (!Util.isEmpty(filepath)) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri uri = Uri.fromFile(new File(filepath));
			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
		}
	}
	
	/**
	 * Builds the popup on first use and shows it 500 ms later over the full_main view through a
	 * Handler on the calling thread.
	 */
	private void showGuide() {
		if (mPopupWindow == null) {
			inintTopWindow();
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPopupWindow.showAtLocation((View) findViewById(R.id.full_main), 0, 0,0);
			}

		}, 500);
	}

	/**
	 * The popup fills the screen (-1 is MATCH_PARENT for both sides). Tapping it dismisses it, and
	 * dismissal turns the guide off in preferences so refreshView does not show it again.
	 */
	public void inintTopWindow() {
		View topWindow = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.commodity_detail_guide, null);
		mPopupWindow = new PopupWindow(topWindow, -1, -1);
		mPopupWindow.setOutsideTouchable(true);
		topWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				disableCommodityGuideShow();
			}
		});
	}

	private void disableCommodityGuideShow() {
		App.getPreference().disableCommodityGuideShow();
	}
	
	/**
	 * Acts only in FIND and SHOP modes and while the index is below total-1. At the end of the
	 * loaded list it requests the next page, and ilmcb calls this method again after appending.
	 * For example, with total 10, five loaded and index 4, a page loads and index 4 then moves to
	 * 5.
	 */
	private void showNextCommodity() {
		if (mCommodityIndex < mTotalOfList - 1) {
            if(mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP){
                mImageIndex = 0;
                mIsLoadMorePics = false;
                if (mCommodityIndex >= mCommoditiesList.size() - 1) {
                    getMoreCommodityList();
                } else {
                    Commodity current = mCommodityInfo;
                    mCommodityInfo = mCommoditiesList.get(++mCommodityIndex);
                    // The cover URL is sent as the picture id by updatePictureData, so a commodity
                    // without one is skipped and the index and current commodity are restored.
                    if (Util.isEmpty(mCommodityInfo.coverUrl)) {
                        Toast.makeText(getApplicationContext(), "后面菜品无图片显示", Toast.LENGTH_SHORT).show();
                        mCommodityIndex --;
                        mCommodityInfo = current;
                    } else {
                        updatePictureData();
                    }
                }
            }

		}
	}

	private void showPreviousCommodity() {
        // The image index is reset even when no move happens; only FIND and SHOP callers can step
        // back.
        mImageIndex = 0;
		if (mCommodityIndex > 0 && (mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP)) {
            mImageIndex = 0;
			mCommodityInfo = mCommoditiesList.get(--mCommodityIndex);
			updatePictureData();
		}
	}

	/**
	 * True only for FIND and SHOP callers that have loaded fewer commodities than the reported
	 * total.
	 */
	private boolean hasMoreData() {
		boolean more = false;
		switch (mCallBy) {
		case CALLED_BY_TYPE_FIND:
		case CALLED_BY_TYPE_SHOP:
			if (mCommoditiesList.size() < mTotalOfList) {
				more = true;
			}
			break;
		default:
			break;
		}
		return more;
	}

	/**
	 * Sets mIsLoadMoreListData so that ilmcb advances to the next commodity once the page is
	 * appended; when there is no more data nothing is sent.
	 */
	private void getMoreCommodityList() {
		if (hasMoreData()) {
			mIsLoadMoreListData = true;
			switch (mCallBy) {
			case CALLED_BY_TYPE_FIND:
				getMoreCommodityListFromFind();
				break;
			case CALLED_BY_TYPE_SHOP:
				getMoreCommodityListFromShop();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requests the next find page. For the "near" tab, when the located city differs from the
	 * stored one, it sends the stored city with the located coordinates. The subtab is
	 * URL-encoded, and the "new" tab also sends the last item's cover URL and timestamp.
	 */
	private void getMoreCommodityListFromFind() {
		NbAction action = NbActionFactory.getActionWithXY("recommendation", true, true);
		if (isFromGetFindNear() && LocationHelper.getLocationHelper().isGetLocationOk()) {
			// Confirm user has changed location
			String lastCityCode = App.getPreference().getLastCityCode();
			String positionCityCode = LocationHelper.getLocationHelper().getCityCode();
			if (!Util.isEmpty(positionCityCode) && !Util.isEmpty(lastCityCode) && !positionCityCode.equals(lastCityCode)) {
				action.addUrlParams("city_id", lastCityCode);
				action.addUrlParams("x", "" + LocationHelper.getLocationHelper().getbdx());
				action.addUrlParams("y", "" + LocationHelper.getLocationHelper().getbdy());
			}
		}
		// Pre-increment: the first request asks for the page after the one given as CURPAGE, for
		// example CURPAGE 1 requests page 2.
		action.addUrlParams(NEXT_PAGE, "" + ++mCurrentCommPage);
		action.addUrlParams(TAB, "" + mTab);
		if (mSubtab != null) {
			try {
				String subtab = URLEncoder.encode(mSubtab, "utf-8");
				action.addUrlParams(SUBTAB, subtab);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (isFromGetFindNew()) {
			action.addUrlParams("pl", mCommoditiesList.get(mCommoditiesList.size() - 1).coverUrl);
			action.addUrlParams("last_time", mCommoditiesList.get(mCommoditiesList.size() - 1).timeStamp);
		}
		action.addTaskListener(ilmcb);
		NbActionController.asyncConnect(action);
	}

	/**
	 * Needs the current commodity to have a shop but sends mShopInfo.id. In reload mode the page
	 * counter is not advanced; for example, page 1 is requested again, and the parser drops the
	 * items already held.
	 */
	private void getMoreCommodityListFromShop() {
		if (!mCommodityInfo.isShopEmpty()) {
            if(mIsNoNeedToGetFirstPage){
                mCurrentCommPage++;
            }
			mGetMoreCommodityFromShopAction = NbActionFactory
					.getAction("shop_info_commodity_list_page");
			mGetMoreCommodityFromShopAction.addUrlParams(SHOP_ID,
					mShopInfo.id);
			mGetMoreCommodityFromShopAction.addUrlParams(NEXT_PAGE,
					"" + mCurrentCommPage);
			mGetMoreCommodityFromShopAction.addTaskListener(ilmcb);
			NbActionController.asyncConnect(mGetMoreCommodityFromShopAction);
		}
	}
		
	
	/**
	 * Post-increment: the current counter value is sent, then raised; for example, 2 is sent and
	 * the counter becomes 3. The reply goes to ilmcb.
	 */
	private void getMorePhotoesFromShopAlbum(){
		if (mShopInfo != null) {
			mGetMorePicFromShopAction = NbActionFactory.getAction("Album");
			mGetMorePicFromShopAction.addUrlParams(SHOP_ID, mShopInfo.id);
			mGetMorePicFromShopAction.addUrlParams(NEXT_PAGE, "" + mCurrentCommPage ++);
			if (mPicCountPerPage != 0)
				mGetMorePicFromShopAction.addUrlParams(COUNT_PER_PAGE, "" + mPicCountPerPage);
			mGetMorePicFromShopAction.addUrlParams("t", "0");
			mGetMorePicFromShopAction.addTaskListener(ilmcb);
			NbActionController.asyncConnect(mGetMorePicFromShopAction);
		}
	}
	
	/**
	 * Same paging as the shop album, for a user's pictures; the action is stored in the
	 * commodity-from-shop field, so onStop still cancels it.
	 */
	private void getMorePhotoesFromUserAlbum(){
			mGetMoreCommodityFromShopAction = NbActionFactory.getAction(NbAction.MY_PICS_PAGE);
			mGetMoreCommodityFromShopAction.addUrlParams(USER_ID, mUserId);
			mGetMoreCommodityFromShopAction.addUrlParams(NEXT_PAGE, "" + mCurrentCommPage ++);
			if (mPicCountPerPage != 0)
				mGetMoreCommodityFromShopAction.addUrlParams(COUNT_PER_PAGE, "" + mPicCountPerPage);
			mGetMoreCommodityFromShopAction.addTaskListener(ilmcb);
			NbActionController.asyncConnect(mGetMoreCommodityFromShopAction);
	}

	/**
	 * Requests the detail data of the current picture or commodity.
	 */
	private void updatePictureData() {
		// Does nothing while another detail load is in flight. FIND and SHOP callers send
		// commodity, shop and cover ids (SHOP takes the shop id from mShopInfo); album and MESSAGE
		// callers send mPicId. The action is kept as mRefreshAction.
		if (!mIsLoadingPicData) {
			mIsLoadingPicData = true;
			NbAction action = NbActionFactory
					.getActionWithXY("CommodityInfo", false, true);
			if (mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP) {
				action.addUrlParams(COMMODITY_ID, mCommodityInfo.id);
				if (mCallBy == CALLED_BY_TYPE_SHOP) {
					action.addUrlParams(SHOP_ID, mShopInfo.id);
				}else {
					action.addUrlParams(SHOP_ID, mCommodityInfo.shop.id);
				}
				action.addUrlParams(PIC_ID, mCommodityInfo.coverUrl);
				if (mCallBy == CALLED_BY_TYPE_FIND) action.addUrlParams(TAB, "" + mTab);
			}else if(mCallBy == CALLED_BY_TYPE_SHOP_ALBUM || mCallBy == CALLED_BY_TYPE_USER_ALBUM
                    || mCallBy == CALLED_BY_TYPE_MESSAGE){
				action.addUrlParams(PIC_ID, mPicId);
			}
            // MESSAGE callers are reported to the server as "4", the same value as
            // CALLED_BY_TYPE_USER_ALBUM.
            if (mCallBy == CALLED_BY_TYPE_MESSAGE) {
                action.addUrlParams(CALL_BY, "4");
            } else {
                action.addUrlParams(CALL_BY, "" + mCallBy);
            }
			action.addTaskListener(mPicDetailsModelCallback);
			mRefreshAction = action;
			NbActionController.asyncConnect(action);
		}
	}
	
	/**
	 * Sends the last detail action again without checking or setting mIsLoadingPicData.
	 */
	private void refresh(){
		NbActionController.asyncConnect(mRefreshAction);
	}

	/**
	 * Runs only while fewer pictures are loaded than the total. mImageIndex is advanced before the
	 * request and stepped back by the callbacks on failure. FIND and SHOP fetch the commodity's
	 * next picture page into mPicDetailsModelCallback, which appends it; album modes fetch the
	 * next album page through ilmcb.
	 */
	private void loadMorePictureData() {
		if (mPictureList.size() < mTotalOfImage) {
			mIsLoadMorePics = true;
			mImageIndex ++;
			if (mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP) {
				mGetMorePicDataAction = NbActionFactory.getAction("CommodityInfoMorePic");
				if (mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP) {
					mGetMorePicDataAction.addUrlParams(CALL_BY, "" + mCallBy);
				}
				mGetMorePicDataAction.addUrlParams(COMMODITY_ID, mCommodityInfo.id);
				if (mCallBy == CALLED_BY_TYPE_SHOP) {
					mGetMorePicDataAction.addUrlParams(SHOP_ID, mShopInfo.id);
				}else {
					mGetMorePicDataAction.addUrlParams(SHOP_ID, mCommodityInfo.shop.id);
				}
				mGetMorePicDataAction.addUrlParams(NEXT_PAGE, "" + ++mCurrentPicPage);
				if (mPicCountPerPage != 0)
					mGetMorePicDataAction.addUrlParams(COUNT_PER_PAGE, "" + mPicCountPerPage);
				mGetMorePicDataAction.addTaskListener(mPicDetailsModelCallback);
				NbActionController.asyncConnect(mGetMorePicDataAction);
			}else if(mCallBy == CALLED_BY_TYPE_SHOP_ALBUM){
				getMorePhotoesFromShopAlbum();
			}else if(mCallBy == CALLED_BY_TYPE_USER_ALBUM){
				getMorePhotoesFromUserAlbum();
			}
		}
	}
	
	/**
	 * Returns whether the user is logged in, showing the login dialog when not.
	 */
	private boolean checkLogin(){
		boolean b = true;
		if(!PassportHelper.getPassportHelper().isLogin()){
			b = false;
			gotoLoginPage();
		}
		return b;
	}
	
	/**
	 * Toggles the commodity vote: it sends c=0 to withdraw an existing vote and 1 otherwise, with
	 * t=2. It is blocked while a vote is in flight or rate-limited; no login check is made here,
	 * but error 21003 in the reply opens the login dialog.
	 */
	private void voteForCommodity(){
		if (!mIsVotingForCommodity && mCanVoteForCommodity && mCommodityInfo != null) {
			mIsVotingForCommodity = true;
			NbAction action = NbActionFactory
					.getAction(NbAction.VOTE_PAGE);
			action.setActionHttpType("post");
			action.addUrlParams("t", "2");
			action.addUrlParams("c", mCommodityInfo.isVoted ? 0 + "" : 1 + "");
			action.addUrlParams("c_fcrid", "" + mCommodityInfo.id);
            if(mCallBy == CALLED_BY_TYPE_SHOP){
                action.addUrlParams("s_fcrid", mShopInfo.id);
            }else{
                action.addUrlParams("s_fcrid", mCommodityInfo.shop.id);
            }
			action.addTaskListener(voteCallBackForCommodity);
			NbActionController.asyncConnect(action);
		}
	}
	
	/**
	 * Needs a login and refuses the user's own picture. It then sends a toggle vote with t=1 for
	 * the current picture unless a vote is in flight or voting is rate-limited.
	 */
	private void voteForPicture(){
		if(checkLogin()){
			PictureModel pic = mPictureList.get(mImageIndex);
			if(App.USER_ID != null && App.USER_ID.equals(pic.getUser().getId())){
				Toast.makeText(this, "不能对自己的图片表示赞哦~", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!mIsVotingForPicture && mCanVoteForPicture && mPictureList != null && !mPictureList.isEmpty()) {
				mIsVotingForPicture = true;
				NbAction action = NbActionFactory
						.getAction(NbAction.VOTE_PAGE);
				action.setActionHttpType("post");
				action.setFrom(CommodityDetailActivity.ACTION_FORM);
				action.addUrlParams("t", "1");
				action.addUrlParams("c", pic.isVoted() ? 0 + "" : 1 + "");
				action.addUrlParams(PIC_ID, "" + pic.getPicId());
				action.addTaskListener(voteCallBackForPicture);
				NbActionController.asyncConnect(action);
			}
		}
	}
	
	/**
	 * Clears the in-flight flag, then logs the last direction and the error number. Success
	 * toggles the local vote and sets the result code. Error 21003 opens the login dialog; error
	 * 21010 shows the message and blocks voting for SLEEP_TIME.
	 */
	private ModelCallBack voteCallBackForCommodity = new ModelCallBack() {
		
		@Override
		public void setModel(NbModel model, ModelCallBackStatus status) {
			mIsVotingForCommodity = false;
			App.USER_BEHAVIOR.add("picdetail_voteitem"
					+ "?m=" 		+ (mVotingForCommodityForSession?1:0)
					+ "&errcode="	+model.getErrNo());
			if (model.isRightModel()) {
				updateCommodityVote();
				setResult(RESULT_CODE_LIST_REFLASH);
			}else{
				if (model.getErrNo() == 21003) {
					gotoLoginPage();
				}else if(model.getErrNo() == 21010){
					Util.showErroMsg(CommodityDetailActivity.this, model);
					mCanVoteForCommodity = false;
					setVoteForCommodityTimer();
				}else{
					Util.showErroMsg(CommodityDetailActivity.this, model);
				}
			}
		}
	};

	/**
	 * Same handling as voteCallBackForCommodity for picture votes; success updates the like count
	 * of the picture at the current mImageIndex.
	 */
	private ModelCallBack voteCallBackForPicture = new ModelCallBack() {
		
		@Override
		public void setModel(NbModel model, ModelCallBackStatus status) {
			mIsVotingForPicture = false;
			App.USER_BEHAVIOR.add("picdetail_votepic"
					+ "?m=" 		+(mVotingForPictureForSession ? "1" :"0")
					+ "&errcode="	+model.getErrNo());
			if (model.isRightModel()) {
				updatePictureLike((BaseUserInfoModel)model.getSubModel());
				setResult(RESULT_CODE_LIST_REFLASH);
			}else{
				if (model.getErrNo() == 21003) {
					gotoLoginPage();
				}else if(model.getErrNo() == 21010){
					Util.showErroMsg(CommodityDetailActivity.this, model);
					mCanVoteForPicture = false;
					setVoteForPictureTimer();
				}else{
					Util.showErroMsg(CommodityDetailActivity.this, model);
				}
			}
		}
	};

	/**
	 * Adds one empty placeholder picture and one blank commodity for each id beyond mPictureList's
	 * size. For example, with 20 pictures and 40 ids it adds entries 20 to 39.
	 */
	private void updatePictureList() {
		if (mPictureList != null && !mPictureList.isEmpty()) {
			mUpdateImageIndex = mPictureList.size();
		}else {
			mUpdateImageIndex = 0;
		}
		if (mUpdateImageIndex < mPicIdList.size()) {
			for (int i = mUpdateImageIndex; i < mPicIdList.size(); i++) {
				PictureModel model = new PictureModel();
				model.setPicId(mPicIdList.get(i));
				model.setEmpty(true);
				mPictureList.add(model);
				Commodity c = new Commodity();
				mCommoditiesList.add(c);
			}
		}
	}

	private String shopInfoId = "";
	private String shopName = "";
	private String shopShowMode = "";

	/**
	 * Flips the vote state and adjusts a numeric count, so "12" becomes "13" on voting; a
	 * non-numeric count is left unchanged. In album modes every entry with the same commodity id
	 * is updated, since several pictures can show one commodity.
	 */
	private void updateCommodityVote() {
		String	text1 ="恭喜你，收藏成功";
		String	text2 ="已取消收藏";
		mCommodityInfo.isVoted = !mCommodityInfo.isVoted;
		String text;
		if (mCommodityInfo.isVoted) {
			text = text1;
			mVotingForCommodityForSession = true;
		} else {
			text = text2;
			mVotingForCommodityForSession = false;
		}
		if (Util.isInteger(mCommodityInfo.vote)) {
			int vote = Integer.parseInt(mCommodityInfo.vote);
			if (mCommodityInfo.isVoted) {
				mCommodityInfo.vote = "" + ++vote;
			} else {
				mCommodityInfo.vote = "" + --vote;
			}
		}
		if (mCallBy == CALLED_BY_TYPE_SHOP_ALBUM || mCallBy == CALLED_BY_TYPE_USER_ALBUM) {
			int len = mCommoditiesList.size();
			for (int i = 0; i < len; i++) {
				if (mCommoditiesList.get(i).id != null && !mCommoditiesList.get(i).isEmpty() 
						&& mCommoditiesList.get(i).id.equals(mCommodityInfo.id)) {
					mCommoditiesList.get(i).isVoted = mCommodityInfo.isVoted;
					mCommoditiesList.get(i).vote = mCommodityInfo.vote;
				}
			}
		}

		refreshVoteTextView();
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Flips the like state. A non-numeric count is treated as 0, so it ends up as "1" on liking or
	 * "-1" on withdrawing.
	 */
	private void updatePictureLike(BaseUserInfoModel buim) {
		PictureModel pic = mPictureList.get(mImageIndex);
		if (pic != null) {
			pic.setIsVoted(!pic.isVoted());
			String	text1 ="感谢您的称赞！";
			String	text2 ="已取消称赞";
			String voteCount = pic.getVote();
			int vCount = 0;
			if (Util.isInteger(voteCount)) {
				vCount = Integer.parseInt(voteCount);
			}
			String text;
			if(pic.isVoted()){
				text = text1;
				vCount ++;
				mVotingForPictureForSession = true;
			}else{
				text = text2;
				vCount --;
				mVotingForPictureForSession = false;
			}
			
			pic.setVote(vCount+"");

			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			refreshLikeTextView();
		}
	}

	/**
	 * The buttons are shown only for FIND and SHOP callers and enabled by the index bounds; for
	 * example, with a total of 1 both are disabled.
	 */
	private void updatePreviousAndNextButton() {
		if (mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP) {
			mPreviousCommodityButton.setVisibility(View.VISIBLE);
			mNextCommodityButton.setVisibility(View.VISIBLE);
		}else{
			mPreviousCommodityButton.setVisibility(View.GONE);
			mNextCommodityButton.setVisibility(View.GONE);
		}
		if (mCommodityIndex <= 0) {
			mPreviousCommodityButton.setEnabled(false);
		} else {
			mPreviousCommodityButton.setEnabled(true);
		}
		if (mCommodityIndex >= mTotalOfList - 1) {
			mNextCommodityButton.setEnabled(false);
		} else {
			mNextCommodityButton.setEnabled(true);
		}
	}
		
	/**
	 * Merges a detail reply according to mCallBy. FIND and SHOP replace the picture list, or
	 * append on "load more". Album modes swap the matching placeholder. MESSAGE appends the
	 * pictures and resets the index.
	 */
	private void parseCommodityDetailModel(CommodityDetailModel model) {
		mPicPath = model.getPicPath();
		String total = model.getTotalOfImage();
		// Only FIND and SHOP take the image total from the detail reply; album modes get it from
		// their page parsers.
		if ((mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP) && Util.isInteger(total)) {
			mTotalOfImage = Integer.parseInt(total);
		}
		// The current commodity is rebuilt from the reply except for user albums and "load more"
		// replies; a reply with neither commodity nor shop leaves it unchanged.
		if (mCallBy != CALLED_BY_TYPE_USER_ALBUM && !mIsLoadMorePics && (model.getCommodity() != null || model.getShop() != null)) {
			mCommodityInfo = getCommodity(model);
		}
		if (mCallBy == CALLED_BY_TYPE_FIND || mCallBy == CALLED_BY_TYPE_SHOP) {
			if (!mIsLoadMorePics) {
				mImageIndex = 0;
				mPictureList = model.getPictures();
			}else{
				mPictureList.addAll(model.getPictures());
			}
		}else if (mCallBy == CALLED_BY_TYPE_SHOP_ALBUM || mCallBy == CALLED_BY_TYPE_USER_ALBUM) {
			boolean isReplaced = false;
			for (int i = 0; i < mPictureList.size(); i++) {
				PictureModel pic = mPictureList.get(i);
				// Finds the placeholder whose id matches the first returned picture; adding at i
				// and then removing i+1 replaces it without shifting the other indices, and the
				// commodity slot is replaced the same way. If no id matches, the reply is only
				// logged.
				if (pic.getPicId().equals(model.getPictures().get(0).getPicId())) {
					mPictureList.add(i, model.getPictures().get(0));
					mPictureList.remove(i + 1);
					mCommoditiesList.add(i, getCommodity(model));
					mCommoditiesList.remove(i + 1);
					isReplaced = true;
					break;
				}
			}
			if (!isReplaced) {
				MyLog.e(TAG, "can't found the pic mCommodityDetailModel.");
			}
		}else if(mCallBy == CALLED_BY_TYPE_MESSAGE){
            mImageIndex = 0;
            mPictureList.addAll(model.getPictures());
        }
	}

	/**
	 * A zero total is ignored, and the converted commodities are appended to the list.
	 */
	private void parseCommodityForFindListModel(CommodityForFindListModel model) {
		if (model.getTotalOfCommodities() != 0)
			mTotalOfList = model.getTotalOfCommodities();
		if (model.getCommodityList() != null) {
			mCommoditiesList.addAll(convertToCommodityList(model
					.getCommodityList()));
		}
	}
	
	/**
	 * A non-numeric or zero total keeps the previous mTotalOfList. In normal mode the whole page
	 * is appended.
	 */
	private void parseShopInfoCommodityListModel(ShopInfoCommodityListModel model){
		String totalString = model.getTotal();
		if (Util.isInteger(totalString)) {
			int total = Integer.parseInt(totalString);
			if (total != 0) {
				mTotalOfList = total;
			}
		}
		if (model.getBaseCommodityList() != null) {
            if(mIsNoNeedToGetFirstPage){
                mCommoditiesList.addAll(convertToCommodityListForShop(model
                        .getBaseCommodityList()));
            }else{
                // Drops the entries this list already holds, since the reloaded page repeats them,
                // then clears the flag so later pages are appended
                // whole. The bounds assume the page returns at least as many items as
                // mCommoditiesList holds, or subList throws.
                mCommoditiesList.addAll(convertToCommodityListForShop(model
                        .getBaseCommodityList().subList(mCommoditiesList.size(),
                                model.getBaseCommodityList().size())));
                mIsNoNeedToGetFirstPage = true;
            }
		}
	}
	
	/**
	 * The album total sets both the list and image totals, the URL prefix is updated only when
	 * non-empty, and picture ids are appended.
	 */
	private void parseShopAlbumsModel(AlbumsModel model){
		String totalString = model.getAlbumsTotal();
		if (Util.isInteger(totalString)) {
			int total = Integer.parseInt(totalString);
			if (total != 0) {
				mTotalOfList = total;
				mTotalOfImage = total;
			}
		}
		if(!Util.isEmpty(model.getPicPath()))
			mPicPath = model.getPicPath();
		if (model.getBaseAlumsModel() != null) {
			mPicIdList.addAll(convertToPicIdList(model.getBaseAlumsModel()));
		}
	}

    /**
     * Same as parseShopAlbumsModel, for a user's picture list.
     */
    private void parseUserPicsListModel(MyPicsModel model){
        String totalString = model.getTotal();
        if (Util.isInteger(totalString)) {
            int total = Integer.parseInt(totalString);
            if (total != 0) {
                mTotalOfList = total;
                mTotalOfImage = total;
            }
        }
        if(!Util.isEmpty(model.getPicPath()))
            mPicPath = model.getPicPath();
        if (model.getPicList() != null) {
            mPicIdList.addAll(convertToPicIdListForUserPics(model.getPicList()));
        }
    }

	/**
	 * At the last loaded picture this asks for more. Otherwise it advances, and a picture with
	 * data slides in from the right while album modes also switch the commodity. A placeholder
	 * instead triggers a detail request, and its reply rebuilds the view through refreshView.
	 */
	private void moveToNextImage() {
		if (mPictureList == null || mPictureList.isEmpty()) {
			return;
		}
		if (mImageIndex >= mPictureList.size() - 1) {
			loadMorePictureData();
		} else {
			mImageIndex++;
			if(mPictureList.get(mImageIndex) != null && !mPictureList.get(mImageIndex).isEmpty()){
				int next = mImageFlipper.getDisplayedChild() + 1;
				if (mImageFlipper.getChildAt(next) == null) {
					mImageFlipper.addView(
							createCommodityImageView(mPictureList.get(mImageIndex)), next);
				}
				mImageFlipper.setInAnimation(this, R.anim.view_transition_in_right);
				mImageFlipper.setOutAnimation(this, R.anim.view_transition_out_left);
				mImageFlipper.showNext();
				// The flipper keeps one view. With child 0 shown, the new view is added at 1,
				// showNext shows it, and removing index 0 leaves it alone at 0.
				mImageFlipper.removeViewAt(next - 1);
				if (mCallBy == CALLED_BY_TYPE_USER_ALBUM || mCallBy == CALLED_BY_TYPE_SHOP_ALBUM) {
					mCommodityInfo = mCommoditiesList.get(mImageIndex);
					refreshCommodityDetailsView();
				}
				refreshVoteTextView();
                refreshCommentsListView();
				refreshLikeTextView();
				App.USER_BEHAVIOR.add("picdetail_changeitem"
						+"?m=1"
						+"&p_fcry="+mPictureList.get(mImageIndex).getPicId());
			}else{
				mPicId = mPicIdList.get(mImageIndex);
				updatePictureData();
			}
		}
	}

	/**
	 * With the single child at 0, previous is -1: getChildAt(-1) is null and addView with a
	 * negative index appends, so the new view becomes child 1. showPrevious then wraps from 0 to
	 * 1, and removeViewAt(0) drops the old view.
	 */
	private void moveToPreviousImage() {
		if (mPictureList == null || mPictureList.isEmpty()) {
			return;
		}
		if (mImageIndex > 0) {
			mImageIndex--;
			if(mPictureList.get(mImageIndex) != null && !mPictureList.get(mImageIndex).isEmpty()){
				int previous = mImageFlipper.getDisplayedChild() - 1;
				if (mImageFlipper.getChildAt(previous) == null) {
					mImageFlipper.addView(
							createCommodityImageView(mPictureList.get(mImageIndex)), previous);
				}
				mImageFlipper.setInAnimation(this, R.anim.view_transition_in_left);
				mImageFlipper.setOutAnimation(this, R.anim.view_transition_out_right);
				mImageFlipper.showPrevious();
				mImageFlipper.removeViewAt(previous + 1);
				if (mCallBy == CALLED_BY_TYPE_USER_ALBUM || mCallBy == CALLED_BY_TYPE_SHOP_ALBUM) {
					mCommodityInfo = mCommoditiesList.get(mImageIndex);
					refreshCommodityDetailsView();
				}
				refreshVoteTextView();
                refreshCommentsListView();
				refreshLikeTextView();
				App.USER_BEHAVIOR.add("picdetail_changeitem"
						+"?m=0"
						+"&p_fcry="+mPictureList.get(mImageIndex).getPicId());
			}else{
				mPicId = mPicIdList.get(mImageIndex);
				updatePictureData();
			}
		}
	}

	private void refreshCommodityDetailsView() {
		refreshCommodityView();
		refreshShopInfoView();
	}

	private void refreshCommodityView() {
		if (mCommodityInfo != null && !mCommodityInfo.isCommodityEmpty()) {
			mTitleTextView.setText(mCommodityInfo.name);
		} else {
			mTitleTextView.setText("");
		}
	}

	/**
	 * The shop score is parsed as an integer, with null treated as "0"; the visit count is shown
	 * with a suffix. Without a shop the panel is hidden.
	 */
	private void refreshShopInfoView() {
		if (mCommodityInfo != null && !mCommodityInfo.isShopEmpty()) {
			mShopDetailsLayout.setVisibility(View.VISIBLE);
			mShopNameTextView.setText(mCommodityInfo.shop.name);
			mRatingBar.setStar(Integer
					.parseInt(mCommodityInfo.shop.score == null ? "0"
							: mCommodityInfo.shop.score));
			mRatingBar.inflate();
			mCustomerCountTextView.setText(mCommodityInfo.ctm + "人去过");
		} else {
			mShopDetailsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the loading layout, shows the content, rebuilds the current picture and its vote, like
	 * and comments, and updates the buttons. The guide appears only while the preference allows it
	 * and more than one picture is loaded.
	 */
	public void refreshView() {
		mLoadingLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);
		refreshCommodityDetailsView();
		refreshImageAnimation();
		refreshVoteTextView();
		updatePreviousAndNextButton();
		if (App.getPreference().shouldCommodityGuideShow() && mPictureList.size() > 1) {
			showGuide();
		}
	}

	/**
	 * Reads the vote badge from the flipper's current view; when the flipper is empty, as after a
	 * placeholder, it only logs.
	 */
	private void refreshVoteTextView() {
		if (mImageFlipper.getCurrentView() == null) {
			MyLog.e(TAG, "It's NULL!!!!!!!");
		} else {
			TextView vote = (TextView) mImageFlipper.getCurrentView()
					.findViewById(R.id.commodity_vote);
			refreshVoteTextView(vote);
		}
	}

	/**
	 * The commodity vote badge shows only when the current commodity has a name; it is highlighted
	 * when the user has voted.
	 */
	private void refreshVoteTextView(TextView vote) {
		if (mCommodityInfo != null && !mCommodityInfo.isCommodityEmpty()) {
			vote.setVisibility(View.VISIBLE);
			if(mCommodityInfo.isVoted){
				vote.setTextColor(Color.WHITE);
				vote.setBackgroundResource(R.drawable.recommand_highlighted);
			}else{
				vote.setTextColor(getResources().getColor(R.color.pic_vote_red));
				vote.setBackgroundResource(R.drawable.recommand_unhighlighted);
			}
			vote.setText(mCommodityInfo.vote);
		} else {
			vote.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the like count and state of the picture at mImageIndex on the like button.
	 */
	private void refreshLikeTextView() {
		PictureModel pic = mPictureList.get(mImageIndex);
		refreshLikeTextView(pic, mLikeButton);
	}
	
	private void refreshLikeTextView(PictureModel pic , TextView like){
		like.setText(pic.getVote());
		if(pic.isVoted()){
			like.setTextColor(Color.WHITE);
			like.setBackgroundResource(R.drawable.like_highlighted);
		}else{
			like.setTextColor(getResources().getColor(R.color.pic_vote_red));
			like.setBackgroundResource(R.drawable.like_unhighlighted);
		}
	}

	/**
	 * Clears the flipper and shows only the current picture; a placeholder or null picture leaves
	 * it empty, and the like and comment views are then not refreshed.
	 */
	private void refreshImageAnimation() {
		mImageFlipper.removeAllViews();
		PictureModel pic = mPictureList.get(mImageIndex);
		if (pic == null || pic.isEmpty()) return;
		View v = createCommodityImageView(pic);
		mImageFlipper.addView(v);
		mImageFlipper.bringChildToFront(v);
		refreshLikeTextView();
        refreshCommentsListView();
	}

	/**
	 * Builds one picture page. The loading animation starts on a background thread after a 100 ms
	 * sleep, and the user info stays hidden until the bitmap arrives. These widgets are kept in
	 * fields, and the download callback shows the ones the fields hold when it fires.
	 */
	private View createCommodityImageView(final PictureModel model) {
		View v = mInflater.inflate(R.layout.commodity_image_layout, null);
		ImageView commodityImage = (ImageView) v
				.findViewById(R.id.commodity_image);
		loadingImageView = (ImageView) v.findViewById(R.id.anim);
		loadingImageView.setBackgroundResource(R.anim.shenbian_animation);
		mImageLoadingAnimation = (AnimationDrawable) loadingImageView
				.getBackground();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mImageLoadingAnimation.setOneShot(false);
				mImageLoadingAnimation.stop();
				mImageLoadingAnimation.start();
			}
		}.start();
		userImageLayout = (RelativeLayout) v.findViewById(R.id.user_image_layout);
		userImageLayout.setVisibility(ImageView.INVISIBLE);
		ImageView userImage = (ImageView) v.findViewById(R.id.user_image);
		userName = (TextView) v.findViewById(R.id.user_name);
		userName.setVisibility(ImageView.INVISIBLE);
		userComment = (TextView) v.findViewById(R.id.user_comment);
		userComment.setVisibility(ImageView.INVISIBLE);
		time = (TextView) v.findViewById(R.id.time);
		time.setVisibility(ImageView.INVISIBLE);
        ImageView uVip = (ImageView) v.findViewById(R.id.v_headicon);

		userImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommodityDetailActivity.this, PersonCenterActivity.class);
				intent.putExtra("flag", "0");
				intent.putExtra("user_id", model.getUser().getId());
				App.USER_BEHAVIOR.add("picdetail_clickportrait?p_fcry="+model.getPicIdForSession());
				startActivity(intent);
			}
		});

        TextView vote = (TextView) v.findViewById(R.id.commodity_vote);
		refreshVoteTextView(vote);
		vote.setOnClickListener(mVoteOnClickListener);
		// For example, a prefix "P/" and picture id "x" give "P/x.jpg"; this URL also becomes the
		// share link.
		String url = mPicPath + model.getPicId() + ".jpg";
        sUrl = url;
		mImageDownloader.download(url, commodityImage, new BitmapAjaxCallback(){
			@Override
			protected void callback(String url, ImageView imageView,
									Bitmap bitmap, AjaxStatus status) {
				super.callback(url, imageView, bitmap, status);
				if (bitmap == null) return;
				loadingImageView.setBackgroundColor(Color.TRANSPARENT);
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				// A bitmap under 100 px on either side is scaled with Util.zoomBitmap to 300 x
				// 300; for example, an 80 x 400 image is zoomed, while a 200 x 150 image is shown
				// as is.
				imageView.setImageBitmap(
						w < 100 || h < 100
								? Util.zoomBitmap(bitmap, 300, 300)
                                : bitmap);
				userImageLayout.setVisibility(ImageView.VISIBLE);
				userName.setVisibility(ImageView.VISIBLE);
				userComment.setVisibility(ImageView.VISIBLE);
				time.setVisibility(ImageView.VISIBLE);
                // The comment frame becomes clickable only once a picture has loaded.
                mCommentFrameImageView.setOnClickListener(CommodityDetailActivity.this);
				MyLog.e(TAG, "img loading ok");
			}
			});
		// When AQuery has no cached file for the URL, the default big picture is shown on AQuery's
		// current image view until the download completes.
		if(mImageDownloader.getmAQuery().getCachedFile(url)==null)mImageDownloader.getmAQuery().getImageView().setImageResource(R.drawable.default_big_picture);

        // A long press saves the displayed bitmap as "cache.jpg", replacing any earlier one, and
        // opens it in an external viewer.
        commodityImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                App.USER_BEHAVIOR.add("picdetail_bigpic");
                Bitmap bmap = null;
                ImageView v = (ImageView) view;
                Drawable d = v.getDrawable();
                if (d instanceof BitmapDrawable) {
                    bmap = ((BitmapDrawable) d).getBitmap();
                    if (bmap != null) {
                        mCachedImagePath = Util.writeToFile(bmap, "cache.jpg");
                        openCacheImage(mCachedImagePath);
                    }
                }
                return true;
            }
        });

        mAvatarDownloader.setDefaultImageResId(R.drawable.default_header_icon);
		mAvatarDownloader.download(mPicPath+model.getUser().getPortraitUrl()+".jpg", userImage);

        // A badge value of "1" shows the VIP icon and any other non-empty value hides it; an empty
        // value leaves the layout's default.
        String isVip = model.getUser().getUVip();
        if (!Util.isEmpty(isVip)) {
            if ("1".equals(isVip))
                uVip.setVisibility(View.VISIBLE);
            else
                uVip.setVisibility(View.INVISIBLE);
        }

		userName.setText(model.getUser().getName());
		sUserName = model.getUser().getName();
		userComment.setText(model.getComment());
		String sTime = model.getTime();
		if (!Util.isEmpty(sTime)) {
			time.setText(sTime);
		}
		return v;
	}

    private void refreshCommentsListView() {
        refreshCommentsListView(mPictureList.get(mImageIndex).getCmtList());
    }

    /**
     * Hides the section when there are no comments. Otherwise it rebuilds the rows with dotted
     * dividers between them and adds a "more comments" link when the total exceeds the rows shown,
     * for example a total of 12 with 5 rows.
     */
    private void refreshCommentsListView(List<PicCommentModel> comments) {
        if (comments == null || comments.isEmpty()) {
            mCommentsLayout.setVisibility(View.GONE);
            return;
        }
        mCommentsLayout.setVisibility(View.VISIBLE);
        mCommentsLayout.removeAllViews();
        for (int i = 0; i < comments.size(); i++) {
            PicCommentModel comment = comments.get(i);
            mSelectPosition = i;
            mCommentsLayout.addView(createCommentView(comment));
            if (i != comments.size() - 1) {
                ImageView divider = new ImageView(this);
                divider.setImageResource(R.drawable.dotted_line_normal);
                mCommentsLayout.addView(divider);
            }
        }
        if (mPictureList.get(mImageIndex).getCmtCount() > comments.size()) {
            ImageView divider = new ImageView(this);
            divider.setImageResource(R.drawable.dotted_line_normal);
            mCommentsLayout.addView(divider);
            TextView moreComments = new TextView(this);
            // The link's height is a fixed 90 pixels.
            LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 90);
            moreComments.setLayoutParams(params);
            moreComments.setText("点击查看更多评论");
            moreComments.setGravity(Gravity.CENTER);
            moreComments.setTextSize(14);
            moreComments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMoreCommentsActivity();
                }
            });
            mCommentsLayout.addView(moreComments);
        }
    }

    /**
     * Returns null for a null model. The reply button is hidden on the user's own comments. A long
     * press offers deletion after a login check, but only to the comment's author or the picture's
     * owner.
     */
    private View createCommentView(PicCommentModel commentModel) {
        View v = null;
        if (commentModel != null) {
            v = mInflater.inflate(R.layout.picture_comments_list_item, null);
            ImageView avatar = (ImageView) v.findViewById(R.id.user_avatar);
            TextView name = (TextView) v.findViewById(R.id.user_name);
            TextView comment = (TextView) v.findViewById(R.id.comment);
            TextView time = (TextView) v.findViewById(R.id.time);
            TextView reply = (TextView) v.findViewById(R.id.reply);
            ImageView uVip = (ImageView) v.findViewById(R.id.v_headicon);

            String isVip = commentModel.getuVip();
            if (!Util.isEmpty(isVip)) {
                if ("1".equals(isVip))
                    uVip.setVisibility(View.VISIBLE);
                else
                    uVip.setVisibility(View.INVISIBLE);
            }

            MyLog.d("++++++++++++++B", commentModel.getUserHead()+"");
            if(Util.isEmpty(commentModel.getUserHead())){
                avatar.setImageResource(R.drawable.default_header_icon);
            }else{
                mImageDownloader.download(commentModel.getUserHead(), avatar);
            }

            name.setText(commentModel.getUserName());
            comment.setText(commentModel.getComment());
            time.setText(commentModel.getTime());
            final String userIdForSession = commentModel.getUserIdForSession();

            reply.setPadding(20, 20, 0, 10);
            if(App.USER_ID != null && App.USER_ID.equals(commentModel.getUserId())){
                reply.setVisibility(View.GONE);
            }else{
                reply.setTag(commentModel);
                reply.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mReplyToComment = (PicCommentModel) v.getTag();
                        App.USER_BEHAVIOR.add("piccmt_reply"
                                + "?u_fcry="+userIdForSession
                                + "&r="+mSelectPosition);
                        showCommentDialog();
                    }
                });
            }
            v.setTag(commentModel);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicCommentModel comment = (PicCommentModel) v.getTag();
                    viewCommentDetail(comment);
                }
            });
            v.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(checkLogin()){
                        if (mIsDeletingComment) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "正在删除，请稍候", Toast.LENGTH_SHORT)
                                    .show();
                        }else {
                            PicCommentModel comment = (PicCommentModel) v.getTag();
                            if (App.USER_ID.equals(comment.getUserId())
                                    || App.USER_ID.equals(mPictureList.get(mImageIndex).getUser().getId())) {
                                showDelCommentDialog(comment.getCmtid());
                            }
                        }
                    }
                    return true;
                }
            });
        }
        return v;
    }

    private void viewCommentDetail(PicCommentModel comment){

    }

	/**
	 * Click listener for the vote badge on every picture view; it votes for the current commodity.
	 */
	private OnClickListener mVoteOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			voteForCommodity();
		}
	};

	
	/**
	 * Builds a commodity from a find item with its shop name and id; the timestamp is copied only
	 * when non-empty, and the vote state keeps its default of false.
	 */
	public Commodity getCommodity(CommodityForFindModel model){
		Commodity c = new Commodity();
		c.id = model.getCommodityId();
		c.name = model.getCommodityName();
		ShopInfo shop = new ShopInfo();
		shop.name = model.getShopName();
		shop.id = model.getShopId();
		c.shop = shop;
		c.coverUrl = model.getCommodityCoverUrl();
		c.vote = model.getVote();
		if (!Util.isEmpty(model.getTimeStamp())) {
			c.timeStamp = model.getTimeStamp();
		}
		return c;
	}
	
	/**
	 * Builds a commodity without a shop; in SHOP mode the methods that need the shop id read
	 * mShopInfo instead.
	 */
	public Commodity getCommodity(BaseCommodityModel model){
		Commodity c = new Commodity();
		c.id = model.getCommodityId();
		c.name = model.getCommodityName();
		c.coverUrl = model.getCommodityCoverUrl();
		c.vote = model.getVote();
		c.isVoted = model.isVoted();
		return c;
	}

	/**
	 * Copies commodity and shop fields only when the detail reply contains them; the visit count
	 * comes from the shop's vote value.
	 */
	public Commodity getCommodity(CommodityDetailModel model){
		Commodity c = new Commodity();
		if (model.getCommodity() != null) {
			c.id = model.getCommodity().getCommodityId();
			c.name = model.getCommodity().getCommodityName();
			c.vote = model.getCommodity().getVote();
			c.isVoted = model.getCommodity().isVoted();
		}
		if (model.getShop() != null) {
			c.ctm = model.getShop().getShopVote();
			ShopInfo shop = new ShopInfo();
			shop.name = model.getShop().getShopName();
			shop.score = model.getShop().getShopScore();
			shop.id = model.getShop().getShopId();
			c.shop = shop;
		}
		c.coverUrl = model.getCommodityCoverUrl();
		return c;
	}
	
	/**
	 * Uses the picture id as the commodity id, builds the cover URL from the prefix, and sets the
	 * vote to the fixed string "-111" as unvoted.
	 */
	public Commodity getCommodity(PictureModelForUser model, String picPath){
		Commodity c = new Commodity();
		c.id = model.getpFcrid();
		c.name = model.getpName();
		c.coverUrl = picPath + model.getpFcrid() + ".jpg";
		c.vote = "-111";
		c.isVoted = false;
		return c;
	}

	/**
	 * Converts each find item with getCommodity, keeping their order.
	 */
	public List<Commodity> convertToCommodityList(
			List<CommodityForFindModel> modelList) {
		List<Commodity> list = new ArrayList<Commodity>();
		for (CommodityForFindModel model : modelList) {
			list.add(getCommodity(model));
		}
		return list;
	}

	/**
	 * Converts each shop commodity with getCommodity, keeping their order.
	 */
	public List<Commodity> convertToCommodityListForShop(
			List<BaseCommodityModel> modelList) {
		List<Commodity> list = new ArrayList<Commodity>();
		for (BaseCommodityModel model : modelList) {
			list.add(getCommodity(model));
		}
		return list;
	}

	/**
	 * Collects the picture ids of an album page in order.
	 */
	public List<String> convertToPicIdList(
			List<BaseAlumsModel> modelList) {
		List<String> list = new ArrayList<String>();
		for (BaseAlumsModel model : modelList) {
			list.add(model.getpFcrid());
		}
		return list;
	}
	/**
	 * Collects the picture ids of a user's picture page in order.
	 */
	public List<String> convertToPicIdListForUserPics(
			List<PictureModelForUser> modelList) {
		List<String> list = new ArrayList<String>();
		for (PictureModelForUser model : modelList) {
			list.add(model.getpFcrid());
		}
		return list;
	}
		
	/**
	 * Converts each of a user's pictures with getCommodity, using the page's URL prefix.
	 */
	public List<Commodity> convertToCommodityListForUserPics(
			MyPicsModel mpm) {
		List<Commodity> list = new ArrayList<Commodity>();
		for (PictureModelForUser model : mpm.getPicList()) {
			list.add(getCommodity(model, mpm.getPicPath()));
		}
		return list;
	}
	
	/**
	 * On confirm, sets the deleting flag and the target id, then posts the delete request to
	 * mDeleteCommentCallBack; cancel only closes the dialog.
	 */
	private void showDelCommentDialog(final String commentId) {
		AlertDialog dialog = new AlertDialog.Builder(CommodityDetailActivity.this)
				.create();
		dialog.setTitle("提示");
		dialog.setMessage("是否删除此条评论");
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mIsDeletingComment = true;
				mDeleteCommentId = commentId;
				NbAction action = NbActionFactory.getAction(NbAction.DELETE_PIC_CMT);
				action.addTaskListener(mDeleteCommentCallBack);
				action.addUrlParams("cmt_fcrid", commentId);
				action.setActionHttpType("post");
				NbActionController.asyncConnect(action);
			}
		});
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AjaxCallback.cancel();
		long triggerSize = 4000000; 
		long targetSize = 3000000;      
		AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, 0, 0, "刷新");
        menu.getItem(0).setIcon(R.drawable.menu_reflash);
		if (mCommodityInfo != null && !Util.isEmpty(mCommodityInfo.name)) {
			menu.add(0, 1, 1, "分享");
			menu.getItem(1).setIcon(R.drawable.menu_share);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		int itemId = item.getItemId();
		switch (itemId) {
		case 0:
			refresh();
			break;
		case 1:
			if (mCommodityInfo != null && mCommodityInfo.shop != null) {
				 mShareInfo = "我喜欢 @"+ sUserName +" 在 "
   			         + mCommodityInfo.shop.name + " 分享的美食" + "\"" + mCommodityInfo.name
   					 + "\"" + "@百度身边   "+ sUrl;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, mShareInfo);
			startActivity(Intent.createChooser(intent, "告诉朋友"));
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Only onFling acts; every other callback reports the event as not handled.
	 */
	class FlingGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean isHandled = true;
			if (e1 == null || e2 == null) {
				return false;
			}
			int dx = (int) (e2.getX() - e1.getX());
			if (Math.abs(dx) > MAJOR_MOVE && Math.abs(velocityX) > Math.abs(velocityY)) {
				if(!mIsLoadingPicData){  // Disable when page is loading
					if (velocityX > 0) {
						moveToPreviousImage();
					} else {
						moveToNextImage();
					}
				}
			}else{
				isHandled = false;
			}
			return isHandled;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	
	/**
	 * Shop summary held by Commodity and by mShopInfo; score is kept as a string.
	 */
	class ShopInfo {
		public String name;
		public String id;
		public String score;
		public String editable;
	}

	/**
	 * Commodity shown on the page; placeholders from updatePictureList have no name and no shop,
	 * so isEmpty returns true for them.
	 */
	class Commodity {
		public ShopInfo shop;
		public String name;
		public String coverUrl;
		public String id;
		public String vote;
		public boolean isVoted;
		public String ctm; // 来过
		public String timeStamp;
		
		public boolean isEmpty() {
			return Util.isEmpty(name) && shop == null;
		}
		
		public boolean isCommodityEmpty() {
			return Util.isEmpty(name);
		}
		
		public boolean isShopEmpty() {
			return shop == null;
		}
	}
}
