/*
 * Serializable user profile: identity, contact, profile, level and score fields with plain getters
 * and setters, plus a tag list and a lazily computed index letter for the nickname.
 * getFirstHeadLetter reads the first character of usernickname, converts it through HanziToPinyin
 * and caches the outcome in firstHeadLetter. The result is "#" or text beginning with an uppercase
 * A to Z letter. Nothing clears the cache, so a nickname changed after the first call keeps its
 * old letter. The cache field is not transient, so a computed letter is serialized with the bean.
 */
package com.cydenex.FGroup.Bean;

import android.text.TextUtils;

import com.cydenex.FGroup.Util.HanziToPinyin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserBean implements Serializable {

    // 用户ID
    private Long userid;

    // 用户昵称
    private String usernickname;


    // 用户故事图片
    private String userstoryimg;

    // 用户头像图片
    private String userphoto;

    // 用户地区
    private String userarea;

    // 用户性别
    private String usersex;

    // 用户生日
    private String userbirthday;

    // 用户创建时间
    private String createtime;

    // 手机号码
    private String mobile;

    //QQ号
    private String qicq;

    //邮件信息
    private String mailaddress;

    //微信信息
    private String wechat;

    // 用户等级
    private int userlevel;

    // 用户故事状态
    private int userstorystatus;

    // 用户心情
    private String mood;

    //用户号
    private Long user_num;

    //达成度等级
    private Integer relationlevel;

    //活跃度等级
    private Integer activitylevel;

    //活跃度
    private Integer activityscore;

    //魅力值
    private Integer charmscore;

    //魅力等级
    private Integer charmlevel;

    //用户相遇统计信息
    private Integer comeacrossnum;

    private Integer comeacrossstatus;

    private Integer comeacrosslock;

    // 用户身上的标签
    private List<TagBean> tags;

    // 用户微信Union ID
    private String wxunionid;

    private Integer status;

    private Integer pet_num;

    private Integer pet_sumday;

    /**
     * A primitive int, so an unset value reads as 0; the Integer fields above read as null
     * instead.
     */
    private int bindPhone;

    // 昵称首字母缓存
    private String firstHeadLetter;

    /**
     * May return null; assigning it to an int unboxes and throws NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPet_num() {
        return pet_num;
    }

    public void setPet_num(Integer pet_num) {
        this.pet_num = pet_num;
    }

    public Integer getPet_sumday() {
        return pet_sumday;
    }

    public void setPet_sumday(Integer pet_sumday) {
        this.pet_sumday = pet_sumday;
    }

    public String getWxunionid() {
        return wxunionid;
    }

    public void setWxunionid(String wxunionid) {
        this.wxunionid = wxunionid;
    }

    /**
     * Every path writes a non-null value to firstHeadLetter before returning, so the pinyin lookup
     * runs at most once per instance.
     */
    public String getFirstHeadLetter() {
        // Returning the cache first means a later setUsernickname does not change the letter.
        if (firstHeadLetter != null) {
            return firstHeadLetter;
        }

        // TextUtils.isEmpty is true for both null and "", so charAt(0) and substring(0, 1) below
        // never see an empty nickname.
        if (TextUtils.isEmpty(usernickname)) {
            firstHeadLetter = "#";
            return "#";
        }

        // A leading digit gives "#", e.g. "7up" gives "#" without calling HanziToPinyin.
        if (Character.isDigit(usernickname.toLowerCase().charAt(0))) {
            firstHeadLetter = "#";
            return "#";
        }

        // 获取第一个汉字的 Pinyin
        ArrayList<HanziToPinyin.Token> hanziTokens = HanziToPinyin.getInstance().get(usernickname.substring(0, 1));
        // Only the first token is used; a null result, an empty list or an empty target falls
        // through to the "#" fallback.
        if (hanziTokens != null && hanziTokens.size() > 0 && hanziTokens.get(0).target.length() > 0) {
            // Takes the first character of the token's target and uppercases it, e.g. a target of
            // "zhang" gives "Z".
            String pinyin = hanziTokens.get(0).target.substring(0, 1).toUpperCase();
            char ch = pinyin.charAt(0);
            // Only A to Z are kept; any other first character, such as punctuation or a digit in
            // the target, gives "#".
            if (ch >= 'A' && ch <= 'Z') {
                firstHeadLetter = pinyin;
                return pinyin;
            } else {
                firstHeadLetter = "#";
                return "#";
            }
        }

        // Fallback when the tokenizer gives nothing usable; it is cached like the other results.
        firstHeadLetter = "#";
        return "#";
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getUserstoryimg() {
        return userstoryimg;
    }

    public void setUserstoryimg(String userstoryimg) {
        this.userstoryimg = userstoryimg;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getUserarea() {
        return userarea;
    }

    public void setUserarea(String userarea) {
        this.userarea = userarea;
    }

    public String getUsersex() {
        return usersex;
    }

    public void setUsersex(String usersex) {
        this.usersex = usersex;
    }

    public String getUserbirthday() {
        return userbirthday;
    }

    public void setUserbirthday(String userbirthday) {
        this.userbirthday = userbirthday;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getQicq() {
        return qicq;
    }

    public void setQicq(String qicq) {
        this.qicq = qicq;
    }

    public String getMailaddress() {
        return mailaddress;
    }

    public void setMailaddress(String mailaddress) {
        this.mailaddress = mailaddress;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public int getUserstorystatus() {
        return userstorystatus;
    }

    public void setUserstorystatus(int userstorystatus) {
        this.userstorystatus = userstorystatus;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public Long getUser_num() {
        return user_num;
    }

    public void setUser_num(Long user_num) {
        this.user_num = user_num;
    }

    public Integer getRelationlevel() {
        return relationlevel;
    }

    public void setRelationlevel(Integer relationlevel) {
        this.relationlevel = relationlevel;
    }

    public Integer getActivitylevel() {
        return activitylevel;
    }

    public void setActivitylevel(Integer activitylevel) {
        this.activitylevel = activitylevel;
    }

    public Integer getActivityscore() {
        return activityscore;
    }

    public void setActivityscore(Integer activityscore) {
        this.activityscore = activityscore;
    }

    public Integer getCharmlevel() {
        return charmlevel;
    }

    public void setCharmlevel(Integer charmlevel) {
        this.charmlevel = charmlevel;
    }

    public Integer getCharmscore() {
        return charmscore;
    }

    public void setCharmscore(Integer charmscore) {
        this.charmscore = charmscore;
    }

    public Integer getComeacrossnum() {
        return comeacrossnum;
    }

    public void setComeacrossnum(Integer comeacrossnum) {
        this.comeacrossnum = comeacrossnum;
    }

    public Integer getComeacrossstatus() {
        return comeacrossstatus;
    }

    public void setComeacrossstatus(Integer comeacrossstatus) {
        this.comeacrossstatus = comeacrossstatus;
    }

    public Integer getComeacrosslock() {
        return comeacrosslock;
    }

    public void setComeacrosslock(Integer comeacrosslock) {
        this.comeacrosslock = comeacrosslock;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this bean.
     */
    public List<TagBean> getTags() {
        return tags;
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setTags(List<TagBean> tags) {
        this.tags = tags;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }
}
