/*
 * Keeps the signed-in user's session data (token, IM token, profile, groups, friends, badges,
 * system messages, recent photos and two level lists) in memory and mirrors it to a private
 * SharedPreferences file as Base64-encoded Java serialization. The single instance is built during
 * class initialization, and at that point it restores every stored value from preferences. Every
 * write goes through saveData, which commits synchronously and then updates the matching field and
 * tells each registered InfoChangeListener which key changed. The retryToGet methods fetch one
 * value each through FGRequest, store it with saveData when the response code is 200, and retry
 * only on transport failure. prepareLogin announces a login and starts all eight fetches;
 * prepareLogout clears the ten data keys and then announces a logout.
 */
package com.cydenex.FGroup.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cydenex.FGroup.Bean.BadgeBean;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.LevelBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.SystemMsgBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.YoYoApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserManager {

    /**
     * Each constant names one preference entry, and keyName is the exact SharedPreferences key, so
     * changing a string leaves values already saved under the old key unread. USER_KEY_LOGIN and
     * USER_KEY_LOGOUT are only passed to listeners as events; nothing in this class stores data
     * under them.
     */
    public enum UserKey {

        USER_KEY_MY_INFO("UserInfo"),
        USER_KEY_TOKEN("UserToken"),
        USER_KEY_IM_TOKEN("IMToken"),
        USER_KEY_GROUPS("UserGroups"),
        USER_KEY_BADGES("UserBadges"),
        USER_KEY_FRIENDS("UserFriends"),
        USER_KEY_SYSTEM_MSG("SystemMsg"),
        USER_KEY_RECENT_PHOTO("RecentPhoto"),
        USER_KEY_LOGIN("Login"),
        USER_KEY_LOGOUT("Logout"),
        USER_KEY_CHARM_LEVEL("CharmLevel"),
        USER_KEY_ACTIVE_LEVEL("ActiveLevel");

        private String keyName;
        private UserKey(String keyName) {
            this.keyName = keyName;
        }
        public String getKeyName() {
            return keyName;
        }
    }

    /**
     * Receives the key of a value after its commit succeeded and its field was replaced, or
     * USER_KEY_LOGIN / USER_KEY_LOGOUT from prepareLogin and prepareLogout. Calls happen
     * synchronously, on the thread that saved or called those methods.
     */
    public interface InfoChangeListener {
        void change(UserKey key);
    }

    /**
     * Reports the outcome of a fetch or update. operationSucceed(true) means the server answered
     * with code 200 and the value was saved, and operationSucceed(false) means any other code.
     * operationFailed means every allowed attempt ended in a transport failure.
     */
    public interface UserInfoCompletion {
        void operationSucceed(boolean success);
        void operationFailed();
    }

    private static final String PreferencePath = "UserPreference";
    /**
     * Initialized by calling sharedInfo while instance is still null, so the manager and all
     * restored values exist as soon as the class loads; the static helpers below read instance
     * directly and depend on this.
     */
    private static UserManager instance = sharedInfo();

    /**
     * Runs during static initialization, so YoYoApp.getContext() must already return a context
     * when any member of this class is first touched.
     */
    private final SharedPreferences preferences = YoYoApp.getContext().getSharedPreferences(PreferencePath, Context.MODE_PRIVATE);
    private Set<InfoChangeListener> changeListeners = new HashSet<>();
    /**
     * One editor is shared by every saveData call, and each call puts a single string and commits
     * it.
     */
    private final SharedPreferences.Editor editor = preferences.edit();
    //登录账号信息
    private String token;
    /**
     * Each field mirrors one UserKey entry. It is null until it is restored or saved, and
     * prepareLogout sets it back to null.
     */
    private UserBean myInfo;
    private List<GroupBean> groups;
    private List<BadgeBean> badges;
    private List<UserBean> friends;
    private List<SystemMsgBean> systemMsgs;
    private List<LevelBean> charmLevels;
    private List<LevelBean> activeLevels;
    //IM
    private String imToken;
    //相册
    private List<String> recentPhotos;

    /**
     * Returns the single instance and creates it on first use. For each key, a stored empty string
     * means nothing was saved, so the field stays null. Otherwise the string is decoded by
     * String2Object and cast, unchecked, to the field's type. A value whose bytes cannot be
     * deserialized also leaves its field null.
     */
    public static UserManager sharedInfo() {
        if (instance == null) {
            instance = new UserManager();
            String myInfoString = instance.preferences.getString(UserKey.USER_KEY_MY_INFO.getKeyName(), "");
            if (!"".equals(myInfoString)) {
                instance.myInfo = (UserBean) String2Object(myInfoString);
            }
            String tokenString = instance.preferences.getString(UserKey.USER_KEY_TOKEN.getKeyName(), "");
            if (!"".equals(tokenString)) {
                instance.token = (String) String2Object(tokenString);
            }
            String imTokenString = instance.preferences.getString(UserKey.USER_KEY_IM_TOKEN.getKeyName(), "");
            if (!"".equals(imTokenString)) {
                instance.imToken = (String) String2Object(imTokenString);
            }
            String locUserGroups = instance.preferences.getString(UserKey.USER_KEY_GROUPS.getKeyName(), "");
            if (!"".equals(locUserGroups)) {
                instance.groups = (List<GroupBean>) String2Object(locUserGroups);
            }
            String locUserFriends = instance.preferences.getString(UserKey.USER_KEY_FRIENDS.getKeyName(), "");
            if (!"".equals(locUserFriends)) {
                instance.friends = (List<UserBean>) String2Object(locUserFriends);
            }
            String locUserBadges = instance.preferences.getString(UserKey.USER_KEY_BADGES.getKeyName(), "");
            if (!"".equals(locUserBadges)) {
                instance.badges = (List<BadgeBean>) String2Object(locUserBadges);
            }
            String systemMsgString = instance.preferences.getString(UserKey.USER_KEY_SYSTEM_MSG.getKeyName(), "");
            if (!"".equals(systemMsgString)) {
                instance.systemMsgs = (List<SystemMsgBean>) String2Object(systemMsgString);
            }
            String recentPhotoString = instance.preferences.getString(UserKey.USER_KEY_RECENT_PHOTO.getKeyName(), "");
            if (!"".equals(recentPhotoString)) {
                instance.recentPhotos = (List<String>) String2Object(recentPhotoString);
            }
            String charmRankString = instance.preferences.getString(UserKey.USER_KEY_CHARM_LEVEL.getKeyName(), "");
            if (!"".equals(charmRankString)) {
                instance.charmLevels = (List<LevelBean>) String2Object(charmRankString);
            }
            String activeRankString = instance.preferences.getString(UserKey.USER_KEY_ACTIVE_LEVEL.getKeyName(), "");
            if (!"".equals(activeRankString)) {
                instance.activeLevels = (List<LevelBean>) String2Object(activeRankString);
            }
        }
        return instance;
    }

    /**
     * Ignores null and duplicates. A HashSet holds the listeners, so they are called in no defined
     * order.
     */
    public void addListener(InfoChangeListener listener) {
        if(listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    /**
     * A null listener or one that was never added is ignored.
     */
    public void removeListener(InfoChangeListener listener) {
        if(listener != null && changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    /**
     * Serializes data with Object2String and commits synchronously. Only when commit returns true
     * is the in-memory field replaced and each listener told the key, so a failed write keeps the
     * old value in memory. Passing null stores an empty string, which sharedInfo later reads as
     * nothing saved. For example, prepareLogout's null token becomes "" on disk and null in the
     * field. Returns false without writing if preferences or editor is null. Keys with no case in
     * the switch are written to disk but update no field and notify no one.
     */
    public boolean saveData(UserKey key, Serializable data) {
        if (preferences == null || editor == null) {
            return false;
        }
        editor.putString(key.getKeyName(), Object2String(data));
        boolean success = editor.commit();
        if (success) {
            // Each case casts data to its own field's type, so a value of the wrong type for its
            // key throws ClassCastException after the commit has already written it to disk.
            switch (key) {
                case USER_KEY_MY_INFO:
                    myInfo = (UserBean) data;
                    // Listeners are iterated directly over the set, so a listener must not add or
                    // remove listeners from inside change, or the HashSet iterator throws
                    // ConcurrentModificationException.
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_MY_INFO);
                        }
                    }
                    break;
                case USER_KEY_TOKEN:
                    token = (String) data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_TOKEN);
                        }
                    }
                    break;
                case USER_KEY_BADGES:
                    badges = (List<BadgeBean>)data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_BADGES);
                        }
                    }
                    break;
                case USER_KEY_GROUPS:
                    groups = (List<GroupBean>)data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_GROUPS);
                        }
                    }
                    break;
                case USER_KEY_FRIENDS:
                    friends = (List<UserBean>)data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_FRIENDS);
                        }
                    }
                    break;
                case USER_KEY_IM_TOKEN:
                    imToken = (String) data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_IM_TOKEN);
                        }
                    }
                    break;
                case USER_KEY_SYSTEM_MSG:
                    systemMsgs = (List<SystemMsgBean>)data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_SYSTEM_MSG);
                        }
                    }
                    break;
                case USER_KEY_RECENT_PHOTO:
                    recentPhotos = (List<String>) data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_RECENT_PHOTO);
                        }
                    }
                    break;
                case USER_KEY_CHARM_LEVEL:
                    charmLevels = (List<LevelBean>) data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_CHARM_LEVEL);
                        }
                    }
                    break;
                case USER_KEY_ACTIVE_LEVEL:
                    activeLevels = (List<LevelBean>) data;
                    for (InfoChangeListener listener : changeListeners) {
                        if (listener != null) {
                            listener.change(UserKey.USER_KEY_ACTIVE_LEVEL);
                        }
                    }
                default:
                    break;
            }
        }
        return success;
    }

    /**
     * Searches the cached groups in order and returns the first whose story id equals groupNo.
     * Returns null for a null or zero id, an empty or missing cache, or no match. Only cached data
     * is read; no request is made.
     */
    public static final GroupBean group4GroupNo(Long groupNo) {
        if (groupNo == null
                || groupNo == 0) {
            return null;
        }
        if (instance.groups == null
                || instance.groups.size() <= 0) {
            return null;
        }
        for (GroupBean group : instance.groups) {
            if (groupNo.equals(group.getStoryid())) {
                return group;
            }
        }
        return null;
    }

    /**
     * Searches the cached friends in order and returns the first whose user id equals friendNo.
     * Returns null for a null or zero id, an empty or missing cache, or no match.
     */
    public static final UserBean friend4friendNo(Long friendNo) {
        if (friendNo == null
                || friendNo == 0) {
            return null;
        }
        if (instance.friends == null
                || instance.friends.size() <= 0) {
            return null;
        }
        for (UserBean friend : instance.friends) {
            if (friendNo.equals(friend.getUserid())) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Listeners hear USER_KEY_LOGIN first. Then eight independent fetches start, each allowed
     * three attempts and given no completion, so results arrive only through listener change
     * calls, in whatever order the network answers. A token must already be saved because the
     * requests read it. myInfo must also be set already, since retryToGetRecentPhoto reads it
     * before retryToGetUserInfo can return.
     */
    public static void prepareLogin() {
        for (InfoChangeListener listener : instance.changeListeners) {
            if (listener != null) {
                listener.change(UserKey.USER_KEY_LOGIN);
            }
        }
        retryToGetUserInfo(3, null);
        retryToGetGroups(3, null);
        retryToGetFriends(3, null);
        retryToGetBadges(3, null);
        retryToGetSystemMsg(3, null);
        retryToGetRecentPhoto(3, null);
        retryToGetCharmLevels(3, null);
        retryToGetActiveLevels(3, null);
    }

    /**
     * Each null save writes an empty string, clears its field and notifies listeners with its own
     * key, and only then is USER_KEY_LOGOUT sent. If a commit returns false, that value stays both
     * in memory and on disk.
     */
    public static void prepareLogout() {
        UserManager user = instance;
        user.saveData(UserKey.USER_KEY_TOKEN, null);
        user.saveData(UserKey.USER_KEY_MY_INFO, null);
        user.saveData(UserKey.USER_KEY_IM_TOKEN, null);
        user.saveData(UserKey.USER_KEY_BADGES, null);
        user.saveData(UserKey.USER_KEY_FRIENDS, null);
        user.saveData(UserKey.USER_KEY_GROUPS, null);
        user.saveData(UserKey.USER_KEY_SYSTEM_MSG, null);
        user.saveData(UserKey.USER_KEY_RECENT_PHOTO, null);
        user.saveData(UserKey.USER_KEY_ACTIVE_LEVEL, null);
        user.saveData(UserKey.USER_KEY_CHARM_LEVEL, null);
        for (InfoChangeListener listener : instance.changeListeners) {
            if (listener != null) {
                listener.change(UserKey.USER_KEY_LOGOUT);
            }
        }
    }

    /**
     * Sends myInfo with the current token. On code 200 the passed-in object, not anything parsed
     * from the response, is saved as USER_KEY_MY_INFO. Example: with retryCount 3 and three
     * transport failures, the method calls itself with 2, then 1, then 0, and the call with 0
     * reports operationFailed. A non-200 answer is reported at once and not retried.
     */
    public static void updateMyInfo(final int retryCount, final UserBean myInfo, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        FGRequest.editUser(instance.token, myInfo, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    instance.saveData(UserKey.USER_KEY_MY_INFO, myInfo);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }

            @Override
            public void netFailed() {
                updateMyInfo(retryCount - 1, myInfo, completion);
            }
        });
    }

    /**
     * Uses the same attempt counting as updateMyInfo. On code 200 the response data is parsed into
     * a UserBean and saved, which notifies listeners with USER_KEY_MY_INFO.
     */
    public static void retryToGetUserInfo(final int retryCount, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        // sharedInfo() returns the same instance that instance refers to, so this reads the same
        // token as the other fetches.
        FGRequest.getSelfInfo(sharedInfo().getToken(), new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    UserBean userBean = ResponseBean.objectInstance(responseBean.getData(), UserBean.class);
                    instance.saveData(UserKey.USER_KEY_MY_INFO, userBean);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }
            @Override
            public void netFailed() {
                retryToGetUserInfo(retryCount - 1, completion);
            }
        });
    }

    /**
     * Requests the badge list with the current token and a null second argument. On code 200 it
     * saves the parsed list. The cast to Serializable throws ClassCastException if
     * objectArrayInstance returns a list type that does not implement it.
     */
    public static void retryToGetBadges(final int retryCount, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        FGRequest.userBadges(instance.token, null, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    List<BadgeBean> badges = ResponseBean.objectArrayInstance(responseBean.getData(), BadgeBean.class);
                    instance.saveData(UserKey.USER_KEY_BADGES, (Serializable) badges);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }
            @Override
            public void netFailed() {
                retryToGetBadges(retryCount - 1, completion);
            }
        });
    }

    /**
     * Reads myInfo's user id while building the request, so myInfo must be non-null here or a
     * NullPointerException is thrown before any request is sent. On code 200 the photo strings are
     * saved as USER_KEY_RECENT_PHOTO.
     */
    public static void retryToGetRecentPhoto(final int retryCount, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        FGRequest.getRecentPhoto(instance.token, instance.myInfo.getUserid(), new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    List<String> recentPhoto = ResponseBean.objectArrayInstance(responseBean.getData(), String.class);
                    instance.saveData(UserKey.USER_KEY_RECENT_PHOTO, (Serializable)recentPhoto);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }
            @Override
            public void netFailed() {
                retryToGetRecentPhoto(retryCount - 1, completion);
            }
        });
    }

    /**
     * Requests the friend list for the current token. On code 200 it saves the parsed UserBean
     * list, and friend4friendNo then searches that list.
     */
    public static void retryToGetFriends(final int retryCount, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        FGRequest.userFriends(instance.token, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    List<UserBean> friends = ResponseBean.objectArrayInstance(responseBean.getData(), UserBean.class);
                    instance.saveData(UserKey.USER_KEY_FRIENDS, (Serializable) friends);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }
            @Override
            public void netFailed() {
                retryToGetFriends(retryCount - 1, completion);
            }
        });
    }

    /**
     * Requests the group list for the current token. On code 200 it replaces the whole cached
     * list, which also drops any groups added locally by insertOrUpdateGroup that the server did
     * not return.
     */
    public static void retryToGetGroups(final int retryCount, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        FGRequest.userGroups(instance.token, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    List<GroupBean> groups = ResponseBean.objectArrayInstance(responseBean.getData(), GroupBean.class);
                    instance.saveData(UserKey.USER_KEY_GROUPS, (Serializable) groups);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }

            @Override
            public void netFailed() {
                retryToGetGroups(retryCount - 1, completion);
            }
        });
    }

    /**
     * Needs no token. On code 200 it saves the parsed LevelBean list as USER_KEY_CHARM_LEVEL.
     */
    public static void retryToGetCharmLevels(final int retryCount, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        FGRequest.getCharmData(new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    List<LevelBean> results = ResponseBean.objectArrayInstance(responseBean.getData(), LevelBean.class);
                    instance.saveData(UserKey.USER_KEY_CHARM_LEVEL, (Serializable) results);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }
            @Override
            public void netFailed() {
                retryToGetCharmLevels(retryCount - 1, completion);
            }
        });
    }

    /**
     * Needs no token. On code 200 it saves the parsed LevelBean list as USER_KEY_ACTIVE_LEVEL.
     */
    public static void retryToGetActiveLevels(final int retryCount, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        FGRequest.getActivityData(new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    List<LevelBean> results = ResponseBean.objectArrayInstance(responseBean.getData(), LevelBean.class);
                    instance.saveData(UserKey.USER_KEY_ACTIVE_LEVEL, (Serializable) results);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }
            @Override
            public void netFailed() {
                retryToGetActiveLevels(retryCount - 1, completion);
            }
        });
    }

    /**
     * Looks up an existing group by story id through group4GroupNo. A new group is put at index 0,
     * so the latest insert comes first. A known group is replaced at the position of its cached
     * match. Both paths save the whole list and notify listeners with USER_KEY_GROUPS. The cached
     * list is cast to ArrayList, so it must be one, and it is changed in place before saveData
     * runs.
     */
    public static void insertOrUpdateGroup(GroupBean groupBean) {
        if (groupBean == null) {
            return;
        }
        ArrayList<GroupBean> groups = (ArrayList<GroupBean>) instance.groups;
        GroupBean bean = group4GroupNo(groupBean.getStoryid());
        if (bean == null) {//insert
            // When nothing is cached yet, a fresh list is created, and saveData then makes it the
            // cached list.
            if (groups == null) {
                groups = new ArrayList<>();
            }
            groups.add(0, groupBean);
            instance.saveData(UserKey.USER_KEY_GROUPS, groups);
        } else {//update
            if (groups == null) {
                return;
            }
            // bean was taken from this same list, so indexOf finds its position through equals.
            int index = groups.indexOf(bean);
            groups.set(index, groupBean);
            instance.saveData(UserKey.USER_KEY_GROUPS, groups);
        }
    }

    /**
     * Removes only the first group whose story id matches, then saves the list. The save and its
     * USER_KEY_GROUPS notification happen even when no group matched. Nothing happens for a null
     * or zero id or an empty cache.
     */
    public static void leaveGroup(Long storyId) {
        if (storyId == null
                || storyId == 0
                || instance.groups == null
                || instance.groups.size() <= 0) {
            return;
        }
        ArrayList<GroupBean> groups = (ArrayList<GroupBean>) instance.groups;
        // Iterator.remove lets the list shrink during the loop without a
        // ConcurrentModificationException; the break stops after the first match.
        for (Iterator<GroupBean> iterator = groups.iterator(); iterator.hasNext();) {
            GroupBean group = iterator.next();
            if (storyId.equals(group.getStoryid())) {
                iterator.remove();
                break;
            }
        }
        instance.saveData(UserKey.USER_KEY_GROUPS, groups);
    }

    /**
     * Requests system messages with the current token and a null second argument. On code 200 it
     * replaces the cached messages with the parsed list.
     */
    public static void retryToGetSystemMsg(final int retryCount, final UserInfoCompletion completion) {
        if (retryCount <= 0) {
            if (completion != null) {
                completion.operationFailed();
            }
            return;
        }
        FGRequest.systemMessages(instance.token, null, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    List<SystemMsgBean> systemMsgs = ResponseBean.objectArrayInstance(responseBean.getData(), SystemMsgBean.class);
                    instance.saveData(UserKey.USER_KEY_SYSTEM_MSG, (Serializable)systemMsgs);
                    if (completion != null) {
                        completion.operationSucceed(true);
                    }
                } else {
                    if (completion != null) {
                        completion.operationSucceed(false);
                    }
                }
            }

            @Override
            public void netFailed() {
                retryToGetSystemMsg(retryCount - 1, completion);
            }
        });
    }

    /**
     * Replaces the cached message that has the same message id, then saves the list. Nothing is
     * saved when the cache is empty or no id matches. message must be non-null whenever the cache
     * has entries, because its id is read in the loop.
     */
    public static void updateSystemMsg(SystemMsgBean message) {
        if (instance.systemMsgs != null
                && instance.systemMsgs.size() > 0) {
            int index = -1;
            for (int i = 0; i < instance.systemMsgs.size(); i++) {
                // The first matching index wins, and later entries with the same id are left
                // unchanged.
                if (instance.systemMsgs.get(i).getMsgid() == message.getMsgid()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                instance.systemMsgs.set(index, message);
                // The cast requires the cached list to be an ArrayList, as the list deserialized
                // or parsed into it must be.
                ArrayList<SystemMsgBean> msgs = (ArrayList<SystemMsgBean>)instance.systemMsgs;
                instance.saveData(UserKey.USER_KEY_SYSTEM_MSG, msgs);
            }
        }
    }

    public String getToken() {
        return token;
    }

    public String getImToken() {
        return imToken;
    }

    public UserBean getMyInfo() {
        return myInfo;
    }

    /**
     * Getters return the cached objects themselves. Changes made to a returned list change the
     * cache too, but they are not saved or announced until saveData is called.
     */
    public List<GroupBean> getGroups() {
        return groups;
    }

    public List<UserBean> getFriends() {
        return friends;
    }

    public List<BadgeBean> getBadges() {
        return badges;
    }

    public List<SystemMsgBean> getSystemMsgs() {
        return systemMsgs;
    }

    public List<String> getRecentPhoto() {
        return recentPhotos;
    }

    public List<LevelBean> getCharmLevels() {
        return charmLevels;
    }

    public List<LevelBean> getActiveLevels() {
        return activeLevels;
    }

    /**
     * Java-serializes object into memory and Base64-encodes the bytes with Base64.DEFAULT, which
     * inserts line breaks. Returns "" for null, which sharedInfo treats as nothing saved. Returns
     * null if serialization throws, for example when a nested object is not Serializable.
     */
    private static String Object2String(Serializable object) {
        if (object == null) {
            return "";
        }
        String productBase64 = null;
        ByteArrayOutputStream out = null;
        ObjectOutputStream oos = null;
        try {
            //读取对象输出到内存
            out = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            productBase64 = new String(Base64.encode(out.toByteArray(), Base64.DEFAULT));
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes again outside the try so the stream is closed even when writeObject threw; an
        // IOException from this close is ignored.
        try {
            if (oos != null) {
                oos.close();
            }
        } catch (IOException e) {
        }
        return productBase64;
    }

    /**
     * Reverses Object2String by Base64-decoding the string and reading one object from it. Returns
     * null when the bytes are not a readable object stream, for example after a class changed
     * incompatibly, and callers then leave the field null. Base64.decode runs outside the try, so
     * malformed Base64 throws IllegalArgumentException to the caller instead.
     */
    private static Object String2Object(String objectString) {
        Object object = null;
        byte[] base64 = Base64.decode(objectString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bais);
            object = ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The byte stream is closed even when reading threw, and any IOException from closing it
        // is ignored.
        try {
            bais.close();
        } catch (IOException e) {
        }
        return object;
    }

}
