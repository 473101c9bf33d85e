/*
 * Serializable data holder for a group record and the current user's relation to it. The relation
 * is stored as a raw int, and getLevel converts it to the GroupRelationLevel enum on each call.
 * The numeric fields mix boxed Long, which stays null until set, with primitive int and float,
 * which default to zero.
 */
package com.cydenex.FGroup.Bean;

import java.io.Serializable;

public class GroupBean implements Serializable {

    private Long storyid;
    private Long storyno;
    private String storyname;
    private String storycomment;
    private int storytype;
    private int certification;  //圈圈认证
    private int stagenum;
    private Long createuser;
    /**
     * Kept as a plain string and not parsed here.
     */
    private String createtime;
    private Long usernum;
    private Long focusnum;
    private int hotnum;
    private String storyimg;
    private Long imgroupid;
    /**
     * The raw code that getLevel converts. Only 0 to 5 map to named levels.
     */
    private int relationlevel;
    private String location;
    /**
     * lon and lat are floats that read 0 when unset, so an unset position cannot be told apart
     * from the point at 0,0.
     */
    private float lon;
    private float lat;

    /**
     * Returns a boxed Long that is null if never set. A caller that unboxes it into a long then
     * throws.
     */
    public Long getFocusnum() {
        return focusnum;
    }

    public void setFocusnum(Long focusnum) {
        this.focusnum = focusnum;
    }

    /**
     * The constants are listed in rising order of relation, and each level number equals the
     * constant's ordinal.
     */
    public enum GroupRelationLevel {
        GROUP_RELATION_LEVEL_UNKNOWN(0),
        GROUP_RELATION_LEVEL_COLLECT(1),
        GROUP_RELATION_LEVEL_FOCUS(2),
        GROUP_RELATION_LEVEL_JOIN(3),//成员
        GROUP_RELATION_LEVEL_MANAGE(4),//管理员
        GROUP_RELATION_LEVEL_CREATE(5);//创建人

        /**
         * The numeric code that level(int) maps back to this constant.
         */
        private int level;//级别

        GroupRelationLevel(int level){
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Converts a stored code back to a constant. For example, level(4) gives MANAGE. Codes
         * such as -1 or 7 fall to the default and give UNKNOWN, the same as level(0), so an
         * out-of-range code cannot be told apart from 0 after conversion.
         */
        public static GroupRelationLevel level(int level){
            switch (level){
                case 0:
                    return GROUP_RELATION_LEVEL_UNKNOWN;
                case 1:
                    return GROUP_RELATION_LEVEL_COLLECT;
                case 2:
                    return GROUP_RELATION_LEVEL_FOCUS;
                case 3:
                    return GROUP_RELATION_LEVEL_JOIN;
                case 4:
                    return GROUP_RELATION_LEVEL_MANAGE;
                case 5:
                    return GROUP_RELATION_LEVEL_CREATE;
                default:
                    return GROUP_RELATION_LEVEL_UNKNOWN;
            }
        }
    }

    public Long getStoryid() {
        return storyid;
    }

    public void setStoryid(Long storyid) {
        this.storyid = storyid;
    }

    public Long getStoryno() {
        return storyno;
    }

    public void setStoryno(Long storyno) {
        this.storyno = storyno;
    }

    public String getStoryname() {
        return storyname;
    }

    public void setStoryname(String storyname) {
        this.storyname = storyname;
    }

    public String getStorycomment() {
        return storycomment;
    }

    public void setStorycomment(String storycomment) {
        this.storycomment = storycomment;
    }

    public int getStorytype() {
        return storytype;
    }

    public void setStorytype(int storytype) {
        this.storytype = storytype;
    }

    public Long getCreateuser() {
        return createuser;
    }

    public void setCreateuser(Long createuser) {
        this.createuser = createuser;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public Long getUsernum() {
        return usernum;
    }

    public void setUsernum(Long usernum) {
        this.usernum = usernum;
    }

    public int getHotnum() {
        return hotnum;
    }

    public void setHotnum(int hotnum) {
        this.hotnum = hotnum;
    }

    public String getStoryimg() {
        return storyimg;
    }

    public void setStoryimg(String storyimg) {
        this.storyimg = storyimg;
    }

    public int getStagenum() {
        return stagenum;
    }

    public void setStagenum(int stagenum) {
        this.stagenum = stagenum;
    }

    public Long getImgroupid() {
        return imgroupid;
    }

    public void setImgroupid(Long imgroupid) {
        this.imgroupid = imgroupid;
    }

    public int getRelationlevel() {
        return relationlevel;
    }

    public void setRelationlevel(int relationlevel) {
        this.relationlevel = relationlevel;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public int getCertification() {
        return certification;
    }

    public void setCertification(int certification) {
        this.certification = certification;
    }

    /**
     * Derived on every call, not stored. After setRelationlevel(3), this returns
     * GROUP_RELATION_LEVEL_JOIN.
     */
    public GroupRelationLevel getLevel(){
        return GroupRelationLevel.level(getRelationlevel());
    }
}
