/*
 * Renders each shop in a search result list as one row. It inflates the row layout only when the
 * list offers no view to recycle. It then fills the name, distance, star rating, comment count
 * with its unit text, address and bonus icon from the shop model. The rating goes to StarView as a
 * score and is redrawn by inflate, which clamps it to 0..10.
 */
package com.baidu.shenbian.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.model.BaseShopInfoModel;
import com.baidu.shenbian.util.MyLog;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<BaseShopInfoModel>{
	LayoutInflater mInflater;
	public SearchResultAdapter(Context context, int textViewResourceId,
			List<BaseShopInfoModel> cList) {
		super(context, textViewResourceId, cList);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
    public long getItemId(int position) {
        // Uses the list position as the id, so ids change whenever rows are inserted or removed.
        return position;
    }
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseShopInfoModel srm = getItem(position);	//得到实例		
		View rtnView = convertView;
		if (rtnView == null) {
			// Inflated only when there is no row to recycle. A recycled row keeps its children and
			// is refilled below.
			rtnView = mInflater.inflate(R.layout.search_result_list_item, null);
		}
		
		/* 拿到控件 */
		TextView tFoodName = (TextView) rtnView.findViewById(R.id.search_foodname);
		ImageView tbonus = (ImageView) rtnView.findViewById(R.id.search_bonus);
		TextView tDistance = (TextView) rtnView.findViewById(R.id.search_distance);
		StarView rFoodLevel = (StarView) rtnView.findViewById(R.id.search_level);
		TextView tFoodEvaluation = (TextView) rtnView.findViewById(R.id.search_evaluation);
		TextView tAddress = (TextView) rtnView.findViewById(R.id.search_address);
		
		/* 设置listitem中的值 */
		tFoodName.setText(srm.getShopName()); 
		tDistance.setText(srm.getDistance());
		// The score arrives as a string, and a non-numeric value makes parseInt throw
		// NumberFormatException. For example, "7" becomes three full stars, one half star and one
		// empty star.
		int score = Integer.parseInt(srm.getShopScore());
		rFoodLevel.setStar(score);
		// setStar only stores the level, and inflate is what rebuilds the star images, so both
		// calls are needed.
		rFoodLevel.inflate(); 
		tFoodEvaluation.setText(srm.getShopCmtCount()+App.getContext().getString(R.string.comment_unit));
		tAddress.setText(srm.getShopAddr());
		
		MyLog.d("SearchResultAdapter", "++ srm.getIsHasBonus()"+srm.getIsHasBonus());
		
		// Both branches set visibility because a recycled row may still carry the previous shop's
		// bonus state.
		if (srm.getIsHasBonus()) {
			tbonus.setVisibility(View.VISIBLE);
		}else {
			tbonus.setVisibility(View.GONE);
		}
		
		return rtnView;		
	}

	
}
