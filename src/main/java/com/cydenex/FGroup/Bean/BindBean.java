package com.cydenex.FGroup.Bean;

import java.util.List;

/**
 * data of a retCode 400 reply to accountBindPhone. errcode 2: the reason is in retDesc. errcode
 * 1: the number already belongs to another account; content holds the two accounts that can be
 * merged.
 */
public class BindBean {

    private int errcode;
    private List<BindAccount> content;

    public int getErrcode() {
        return errcode;
    }

    public List<BindAccount> getContent() {
        return content;
    }

    public static class BindAccount {

        private UserBean user;
        private String token;

        public UserBean getUser() {
            return user;
        }

        public String getToken() {
            return token;
        }
    }
}
