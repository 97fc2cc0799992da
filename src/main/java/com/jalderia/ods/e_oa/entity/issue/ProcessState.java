/*
 * Handling stage of a meeting issue, from waiting through processing to finished.
 */
package com.jalderia.ods.e_oa.entity.issue;

/**
 * 会议议题办理环节
 */
public enum ProcessState {
    WAITING, PROCESSING, FINISHED;
}
