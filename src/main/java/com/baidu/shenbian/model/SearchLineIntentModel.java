/*
 * Plain public-field carrier for a route search: start and end city, area, integer coordinates and
 * route type, with no parsing.
 */
package com.baidu.shenbian.model;

public class SearchLineIntentModel extends BaseModel
{
    private static final long serialVersionUID = 1L;
    
    public String startCity;
    public String endCity;
    public String startArea;
    public String endArea;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int routeType;
}
