/*
 * Serializable bean for one tag with id, name, color string, status, type, class and parent id,
 * plus an optional parent object and a list of child tags. Children are typed as TagShowBean, a
 * subclass adding a selection flag, so a tree of tags can carry per-child selection state.
 */
package com.cydenex.FGroup.Bean;

import java.io.Serializable;
import java.util.List;

public class TagBean implements Serializable {

    private Integer tagid;

    private String tagname;

    private String  tagcolor;

    private Integer status;

    private Integer tagtype;

    private Integer tagclass;

    /**
     * parentid and parentTag are set independently; setting one does not update the other.
     */
    private Integer parentid;

    private TagBean parentTag;

    /**
     * Elements must be TagShowBean; since it extends TagBean, each child has its own subTags,
     * which allows deeper nesting.
     */
    private List<TagShowBean> subTags;

    public Integer getTagid() {
        return tagid;
    }

    public void setTagid(Integer tagid) {
        this.tagid = tagid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public String getTagcolor() {
        return tagcolor;
    }

    public void setTagcolor(String tagcolor) {
        this.tagcolor = tagcolor;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTagtype() {
        return tagtype;
    }

    public void setTagtype(Integer tagtype) {
        this.tagtype = tagtype;
    }

    public Integer getTagclass() {
        return tagclass;
    }

    public void setTagclass(Integer tagclass) {
        this.tagclass = tagclass;
    }

    public Integer getParentid() {
        return parentid;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }

    public TagBean getParentTag() {
        return parentTag;
    }

    public void setParentTag(TagBean parentTag) {
        this.parentTag = parentTag;
    }

    public List<TagShowBean> getSubTags() {
        return subTags;
    }

    public void setSubTags(List<TagShowBean> subTags) {
        this.subTags = subTags;
    }

    /**
     * Static, so it can be created without an outer TagBean.
     */
    public static class TagShowBean extends TagBean {
        /**
         * A Boolean, so an unset flag is null, and unboxing it to boolean throws
         * NullPointerException.
         */
        private Boolean isSelected;

        public Boolean getSelected() {
            return isSelected;
        }

        public void setSelected(Boolean selected) {
            isSelected = selected;
        }
    }
}
