/*
 * Reads the bundled area.json once, when the class is first used, and turns area codes into
 * display names by checking top-level entries and then their city lists.
 */
package com.cydenex.FGroup.Manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydenex.FGroup.Bean.AreaBean;
import com.cydenex.FGroup.Util.GetJsonDataUtil;
import com.cydenex.FGroup.YoYoApp;

import java.util.List;

public class AreaManager {

    public final static String AREA_JSON_STRING = new GetJsonDataUtil().getJson(YoYoApp.getContext(), "area.json");

    public final static List<AreaBean> AREA_DATA = new Gson().fromJson(AREA_JSON_STRING, new TypeToken<List<AreaBean>>(){}.getType());

    /**
     * A top-level code gives its name, and a city code gives top-level plus city name, so A and B
     * give AB. Null name parts become empty, no match gives an empty string, and areaCode must not
     * be null.
     */
    public static String SearchArea(String areaCode) {
        if (AREA_DATA == null || AREA_DATA.size() <= 0) return "";
        for (AreaBean bean : AREA_DATA) {
            if (areaCode.equals(bean.getArea_code())) {
                return bean.getName();
            }
            if (bean.getCityList() == null || bean.getCityList().size() <= 0) {
                continue;
            }
            for (AreaBean secondbean : bean.getCityList()) {
                if (areaCode.equals(secondbean.getArea_code())) {
                    return (bean.getName() == null ? "" : bean.getName()) + (secondbean.getName() == null ? "" : secondbean.getName());
                }
            }
        }
        return "";
    }

}
