/*
 * Wraps a text IM message, either around a received TIMMessage or around a new one built with a
 * single text element; the first element's text serves as both the summary and the bubble's
 * content.
 */
package com.cydenex.FGroup.Bean;

import android.content.Context;
import android.widget.TextView;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.cydenex.FGroup.Adapter.ChatAdapter;

//文本消息
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(CharSequence text) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text.toString());
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        // Casts element 0 to TIMTextElem; MessageFactory builds this class only for a Text first
        // element, and the CharSequence constructor adds exactly one.
        return ((TIMTextElem) message.getElement(0)).getText();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        TextView textView = new TextView(context);
        textView.setText(getSummary());
        getBubbleView(viewHolder).addView(textView);
    }
}
