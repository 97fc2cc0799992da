/*
 * Describes a rule that ties a source item's event and a comparison to the items it acts on. A
 * trigger compares against compareTo using condition, which starts as "equals". Its targets are
 * named in effectOn, which stays null until a setter fills it. cfgSource holds the target's
 * configuration as a JSON string, either set directly or built from an InputProps by the
 * overloaded setter.
 */
package com.jalderia.platform.form3;

import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cyan.commons.util.json.JsonSerializer;

public class ItemTrigger {
    /**
     * 比较条件
     */
    private String condition = "equals";

    /**
     * 事件名称
     */
    private String event;

    /**
     * 比较的值
     */
    private Object compareTo;

    /**
     * 介于指定字段类型
     */
    private String valueType;

    /**
     * 指定类型对应的取值，需要从表单获取时使用标签
     */
    private String valueSourceStr;

    /**
     * 指定类型对应的取值，原始数据
     */
    private String valueSource = "";

    /**
     * 生效组件
     */
    private List<String> effectOn;

    /**
     * 目标组件的原始配置
     */
    private String cfgSource = "";

    /**
     * No-argument constructor; every field keeps its declared default, so valueSource and
     * cfgSource are empty strings rather than null.
     */
    public ItemTrigger() {
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Object getCompareTo() {
        return compareTo;
    }

    public void setCompareTo(Object compareTo) {
        this.compareTo = compareTo;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueSourceStr() {
        return valueSourceStr;
    }

    public void setValueSourceStr(String valueSourceStr) {
        this.valueSourceStr = valueSourceStr;
    }

    public String getValueSource() {
        return valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }

    public List<String> getEffectOn() {
        return effectOn;
    }

    public void setEffectOn(List<String> effectOn) {
        this.effectOn = effectOn;
    }

    /**
     * Replaces any existing target list with a new mutable list holding just this one entry. For
     * example, calling it with "a" after a list of three was set leaves only ["a"]; a null
     * argument yields a one-element list holding null.
     */
    public void setEffectOn(String effectOn) {
        this.effectOn = new ArrayList<>();
        this.effectOn.add(effectOn);
    }

    public String getCfgSource() {
        return cfgSource;
    }

    public void setCfgSource(String cfgSource) {
        this.cfgSource = cfgSource;
    }

    /**
     * Builds cfgSource from props by wrapping them in a map under the single key "props" and
     * serializing that map, so the stored JSON object has the one top-level key props.
     */
    public void setCfgSource(InputProps inputProps) {
        try {
            JsonSerializer serializer = new JsonSerializer();
            // Null fields of the props are left out of the output rather than written as null.
            serializer.setSerializeNull(false);
            serializer.serialize(Collections.singletonMap("props", inputProps));
            // toString returns the accumulated JSON text, which is stored through the String
            // setter.
            setCfgSource(serializer.toString());
        } catch (Exception ex) {
            // Any failure skips the assignment, so cfgSource keeps its earlier value, and the
            // exception is passed to Tools.wrapException.
            Tools.wrapException(ex);
        }
    }
}
