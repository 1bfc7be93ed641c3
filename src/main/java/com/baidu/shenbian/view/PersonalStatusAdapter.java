/*
 * Builds one list row per PictureModelForPersonalCenter, showing a coloured status line and a
 * picture. The picture URL is the constructor's picPath, then the item's picture id, then ".jpg".
 * Each row's child views are kept in a ViewHolder stored as the row's tag, so findViewById runs
 * only when a row is first inflated. A single AQueryImageDownloader serves every row, and each
 * getView call rebinds it to that row's ImageView.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.model.PictureModelForPersonalCenter;

import java.util.ArrayList;

public class PersonalStatusAdapter  extends ArrayAdapter<PictureModelForPersonalCenter> {
	private String mPicPath;
	private AQueryImageDownloader mImageDownloader;
	
	LayoutInflater mInflater;

	/**
	 * picPath is used as the prefix for every row's picture URL, so it should end where the
	 * picture id begins.
	 */
	public PersonalStatusAdapter(Context context,
			int textViewResourceId,
			ArrayList<PictureModelForPersonalCenter>fList, String picPath) {
		super(context, textViewResourceId, fList);
		mInflater = (LayoutInflater) context
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mImageDownloader = new AQueryImageDownloader();
		mPicPath = picPath;
	}

    /**
     * Caches a row's two child views so recycled rows skip the view lookup.
     */
    public static class ViewHolder
    {
    	public TextView status;
    	public ImageView comPic;
    }
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PictureModelForPersonalCenter pictureModelForPersonalCenter = getItem(position);
        ViewHolder holder;
		// A null convertView means a new row is inflated and tagged. Otherwise the holder comes
		// back from the tag.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.personal_status_list_item, null);
			holder = new ViewHolder();
			holder.status = (TextView)convertView.findViewById(R.id.personal_status);
			holder.comPic = (ImageView)convertView.findViewById(R.id.personal_status_commodity_pic);
			convertView.setTag(holder);	
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Html.fromHtml turns the font tags into coloured spans. Names show in black, the
		// connecting words in grey, and the time in grey two line breaks below.
		final String statusStr = 
		"<font color=black>" + pictureModelForPersonalCenter.getmUserName() +"</font>" +
		"<font color=\"#909090\"> 在 </font>" + 
		"<font color=black>" + pictureModelForPersonalCenter.getmShopName() + "</font>" +
		"<font color=\"#909090\"> 分享美食 </font>" + 
		"<font color=black>" + pictureModelForPersonalCenter.getmCommodityName() +"</font>" +
	    "<br><br>" +
		"<font color=\"#909090\">" + pictureModelForPersonalCenter.getPicTimeShow() + "</font>";
		holder.status.setText(Html.fromHtml(statusStr));
		String picId = pictureModelForPersonalCenter.getmPicId();
		
		mImageDownloader.setDefaultImageResId(R.drawable.default_commondity);
	    // For example, picPath "base/" with id "42" gives "base/42.jpg". An empty id gives
	    // "base/.jpg", which download does not load.
	    mImageDownloader.download(mPicPath + picId + ".jpg", holder.comPic);
		
		return convertView;
		
	}

}
