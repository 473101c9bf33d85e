/*
 * Base for entries in the conversation list. Subclasses fill in the type, peer id, display name,
 * native flag and avatar path. Two conversations are equal when they have the same concrete class,
 * id and type. Sorting puts the newest last message first, using the time each subclass reports.
 */
package com.cydenex.FGroup.Bean;

import com.tencent.imsdk.TIMConversationType;

//会话基类
public abstract class IMBaseConversation implements Comparable{

    protected TIMConversationType type;  //会话类型
    protected String identify;  //群号或单聊id
    protected String name;  //群或用户名字
    protected boolean isNative = false; //是否是我的群聊或者好友
    protected String avatarPath; //群头像或者用户头像的地址

    //获取名称
    public String getName() {
        return name;
    }

    //获取是否是本地群聊或者好友
    public boolean isNative() {
        return isNative;
    }

    //获取唯一标识（群号或用户id）
    public String getIdentify() {
        return identify;
    }

    //获取头像的地址
    public String getAvatarPath() {
        return avatarPath;
    }

    //获取最后一条消息内容，由子类实现
    public abstract String getLastMessageSummary();

    //获取会话最后一条消息时间，在比较时需要使用，由子类实现
    public abstract long getLastMessageTime();

    //获取会话未读消息数量
    public abstract long getUnreadNum();

    //将该会话所有消息标记为已读消息
    public abstract void readAllMessage();

    // 会话相等时需要比较两个会话的对象的类型和id
    @Override
    public boolean equals(Object o) {
        //引用相等，直接返回true
        if (this == o) return true;
        //对象为空或者类型不相等，返回false
        if (o == null || getClass() != o.getClass()) return false;
        //否则，属性相等返回true，不相等返回false
        IMBaseConversation conversation = (IMBaseConversation) o;
        // identify must be non-null. equals and hashCode both dereference it, and hashCode also
        // dereferences type.
        if(!identify.equals(conversation.identify)){
            return false;
        }
        return type == conversation.type;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal conversations get equal hash
        // codes.
        return identify.hashCode() * 31 + type.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a conversation throws ClassCastException instead of being
        // ordered.
        if (!(o instanceof IMBaseConversation)) {
            throw new ClassCastException();
        }
        // The subtraction runs in reverse, other minus this. If the other conversation's last
        // message is at 200 and this one's is at 100, t is 100 and the result is 1, so this
        // conversation sorts after the newer one.
        long t = ((IMBaseConversation) o).getLastMessageTime() - getLastMessageTime();
        //按最后一条消息时间倒序排列
        if (t > 0) {
            return 1;
        } else if (t < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
