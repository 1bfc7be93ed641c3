/*
 * Holds an id, name, fId and a level marking parent or sub entries; toString returns the name,
 * which is null when unset.
 */
package com.baidu.shenbian.model.model;

import com.baidu.shenbian.model.BaseModel;

public class IdAndNameModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    
    public static int LEVEL_FATHER = 1;
    public static int LEVEL_SUB = 2;
    public int id;
    public String name;
    public String fId;
    
    public int level = LEVEL_FATHER;
    
    @Override
    public String toString() {
        return name;
    }
}
