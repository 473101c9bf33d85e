/*
 * Bundles one box's detail view: a RYBoxInfoBean, the RYCharityInfoBean merchant and a list of
 * RYBoxPhotoBean images.
 */
package com.cydenex.FGroup.Bean;

import java.util.List;

public class RYBoxDetailBean
{
    private RYBoxInfoBean box;

    public RYBoxInfoBean getBox() {
        return box;
    }

    public void setBox(RYBoxInfoBean box) {
        this.box = box;
    }

    public RYCharityInfoBean getMerchant() {
        return merchant;
    }

    public void setMerchant(RYCharityInfoBean merchant) {
        this.merchant = merchant;
    }

    public List<RYBoxPhotoBean> getImg() {
        return img;
    }

    public void setImg(List<RYBoxPhotoBean> img) {
        this.img = img;
    }

    private RYCharityInfoBean merchant;
    /**
     * Setters store the given references without copying, so the list may be null or shared with
     * the caller.
     */
    private List<RYBoxPhotoBean> img;

}
