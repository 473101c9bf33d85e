/*
 * Holds one system message as a serializable bean: sender and recipient ids, text, send time,
 * sender display data, type, status, result and target data, each behind a getter and setter pair.
 * Type and result are stored as raw ints; the nested enums turn those ints into named constants
 * through their static lookup methods. Any code not listed in a lookup maps to that enum's UNKNOWN
 * constant instead of throwing or returning null, so callers can convert stored values without
 * range checks.
 */
package com.cydenex.FGroup.Bean;

import java.io.Serializable;

/**
 * All fields shown are Long, int or String, so the whole object goes through Java serialization as
 * is.
 */
public class SystemMsgBean implements Serializable {

    // 消息
    private Long msgid;

    /**
     * msgfrom is a nullable Long while msgto is a primitive int, so an unset sender reads as null
     * but an unset recipient reads as 0.
     */
    private Long msgfrom;

    private int msgto;

    private String msgtext;

    private String sendtime;

    // 发送方用户信息
    private String fromusernickname;

    private String fromuserphoto;

    // 消息类型
    private int msgtype;

    private int status;

    // 处理结果
    private int result;

    private int targetid;

    private String targetphoto;

    private String targetname;

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }

    public Long getMsgfrom() {
        return msgfrom;
    }

    public void setMsgfrom(Long msgfrom) {
        this.msgfrom = msgfrom;
    }

    public int getMsgto() {
        return msgto;
    }

    public void setMsgto(int msgto) {
        this.msgto = msgto;
    }

    public String getMsgtext() {
        return msgtext;
    }

    public void setMsgtext(String msgtext) {
        this.msgtext = msgtext;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getFromusernickname() {
        return fromusernickname;
    }

    public void setFromusernickname(String fromusernickname) {
        this.fromusernickname = fromusernickname;
    }

    public String getFromuserphoto() {
        return fromuserphoto;
    }

    public void setFromuserphoto(String fromuserphoto) {
        this.fromuserphoto = fromuserphoto;
    }

    public int getMsgtype() {
        return msgtype;
    }

    /**
     * Stores the raw code; SystemMsgType.msgType(getMsgtype()) gives the constant, e.g. 8 gives
     * SYSTEM_MSG_TYPE_COMMENT.
     */
    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    /**
     * Stores the raw code; a result never set stays 0, and since 0 is not listed,
     * SystemMsgResult.msgResult(0) gives SYSTEM_MSG_RESULT_UNKNOWN rather than NONE, whose code is
     * 1.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public int getTargetid() {
        return targetid;
    }

    public void setTargetid(int targetid) {
        this.targetid = targetid;
    }

    public String getTargetphoto() {
        return targetphoto;
    }

    public void setTargetphoto(String targetphoto) {
        this.targetphoto = targetphoto;
    }

    public String getTargetname() {
        return targetname;
    }

    public void setTargetname(String targetname) {
        this.targetname = targetname;
    }

    public enum SystemMsgResult {
        SYSTEM_MSG_RESULT_NONE(1),
        SYSTEM_MSG_RESULT_AGREE(2),
        SYSTEM_MSG_RESULT_DISAGREE(3),
        SYSTEM_MSG_RESULT_UNKNOWN(-1);

        /**
         * Set once by the constructor; msgResult matches on literal cases, not on this field, so
         * both must be kept in step when codes change.
         */
        private int result;

        SystemMsgResult(int result) {
            this.result = result;
        }

        /**
         * Uses a switch, so it never returns null: 1 to 3 map to their constants and every other
         * value, including 0 and -1, maps to UNKNOWN.
         */
        public static final SystemMsgResult msgResult(int result) {
            switch (result) {
                case 1: return SYSTEM_MSG_RESULT_NONE;
                case 2: return SYSTEM_MSG_RESULT_AGREE;
                case 3: return SYSTEM_MSG_RESULT_DISAGREE;
                default: return SYSTEM_MSG_RESULT_UNKNOWN;
            }
        }
    }

    /**
     * Codes are sparse (2, 3, 4, 8, 9); values in the gaps, such as 1 or 5, have no constant of
     * their own.
     */
    public enum SystemMsgType {
        SYSTEM_MSG_TYPE_FRIEND_APPLY(2),
        SYSTEM_MSG_TYPE_SYORY_INVEST(3),
        SYSTEM_MSG_TYPE_STORY_APPLY(4),
        SYSTEM_MSG_TYPE_COMMENT(8),
        SYSTEM_MSG_TYPE_LIKE(9),
        SYSTEM_MSG_TYPE_UNKNOWN(-1);

        /**
         * Set once by the constructor; msgType matches literal cases, not this field.
         */
        private int type;

        SystemMsgType(int type) {
            this.type = type;
        }

        /**
         * A constant added above without a matching case here is unreachable through this lookup;
         * its code would map to UNKNOWN, e.g. 5 gives SYSTEM_MSG_TYPE_UNKNOWN.
         */
        public static final SystemMsgType msgType(int type) {
            switch (type) {
                case 2: return SYSTEM_MSG_TYPE_FRIEND_APPLY;
                case 3: return SYSTEM_MSG_TYPE_SYORY_INVEST;
                case 4: return SYSTEM_MSG_TYPE_STORY_APPLY;
                case 8: return SYSTEM_MSG_TYPE_COMMENT;
                case 9: return SYSTEM_MSG_TYPE_LIKE;
                default: return SYSTEM_MSG_TYPE_UNKNOWN;
            }
        }
    }
}
