/*
 * Carries one photo entry: its url, ids, take date, text content, and two groups of user fields,
 * the plain user ones and the p-prefixed ones. All fields are nullable and set independently
 * through plain getters and setters with no checks.
 */
package com.cydenex.FGroup.Bean;

public class RYAnimalPhotoBean
{
    private String photourl;
    private Integer photoid;
    /**
     * tasklogid is a String, unlike the numeric photoid and animalid, so it is compared as text.
     */
    private String tasklogid;
    private String takedate;//拍照时间
    /**
     * Any Integer can be stored; nothing here keeps it at 0.
     */
    private Integer type;//类型(暂时为0)
    private Integer userthink;

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public Integer getPhotoid() {
        return photoid;
    }

    public void setPhotoid(Integer photoid) {
        this.photoid = photoid;
    }

    public Long getAnimalid() {
        return animalid;
    }

    public void setAnimalid(Long animalid) {
        this.animalid = animalid;
    }

    /**
     * Long, matching RYAnimalBean.animalid.
     */
    private Long animalid;

    public String getTakedate() {
        return takedate;
    }

    public void setTakedate(String takedate) {
        this.takedate = takedate;
    }

    public String getTasklogid() {
        return tasklogid;
    }

    public void setTasklogid(String tasklogid) {
        this.tasklogid = tasklogid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getUserthink() {
        return userthink;
    }

    public void setUserthink(Integer userthink) {
        this.userthink = userthink;
    }

    public String getTxtcontent() {
        return txtcontent;
    }

    public void setTxtcontent(String txtcontent) {
        this.txtcontent = txtcontent;
    }

    /**
     * Free text stored as given; no length or content rule applies here.
     */
    private String txtcontent;

    private String usernickname;//用户昵称
    /**
     * The user fields and the p-prefixed fields below are independent; filling one group does not
     * fill the other.
     */
    private Long userid;//用户id
    private Long user_num;//用户编号
    private String userphoto;//用户头像
    private String puserphoto;//宝宝头像
    private String pusernickname;//宝宝昵称

    public String getUsernickname() {
        return usernickname;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Long getUser_num() {
        return user_num;
    }

    public void setUser_num(Long user_num) {
        this.user_num = user_num;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getPuserphoto() {
        return puserphoto;
    }

    public void setPuserphoto(String puserphoto) {
        this.puserphoto = puserphoto;
    }

    public String getPusernickname() {
        return pusernickname;
    }

    public void setPusernickname(String pusernickname) {
        this.pusernickname = pusernickname;
    }
}
