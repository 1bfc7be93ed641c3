/*
 * Base for two-level id and name list items: it holds a string id, a name and a level that starts
 * at LEVEL_FATHER and changes only through setLevel.
 */
package com.baidu.shenbian.model;

/**
 * 带id和名称的两级列表项（区县、分类）的基类，id为字符串。
 * 层级值与 model.model.IdAndNameModel 相同：1为一级，2为二级。
 */
public class BaseIdAndNameModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public static final int LEVEL_FATHER = 1;
    public static final int LEVEL_SUB = 2;

    private String id;
    private String name;
    /**
     * Defaults to the top level, so an item is first-level unless a caller marks it with
     * LEVEL_SUB.
     */
    private int level = LEVEL_FATHER;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
