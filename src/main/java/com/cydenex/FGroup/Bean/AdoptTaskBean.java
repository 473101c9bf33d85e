/*
 * Read-only holder for one adoption task. It has getters only, and its boxed fields may be null
 * when a reply leaves them out.
 */
package com.cydenex.FGroup.Bean;

/**
 * One of the user's adoption feedback tasks. status: 1 waiting for photos, 2 submitted, 3
 * confirmed.
 */
public class AdoptTaskBean {

    private String taskid;
    private String name;
    private String photo;
    private String publishdate;
    /**
     * Boxed, so a missing status reads as null. Comparing it to an int value unboxes it and would
     * fail on null.
     */
    private Integer status;
    private Long animalid;
    private String animalcode;

    public String getTaskid() {
        return taskid;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getAnimalid() {
        return animalid;
    }

    public String getAnimalcode() {
        return animalcode;
    }
}
