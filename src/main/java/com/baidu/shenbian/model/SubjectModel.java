/*
 * Holds a subject entry with a title, a picture reference and a link, filled from JSON by parse.
 * parse lets BaseModel read its shared fields, then maps "imgId" into subjectPicPith, "title" into
 * subjectTitle and "url" into subjectUrl. The getters return whatever the last parse or setter
 * stored, and they return null before either has run.
 */
package com.baidu.shenbian.model;

import com.baidu.shenbian.util.BaseJSONObject;

import org.json.JSONException;

public class SubjectModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String subjectTitle;

    private String subjectPicPith;

    private String subjectUrl;

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectPicPith() {
        return subjectPicPith;
    }

    public void setSubjectPicPith(String subjectPicPith) {
        this.subjectPicPith = subjectPicPith;
    }

    public String getSubjectUrl() {
        return subjectUrl;
    }

    public void setSubjectUrl(String subjectUrl) {
        this.subjectUrl = subjectUrl;
    }

    @Override
    public BaseModel parse(BaseJSONObject obj) throws JSONException {
        super.parse(obj);
        // The picture reference comes from the "imgId" key, so subjectPicPith holds that value as
        // sent, not a built path.
        setSubjectPicPith(obj.getString("imgId"));
        setSubjectTitle(obj.getString("title"));
        setSubjectUrl(obj.getString("url"));
        return this;
    }
}
