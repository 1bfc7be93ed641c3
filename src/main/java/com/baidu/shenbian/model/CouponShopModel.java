/*
 * Holds one branch shop listed under a coupon: after BaseModel reads its shared fields, parse
 * copies the shop's address, id and name keys into strings. CouponModel builds one of these for
 * each element of its shop array.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class CouponShopModel extends BaseModel{	
	private static final long serialVersionUID = 1L;
	
	
	private String mShopName;
	private String mShopId;
	private String mShopAddress;
	
	
	public String getmShopName() {
		return mShopName;
	}

	public void setmShopName(String mShopName) {
		this.mShopName = mShopName;
	}

	public String getmShopId() {
		return mShopId;
	}

	public void setmShopId(String mShopId) {
		this.mShopId = mShopId;
	}

	public String getmShopAddress() {
		return mShopAddress;
	}

	public void setmShopAddress(String mShopAddress) {
		this.mShopAddress = mShopAddress;
	}

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {
		
		super.parse(obj);
		// Values are stored exactly as getString returns them, without checks.
		setmShopAddress(obj.getString("s_addr"));
		setmShopId(obj.getString("s_fcrid"));
		setmShopName(obj.getString("s_name"));
		
		
		return this;
	}
	
}
