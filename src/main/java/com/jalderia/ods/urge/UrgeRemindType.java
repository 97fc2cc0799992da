/*
 * once reminds a single time; day makes UrgeJob repeat it daily.
 */
package com.jalderia.ods.urge;

public enum UrgeRemindType
{
    once,

    day
}
