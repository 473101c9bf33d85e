/*
 * Builds request URLs for the app server and sends each one asynchronously through FGNetUtil, with
 * one static method per request. A method first checks the arguments it needs and returns
 * silently, never calling the RequestBack, when one is missing. It then starts a builder from
 * UrlBuilder or WeChatUrlBuilder, which joins the base address and a path constant. It appends
 * query parameters and passes an OkHttp Request.Builder plus a Callback to FGNetUtil.asyncPost or
 * asyncGet. Every callback maps the outcome onto RequestBack: a transport failure or a non-2xx
 * status calls netFailed, and a 2xx response hands the whole body text to netSuccess. The class
 * holds no mutable state.
 */
package com.cydenex.FGroup.Manager;

import com.cydenex.FGroup.Bean.CommentBean;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Util.FGNetUtil;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

//所有网络请求方法的集合，也是基础网络NetUtil的分装接口
public class FGRequest {
  /**
   * Base address that UrlBuilder puts in front of every path constant below. The paths have no
   * leading slash, so this value has to keep its trailing '/' or the host and path would run
   * together.
   */
  private static final String URL_HEARD = "https://app-server.example/";

  /**
   * Most path constants end in '?' or '&', so the first parameter a method appends needs no
   * separator of its own. Constants ending in '&' already carry fixed parameters, and the caller's
   * values follow them: URL_RYHZ_BOXORDER plus token=t becomes
   * rYBoxController/boxOrder?frometype=9&token=t.
   */
  private static final String URL_RYHZ_BOXORDER = "rYBoxController/boxOrder?frometype=9&";
  private static final String URL_RYHZ_TINORDER = "rYBoxController/tinOrder?frometype=9&";
  private static final String URL_RYHZ_FEEDORDER = "rYBoxController/shopFeedOrder?frometype=9&";
  private static final String URL_RYHZ_TASKTORDER = "rYBoxController/serviceOrder?frometype=9&";
  private static final String URL_RYHZ_ADOPTORDER = "rYBoxController/adoptOrder?frometype=9&";
  private static final String URL_RYHZ_REDEEMORDER = "rYBoxController/redeemOrder?frometype=9&";
  private static final String URL_USER_ANIMALLIST_OPEN = "rYBoxController/getUserAnimalListById?";
  private static final String URL_USER_ANIMALLIST = "rYBoxController/getUserAnimalList?";
  private static final String URL_USER_ADOPT_TASKLIST = "rYBoxController/getMyAdoptTaskList?";
  private static final String URL_USER_ADOPT_ANIMALLIST = "rYBoxController/getMyAdoptAnimalList?";
  /**
   * The fixed pagesize=20 in this path applies to both getAnimalsByCharity and getBoxAnimals,
   * since both start from this constant and neither sends its own page size.
   */
  private static final String URL_CHARITY_ANIMAL = "rYBoxController/getCharityAnimalList?pagesize=20&";
  /**
   * getAnimalsByAdopt appends adopt and startNum after the fixed pagesize=20, so any page-size
   * change for that list must be made here.
   */
  private static final String URL_ADOPT_ANIMALLIST = "rYBoxController/getAdoptAnimalList?pagesize=20&";
  private static final String URL_GRUAD_ANIMALLIST = "rYBoxController/getAdoptAnimalList?adopt=3&pagesize=20&";
  /**
   * getBoxShop relies on this constant for its frometype=1 and pagesize=45 values and only appends
   * startNum and the optional filters after them.
   */
  private static final String URL_BOX_SHOP = "rYBoxController/getBoxShop?frometype=1&pagesize=45&";
  private static final String URL_GROUP_SEARCH = "rYBoxController/getBoxShop?frometype=1&pagesize=30&ordertype=1&";
  private static final String URL_GET_TIN = "rYBoxController/getTinShop?";
  private static final String URL_CHARITY_MANAGER = "rYBoxController/getCharityManagerList?";
  private static final String URL_TIN_DETAIL_ID = "rYBoxController/getTinById?";
  private static final String URL_BOX_DETAIL_ID = "rYBoxController/getBoxDetail?";
  private static final String URL_ANIMAL_DETAIL_RELID = "rYBoxController/getAnimalDetail?";
  private static final String URL_ANIMAL_DETAIL_ID = "rYBoxController/getStarAnimalDetail?";
  private static final String URL_ANIMAL_MASTERLIST = "rYBoxController/getAnimalMasterList?";
  private static final String URL_ANIMAL_MSG = "rYBoxController/msgToAnimal?";
  private static final String URL_ANIMAL_STAR = "rYBoxController/joinAnimalStar?";
  private static final String URL_ANIMAL_NAME = "rYBoxController/nameAnimal?";
  private static final String URL_CONFIRM_ADOPT = "rYBoxController/confirmAdopt?";
  private static final String URL_PUBLISH_TASK = "rYBoxController/photoupload?";
  private static final String URL_CONFIRM_TASK = "rYBoxController/confirmTask?";
  /**
   * userLogin is the only method that uses this path. It posts userName and phoneCode, the code
   * the user received after a getPhoneCode call.
   */
  private static final String LOGIN = "account/login?";
  private static final String GET_LBS_GROUP = "findController/getLBSGroup?";
  /**
   * This is a complete query without a trailing separator. latestVersion appends nothing, so
   * adding a parameter would need a leading '&'.
   */
  private static final String GET_VERSION = "account/getversion.do?platform=2";
  private static final String GET_GROUP_LIST_OF_CLASS = "findController/getGroupListOfClass?";
  private static final String GET_GROUP_CLASS = "findController/getGroupClass?";
  private static final String GET_NEW_GROUP = "findController/getNewGroup?";
  private static final String GET_HOT_GROUP = "findController/getHotGroup?";
  private static final String FOCUS_GROUP = "groupController/focusGroup?";
  private static final String REMOVE_GROUP = "groupController/removeGroup?";
  private static final String APPLY_GROUP = "groupController/applyGroup?";
  private static final String GROUP_ACCEPT = "groupController/groupAccept?";
  private static final String PUBLISH_STORY = "storyController/publishStory?";
  private static final String GET_COMMENT = "storyController/getComment?";
  private static final String GET_LIKE_LIST = "storyController/getLikeList?";
  private static final String ADD_COMMENT = "storyController/addComment?";
  private static final String DELETE_COMMENT = "storyController/deleteComment?";
  private static final String CREATE_GROUP = "groupController/createGroup?";
  private static final String SEARCH_GROUP = "groupController/searchGroup?";
  private static final String LIKE_STORY = "storyController/likeStory?";
  private static final String GET_STORY_TIME_LINE = "storyController/getStoryTimeLine?";
  private static final String GET_USER_STORY_CONTENT = "storyController/getUserStoryContent?";
  private static final String GET_USER_STORY_RECENT_PHOTO = "storyController/getUserStoryRecentPhoto?";
  private static final String GET_STAGE_BY_ID = "storyController/getStageById?";
  private static final String GET_GROUP_MEMBER = "groupController/getGroupMember?";
  private static final String DELETE_USER_STAGE = "storyController/deleteUserStage?";
  private static final String DELETE_STAGE_FROM_GROUP = "storyController/deleteStageFromGroup?";
  private static final String INVITE_GROUP = "groupController/inviteGroup?";
  private static final String DELETE_FRIEND_BY_ID = "friendsController/deleteFriendById?";
  private static final String FRIEND_APPLY = "friendsController/friendApply?";
  private static final String GET_GROUP_BY_ID = "groupController/getGroupById?";
  private static final String EDIT_GROUP = "groupController/editGroup?";
  private static final String GET_USER_INFO_BY_ID = "userController/getUserInfoById?";
  private static final String SEARCH_USER = "userController/searchUser?";
  private static final String ENTRY_INVITE_CODE = "userController/entryInviteCode?";
  private static final String FRIEND_ACCEPT = "friendsController/friendAccept?";
  private static final String REPORT_STAGE = "storyController/reportStage?";
  private static final String BLOCK_USER = "storyController/blockUser?";
  private static final String BLOCK_USER_STAGE = "storyController/blockUserStage?";
  private static final String CHANGE_GROUP_OWNER = "groupController/changeGroupOwner?";
  private static final String SELF_INFO = "userController/selfInfo?";
  private static final String GET_USER_MSG = "userController/getUserMsg?";
  private static final String GET_USER_BADGE = "userController/getUserBadge?";
  private static final String SET_BADGE_DISPLAY = "userController/setBadgeDisplay?";
  private static final String GET_FRIENDS_LIST = "friendsController/getFriendsList?";
  private static final String GET_GROUP_LIST = "groupController/getGroupList?";
  private static final String GET_PHONE_CODE = "account/getPhoneCode?";
  private static final String EDIT_USER = "userController/editUser?";
  /**
   * This path and LOGIN_QQ are joined by WeChatUrlBuilder instead of UrlBuilder, and they are
   * requested with GET rather than POST.
   */
  private static final String LOGIN_WE_CHAT = "wx/code?";
  private static final String LOGIN_QQ = "qq/code?";
  private static final String ACCOUNT_BIND_PHONE = "userController/accountBindPhone?";
  private static final String ACCOUNT_MERGE = "userController/accountMerge?";
  /**
   * WxInvite requests this path with GET through WeChatUrlBuilder and sends the group id under the
   * name storyNo.
   */
  private static final String WX_INVITE = "web/share-content/story/token?";
  private static final String GET_USER_INVITE_CODE = "userController/getUserInviteCode?";
  private static final String CHANGE_COME_ACROSS_LOCK = "friendsController/changeComeacrosslock?";
  /**
   * The private and public timeline paths differ only in their fixed otype value, 1 here and 0 in
   * the next constant. Both already end in '&', so the token follows directly.
   */
  private static final String GET_PRIVATE_USER_TIME_LINE = "storyController/getStoryTimeLine?storyid=17594&otype=1&";
  private static final String GET_PUBLIC_USER_TIME_LINE = "storyController/getStoryTimeLine?storyid=17594&otype=0&";
  /**
   * MiniProgramInvite also builds this path through WeChatUrlBuilder, but it posts rather than
   * gets, unlike WxInvite.
   */
  private static final String MINI_PROGRAM_INVITE = "web/share-content/share-code?";
  private static final String COME_ACROSS_FRIENDS = "friendsController/comeAcrossFriends?";
  private static final String GET_NEW_COME_ACROSS_FRIENDS = "friendsController/getNewComeAcrossFriends?";
  private static final String ACTIVATE_COME_ACROSS_BY_CODE = "userController/activateComeacrossByCode?";
  private static final String ACTIVATE_COME_ACROSS = "userController/activateComeacross?";
  /**
   * TAGS, USER_TAGS and DELETE_USER_TAG have no controller prefix and sit directly under the base
   * address.
   */
  private static final String TAGS = "tags?";
  private static final String USER_TAGS = "user/tags?";
  private static final String DELETE_USER_TAG = "deleteUserTag?";
  /**
   * This path already holds its whole query: target=1 and pageSize=10. activities appends nothing,
   * so the string has no trailing separator.
   */
  private static final String ACTIVITIES = "activities?target=1&pageSize=10";
  /**
   * These two activity paths carry no query at all. The request URL is the base address plus this
   * path exactly.
   */
  private static final String GET_ACTIVITY_DATA = "version/getActivityData";
  private static final String GET_CHARM_DATA = "version/getCharmData";

  /**
   * Posts an adoption task photo together with its text for one animal. A null token ends the call
   * before anything is sent, and requestBack is never told. A null animalId throws
   * NullPointerException from toString() while the URL is being built.
   */
  public static void publishAdoptTask(String token, String txtContent, int imgMediaType,
      Long animalId,
      String photoUrl, String taskId, final RequestBack requestBack) {
    if(token==null){
      return;
    }

    // Uses build(true) where most methods here call build(). What the flag changes is decided
    // inside FGStringBuilder.
    FGStringBuilder builder = UrlBuilder(URL_PUBLISH_TASK)
        .append("token=").append(token)
        .append("&txtcontent=").append(txtContent)
        .append("&mediatype=").append(imgMediaType)
        .append("&animalid=").append(animalId.toString())
        .append("&photourl=").append(photoUrl)
        .append("&taskid=").append(taskId);
    // OkHttp calls onFailure when the call cannot complete, for example no connection, a timeout
    // or cancellation. It calls onResponse for any HTTP reply, including 4xx and 5xx statuses.
    // Those two paths are why both branches below end in netFailed.
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // requestBack is optional. Passing null makes this a request whose result is thrown away,
        // so each callback checks before use.
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        // isSuccessful is true only for status codes 200 to 299. Any other status goes to
        // netFailed, and neither the code nor the error body is passed on.
        if (response.isSuccessful()) {
          // body().string() reads the entire body into memory and closes it. netSuccess therefore
          // receives raw text, usually for the caller to parse, and never an OkHttp object.
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Posts an adoption confirmation for animalId under the caller's token. Neither argument is
   * checked, so the request goes out whatever they hold.
   */
  public static void confirmAnimal(String token, Integer animalId, final RequestBack
      requestBack) {

    // The URL is built inline as the request argument. The query is token first, then animalid,
    // giving for example rYBoxController/confirmAdopt?token=t&animalid=12.
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_CONFIRM_ADOPT)
        .append("token=").append(token)
        .append("&animalid=").append(animalId)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Sends a new name for the animal relation relId. It uses the same relid parameter that
   * msgToAnimal and getAnimalDetailByRel send. No argument is checked, and the name goes through
   * plain build().
   */
  public static void nameAnimal(String token, Integer relId, String name, final RequestBack
      requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_ANIMAL_NAME)
        .append("token=").append(token)
        .append("&relid=").append(relId)
        .append("&name=").append(name)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Has the same shape as nameAnimal, but the text is sent as msg to URL_ANIMAL_MSG. A null or
   * empty message is posted just as it is.
   */
  public static void msgToAnimal(String token, Integer relId, String msg, final RequestBack
      requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_ANIMAL_MSG)
        .append("token=").append(token)
        .append("&relid=").append(relId)
        .append("&msg=").append(msg)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Requests one page of the user's adoption tasks. Both paging values are primitive ints, so they
   * cannot be null and are always sent, as startNum and pagesize.
   */
  public static void getAdoptTask(String token, int startnum, int pagesize, final RequestBack
      requestBack) {

    // Keep the capital N in startNum. The parameter is spelled this way in every rYBoxController
    // request here, while the storyController and groupController requests use startnum.
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_USER_ADOPT_TASKLIST)
        .append("token=").append(token)
        .append("&startNum=").append(startnum)
        .append("&pagesize=").append(pagesize)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * The query matches getAdoptTask and getUserAdoptAnimals; only the path differs. Renaming a
   * paging parameter means editing all three methods.
   */
  public static void getUserAnimals(String token, int startnum, int pagesize, final RequestBack
      requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_USER_ANIMALLIST)
        .append("token=").append(token)
        .append("&startNum=").append(startnum)
        .append("&pagesize=").append(pagesize)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Lists a charity box's animals, one page at a time. The path already holds pagesize=20&, so
   * boxId "5" with startnum 40 gives getCharityAnimalList?pagesize=20&boxid=5&startNum=40.
   */
  public static void getAnimalsByCharity(String boxId, Integer startnum, final RequestBack
      requestBack) {

      FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
          (URL_CHARITY_ANIMAL)
          .append("boxid=").append(boxId)
          .append("&startNum=").append(startnum)
          .build()), new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          if (requestBack != null) {
            requestBack.netFailed();
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          if (requestBack == null) return;
          if (response.isSuccessful()) {
            requestBack.netSuccess(response.body().string());
          } else {
            requestBack.netFailed();
          }
        }
      });

  }

  /**
   * Lists adoptable animals filtered by adopt, with paging from startnum and an optional position.
   * The page size is fixed at 20 by URL_ADOPT_ANIMALLIST.
   */
  public static void getAnimalsByAdopt(String adopt, Integer startnum, Double lon, Double lat,
      final RequestBack
          requestBack) {

    FGStringBuilder builder =
        UrlBuilder(URL_ADOPT_ANIMALLIST).append("adopt=").append(adopt)
            .append("&startNum=").append(startnum);

    // Longitude and latitude are sent only as a pair. If either one is null, both are dropped and
    // the request goes out without a position.
    if (lon != null && lat != null) {
      builder.append("&lon=").append(lon).append("&lat=").append(lat);
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Places an order for a tin inside a box. URL_RYHZ_TINORDER carries frometype=9, so the query
   * reads frometype=9&token=t&boxid=3&tinid=8.
   */
  public static void getTinOrder(String token, Integer boxId, Integer tinId,
      final RequestBack requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_RYHZ_TINORDER)
        .append("token=").append(token)
        .append("&boxid=").append(boxId)
        .append("&tinid=").append(tinId)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Places an order for a whole box, with the same frometype=9 prefix as getTinOrder but without a
   * tin id.
   */
  public static void getBoxOrder(String token, Integer boxId, final RequestBack
      requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_RYHZ_BOXORDER)
        .append("token=").append(token)
        .append("&boxid=").append(boxId)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Orders count feeds for the animal relation relId. relId is turned to text with toString(), so
   * a null relId throws NullPointerException before any request is made.
   */
  public static void getFeedOrder(String token, Long relId, Integer count, final RequestBack
      requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_RYHZ_FEEDORDER)
        .append("token=").append(token)
        .append("&relid=").append(relId.toString())
        .append("&count=").append(count)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Orders a service for one animal task. A null animalTaskId throws NullPointerException from
   * toString(), and there is no earlier null check.
   */
  public static void getTaskOrder(String token, Long animalTaskId,
      final RequestBack requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_RYHZ_TASKTORDER)
        .append("token=").append(token)
        .append("&animaltaskid=").append(animalTaskId.toString())
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Starts an adoption order for animalId under frometype=9. A null id throws from toString()
   * while the URL is being built.
   */
  public static void getAdoptOrder(String token, Long animalId, final RequestBack
      requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_RYHZ_ADOPTORDER)
        .append("token=").append(token)
        .append("&animalid=").append(animalId.toString())
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Pages the animals the user has adopted. The query shape is identical to getUserAnimals, with
   * the adopt-list path in its place.
   */
  public static void getUserAdoptAnimals(String token, int startnum, int pagesize, final RequestBack
      requestBack) {

    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder
        (URL_USER_ADOPT_ANIMALLIST)
        .append("token=").append(token)
        .append("&startNum=").append(startnum)
        .append("&pagesize=").append(pagesize)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Has no parameters. URL_GET_TIN ends in '?', so the request URL ends with a bare '?' and no
   * query.
   */
  public static void getTinList(final RequestBack requestBack) {
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(URL_GET_TIN).build()), new
        Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            if (requestBack != null) {
              requestBack.netFailed();
            }
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            if (requestBack == null) return;
            if (response.isSuccessful()) {
              requestBack.netSuccess(response.body().string());
            } else {
              requestBack.netFailed();
            }
          }
        });
  }

  /**
   * Fetches one tin by tinId. No token is sent, so this detail request carries no user identity.
   */
  public static void getTinDetail(Integer tinId, final RequestBack requestBack) {
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(URL_TIN_DETAIL_ID).append("tinid=")
        .append(tinId).build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Fetches one box's details by boxId, with no token and no null check.
   */
  public static void getBoxDetail(Integer boxId, final RequestBack requestBack) {
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(URL_BOX_DETAIL_ID).append("boxid=")
        .append(boxId).build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Fetches animal details by relation id. Here relid comes before token, the reverse of the other
   * methods, and the token is not checked.
   */
  public static void getAnimalDetailByRel(String token, Integer relId, final RequestBack
      requestBack) {
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(URL_ANIMAL_DETAIL_RELID)
        .append("relid=").append(relId)
        .append("&token=").append(token)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Fetches a star animal's details by animalId alone, without a token.
   */
  public static void getAnimalDetailById(Integer animalId, final RequestBack requestBack) {
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(URL_ANIMAL_DETAIL_ID)
        .append("animalid=").append(animalId)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Uses the same path as getAnimalsByCharity but sends no startNum. The query is therefore just
   * pagesize=20&boxid=..., and the server decides where the page starts.
   */
  public static void getBoxAnimals(Integer boxId, final RequestBack requestBack) {
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(URL_CHARITY_ANIMAL).append("boxid=")
        .append(boxId).build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Pages the list of masters for one animal. The three Integer arguments are appended without
   * null checks, in the order animalid, startNum, pagesize.
   */
  public static void getAnimalMaster(Integer animalId, Integer startNum, Integer
      pageSize,
      final RequestBack requestBack) {
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(URL_ANIMAL_MASTERLIST)
        .append("animalid=").append(animalId)
        .append("&startNum=").append(startNum)
        .append("&pagesize=").append(pageSize)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Lists the managers of one charity by charityId. The method and its response handling are the
   * same as the other single-id lookups.
   */
  public static void getBoxManager(Integer charityId, final RequestBack requestBack) {
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(URL_CHARITY_MANAGER)
        .append("charityid=").append(charityId)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Loads one page of the box shop, always sending startNum. Each optional filter is appended only
   * when it is non-null: startNum 0 and searchTxt "cat" with the rest null give
   * getBoxShop?frometype=1&pagesize=45&startNum=0&searchtxt=cat.
   */
  public static void getBoxShop(Integer startNum, String searchTxt, Integer animalType,
      Integer orderType,
      final RequestBack requestBack) {
    FGStringBuilder builder = UrlBuilder(URL_BOX_SHOP).append("startNum=")
        .append(startNum);
    // The three filters are independent, so any combination of them can be sent. None of them is
    // guarded against empty strings.
    if (searchTxt != null) {
      builder.append("&searchtxt=").append(searchTxt);
    }
    if (animalType != null) {
      builder.append("&animaltype=").append(animalType);
    }
    if (orderType != null) {
      builder.append("&ordertype=").append(orderType);
    }

    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  /**
   * Rates a task log entry. An empty or null token, a null taskLogId or a negative userthink ends
   * the call silently. A userthink of 0 is accepted.
   */
  public static void pingjiaStage(String token, String taskLogId, Integer userthink, final
  RequestBack requestBack) {
    if (token == null || "".equals(token)) {
      return;
    }
    if (taskLogId == null) {
      return;
    }
    // userthink is unboxed for this comparison. A null Integer throws NullPointerException here
    // instead of returning quietly like the checks above.
    if (userthink < 0) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(URL_CONFIRM_TASK)
        .append("token=").append(token)
        .append("&tasklogid=").append(taskLogId)
        .append("&userthink=").append(userthink);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new
        Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            if (requestBack != null) {
              requestBack.netFailed();
            }
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            if (requestBack == null) return;
            if (response.isSuccessful()) {
              requestBack.netSuccess(response.body().string());
            } else {
              requestBack.netFailed();
            }
          }
        });
  }

  /**
   * Starts every request URL except the login and invite ones. It takes the builder returned by
   * FGStringBuilder.getFormat(), appends URL_HEARD and then the path, and returns it for the
   * caller to append parameters.
   */
  private static FGStringBuilder UrlBuilder(String urlPath) {
    return FGStringBuilder.getFormat().append(URL_HEARD).append(urlPath);
  }

  /**
   * Writes the base address as a literal instead of using URL_HEARD. The text is the same today,
   * but editing URL_HEARD would not move loginWeChat, loginQQ, WxInvite or MiniProgramInvite along
   * with it.
   */
  private static FGStringBuilder WeChatUrlBuilder(String urlPath) {
    return FGStringBuilder.getFormat().append("https://app-server.example/").append(urlPath);
  }

  /**
   * ********************************************** 网络请求配置 ***********************************************************
   */
  //获取手机号验证码
  public static void getPhoneCode(String phoneNum, final RequestBack requestBack) {
    // Asks the server to send a verification code to phoneNum. The number is not checked, so a
    // null or malformed value is still posted.
    FGStringBuilder builder = UrlBuilder(GET_PHONE_CODE).append("phoneNum=").append(phoneNum);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //用户登陆
  public static void userLogin(String username, String phoneCode, final RequestBack requestBack) {
    // Logs in with a user name and the phone code from getPhoneCode. Both go through build(true),
    // and neither is checked before posting.
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(LOGIN).append("userName=").append
        (username).append("&phoneCode=").append(phoneCode).build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取用户勋章信息
  public static void userBadges(String token, Long searchUserId, final RequestBack
      requestBack) {
    // Fetches badges. A searchUserId that is null or 0 is left out, and the request then carries
    // only the token.
    FGStringBuilder builder = UrlBuilder(GET_USER_BADGE)
        .append("token=").append(token);
    // Zero is treated like null here. An id of 0 is never sent as searchuserid, the same
    // convention focusGroup, inviteGroup and the block methods use.
    if (searchUserId != null && searchUserId != 0) {
      builder.append("&searchuserid=").append(String.valueOf(searchUserId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取用户好友
  public static void userFriends(String token, final RequestBack requestBack) {
    // Fetches the token holder's friend list. The token is the only parameter and is not checked
    // for null.
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(GET_FRIENDS_LIST)
        .append("token=").append(token)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取用户群组
  public static void userGroups(String token, final RequestBack requestBack) {
    // Fetches the groups of the token holder. The request is shaped like userFriends, with
    // GET_GROUP_LIST as the path.
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(GET_GROUP_LIST)
        .append("token=").append(token)
        .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取系统消息
  public static void systemMessages(String token, Long startMsgId, final RequestBack
      requestBack) {
    // Fetches system messages. startMsgId is sent only when non-null, so the first call can pass
    // null and later calls pass the id to continue from.
    FGStringBuilder builder = UrlBuilder(GET_USER_MSG)
        .append("token=").append(token);
    if (startMsgId != null) {
      builder.append("&startmsgid=").append(String.valueOf(startMsgId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //最近的动态图片
  public static void getRecentPhoto(String token, Long searchId, final RequestBack requestBack) {
    // Fetches recent story photos. searchId goes out as userid when present; when it is null, only
    // the token is sent.
    FGStringBuilder builder = UrlBuilder(GET_USER_STORY_RECENT_PHOTO)
        .append("token=").append(token);
    if (searchId != null) {
      builder.append("&userid=").append(String.valueOf(searchId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取用户自己信息
  public static void getSelfInfo(String token, final RequestBack requestBack) {
    // Only a null token is rejected here. An empty string still produces a request, unlike
    // stageContent, likeStage and the other methods that also test for "".
    if (token == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(SELF_INFO)
        .append("token=").append(token);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //编辑用户信息
  public static void editUser(String token, UserBean userBean, final RequestBack
      requestBack) {
    // Only a null userBean ends the call; the token is not checked. Each profile field below is
    // sent only when its getter returns non-null, so a partial update leaves the other fields out
    // of the query.
    if (userBean == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(EDIT_USER)
        .append("token=").append(token);
    if (userBean.getMood() != null) {
      builder.append("&mood=").append(userBean.getMood());
    }
    if (userBean.getUsernickname() != null) {
      builder.append("&usernickname=").append(userBean.getUsernickname());
    }
    if (userBean.getUserphoto() != null) {
      builder.append("&userphoto=").append(userBean.getUserphoto());
    }
    if (userBean.getUserarea() != null) {
      builder.append("&userarea=").append(userBean.getUserarea());
    }
    if (userBean.getUsersex() != null) {
      builder.append("&usersex=").append(userBean.getUsersex());
    }
    if (userBean.getUserbirthday() != null) {
      builder.append("&userbirthday=").append(userBean.getUserbirthday());
    }
    // userstorystatus is appended with no null check, so it goes out on every edit, even when the
    // other fields are all absent.
    builder.append("&userstorystatus=").append(userBean.getUserstorystatus());
    // Uses build(true), the same variant as the other requests that carry nickname, area or other
    // free text.
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //设置勋章
  public static void setBadgeDisplay(String token, Long badgeId, int isDisplay,
      final RequestBack
          requestBack) {
    // Shows or hides one badge. The badge id is sent under the name storyid and isDisplay as
    // badgedisplay. A null badgeId returns without a request.
    if (badgeId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(SET_BADGE_DISPLAY)
        .append("token=").append(token)
        .append("&badgedisplay=").append(isDisplay)
        .append("&storyid=").append(String.valueOf(badgeId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }


  //获取私有轴
  public static void getPrivateTimeline(String token, Long startStageId, final RequestBack requestBack) {
    // Fetches the private timeline. Its storyid and otype come fixed from the path constant.
    // startStageId is sent as stageid only when present, so passing null asks for the first page.
    FGStringBuilder builder = UrlBuilder(GET_PRIVATE_USER_TIME_LINE)
            .append("token=").append(token);
    if (startStageId!=null){
      builder.append("&stageid=").append(String.valueOf(startStageId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取公开时间轴
  public static void getPublicTimeline(String token, Long startStageId, final RequestBack requestBack) {
    // Mirrors getPrivateTimeline exactly except for the otype=0 carried in
    // GET_PUBLIC_USER_TIME_LINE.
    FGStringBuilder builder = UrlBuilder(GET_PUBLIC_USER_TIME_LINE)
            .append("token=").append(token);
    if (startStageId!=null){
      builder.append("&stageid=").append(String.valueOf(startStageId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //查找分类
  public static void getFindCategory(final RequestBack requestBack) {
    // Asks for top-level categories by always sending the literal parentclassid=0. The method
    // takes no arguments besides the callback.
    FGNetUtil.asyncPost(new Request.Builder().url(UrlBuilder(GET_GROUP_CLASS).append("parentclassid=0")
            .build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //查找分类的详情
  public static void getFindCategoryDetail(Integer classId, Integer maxHotNum, final RequestBack
      requestBack) {
    // A null classId returns without a request. maxHotNum is optional and is sent as maxhotnum
    // only when non-null.
    if (classId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(GET_GROUP_LIST_OF_CLASS)
        .append("classid=").append(String.valueOf(classId));
    if (maxHotNum != null) {
      builder.append("&maxhotnum=").append(String.valueOf(maxHotNum));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //查找热门
  public static void getFindHot(Integer hotStartNum, final RequestBack requestBack) {
    // With a null hotStartNum, nothing is appended and the URL ends in a bare "getHotGroup?".
    FGStringBuilder builder = UrlBuilder(GET_HOT_GROUP);
    if (hotStartNum != null) {
      builder.append("starthotnum=").append(String.valueOf(hotStartNum));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //查找附近
  public static void getFindNear(Float lon, Float lat, final RequestBack
      requestBack) {
    // Longitude and latitude are appended independently, and lat always carries its leading '&'.
    // With lon 120.5 and lat 30.2, the query is lon=120.5&lat=30.2, the floats rendered by
    // String.valueOf.
    FGStringBuilder builder = UrlBuilder(GET_LBS_GROUP);
    if (lon != null) {
      builder.append("lon=").append(String.valueOf(lon));
    }
    if (lat != null) {
      builder.append("&lat=").append(String.valueOf(lat));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //查找最新
  public static void getFindRecommend(Long storyId, final RequestBack
      requestBack) {
    // storyId is appended with a leading '&' directly after the path's '?'. With storyId 88 the
    // URL ends getNewGroup?&startstoryid=88, and with null it ends in a bare '?'.
    FGStringBuilder builder = UrlBuilder(GET_NEW_GROUP);
    if (storyId != null) {
      builder.append("&startstoryid=").append(String.valueOf(storyId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //关注或者取消关注群组
  public static void focusGroup(String token, Long groupId, int isFocus, final RequestBack
      requestBack) {
    // Follows or unfollows a group. A null token, or a groupId that is null or 0, ends the call
    // silently. isFocus is sent unchecked as focustype, and the group id goes out as storyid.
    if (token == null) {
      return;
    }
    if (groupId == null || groupId == 0) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(FOCUS_GROUP)
        .append("token=").append(token)
        .append("&storyid=").append(String.valueOf(groupId))
        .append("&focustype=").append(isFocus);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //从群里删除，或者群里退出
  public static void removeGroup(String token, Long groupId, int isGroup, final RequestBack
      requestBack) {
    // Has the same guards as focusGroup. isGroup is passed through as removetype, and no other
    // value is checked.
    if (token == null) {
      return;
    }
    if (groupId == null || groupId == 0) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(REMOVE_GROUP)
        .append("token=").append(token)
        .append("&storyid=").append(String.valueOf(groupId))
        .append("&removetype=").append(isGroup);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //申请加群
  public static void applyJoinGroup(String token, Long groupId, String applyMsg, final
      RequestBack requestBack) {
    // Requests to join a group. A missing token or a groupId that is null or 0 stops the call; a
    // null applyMsg does not.
    if (token == null) {
      return;
    }
    if (groupId == null || groupId == 0) {
      return;
    }
    // A null message is swapped for an empty string, so the applymsg parameter is always present
    // in the URL.
    if (applyMsg == null) {
      applyMsg = "";
    }
    FGStringBuilder builder = UrlBuilder(APPLY_GROUP)
        .append("token=").append(token)
        .append("&storyid=").append(String.valueOf(groupId))
        .append("&applymsg=").append(applyMsg);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //新增Stage
  public static void publishStory(String token, String text, int emuId, List<Long> storyIds,
      String sourceList, int isUserPoi, int isGroupPublic, Double lon, Double lat, String location,
      final RequestBack
          requestBack) {
    // Publishes a stage, with only the token checked. The event type and the two flags are always
    // sent; every other value is added only when it is present.
    if (token == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(PUBLISH_STORY)
        .append("token=").append(token)
        .append("&eventtype=").append(emuId)
        .append("&userstoryflag=").append(isUserPoi)
        .append("&privateflag=").append(isGroupPublic);
    // Each target id becomes its own repeated parameter. The list [3, 7] adds
    // &storyidlist=3&storyidlist=7, and a null or empty list adds nothing.
    if (storyIds!=null&&storyIds.size()>0){
      for (Long storyId:storyIds){
        builder.append("&storyidlist=").append(String.valueOf(storyId));
      }
    }
    // sourceList is appended as the given string, with no splitting or encoding in this method.
    if (sourceList != null) {
      builder.append("&sourcelist=").append(sourceList);
    }
    if (lon != null) {
      builder.append("&lon=").append(String.valueOf(lon));
    }
    if (lat != null) {
      builder.append("&lat=").append(String.valueOf(lat));
    }
    if (location != null) {
      builder.append("&location=").append(location);
    }
    // The stage text goes last, and only when it is non-null. The whole URL then passes through
    // build(true).
    if (text != null) {
      builder.append("&stagecontent=").append(text);
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取某个stage的评论列表
  public static void getCommentList(Long stageId, Long commentId, final RequestBack
      requestBack) {
    // Fetches comments for a stage without a token. A null stageId returns; commentId is an
    // optional starting point, sent only when present.
    if (stageId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(GET_COMMENT)
        .append("stageid=").append(String.valueOf(stageId));
    if (commentId != null) {
      builder.append("&commentid=").append(String.valueOf(commentId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取一个stage的点赞用户列表
  public static void getLikeList(Long stageId, int startnum, final RequestBack
      requestBack) {
    if (stageId == null) {
      return;
    }
    // The page size is fixed at 10 here, and the offset goes out in lowercase as startnum.
    // startnum 20 gives stageid=5&startnum=20&pagesize=10 for stage 5.
    FGStringBuilder builder = UrlBuilder(GET_LIKE_LIST)
        .append("stageid=").append(String.valueOf(stageId))
        .append("&startnum=").append(startnum)
        .append("&pagesize=10");

    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //对stage发表评论
  public static void publishComment(String token, Long stageId, String comment, CommentBean
      commentBean, final RequestBack
      requestBack) {
    // Posts a comment. A missing token, stageId or comment text stops the call. The text is sent
    // through build(true).
    if (token == null || stageId == null || comment == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(ADD_COMMENT)
        .append("token=").append(token)
        .append("&stageid=").append(String.valueOf(stageId))
        .append("&comment=").append(comment);
    // A non-null commentBean marks this as a reply. That comment's id and its author's id are
    // added as tocommendid and touserid, the first name spelled exactly as the server parameter.
    if (commentBean != null) {
      builder.append("&tocommendid=").append(String.valueOf(commentBean.getCommentid()));
      builder.append("&touserid=").append(String.valueOf(commentBean.getFromuser()));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //删除评论
  public static void deleteComment(String token, Long commentId, final RequestBack
      requestBack) {
    // Deletes one comment. Both the token and commentId must be non-null, or nothing is sent.
    if (token == null || commentId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(DELETE_COMMENT)
        .append("token=").append(token)
        .append("&commentid=").append(String.valueOf(commentId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //创建群
  public static void createGroup(String token, String groupName, String groupImg, int emuId,
      String location, Double lon, Double lat, final RequestBack
                                     requestBack) {
    // Only token and groupName are checked, and emuId is sent as storyType.
    if (token == null || groupName == null) {
      return;
    }
    // The group name and type are sent as storyName and storyType, the same story naming that the
    // other group requests use for group ids.
    FGStringBuilder builder = UrlBuilder(CREATE_GROUP)
        .append("token=").append(token)
        .append("&storyType=").append(emuId)
        .append("&storyName=").append(groupName);
    // The image, place name and coordinates are each optional and appended independently, so a
    // group can be created with any mix of them.
    if (groupImg != null) {
      builder.append("&storyimg=").append(groupImg);
    }
    if (location != null) {
      builder.append("&location=").append(location);
    }
    if (lon != null) {
      builder.append("&lon=").append(String.valueOf(lon));
    }
    if (lat != null) {
      builder.append("&lat=").append(String.valueOf(lat));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //搜索群
  public static void searchGroup(String searchKey, final RequestBack
      requestBack) {
    // A null or empty search key returns without a request. searchFriend, by contrast, still sends
    // a request when its key is null.
    if (searchKey == null || "".equals(searchKey)) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(SEARCH_GROUP)
        .append("searchKey=").append(searchKey);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //添加、取消 stage赞
  public static void likeStage(String token, Long stageId, int emuId, final RequestBack
      requestBack) {
    // Likes or unlikes a stage, with the choice passed as emuId. A negative emuId ends the call; 0
    // and above are sent as emuid.
    if (token == null || "".equals(token)) {
      return;
    }
    if (stageId == null) {
      return;
    }
    if (emuId < 0) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(LIKE_STORY)
        .append("token=").append(token)
        .append("&stageid=").append(String.valueOf(stageId))
        .append("&emuid=").append(emuId);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取用户的故事
  public static void userStory(String token, Long searchUserId, Long endStageId,
      final RequestBack requestBack) {
    // Loads one user's stages. Both an empty token and a null searchUserId stop the call.
    // endStageId is an optional cursor sent as stageid.
    if (token == null || "".equals(token)) {
      return;
    }
    if (searchUserId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(GET_USER_STORY_CONTENT)
        .append("token=").append(token)
        .append("&userid=").append(String.valueOf(searchUserId));
    if (endStageId != null) {
      builder.append("&stageid=").append(String.valueOf(endStageId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取群的时间轴
  public static void groupStory(String token, Long searchGroupId, Long endStageId,
      final RequestBack
          requestBack) {
    // Only the group id is required. The token is appended only when present, so the timeline can
    // be requested without a signed-in user.
    if (searchGroupId == null) {
      return;
    }
    // storyid comes first in this query because it is the one parameter that is always present.
    FGStringBuilder builder = UrlBuilder(GET_STORY_TIME_LINE)
        .append("storyid=").append(String.valueOf(searchGroupId));
    if (token != null) {
      builder.append("&token=").append(token);
    }
    if (endStageId != null) {
      builder.append("&stageid=").append(String.valueOf(endStageId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取单个stage故事
  public static final void stageContent(String token, Long stageId, final RequestBack
      requestBack) {
    // Fetches one stage by id. The final modifier on a static method only prevents hiding in a
    // subclass and does not change how callers use it.
    if (token == null || "".equals(token)) {
      return;
    }
    if (stageId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(GET_STAGE_BY_ID)
        .append("token=").append(token)
        .append("&stageid=").append(String.valueOf(stageId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取群成员
  public static void groupMember(String token, int startnum, Long storyId, final
  RequestBack requestBack) {
    if (token == null || "".equals(token)) {
      return;
    }
    if (storyId == null) {
      return;
    }
    // The page size is fixed at 15 members, and the offset is sent as the caller's startnum.
    FGStringBuilder builder = UrlBuilder(GET_GROUP_MEMBER)
        .append("token=").append(token)
        .append("&storyid=").append(String.valueOf(storyId))
        .append("&startnum=").append(startnum)
        .append("&pagesize=15");
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //删除故事
  public static void deleteStage(String token, Long stageId, boolean isPrivate, Long
      storyId, final RequestBack requestBack) {
    // Deletes a stage from the private list when isPrivate is true, or from a group otherwise.
    // Only the group case requires storyId.
    if (token == null || "".equals(token)) {
      return;
    }
    if (stageId == null) {
      return;
    }
    // A group deletion without a group id returns before a builder is created. A private deletion
    // ignores storyId entirely, even when it is non-null.
    if (!isPrivate && storyId == null) {
      return;
    }

    FGStringBuilder builder;
    // The branch picks both the path and whether storyid is sent. Stage 9 in group 4 gives
    // deleteStageFromGroup?storyid=4&token=t&stageid=9.
    if (isPrivate) {
      builder = UrlBuilder(DELETE_USER_STAGE);
    } else {
      builder = UrlBuilder(DELETE_STAGE_FROM_GROUP)
          .append("storyid=").append(String.valueOf(storyId));
    }
    // The token always carries a leading '&'. In the private case it follows the path's '?'
    // directly, as in deleteUserStage?&token=t&stageid=9.
    builder.append("&token=").append(token)
        .append("&stageid=").append(String.valueOf(stageId));

    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //邀请加群
  public static void inviteGroup(Long groupId, String myToken, String msg, Long toUser,
      final RequestBack
          requestBack) {
    // All three ids must be present, and a group or target user id of 0 counts as missing. The
    // invite message is optional and sent as invitemsg.
    if (groupId == null || groupId == 0
        || myToken == null
        || toUser == null || toUser == 0) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(INVITE_GROUP)
        .append("storyid=").append(String.valueOf(groupId))
        .append("&token=").append(myToken)
        .append("&touserid=").append(String.valueOf(toUser));
    if (msg != null) {
      builder.append("&invitemsg=").append(msg);
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //删除好友
  public static void deleteFriend(String myToken, Long friendId, final RequestBack
      requestBack) {
    // Removes a friend. A friendId of 0 is rejected along with null, so no request can name user
    // 0.
    if (myToken == null) {
      return;
    }
    if (friendId == null || friendId == 0) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(DELETE_FRIEND_BY_ID)
        .append("token=").append(myToken)
        .append("&friendid=").append(String.valueOf(friendId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //朋友申请申请
  public static void friendApply(String myToken, Long targetId, String msg, final
  RequestBack requestBack) {
    // Sends a friend request. The target must be a non-zero id, and the note is added as applytxt
    // only when it is non-null.
    if (myToken == null) {
      return;
    }
    if (targetId == null || targetId == 0) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(FRIEND_APPLY)
        .append("token=").append(myToken)
        .append("&touserid=").append(String.valueOf(targetId));
    if (msg != null) {
      builder.append("&applytxt=").append(msg);
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取单个群信息
  public static void getGroupById(Long groupId, final RequestBack requestBack) {
    // Fetches a group by id. A null groupId leaves the query empty, but the request is still sent,
    // and the server's reply goes to the callback as usual.
    FGStringBuilder builder = UrlBuilder(GET_GROUP_BY_ID);
    if (groupId != null) {
      builder.append("storyid=").append(String.valueOf(groupId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //编辑群组信息
  public static void editGroup(String myToken, GroupBean groupBean, final RequestBack
      requestBack) {
    // Only a null groupBean ends the call. The token and every field are appended only as
    // available, so an absent storyid yields editGroup?&token=t....
    if (groupBean == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(EDIT_GROUP);
    if (groupBean.getStoryid() != null) {
      builder.append("storyid=").append(String.valueOf(groupBean.getStoryid()));
    }
    // The token is added with no null check, between the optional storyid and the optional fields.
    builder.append("&token=").append(myToken);
    if (groupBean.getStoryname() != null) {
      builder.append("&storyName=").append(groupBean.getStoryname());
    }
    if (groupBean.getStoryimg() != null) {
      builder.append("&storyImg=").append(groupBean.getStoryimg());
    }
    if (groupBean.getStorycomment() != null) {
      builder.append("&storyComment=").append(groupBean.getStorycomment());
    }
    if (groupBean.getLocation() != null) {
      builder.append("&location=").append(groupBean.getLocation());
    }

    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取某个用户信息
  public static final void getUserInfoById(Long userId, final RequestBack
      requestBack) {
    // A null userId still produces a request, to getUserInfoById? with no query, instead of
    // returning early.
    FGStringBuilder builder = UrlBuilder(GET_USER_INFO_BY_ID);
    if (userId != null) {
      builder.append("userid=").append(String.valueOf(userId));
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //搜索好友
  public static void searchFriend(String searchKey, final RequestBack requestBack) {
    // The keyword is sent as searchkeyword only when it is non-null. An empty key still produces a
    // request, which searchGroup would refuse.
    FGStringBuilder builder = UrlBuilder(SEARCH_USER);
    if (searchKey != null) {
      builder.append("searchkeyword=").append(searchKey);
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build(true)), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取最新版本
  public static void latestVersion(final RequestBack requestBack) {
    // Uses asyncGet instead of asyncPost, and the path is sent exactly as defined because
    // GET_VERSION already carries platform=2.
    FGNetUtil.asyncGet(new Request.Builder().url(UrlBuilder(GET_VERSION).build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //输入邀请码
  public static void entryInviteCode(String myToken, String inviteCode, final RequestBack
      requestBack) {
    // Both the token and the code must be non-null; an empty code is still sent.
    if (myToken == null || inviteCode == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(ENTRY_INVITE_CODE)
        .append("token=").append(myToken)
        .append("&invitecode=").append(inviteCode);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //同意加群
  public static final void agreeAddStory(String myToken, Long msgId, final RequestBack
      requestBack) {
    // Accepts a group invitation or application identified by msgId. reply=1 is hard-coded, so
    // this method can only accept, never decline.
    if (myToken == null || msgId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(GROUP_ACCEPT)
        .append("token=").append(myToken)
        .append("&reply=1")
        .append("&msgid=").append(String.valueOf(msgId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //同意加好友
  public static void agreeAddFriend(String myToken, Long msgId, final RequestBack
      requestBack) {
    // Has the same structure as agreeAddStory, sent to FRIEND_ACCEPT. It again carries a fixed
    // reply=1 together with the message id.
    if (myToken == null || msgId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(FRIEND_ACCEPT)
        .append("token=").append(myToken)
        .append("&reply=1")
        .append("&msgid=").append(String.valueOf(msgId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //举报
  public static void reportStage(String myToken, Long targetId, String msg, Integer type,
      final RequestBack requestBack) {
    // Reports a target. The token, a non-zero targetId and a report type are required; the
    // optional note goes out as msgtxt.
    if (myToken == null) {
      return;
    }
    if (targetId == null || targetId == 0) {
      return;
    }
    if (type == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(REPORT_STAGE)
        .append("targetid=").append(String.valueOf(targetId))
        .append("&token=").append(myToken)
        .append("&reporttype=").append(String.valueOf(type));
    if (msg != null) {
      builder.append("&msgtxt=").append(msg);
    }
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //屏蔽某人
  public static void blockUser(String myToken, Long blockUserId, final RequestBack
      requestBack) {
    // Blocks a user by id. A null or zero blockUserId stops the call, just as a missing token
    // does.
    if (myToken == null) {
      return;
    }
    if (blockUserId == null || blockUserId == 0) {
      return;
    }

    FGStringBuilder builder = UrlBuilder(BLOCK_USER)
        .append("token=").append(myToken)
        .append("&blockuserid=").append(String.valueOf(blockUserId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //屏蔽某个stage
  public static void blockUserStage(String myToken, Long stageId, final RequestBack
      requestBack) {
    // Hides a single stage. The checks match blockUser, with the stage id in place of the user id.
    if (myToken == null) {
      return;
    }
    if (stageId == null || stageId == 0) {
      return;
    }

    FGStringBuilder builder = UrlBuilder(BLOCK_USER_STAGE)
        .append("token=").append(myToken)
        .append("&stageid=").append(String.valueOf(stageId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //微信登陆
  public static void loginWeChat(String code, int loginType, final RequestBack requestBack) {
    // Exchanges a login code for a session using GET. loginType is sent as fromtype, and only a
    // null code stops the call.
    if (code == null) {
      return;
    }
    FGStringBuilder builder = WeChatUrlBuilder(LOGIN_WE_CHAT)
        .append("code=").append(code)
        .append("&fromtype=").append(String.valueOf(loginType));
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //QQ登陆
  public static void loginQQ(String code, int loginType, final RequestBack requestBack) {
    // Identical to loginWeChat except for the LOGIN_QQ path, so the same code and fromtype pair is
    // sent.
    if (code == null) {
      return;
    }
    FGStringBuilder builder = WeChatUrlBuilder(LOGIN_QQ)
        .append("code=").append(code)
        .append("&fromtype=").append(String.valueOf(loginType));
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取邀请码或分享链接
  public static void WxInvite(String myToken, Long storyId, final RequestBack requestBack) {
    // Fetches share content for a group over GET. The group id goes out as storyNo, and both
    // arguments are required.
    if (myToken == null) {
      return;
    }
    if (storyId == null) {
      return;
    }
    FGStringBuilder builder = WeChatUrlBuilder(WX_INVITE)
        .append("token=").append(myToken)
        .append("&storyNo=").append(String.valueOf(storyId));
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  //获取小程序码
  public static void MiniProgramInvite(String myToken, Long storyId, final RequestBack requestBack) {
    // The single group id is sent under the plural name storyIds, and this request is a POST,
    // unlike WxInvite.
    if (myToken == null) {
      return;
    }
    if (storyId == null) {
      return;
    }
    FGStringBuilder builder = WeChatUrlBuilder(MINI_PROGRAM_INVITE)
            .append("token=").append(myToken)
            .append("&storyIds=").append(String.valueOf(storyId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  //管理人员
  public static void ManageRelation(String myToken, Long storyId, Long userId, int serviceLevel, final RequestBack requestBack) {
    // Changes a member's role in a group. All three ids are required. userId is sent as
    // changeowner and serviceLevel, unchecked, as relationlevel.
    if (myToken == null) {
      return;
    }
    if (storyId == null) {
      return;
    }
    if (userId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(CHANGE_GROUP_OWNER)
        .append("token=").append(myToken)
        .append("&storyid=").append(String.valueOf(storyId))
        .append("&changeowner=").append(String.valueOf(userId))
        .append("&relationlevel=").append(serviceLevel);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });

  }

  //邂逅好友列表
  public static void ComeAcrossFriends(String myToken, final RequestBack requestBack) {
    // Fetches the encounter-friends list over GET, with the token as the only parameter.
    if (myToken == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(COME_ACROSS_FRIENDS)
            .append("token=").append(myToken);
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取最新的邂逅好友
  public static void GetNewComeAcrossFriends(String myToken, int startNum, int pageSize, final RequestBack requestBack) {
    // Pages newly met friends over GET, using the caller's startnum and pagesize.
    if (myToken == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(GET_NEW_COME_ACROSS_FRIENDS)
            .append("token=").append(myToken)
            .append("&startnum=").append(startNum)
            .append("&pagesize=").append(pageSize);
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //满足要求激活邂逅功能
  public static void ActivateComeAcross(String myToken, final RequestBack requestBack) {
    // Asks the server to switch on the encounter feature for the token holder. Any eligibility
    // rules are applied by the server, since nothing here checks them.
    if (myToken == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(ACTIVATE_COME_ACROSS)
            .append("token=").append(myToken);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //填写激活码激活邂逅功能
  public static void ActivateComeAcrossByCode(String myToken, String activateCode, final RequestBack requestBack) {
    // Activates the encounter feature with a code sent as activateCode. A null token or code ends
    // the call first.
    if (myToken == null) {
      return;
    }
    if (activateCode == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(ACTIVATE_COME_ACROSS_BY_CODE)
            .append("token=").append(myToken)
            .append("&activateCode=").append(activateCode);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取所有标签
  public static void Tags(final RequestBack requestBack) {
    // Fetches all tags over GET with no parameters, so the URL ends in a bare "tags?".
    FGStringBuilder builder = UrlBuilder(TAGS);
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //上传用户标签
  public static void UserTags(String myToken, String userTagsJson, final RequestBack requestBack) {
    // Posts the user's tags as one JSON string. A null token or null JSON returns before anything
    // else happens.
    if (myToken == null) {
      return;
    }
    if (userTagsJson == null) {
      return;
    }
    try {
      // The JSON is percent-encoded with URLEncoder before appending. For example, {"a":1} becomes
      // %7B%22a%22%3A1%7D, and spaces become '+'.
      FGStringBuilder builder = UrlBuilder(USER_TAGS)
              .append("token=").append(myToken)
              .append("&userTags=").append(URLEncoder.encode(userTagsJson, "UTF-8"));
      FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          if (requestBack != null) {
            requestBack.netFailed();
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          if (requestBack == null) return;
          if (response.isSuccessful()) {
            requestBack.netSuccess(response.body().string());
          } else {
            requestBack.netFailed();
          }
        }
      });
    } catch (UnsupportedEncodingException e) {
      // UTF-8 support is required of every Java platform, so this branch is not expected to run.
      // If it did, the stack trace would be printed and requestBack would get no call.
      e.printStackTrace();
    }

  }

  //修改用户邂逅锁
  public static void ChangeComeAcrossLock(String myToken, Long friendId, Integer userComeAcrossLock, final RequestBack requestBack) {
    // Sets the encounter lock for one friend. The friend id is sent as userNum and the lock value
    // as comeacrosslock. All three arguments are required.
    if (myToken == null) {
      return;
    }
    if (friendId == null) {
      return;
    }
    if (userComeAcrossLock == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(CHANGE_COME_ACROSS_LOCK)
            .append("token=").append(myToken)
            .append("&userNum=").append(String.valueOf(friendId))
            .append("&comeacrosslock=").append(String.valueOf(userComeAcrossLock));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //生产用户邀请码
  public static void getUserInviteCode(String myToken, final RequestBack requestBack){
    // Asks the server to generate an invite code for the token holder, using POST.
    if (myToken == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(GET_USER_INVITE_CODE)
            .append("token=").append(myToken);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //删除用户标签
  public static void deleteUserTag(String myToken, Integer tagId, final RequestBack requestBack){
    // Removes one tag from the user. A null token or tagId stops the call, and the id is sent as
    // tagId.
    if (myToken == null) {
      return;
    }
    if (tagId == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(DELETE_USER_TAG)
            .append("token=").append(myToken)
            .append("&tagId=").append(String.valueOf(tagId));
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取活动
  public static void activities( final RequestBack requestBack) {
    // Fetches the activity list over GET. target and pageSize are fixed in the ACTIVITIES path, so
    // callers cannot change the page size.
    FGStringBuilder builder = UrlBuilder(ACTIVITIES);
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取活动数据
  public static void getActivityData( final RequestBack requestBack) {
    // Fetches activity data over GET. The path has no query, so the URL is exactly the base
    // address plus "version/getActivityData".
    FGStringBuilder builder = UrlBuilder(GET_ACTIVITY_DATA);
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //获取魅力值数据
  public static void getCharmData( final RequestBack requestBack) {
    // Works like getActivityData, but against GET_CHARM_DATA.
    FGStringBuilder builder = UrlBuilder(GET_CHARM_DATA);
    FGNetUtil.asyncGet(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //绑定手机号
  public static void accountBindPhone(String myToken, String phoneNumber, String phoneCode,
                                      final RequestBack requestBack) {
    // Binds a phone number to the account. The token, the number and the code from getPhoneCode
    // must all be non-null.
    if (myToken == null) {
      return;
    }
    if (phoneNumber == null) {
      return;
    }
    if (phoneCode == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(ACCOUNT_BIND_PHONE)
            .append("token=").append(myToken)
            .append("&phoneNum=").append(phoneNumber)
            .append("&phoneCode=").append(phoneCode);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  //帐号合并
  public static void accountMerge(String hostToken, String followToken, final RequestBack requestBack) {
    // Merges two accounts. It sends tokenHost and tokenFollow instead of the single token used
    // elsewhere, and both must be non-null.
    if (hostToken == null) {
      return;
    }
    if (followToken == null) {
      return;
    }
    FGStringBuilder builder = UrlBuilder(ACCOUNT_MERGE)
            .append("tokenHost=").append(hostToken)
            .append("&tokenFollow=").append(followToken);
    FGNetUtil.asyncPost(new Request.Builder().url(builder.build()), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (requestBack != null) {
          requestBack.netFailed();
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (requestBack == null) return;
        if (response.isSuccessful()) {
          requestBack.netSuccess(response.body().string());
        } else {
          requestBack.netFailed();
        }
      }
    });
  }

  /**
   * Receives the outcome of one request. Both methods are called from inside the OkHttp Callback
   * and not from the method that started the request. A method that returns early calls neither.
   */
  public interface RequestBack {
    /**
     * data is the complete response body as text, for example a JSON document, delivered only for
     * statuses 200 to 299.
     */
    public void netSuccess(String data);

    /**
     * A transport failure and a non-2xx status both arrive here with no arguments, so an
     * implementation cannot tell the two apart.
     */
    public void netFailed();
  }
}
