/*
 * Holds one comment on a stage. Both getters and setters are provided, so a comment can be filled
 * in locally as well as read from a reply.
 */
package com.cydenex.FGroup.Bean;

/**
 * A comment on a stage. status: 0 deleted, 1 normal. touser and tousername are set on replies
 * only.
 */
public class CommentBean {

    private Long commentid;
    private Long fromuser;
    private String fromusername;
    private String userphoto;
    /**
     * Null means the comment is not a reply, so no target user is shown.
     */
    private Long touser;
    private String tousername;
    private String commentmsg;
    private String createtime;
    /**
     * A primitive int, so a bean that never receives a status holds 0. Under the documented codes,
     * 0 reads as deleted.
     */
    private int status;

    public Long getCommentid() {
        return commentid;
    }

    public Long getFromuser() {
        return fromuser;
    }

    public void setFromuser(Long fromuser) {
        this.fromuser = fromuser;
    }

    public String getFromusername() {
        return fromusername;
    }

    public void setFromusername(String fromusername) {
        this.fromusername = fromusername;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public Long getTouser() {
        return touser;
    }

    public void setTouser(Long touser) {
        this.touser = touser;
    }

    public String getTousername() {
        return tousername;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }

    public String getCommentmsg() {
        return commentmsg;
    }

    public void setCommentmsg(String commentmsg) {
        this.commentmsg = commentmsg;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
