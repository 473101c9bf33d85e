// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

// One device and user sigs that don't expire: the stand-in never calls it.
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
