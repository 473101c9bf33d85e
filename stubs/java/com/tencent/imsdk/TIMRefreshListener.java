// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

// Called once the conversations of a user who just logged in are ready.
public interface TIMRefreshListener {
    void onRefresh();
}
