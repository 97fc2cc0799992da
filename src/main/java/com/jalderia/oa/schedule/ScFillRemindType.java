/*
 * Reminder group frequencies; week is the value the job loads.
 */
package com.jalderia.oa.schedule;

public enum ScFillRemindType {
    week;
}
