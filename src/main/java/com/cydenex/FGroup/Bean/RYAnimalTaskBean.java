/*
 * Describes one animal task: title, remaining food, status, id, price and description, as
 * independent nullable fields. The bean only stores values; it does not deduct the price or update
 * the status itself.
 */
package com.cydenex.FGroup.Bean;

import java.math.BigDecimal;

public class RYAnimalTaskBean
{
    private String taskname;//任务的标题
    private Integer foodremain;
    /**
     * A nullable Integer; check for null before comparing to 0 or 1 to avoid an unboxing
     * NullPointerException.
     */
    private Integer status;//任务状态（0未完成，1完成）

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public Integer getFoodremain() {
        return foodremain;
    }

    public void setFoodremain(Integer foodremain) {
        this.foodremain = foodremain;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private Integer animaltaskid;
    /**
     * No sign or scale check is made, so any BigDecimal, including null or a negative value, can
     * be stored.
     */
    private BigDecimal price;//要扣除的费用
    private String taskdes;//任务描述

    public Integer getAnimaltaskid() {
        return animaltaskid;
    }

    public void setAnimaltaskid(Integer animaltaskid) {
        this.animaltaskid = animaltaskid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getTaskdes() {
        return taskdes;
    }

    public void setTaskdes(String taskdes) {
        this.taskdes = taskdes;
    }
}
