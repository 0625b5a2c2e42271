// Stand-in for CityPickerView (com.lljjcoder.city_20170724), a province/city/district picker that
// no registry serves. It carries a small built-in table instead of the full national data.
package com.lljjcoder.city_20170724.bean;

public class ProvinceBean {
    private final String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
