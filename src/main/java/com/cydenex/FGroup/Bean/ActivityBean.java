/*
 * Plain data holder for two link strings, each with a getter and setter. Both stay null until they
 * are set.
 */
package com.cydenex.FGroup.Bean;

public class ActivityBean {

    private String bglink;
    private String nextlink;

    public String getBglink() {
        return bglink;
    }

    public void setBglink(String bglink) {
        this.bglink = bglink;
    }

    public String getNextlink() {
        return nextlink;
    }

    public void setNextlink(String nextlink) {
        this.nextlink = nextlink;
    }
}
