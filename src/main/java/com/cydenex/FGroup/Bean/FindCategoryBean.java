/*
 * Read-only holder for a category's id, name and image.
 */
package com.cydenex.FGroup.Bean;

/**
 * A group category on the discover page.
 */
public class FindCategoryBean {

    private Integer classid;
    private String classname;
    private String classimg;

    public Integer getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public String getClassimg() {
        return classimg;
    }
}
