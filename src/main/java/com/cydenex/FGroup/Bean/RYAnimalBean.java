/*
 * Holds one animal's record as a mutable bean of nullable fields, each read and written only
 * through its own getter and setter, with no checks or derived values. Several ideas are stored
 * twice or three times under different spellings: feed_price/feedPrice,
 * feed_days/feedDays/feeddays, feed_endtime/feedEndtime, animal_maname/animalManame,
 * animal_des/animalDes, createtime/addtime. Each of these is a separate field, so setting one
 * leaves the others unchanged, and the code that fills the bean and the code that reads it must
 * use the same spelling. The class is Serializable, and every field type it holds is a
 * serializable JDK type.
 */
package com.cydenex.FGroup.Bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class RYAnimalBean implements Serializable
{
    /**
     * Because this is fixed at 1L, Java serialization still accepts streams written before fields
     * were added or removed: new fields read back as null and dropped ones are skipped. Changing
     * an existing field's type is an incompatible change for older streams.
     */
    private static final long serialVersionUID = 1L;

    private String dbname;//数据库名

    /**
     * BigDecimal keeps the exact decimal value and scale, so no amount is rounded here; feedPrice
     * further down is a separate field with its own accessors.
     */
    private BigDecimal feed_price;//喂养价格
    /**
     * One of three independent day counters (with feeddays and feedDays); none is computed from
     * another.
     */
    private Integer feed_days;//喂养天数
    /**
     * Held as plain text, so no date format is enforced here; feedEndtime is a separate field.
     */
    private String feed_endtime;//喂养结束时间

    public BigDecimal getFeed_price() {
        return feed_price;
    }

    public void setFeed_price(BigDecimal feed_price) {
        this.feed_price = feed_price;
    }

    public Integer getFeed_days() {
        return feed_days;
    }

    public void setFeed_days(Integer feed_days) {
        this.feed_days = feed_days;
    }

    public String getFeed_endtime() {
        return feed_endtime;
    }

    public void setFeed_endtime(String feed_endtime) {
        this.feed_endtime = feed_endtime;
    }

    public String getAnimal_maname() {
        return animal_maname;
    }

    public void setAnimal_maname(String animal_maname) {
        this.animal_maname = animal_maname;
    }

    public String getAnimal_des() {
        return animal_des;
    }

    public void setAnimal_des(String animal_des) {
        this.animal_des = animal_des;
    }

    /**
     * Independent of animalManame and animalDes below; filling one pair leaves the other pair
     * null.
     */
    private String animal_maname;//数据表字段动物昵称
    private String animal_des;//数据表字段动物描述
    private String charity_tel;//数据表字段客服电话

    public String getCharity_tel() {
        return charity_tel;
    }

    public void setCharity_tel(String charity_tel) {
        this.charity_tel = charity_tel;
    }

    /**
     * Kept apart from addtime, which also carries a creation time; both are unparsed strings.
     */
    private String createtime;//动物的创建时间
    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Long here, while RYAnimalDetailBean stores its relid as Integer, so copying between them
     * needs a conversion and values beyond the Integer range won't fit.
     */
    private Long relid;//关联的主人id
    public Long getRelid() {
        return relid;
    }

    public void setRelid(Long relid) {
        this.relid = relid;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    /**
     * A nullable Integer: compare it with equals or after a null check, because unboxing null (for
     * example in sendtype == 2 against an int) throws NullPointerException.
     */
    private Integer sendtype;//2送养  其它非送养

    public Integer getSendtype() {
        return sendtype;
    }

    public void setSendtype(Integer sendtype) {
        this.sendtype = sendtype;
    }

    private Integer feeddays;//喂养天数
    /**
     * RYAnimalDetailBean has a field of the same name; the two are not linked.
     */
    private Integer feedfishdays;//91条命的天数

    public Integer getFeeddays() {
        return feeddays;
    }

    public void setFeeddays(Integer feeddays) {
        this.feeddays = feeddays;
    }

    public Integer getFeedfishdays() {
        return feedfishdays;
    }

    public void setFeedfishdays(Integer feedfishdays) {
        this.feedfishdays = feedfishdays;
    }

    /**
     * These three describe the user shown with the animal and are set independently of userid
     * further down.
     */
    private String usernickname;//领养用户的昵称
    private String userphoto;//领养用户的头像
    private Long user_num;//领养用户的user_num

    public String getUsernickname() {
        return usernickname;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public Long getUser_num() {
        return user_num;
    }

    public void setUser_num(Long user_num) {
        this.user_num = user_num;
    }

    /**
     * Long, matching the animalid type in RYAnimalPhotoBean.
     */
    private Long animalid;//动物id
    private String animalcode;//动物码
    private String animalManame;//动物昵称
    private BigDecimal feedPrice;//喂养价格
    private Integer feedDays;//喂养天数

    public Long getAnimalid() {
        return animalid;
    }

    public void setAnimalid(Long animalid) {
        this.animalid = animalid;
    }

    public String getAnimalcode() {
        return animalcode;
    }

    public void setAnimalcode(String animalcode) {
        this.animalcode = animalcode;
    }

    public String getAnimalManame() {
        return animalManame;
    }

    public void setAnimalManame(String animalManame) {
        this.animalManame = animalManame;
    }

    public BigDecimal getFeedPrice() {
        return feedPrice;
    }

    public void setFeedPrice(BigDecimal feedPrice) {
        this.feedPrice = feedPrice;
    }

    public Integer getFeedDays() {
        return feedDays;
    }

    public void setFeedDays(Integer feedDays) {
        this.feedDays = feedDays;
    }

    private String name;
    private String photo;
    private String animalDes;
    /**
     * setStatus accepts any Integer, including null and codes outside those listed; nothing here
     * restricts the value.
     */
    private Integer status;//0可领养的,1已被领养的,14将要放生的

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAnimalDes() {
        return animalDes;
    }

    public void setAnimalDes(String animalDes) {
        this.animalDes = animalDes;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private String lastphoto;//最后照片

    public String getLastphoto() {
        return lastphoto;
    }

    public void setLastphoto(String lastphoto) {
        this.lastphoto = lastphoto;
    }

    /**
     * Long here, but RYCharityInfoBean keeps charityid as Integer.
     */
    private Long charityid;//所属商户id,地推人
    private String addtime;//动物创建时间
    private Integer age;//年纪
    private Integer sex;//性别
    private String feedEndtime;//喂养结束时间
    private Long boxid;//宝盒id
    private Long userid;//所属用户id
    /**
     * Like status, any value can be stored; the special case 22 is not checked here.
     */
    private Integer opentype;//宝盒类型22则没有开启按钮
    /**
     * Counters have no increment helpers, so an update is get, add, set, which is not atomic if
     * two threads share a bean.
     */
    private Integer likecount;//点赞数
    private Integer fanscount;//粉丝数
    private Integer starhouse;//该动物房间是否有星星
    private String stardate;//赠送时间
    private Integer starnum;//星星数量

    /**
     * storyid is an Integer here, whereas StageBean stores storyid as Long.
     */
    public Integer getStoryid() {
        return storyid;
    }

    public void setStoryid(Integer storyid) {
        this.storyid = storyid;
    }

    private Integer storyid;//赠送的故事id
    private Integer deletenotice;//删除提示
    private String noticetel;//提示联系方式
    /**
     * These 0/1 flags are nullable Integers, so each has a third state, null, that callers must
     * handle.
     */
    private Integer animaltype;//动物类型：1普通，2宠物
    private Integer adopt;//是否有机会领养：0否，1是
    private Integer chiyou;//是否可以喂养：0否，1是
    private Long adduser;//创建用户
    private Long buyuser;//购买用户
    /**
     * Compare these amounts with compareTo rather than equals: new BigDecimal("2.0").equals(new
     * BigDecimal("2.00")) is false because scale differs, while compareTo returns 0.
     */
    private BigDecimal adoptprice;//领养的话需要支付的费用
    private BigDecimal shouhuprice;//寿护价格
    private Integer shouhunum;//寿护份数
    private String ancity;//宠物所在城市
    /**
     * Longitude and latitude are separate nullable Doubles, so one may be set without the other.
     */
    private Double anlon;//宠物经度
    private Double anlat;//宠物纬度
    /**
     * Times are unparsed strings like the other time fields in this bean.
     */
    private String buytime;//购买时间
    private String receivetime;//领养的时间
    private String shouhuend;//寿护结束时间
    /**
     * The order id is text, unlike the numeric ids elsewhere in the bean.
     */
    private String syorderid;//订单id

    public Long getAdduser() {
        return adduser;
    }

    public void setAdduser(Long adduser) {
        this.adduser = adduser;
    }

    public Long getBuyuser() {
        return buyuser;
    }

    public void setBuyuser(Long buyuser) {
        this.buyuser = buyuser;
    }

    public BigDecimal getAdoptprice() {
        return adoptprice;
    }

    public void setAdoptprice(BigDecimal adoptprice) {
        this.adoptprice = adoptprice;
    }

    public BigDecimal getShouhuprice() {
        return shouhuprice;
    }

    public void setShouhuprice(BigDecimal shouhuprice) {
        this.shouhuprice = shouhuprice;
    }

    public Integer getShouhunum() {
        return shouhunum;
    }

    public void setShouhunum(Integer shouhunum) {
        this.shouhunum = shouhunum;
    }

    public String getAncity() {
        return ancity;
    }

    public void setAncity(String ancity) {
        this.ancity = ancity;
    }

    public Double getAnlon() {
        return anlon;
    }

    public void setAnlon(Double anlon) {
        this.anlon = anlon;
    }

    public Double getAnlat() {
        return anlat;
    }

    public void setAnlat(Double anlat) {
        this.anlat = anlat;
    }

    public String getBuytime() {
        return buytime;
    }

    public void setBuytime(String buytime) {
        this.buytime = buytime;
    }

    public String getReceivetime() {
        return receivetime;
    }

    public void setReceivetime(String receivetime) {
        this.receivetime = receivetime;
    }

    public String getShouhuend() {
        return shouhuend;
    }

    public void setShouhuend(String shouhuend) {
        this.shouhuend = shouhuend;
    }

    public String getSyorderid() {
        return syorderid;
    }

    public void setSyorderid(String syorderid) {
        this.syorderid = syorderid;
    }

    public String getStardate() {
        return stardate;
    }

    public void setStardate(String stardate) {
        this.stardate = stardate;
    }

    public Integer getStarnum() {
        return starnum;
    }

    public void setStarnum(Integer starnum) {
        this.starnum = starnum;
    }

    public Integer getStarhouse() {
        return starhouse;
    }

    public void setStarhouse(Integer starhouse) {
        this.starhouse = starhouse;
    }

    public Integer getFanscount() {
        return fanscount;
    }

    public void setFanscount(Integer fanscount) {
        this.fanscount = fanscount;
    }

    public Integer getLikecount() {
        return likecount;
    }

    public void setLikecount(Integer likecount) {
        this.likecount = likecount;
    }

    public Integer getOpentype() {
        return opentype;
    }

    public void setOpentype(Integer opentype) {
        this.opentype = opentype;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Long getBoxid() {
        return boxid;
    }

    public void setBoxid(Long boxid) {
        this.boxid = boxid;
    }

    public String getFeedEndtime() {
        return feedEndtime;
    }

    public void setFeedEndtime(String feedEndtime) {
        this.feedEndtime = feedEndtime;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public Long getCharityid() {
        return charityid;
    }

    public void setCharityid(Long charityid) {
        this.charityid = charityid;
    }



    public Integer getDeletenotice() {
        return deletenotice;
    }

    public void setDeletenotice(Integer deletenotice) {
        this.deletenotice = deletenotice;
    }

    public String getNoticetel() {
        return noticetel;
    }

    public void setNoticetel(String noticetel) {
        this.noticetel = noticetel;
    }

    public Integer getAnimaltype() {
        return animaltype;
    }

    public void setAnimaltype(Integer animaltype) {
        this.animaltype = animaltype;
    }

    public Integer getAdopt() {
        return adopt;
    }

    public void setAdopt(Integer adopt) {
        this.adopt = adopt;
    }

    public Integer getChiyou() {
        return chiyou;
    }

    public void setChiyou(Integer chiyou) {
        this.chiyou = chiyou;
    }
}
