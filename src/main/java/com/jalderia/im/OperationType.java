/*
 * Chat operations: sending a message, and adding or removing group members.
 */
package com.jalderia.im;

public enum OperationType
{
    /**
     * 即时消息的发送
     */
    sendMessage,

    /**
     * 创建群聊、讨论组，添加好友
     */
    addGroupMember,

    /**
     * 删除群聊讨论组，删除好友
     */
    deleteGroupMember
}
