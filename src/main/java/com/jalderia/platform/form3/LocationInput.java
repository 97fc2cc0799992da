/*
 * Location input item; its constructor fills the inherited descriptor fields, with an Object value
 * type, and attaches a fresh LocationInputProps.
 */
package com.jalderia.platform.form3;

/**
 * 定位对象
 */
public class LocationInput extends InputFormItem<LocationInputProps> {
    public LocationInput() {
        this.name = "Location";
        this.cnName = "单行文本输入";
        this.valueType = "Object";
        this.icon = "el-icon-map-location";
        this.props = new LocationInputProps();
    }
}
