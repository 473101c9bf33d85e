/*
 * Serializable data holder for a badge entry: a user id, a story id, the badge string, a display
 * flag and a story name, each with a getter and setter.
 */
package com.cydenex.FGroup.Bean;

import java.io.Serializable;

public class BadgeBean implements Serializable {

  private Long userid;
  private Long storyid;
  private String badge;
  /**
   * A primitive int, so it reads 0 when never set. The boxed Long ids stay null instead.
   */
  private int badgedisplay;
  private String storyname;


  public Long getUserid() {
    return userid;
  }

  public void setUserid(Long userid) {
    this.userid = userid;
  }

  public Long getStoryid() {
    return storyid;
  }

  public void setStoryid(Long storyid) {
    this.storyid = storyid;
  }

  public String getBadge() {
    return badge;
  }

  public void setBadge(String badge) {
    this.badge = badge;
  }

  public int getBadgedisplay() {
    return badgedisplay;
  }

  public void setBadgedisplay(int badgedisplay) {
    this.badgedisplay = badgedisplay;
  }

  public String getStoryname() {
    return storyname;
  }

  public void setStoryname(String storyname) {
    this.storyname = storyname;
  }
}
