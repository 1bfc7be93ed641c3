/*
 * Loads pictures into an ImageView through the AQuery library. Each load method builds a new
 * AQuery bound to the given view, keeps it in mAQuery and hands it the URL. The three
 * policy-setting methods skip a non-empty URL ending in "/.jpg"; the callback variant loads
 * whatever it is given.
 */
package com.baidu.shenbian.view;

import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.Constants;
import com.baidu.shenbian.util.Util;

public class AQueryImageDownloader {
    private AQuery mAQuery;
    private int mImgRes = 0;

	/**
	 * Returns the AQuery made by the latest load call, so it is null until one of them has run.
	 */
	public AQuery getmAQuery() {
		return mAQuery;
	}
	
    public void setDefaultImageResId(int res){
        mImgRes = res;
    }

    public void download(String pic, ImageView imageView) {
    	// the library's AQuery starts without a cache policy, which its image calls need
    	mAQuery = new AQuery(imageView).policy(Constants.CACHE_DEFAULT);
    	// a URL ending in "/.jpg" has no picture id, so nothing is loaded
		if(Util.isEmpty(pic)|| !pic.endsWith("/.jpg")) {
			mAQuery.image(pic, true, true);
		}
    }
    
    /**
     * id goes to AQuery's image call as its fallback resource id, with 0 as the target width.
     */
    public void showImage(String pic, ImageView imageView, int id) {
    	mAQuery = new AQuery(imageView).policy(Constants.CACHE_DEFAULT);
		if(Util.isEmpty(pic)|| !pic.endsWith("/.jpg")) {
			mAQuery.image(pic, true, true, 0, id);
		}
    }
    
    /**
     * isfile switches memory caching and file caching on or off together.
     */
    public void download(String pic, ImageView imageView, boolean isfile)
    {
    	mAQuery = new AQuery(imageView).policy(Constants.CACHE_DEFAULT);
		if(Util.isEmpty(pic)|| !pic.endsWith("/.jpg")) {
			mAQuery.image(pic, isfile, isfile);
		}
    }
    /**
     * Unlike the other loaders, this sets no cache policy and runs no "/.jpg" check, and the
     * result goes to the given callback.
     */
    public void download(String pic, ImageView imageView,BitmapAjaxCallback bitmapAjaxCallback) {
    	mAQuery = new AQuery(imageView);
    	mAQuery.image(pic, true, true,0,0,bitmapAjaxCallback);
    }
}
