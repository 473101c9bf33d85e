// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
