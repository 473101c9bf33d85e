/*
 * Describes one image attached to a box: the image string, box and image ids, a source type and a
 * sequence number.
 */
package com.cydenex.FGroup.Bean;

public class RYBoxPhotoBean
{
    private String img;
    /**
     * Integer here, while RYAnimalBean keeps boxid as Long.
     */
    private Integer boxid;
    private Integer imgid;
    private Integer srctype;
    /**
     * Nothing in this class sorts images by seq; any ordering is left to the code that reads the
     * list.
     */
    private Integer seq;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getBoxid() {
        return boxid;
    }

    public void setBoxid(Integer boxid) {
        this.boxid = boxid;
    }

    public Integer getImgid() {
        return imgid;
    }

    public void setImgid(Integer imgid) {
        this.imgid = imgid;
    }

    public Integer getSrctype() {
        return srctype;
    }

    public void setSrctype(Integer srctype) {
        this.srctype = srctype;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }
}
