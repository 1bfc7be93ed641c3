/*
 * Holds the id and name parsed from one SheroList element. ShareModel.getSheroModelList creates
 * one of these per array entry, and absent keys leave the field unchanged.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;
import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class SheroModel extends BaseModel{
	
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
