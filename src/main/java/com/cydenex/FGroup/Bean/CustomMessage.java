/*
 * Wraps a custom IM message. The constructor decodes the first element's bytes as UTF-8 JSON, and
 * getSummary maps the JSON "type" field to one of four fixed Chinese notices. If parsing fails,
 * data stays null and the summary is an empty string. showMessage and save do nothing.
 */
package com.cydenex.FGroup.Bean;

import android.content.Context;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.cydenex.FGroup.Adapter.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

//自定义消息


public class CustomMessage extends Message {
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public CustomMessage(final TIMMessage message){
        this.message = message;
        // Element 0 must be a custom element. The cast sits outside the try, so any other element
        // type throws from the constructor.
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        if (elem != null) {
            try {
                String json = new String(elem.getData(), "UTF-8");
                //去掉反斜杠后再解析JSON
                json = json.replace("\\", "");
                data = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public String getSummary() {
        if(data == null)
            return "";
        try {
            // getString throws JSONException when "type" is absent, and the catch below turns that
            // into an empty summary.
            String type = data.getString("type");
            if(type == null)
                return "";
            if(type.equals("friendaccept")){
                return "您的好友请求已通过~";
            }
            else if(type.equals("groupaccept")){
                return "您的加圈请求已通过~";
            }
            else if(type.equals("comment")){
                return "您有圈圈被别人评论啦~";
            }
            else if(type.equals("like")){
                return "您有圈圈被别人点赞啦~";
            }
            else{
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }




    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {

    }


    @Override
    public void save() {

    }
}
