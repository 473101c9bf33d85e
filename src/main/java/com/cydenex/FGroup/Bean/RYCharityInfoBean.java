/*
 * Holds a merchant's details: address, city, name, notice, logo, description, two phone numbers,
 * id and pingfen. Every field is a nullable value set through its own setter, and no setter checks
 * or formats its input.
 */
package com.cydenex.FGroup.Bean;

public class RYCharityInfoBean
{
    private String charity_address;//地址
    private String charity_city;//城市

    public String getCharity_address() {
        return charity_address;
    }

    public void setCharity_address(String charity_address) {
        this.charity_address = charity_address;
    }

    public String getCharity_city() {
        return charity_city;
    }

    public void setCharity_city(String charity_city) {
        this.charity_city = charity_city;
    }

    public String getAdopt_tel() {
        return adopt_tel;
    }

    public void setAdopt_tel(String adopt_tel) {
        this.adopt_tel = adopt_tel;
    }

    /**
     * Separate from charity_tel; the bean stores both numbers and never falls back from one to the
     * other.
     */
    private String adopt_tel;//客服电话

    public String getCharity_name() {
        return charity_name;
    }

    public void setCharity_name(String charity_name) {
        this.charity_name = charity_name;
    }

    public String getCharity_notice() {
        return charity_notice;
    }

    public void setCharity_notice(String charity_notice) {
        this.charity_notice = charity_notice;
    }

    public String getCharity_tel() {
        return charity_tel;
    }

    public void setCharity_tel(String charity_tel) {
        this.charity_tel = charity_tel;
    }

    public Integer getCharityid() {
        return charityid;
    }

    public void setCharityid(Integer charityid) {
        this.charityid = charityid;
    }

    public Double getPingfen() {
        return pingfen;
    }

    public void setPingfen(Double pingfen) {
        this.pingfen = pingfen;
    }

    private String charity_name;
    private String charity_notice;
    private String charity_tel;
    /**
     * Integer here, while RYAnimalBean stores charityid as Long, so ids copied between them need
     * conversion.
     */
    private Integer charityid;
    /**
     * A nullable Double; unboxing it without a null check throws NullPointerException.
     */
    private Double pingfen;

    public String getCharity_logo() {
        return charity_logo;
    }

    public void setCharity_logo(String charity_logo) {
        this.charity_logo = charity_logo;
    }

    public String getCharity_des() {
        return charity_des;
    }

    public void setCharity_des(String charity_des) {
        this.charity_des = charity_des;
    }

    private String charity_logo;
    private String charity_des;
}
