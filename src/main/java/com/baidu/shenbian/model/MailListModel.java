/*
 * Parses one page of a mailbox listing: the total count, a tag, a more-pages flag and the
 * MailModel entries. parse acts only when isRightModel() holds after the base parse, and it sets
 * each value only if its key is present, so absent keys keep earlier values. The entries are built
 * by MailModel.getModelList, and setMailList ignores null or empty results.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MailListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    
    private int mTotal;

    private String mTag;
    
    private List<MailModel> mMailList;

    /**
     * 邮件列表
     * @return
     */
    public List<MailModel> getMailList() {
        return mMailList;
    }

    
    public void setMailList(List<MailModel> list) {
        
        // A null or empty list is ignored and the previous list is kept, so getMailList() can
        // still return null on a new model, or an older page's list.
        if(list!=null&&!list.isEmpty()){
            mMailList = list;
        }
        
    }

    /**
     * 邮件总数
     * @return
     */
    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }
    
    public void setTotal(String total){
        // Non-integer text such as "" or "n/a" leaves the total unchanged, while "25" sets it to
        // 25.
        if(Util.isInteger(total)){
            this.mTotal=Integer.parseInt(total);
        }
    }
    
    public void setTag(String tag){
        this.mTag=tag;
        
    }
    
    public String getTag(){
        return this.mTag;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // 解析相关内容
        if (isRightModel()) {
            if(obj.has("total")){
                setTotal(obj.getString("total"));
            }
            if(obj.has("tag")){
                setTag(obj.getString("tag"));
            }
            
            if(obj.has("hasmore")){
                // Any present value other than exactly "1" clears the flag, but a missing key
                // leaves it as it was.
                if(obj.getString("hasmore").equals("1")){
                    setHasMore(true);
                }else{
                    setHasMore(false);
                }
            }
            
            if (!obj.isNull("maillist")) {
                JSONArray pictures = obj.getJSONArray("maillist");
                List<MailModel> list = MailModel.getModelList(pictures);
                setMailList(list);
            }
        }
        return this;
    }

}
