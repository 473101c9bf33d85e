/*
 * Keeps a cache of message strings for the current user in a local file, stored as a JSON array
 * with the newest entry first. The file name comes from the user's id, so reading returns null
 * when there is no user info. Appending reads the whole list with Gson, puts the new string at the
 * front, and writes the list back with org.json.
 */
package com.cydenex.FGroup.Manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Util.Base64Util;
import com.cydenex.FGroup.Util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StageMsgManager {

    /**
     * Created eagerly when the class loads. getManager always returns this one instance.
     */
    private static final StageMsgManager manager = new StageMsgManager();
    private static final String CACHE_FILE_SUFFIX = "STAGE_MESSAGE";

    public final static StageMsgManager getManager(){
        return manager;
    }

    private StageMsgManager(){

    }

    public void appendNewMsg(String story){
        if(story == null) return;
        // Removes every backslash before caching, so a\"b is stored as a"b.
        story = story.replace("\\","");
        List<String> caches = this.getMessages();
        if(caches == null){
            caches = new ArrayList<>();
        }
        try{
            // The whole list is rewritten on each append. Any exception is printed and the message
            // is dropped.
            caches.add(0,story);
            JSONArray jsonArray = new JSONArray(caches);
            FileUtil.saveDataToFile(jsonArray.toString().getBytes(),cacheFileName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final static List<String> getMessages(){
        String cacheName = cacheFileName();
        if(cacheName == null) return null;

        // Gson returns null for null file data, so callers get null both when there is no user and
        // when nothing has been read.
        String fileData = FileUtil.getFileData(cacheName);
        Gson gson = new Gson();
        List<String> storyList = gson.fromJson(fileData,new TypeToken<List<String>>(){}.getType());
        return storyList;
    }

    private final static String cacheFileName(){
        UserBean user = UserManager.sharedInfo().getMyInfo();
        if(user == null || user.getUserid() == null) return null;
        // For example, user id 42 gives "42STAGE_MESSAGE", which is then Base64-encoded with its
        // '=' padding removed.
        String fileName = user.getUserid()+CACHE_FILE_SUFFIX;
        return Base64Util.encode(fileName.getBytes()).replace("=","");
    }

}
