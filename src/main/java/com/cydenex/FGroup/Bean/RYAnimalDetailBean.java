/*
 * Gathers one animal's detail view: the RYAnimalBean itself, its task list, its RYCharityInfoBean
 * merchant, its photo list and the owner fields. Each setter stores the reference it is given
 * without copying, so later changes to a passed list or bean show through this object. Unlike the
 * RYAnimalBean it holds, this class is not Serializable.
 */
package com.cydenex.FGroup.Bean;

import java.util.List;

public class RYAnimalDetailBean
{
    private RYAnimalBean animal;//动物基本信息
    private List<RYAnimalTaskBean> animaltasklist;//动物任务列表
    /**
     * Not linked to the feedfishdays field of the nested RYAnimalBean; the two can differ.
     */
    private Integer feedfishdays;//91条命的天数

    public RYAnimalBean getAnimal() {
        return animal;
    }

    public void setAnimal(RYAnimalBean animal) {
        this.animal = animal;
    }

    public List<RYAnimalTaskBean> getAnimaltasklist() {
        return animaltasklist;
    }

    public void setAnimaltasklist(List<RYAnimalTaskBean> animaltasklist) {
        this.animaltasklist = animaltasklist;
    }

    public Integer getFeedfishdays() {
        return feedfishdays;
    }

    public void setFeedfishdays(Integer feedfishdays) {
        this.feedfishdays = feedfishdays;
    }

    private RYCharityInfoBean merchant;
    /**
     * The list is stored as given and may be null; nothing here creates an empty default.
     */
    private List<RYAnimalPhotoBean> img;

    public RYCharityInfoBean getMerchant() {
        return merchant;
    }

    public void setMerchant(RYCharityInfoBean merchant) {
        this.merchant = merchant;
    }

    public List<RYAnimalPhotoBean> getImg() {
        return img;
    }

    public void setImg(List<RYAnimalPhotoBean> img) {
        this.img = img;
    }

    /**
     * relid and masternum are Integers, while RYAnimalBean uses Long for relid and user_num, so
     * copying needs conversion.
     */
    private Integer relid;
    private String mastername;
    private Integer masternum;
    private String masterphoto;

    public Integer getRelid() {
        return relid;
    }

    public void setRelid(Integer relid) {
        this.relid = relid;
    }

    public String getMastername() {
        return mastername;
    }

    public void setMastername(String mastername) {
        this.mastername = mastername;
    }

    public Integer getMasternum() {
        return masternum;
    }

    public void setMasternum(Integer masternum) {
        this.masternum = masternum;
    }

    public String getMasterphoto() {
        return masterphoto;
    }

    public void setMasterphoto(String masterphoto) {
        this.masterphoto = masterphoto;
    }
}
