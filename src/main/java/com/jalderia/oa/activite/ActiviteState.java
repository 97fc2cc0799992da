package com.jalderia.oa.activite;

/**活动状态
 *
 */
public enum ActiviteState
{
    /**创建态**/
    created,
    /**发布态**/
    issued,
    /**结束态**/
    end,
    /**取消态*/
    canceled
}
