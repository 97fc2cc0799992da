package com.jalderia.ods.exchange;

/**
 * Processing state of a returned document: not yet handled or already handled.
 */
public enum BackState
{
    NODEALED,  //未处理
    DEALED     //已处理
}
