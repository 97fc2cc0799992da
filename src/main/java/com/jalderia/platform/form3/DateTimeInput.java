/*
 * A date-time input form item that holds a Date value and whose settings live in DateTimeProps.
 */
package com.jalderia.platform.form3;

public class DateTimeInput extends InputFormItem<DateTimeProps>
{
    {
        name = "DateTime";
        cnName = "日期时间点";
        valueType = "Date";
        icon = "el-icon-date";

        props = new DateTimeProps();
    }
}
