/*
 * Wraps an IM image message for the chat list. One constructor adopts a received TIMMessage, and
 * the other builds a new message from a file path. showMessage fills the bubble that the base
 * class prepares with a square ImageView loaded through Glide.
 */
package com.cydenex.FGroup.Bean;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.cydenex.FGroup.Adapter.ChatAdapter;

//图片消息
public class ImageMessage extends Message {

    /**
     * Used for a message that already exists, such as one received or loaded from history.
     */
    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * The image goes as the file at path; isOri (send the original) changes nothing, since the
     * file itself is handed on.
     */
    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        // The single image element is added first, so showMessage can read it as element 0.
        elem.setPath(path);
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        ImageView imageView = new ImageView(context);
        //图片在120dp见方内显示
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        // Example: at density 2.0 the side is (int)(120*2.0) = 240 pixels.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Reads the path of element 0, so the message must hold an image element there.
        Glide.with(context).load(((TIMImageElem) message.getElement(0)).getPath()).into(imageView);
        // getBubbleView has already cleared the bubble, so a reused row does not keep an earlier
        // message's view.
        getBubbleView(viewHolder).addView(imageView);
    }
}
