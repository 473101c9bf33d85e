/*
 * Shares a WeChat mini-program page to a chat session. shareObj fills a mini-program object with
 * the fallback web link and a page path under /pages/. It wraps that object in a media message
 * with the given title and a JPEG cover thumbnail. The request is then sent through the app-wide
 * API object held in YoYoApp.
 */
package com.cydenex.FGroup.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.YoYoApp;

import java.io.ByteArrayOutputStream;

public class MiniProgramShareUtil {

    public static void shareObj(String webUrl, String relativeUrl, String title, Context context) {
        WXMiniProgramObject miniprogramObj = new WXMiniProgramObject();

        miniprogramObj.webpageUrl = webUrl;//兼容低版本的网页链接
        miniprogramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniprogramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniprogramObj.path = "/pages/" + relativeUrl;            //小程序页面路径，如：index?foo=bar

        WXMediaMessage msg = new WXMediaMessage(miniprogramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = "小程序消息Desc";               // 小程序消息desc
        msg.thumbData = getThumb(context);                      // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 发送到会话
        YoYoApp.iwxapi.sendReq(req);
    }

    // 生成请求的唯一标识
    private static String buildTransaction() {
        // Two shares made within the same millisecond get the same transaction id.
        return "webpage" + System.currentTimeMillis();
    }

    private static byte[] getThumb(Context context) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.cover);

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // The cover is compressed at full quality with no resizing, so the size of thumbData
        // follows the resource image.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);

        byte[] result = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


}
