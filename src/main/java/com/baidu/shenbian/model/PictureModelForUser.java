/*
 * Holds one picture entry from a user's picture list. parse copies the keys p_detail, p_fcrid,
 * p_name, p_time, s_name, cmt_total, c_vote and u_head into fields, and cmt_total is turned into
 * an int on the way. The static getModelList builds one model for each element of a JSON array: it
 * wraps the element in BaseJSONObject and calls parse. For an array with no elements it returns
 * null rather than an empty list.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;
import com.baidu.shenbian.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PictureModelForUser extends BaseModel
{

    private static final long serialVersionUID = 1L;

    // 点评图片
    private String pDetail;
    private String pFcrid;
    private String pName;
    private String pTime;
    private int cmtCount;
    private String sName;
    private String mCvote;
    private String mUserHead;

    public String getmUserHead()
    {
        return mUserHead;
    }

    public void setmUserHead(String mUserHead)
    {
        this.mUserHead = mUserHead;
    }

    public String getmCvote()
    {
        return mCvote;
    }

    public void setmCvote(String mCvote)
    {
        this.mCvote = mCvote;
    }

    public String getpName()
    {
        // A stored name equal to the literal "temp" is reported as an empty string; any other
        // value is returned as stored.
        if (!Util.isEmpty(pName) && pName.equals("temp"))
        {
            return "";
        }
        else
        {
            return pName;
        }
    }

    public void setpName(String pName)
    {
        this.pName = pName;
    }

    public String getpFcrid()
    {
        return pFcrid;
    }

    public void setpFcrid(String pFcrid)
    {
        this.pFcrid = pFcrid;
    }

    public String getsName()
    {
        return sName;
    }

    public void setsName(String sName)
    {
        this.sName = sName;
    }

    public String getpDetail()
    {
        return pDetail;
    }

    public void setpDetail(String pDetail)
    {
        this.pDetail = pDetail;
    }

    public String getpTime()
    {
        return pTime;
    }

    public void setpTime(String pTime)
    {
        this.pTime = pTime;
    }

    public int getCmtCount()
    {
        return cmtCount;
    }

    public void setCmtCount(int cmtCount)
    {
        this.cmtCount = cmtCount;
    }

    public void setCmtCount(String cmtCount)
    {
        // Values that Util.isInteger rejects leave the previous count in place, so a new model
        // keeps 0. For example, "12" sets 12, while "abc" changes nothing.
        if (Util.isInteger(cmtCount))
        {
            this.cmtCount = Integer.parseInt(cmtCount);
        }
    }

    @Override
    public BaseModel parse(BaseJSONObject jsonObj)
    {

        setpDetail(jsonObj.getString("p_detail"));
        setpFcrid(jsonObj.getString("p_fcrid"));
        setpName(jsonObj.getString("p_name"));
        setpTime(jsonObj.getString("p_time"));
        setsName(jsonObj.getString("s_name"));
        // cmt_total goes through the String overload of setCmtCount, so a non-integer value is
        // skipped instead of reaching Integer.parseInt.
        setCmtCount(jsonObj.getString("cmt_total"));
        setmCvote(jsonObj.getString("c_vote"));
        setmUserHead(jsonObj.getString("u_head"));

        return this;
    }

    public static List<PictureModelForUser> getModelList(JSONArray jArray)
        throws JSONException
    {

        List<PictureModelForUser> list = new ArrayList<PictureModelForUser>();

        int len = jArray.length();
        for (int j = 0; j < len; j++)
        {
            BaseJSONObject sobj = new BaseJSONObject(jArray.getJSONObject(j));
            PictureModelForUser model = new PictureModelForUser();
            model.parse(sobj);
            list.add(model);
        }

        // A zero-length array yields null, not an empty list, so callers must null-check the
        // result before iterating.
        if (list.isEmpty())
        {
            list = null;
        }

        return list;
    }
}
