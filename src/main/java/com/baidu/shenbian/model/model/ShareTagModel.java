/*
 * Holds the id and name of a share's tag, copied by parse from a JSON object. Each field is set
 * only when its key is present; otherwise the field keeps its current value.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

/**
 * 晒图标签
 *
 */
public class ShareTagModel extends BaseModel{

	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	
	@Override
	public BaseModel parse(BaseJSONObject baseJsonObject) throws JSONException {
		if(baseJsonObject.hasObject("id")){
     		this.id = baseJsonObject.getString("id");
     	}
     	if(baseJsonObject.hasObject("name")){
          	this.name = baseJsonObject.getString("name");
       }
		return this;
	}

}
