package com.cydenex.FGroup;

import android.content.Context;

import com.tencent.smtt.sdk.TbsDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * This machine reaches no network but loopback: the X5 WebView SDK finds no core to download
 * from its maker's hosts, and WebView falls back to the system one as on a device without it.
 */
@Implements(TbsDownloader.class)
public class ShadowTbsDownloader {
    @Implementation
    protected static boolean needDownload(Context context, boolean a, boolean b, boolean c,
                                          TbsDownloader.TbsDownloaderCallback callback) {
        return false;
    }

    @Implementation
    protected static void startDownload(Context context, boolean a) {
    }
}
