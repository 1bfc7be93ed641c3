/*
 * Parses one feed entry that can hold a comment, a share and a Shero object, each under its own
 * capitalised key. Each nested model is created and parsed only when its key is present, so an
 * entry may carry any mix of them and the rest stay null.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public CommentModel commentModel;

	public ShareModel shareModel;
	
	public SheroModel sheroModel;

	@Override
	public BaseModel parse(BaseJSONObject obj) throws JSONException {

		if (obj.hasObject("Comment")) {
			commentModel=new CommentModel();
			JSONObject json=obj.getJSONObject("Comment");
			commentModel.parse(new BaseJSONObject(json));
		}
		

		if (obj.hasObject("Share")) {
			shareModel=new ShareModel();
			JSONObject json=obj.getJSONObject("Share");
			shareModel.parse(new BaseJSONObject(json));
		}
		
		if(obj.hasObject("Shero")){
		    sheroModel = new SheroModel();
		    JSONObject json= obj.getJSONObject("Shero");
            sheroModel.parse(new BaseJSONObject(json));
		}

		return this;
	}

}
