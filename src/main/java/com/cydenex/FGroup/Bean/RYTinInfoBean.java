package com.cydenex.FGroup.Bean;

import java.math.BigDecimal;

/**
 * A tin on sale: its price plus a service fee (fuwufee). animaltype is handed to the box search.
 */
public class RYTinInfoBean {

    private Integer tinid;
    private String tinname;
    private String tindes;
    private String poster;
    private String itemphoto;
    private BigDecimal price;
    private BigDecimal fuwufee;
    private Integer animaltype;

    public Integer getTinid() {
        return tinid;
    }

    public String getTinname() {
        return tinname;
    }

    public String getTindes() {
        return tindes;
    }

    public String getPoster() {
        return poster;
    }

    public String getItemphoto() {
        return itemphoto;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getFuwufee() {
        return fuwufee;
    }

    public Integer getAnimaltype() {
        return animaltype;
    }
}
