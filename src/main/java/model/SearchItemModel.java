/*
 * One search result: ID, title, image URL and any attached entity object.
 */
package model;

public class SearchItemModel {
    public String ID;
    public String Title;
    public String ImgUrl;
    public Object Entity;

}
