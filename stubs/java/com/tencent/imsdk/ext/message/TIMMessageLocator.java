// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk.ext.message;

// Names a revoked message; the stand-in has no revoking, so none is made.
public class TIMMessageLocator {
}
