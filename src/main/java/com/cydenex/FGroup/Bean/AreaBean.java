package com.cydenex.FGroup.Bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province with its cities, or a city, as listed in assets/area.json.
 */
public class AreaBean implements IPickerViewData {

    private String area_code;
    private String name;
    private List<AreaBean> cityList;

    public String getArea_code() {
        return area_code;
    }

    public String getName() {
        return name;
    }

    public List<AreaBean> getCityList() {
        return cityList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
