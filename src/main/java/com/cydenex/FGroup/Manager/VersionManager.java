/*
 * Asks FGRequest for the latest version, unwraps the reply with ResponseBean and compares its
 * version with YoYoApp.AppVersionName() part by part. The dialog step is posted with
 * runOnUiThread, so the thread the callback runs on doesn't matter. The singleton holds no state;
 * each checkVersion call makes its own request.
 */
package com.cydenex.FGroup.Manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Util.AlertDialogUtil;
import com.cydenex.FGroup.YoYoApp;

/**
 * Checks the server's latest version. Reply data: {"version": "1.2.0", "url": "<download page>"}.
 * A newer version than the installed one offers the download in a dialog; otherwise, and on any
 * failure, nothing is shown.
 */
public class VersionManager {

    private static VersionManager instance;

    /**
     * Created on first use, with no locking.
     */
    public static VersionManager manager() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public void checkVersion(final Activity activity) {
        FGRequest.latestVersion(new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String data) {
                ResponseBean responseBean = ResponseBean.responseForString(data);
                if (responseBean.getRetCode() != 200) {
                    return;
                }
                // objectInstance gives null for null data, hence the null checks before any field
                // is read.
                final LatestVersion latest = ResponseBean.objectInstance(responseBean.getData(), LatestVersion.class);
                if (latest == null || latest.version == null || latest.url == null
                        || !isNewer(latest.version, YoYoApp.AppVersionName())) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the user has left the screen; no dialog is
                        // shown on a finishing activity.
                        if (activity.isFinishing()) {
                            return;
                        }
                        AlertDialogUtil.AlertDialog(activity, "发现新版本", "新版本 " + latest.version + " 已发布，是否前往更新？", new AlertDialogUtil.PositiveButton() {
                            @Override
                            public void PositiveOperation() {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.url)));
                            }
                        });
                    }
                });
            }

            @Override
            public void netFailed() {
            }
        });
    }

    /**
     * Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9". A
     * missing or non-numeric part counts as 0.
     */
    private static boolean isNewer(String latest, String current) {
        // split takes a regex, so the dot is escaped. Example: latest "1.10" against current
        // "1.9.3": part 0 gives 1-1=0, part 1 gives 10-9=1, so it is newer. "1.2" against "1.2.0"
        // gives 0 at every part and ends false.
        String[] l = latest.split("\\.");
        String[] c = current.split("\\.");
        for (int i = 0; i < Math.max(l.length, c.length); i++) {
            int diff = part(l, i) - part(c, i);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Trimmed so " 2" reads as 2; "2b" fails to parse and counts as 0.
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Field names match the reply's keys; Gson fills them by reflection, so renaming one breaks
     * parsing.
     */
    private static class LatestVersion {
        private String version;
        private String url;
    }
}
