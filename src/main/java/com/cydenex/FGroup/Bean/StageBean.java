/*
 * Holds one posted stage with its author, story, text, counters, location, likes and an optional
 * nested shared StageBean. Media entries arrive as one comma-separated sourcelist string, which
 * getSourceMedias splits on first use and then caches in sourceMedias. The class is Serializable
 * but declares no serialVersionUID, so Java computes one from the class shape and any change to
 * its members makes older serialized forms unreadable. Serializing succeeds only if the LikeBean
 * objects in stolikevos and any nested StageBean are themselves serializable.
 */
package com.cydenex.FGroup.Bean;

import java.io.Serializable;
import java.util.List;

public class StageBean implements Serializable
{
    private Long stageid;
    private Long storyid;
    private String usernickname;
    private String userphoto;
    private String storyname;
    private Long fromuser;
    private String stagecontent;
    /**
     * Raw comma-separated media list; read it split through getSourceMedias.
     */
    private String sourcelist;
    private Long recommendid;

    public Long getStageid() {
        return stageid;
    }

    public void setStageid(Long stageid) {
        this.stageid = stageid;
    }

    public Long getStoryid() {
        return storyid;
    }

    public void setStoryid(Long storyid) {
        this.storyid = storyid;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getStoryname() {
        return storyname;
    }

    public void setStoryname(String storyname) {
        this.storyname = storyname;
    }

    public Long getFromuser() {
        return fromuser;
    }

    public void setFromuser(Long fromuser) {
        this.fromuser = fromuser;
    }

    public String getStagecontent() {
        return stagecontent;
    }

    public void setStagecontent(String stagecontent) {
        this.stagecontent = stagecontent;
    }

    public String getSourcelist() {
        return sourcelist;
    }

    public void setSourcelist(String sourcelist) {
        this.sourcelist = sourcelist;
    }

    public Integer getEventtype() {
        return eventtype;
    }

    public void setEventtype(Integer eventtype) {
        this.eventtype = eventtype;
    }

    public Integer getVieweremuid() {
        return vieweremuid;
    }

    public void setVieweremuid(Integer vieweremuid) {
        this.vieweremuid = vieweremuid;
    }

    public Integer getStolikecount() {
        return stolikecount;
    }

    public void setStolikecount(Integer stolikecount) {
        this.stolikecount = stolikecount;
    }

    public Integer getSharecount() {
        return sharecount;
    }

    public void setSharecount(Integer sharecount) {
        this.sharecount = sharecount;
    }

    public Integer getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(Integer commentcount) {
        this.commentcount = commentcount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPutdate() {
        return putdate;
    }

    public void setPutdate(String putdate) {
        this.putdate = putdate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }

    public Integer getLocationid() {
        return locationid;
    }

    public void setLocationid(Integer locationid) {
        this.locationid = locationid;
    }

    public StageBean getSharedcontent() {
        return sharedcontent;
    }

    public void setSharedcontent(StageBean sharedcontent) {
        this.sharedcontent = sharedcontent;
    }

    public List<LikeBean> getStolikevos() {
        return stolikevos;
    }

    public void setStolikevos(List<LikeBean> stolikevos) {
        this.stolikevos = stolikevos;
    }

    /**
     * Splits sourcelist into an array once and returns the cached result on later calls.
     */
    public String[] getSourceMedias() {
        // The split runs only when sourcelist is non-null and nothing is cached yet; once cached,
        // a later setSourcelist does not change what is returned, and a null sourcelist with no
        // cache gives null.
        if (getSourcelist() != null && sourceMedias == null) {
            // The comma is taken literally, and String.split drops trailing empty pieces: "a,b,"
            // gives ["a","b"], while ",a" gives ["","a"]. The cached array itself is returned, so
            // a caller that edits it changes what later calls see.
            sourceMedias = getSourcelist().split(",");
            return sourceMedias;
        }
        return sourceMedias;
    }

    private Integer eventtype;
    private Integer vieweremuid;
    private Integer stolikecount;
    private Integer sharecount;
    private Integer commentcount;
    private Integer status;
    private String putdate;
    private String location;
    /**
     * Position stays one unparsed string here, unlike the separate longitude and latitude Doubles
     * in RYAnimalBean.
     */
    private String lonlat;
    private Integer locationid;
    /**
     * Another StageBean nested inside this one; readers follow it as a separate object with its
     * own fields.
     */
    private StageBean sharedcontent;
    private List<LikeBean> stolikevos;
    /**
     * Filled only by getSourceMedias and has no setter; it is not transient, so a cached array is
     * serialized with the bean.
     */
    private String[] sourceMedias;

    public Long getRecommendid() {
        return recommendid;
    }

    public void setRecommendid(Long recommendid) {
        this.recommendid = recommendid;
    }
}
