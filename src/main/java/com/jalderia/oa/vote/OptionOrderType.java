package com.jalderia.oa.vote;

/**
 * ORIGINAL keeps options in the order they were entered, without sorting.
 */
public enum OptionOrderType
{
    ORIGINAL, //原始顺序
    ASC, //升序
    DESC //降序
}
