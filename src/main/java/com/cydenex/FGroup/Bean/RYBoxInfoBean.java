package com.cydenex.FGroup.Bean;

/**
 * A box (投放点) in the shop and search lists, and RYBoxDetailBean's box. petnum, catnum and dognum
 * count the animals left there; pingfen is its rating.
 */
public class RYBoxInfoBean {

    private Long boxid;
    private String boxname;
    private String photo;
    private Integer petnum;
    private Double pingfen;
    private Integer catnum;
    private Integer dognum;
    private Long charityid;

    public Long getBoxid() {
        return boxid;
    }

    public String getBoxname() {
        return boxname;
    }

    public String getPhoto() {
        return photo;
    }

    public Integer getPetnum() {
        return petnum;
    }

    public Double getPingfen() {
        return pingfen;
    }

    public Integer getCatnum() {
        return catnum;
    }

    public Integer getDognum() {
        return dognum;
    }

    public Long getCharityid() {
        return charityid;
    }
}
