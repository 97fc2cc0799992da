/*
 * Merge progress states; ordinals run noStart 0, process 1, success 2, fail 3.
 */
package com.jalderia.platform.deptmerge.entity;

//记录状态，1正在执行，2执行成功，3执行失败
public enum MergeState
{
    noStart, process, success, fail
}
