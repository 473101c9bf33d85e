package com.cydenex.FGroup.Bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * Envelope of every server reply: {"retCode": 200, "retDesc": "...", "data": ...}. Only retCode
 * 200 counts as success. data keeps the plain parsed value: a JSON string comes back as a String,
 * a number as a Number that prints as the server wrote it ("123", not "123.0"), an object or an
 * array as a map or a list that objectInstance and objectArrayInstance turn into beans.
 */
public class ResponseBean {

    private static final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .create();

    private int retCode;
    private String retDesc;
    private Object data;

    /**
     * Never returns null. An empty or unreadable body gives a bean with retCode -1.
     */
    public static ResponseBean responseForString(String json) {
        ResponseBean bean = null;
        try {
            bean = gson.fromJson(json, ResponseBean.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (bean == null) {
            bean = new ResponseBean();
            bean.retCode = -1;
            bean.retDesc = "数据解析失败";
        }
        return bean;
    }

    /**
     * Null data gives null.
     */
    public static <T> T objectInstance(Object data, Class<T> cls) {
        return gson.fromJson(gson.toJsonTree(data), cls);
    }

    /**
     * Data that is not a JSON array, null included, gives an empty list.
     */
    public static <T> ArrayList<T> objectArrayInstance(Object data, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        if (data instanceof List) {
            for (Object item : (List<?>) data) {
                list.add(objectInstance(item, cls));
            }
        }
        return list;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    public Object getData() {
        return data;
    }
}
