// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;

import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt instance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return instance;
    }

    // The logged-in user's conversations, oldest first; none when nobody is logged in.
    public List<TIMConversation> getConversationList() {
        return TIMManager.getInstance().getConversationList();
    }
}
