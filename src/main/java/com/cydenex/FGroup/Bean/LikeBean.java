package com.cydenex.FGroup.Bean;

import com.cydenex.FGroup.R;

import java.io.Serializable;

/**
 * A like on a stage. emuid is the emoji type, 1 to 5; Serializable because StageBean holds these.
 */
public class LikeBean implements Serializable {

    /**
     * Emoji images by emuid. Entry 0 stands for any emuid outside 1 to 5.
     */
    public static final int[] emojis = {R.mipmap.emoji_0, R.mipmap.emoji_1, R.mipmap.emoji_2,
            R.mipmap.emoji_3, R.mipmap.emoji_4, R.mipmap.emoji_5};

    private int emuid;
    private Long fromuser;
    private Long stageid;
    private String userphoto;
    private String usernickname;
    private String mood;

    public int getEmuid() {
        return emuid;
    }

    public void setEmuid(int emuid) {
        this.emuid = emuid;
    }

    public Long getFromuser() {
        return fromuser;
    }

    public void setFromuser(Long fromuser) {
        this.fromuser = fromuser;
    }

    public void setStageid(Long stageid) {
        this.stageid = stageid;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public String getMood() {
        return mood;
    }
}
