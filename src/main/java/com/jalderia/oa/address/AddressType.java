package com.jalderia.oa.address;

/**联系人类型
 *
 */
public enum AddressType
{
    /**个人联系人*/
    user,

    /**单位通信录*/
    dept
}
