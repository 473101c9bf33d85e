/*
 * Holds the values of one login: a token string, the impasswd string, the logged-in user's
 * UserBean and an int flag. Unlike UserBean, it does not implement Serializable.
 */
package com.cydenex.FGroup.Bean;

public class UserLoginBean {

    private String token;

    private String impasswd;

    private UserBean loginUser;

    /**
     * A primitive int, so an unset value reads as 0.
     */
    private int firstflag;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImpasswd() {
        return impasswd;
    }

    public void setImpasswd(String impasswd) {
        this.impasswd = impasswd;
    }

    public UserBean getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(UserBean loginUser) {
        this.loginUser = loginUser;
    }

    public int getFirstflag() {
        return firstflag;
    }

    public void setFirstflag(int firstflag) {
        this.firstflag = firstflag;
    }
}
