/*
 * Singleton that caches the friend list and the pending friend-request list, fills them through
 * network operations run by RequestExecutor, and delivers results to the caller's ResultCallback.
 * fetchAbsFriends and getFriends only queue work; the operations run later and write into the
 * cache through synchronized setters. getAbsFriends builds the combined view: requests first, then
 * friends, with the first item of each group marked for display. addFriend and removeFriend edit
 * the cached list locally.
 */
package com.evdavan.sdk.login;

import android.content.Context;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.StandardBaseResult;

import java.util.ArrayList;
import java.util.List;

public final class FriendManager {

    private static final FriendManager INSTANCE = new FriendManager();

    private FriendManager() {
    }

    public static final FriendManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null means not loaded yet; clearLists resets both lists to this state.
     */
    private List<Friend> friends;
    private List<FriendRequest> friendRequests;

    /**
     * 合并好友请求列表和好友列表
     */
    private synchronized List<AbsFriend> mergeLists(List<FriendRequest> requests, List<Friend> friends) {

        this.friendRequests = requests;
        this.friends = friends;
        final List<AbsFriend> friendList = this.getAbsFriends();
        return friendList;
    }

    private synchronized void setFriends(List<Friend> friends) {

        this.friends = friends;
    }

    /**
     * Always returns null; the merged list reaches the caller as the result object passed to the
     * callback.
     */
    public final synchronized List<AbsFriend> fetchAbsFriends(final Context context, RequestExecutor.ResultCallback listener) {

        ApiRequest request =
                new ApiRequest.Builder().setUrl("正在获取好友列表...").setCallback(listener).setOperation(new RequestExecutor.NetworkOperation() {

                    @Override
                    public final StandardBaseResult onExecuteEvdavanNetworkInterface() {

                        StandardBaseResult result = null;
                        Account account = SdkCore.getInstance().getAccount(context);
                        ApiClient client = new ApiClient(context);
                        // 先请求好友请求列表
                        StandardBaseResult<List<FriendRequest>> requests = client.getFriendRequests(account);
                        // The result object is chosen as follows: the friends result if its code
                        // is 0, else the requests result if its code is 0, else the failed friends
                        // result. For example, requests succeed and friends fail, so the requests
                        // result is used; the merged data is set on whichever is chosen.
                        if (requests.getCode() == 0) {
                            result = requests;
                        }
                        // 再请求好友列表
                        StandardBaseResult<List<Friend>> friends = client.getFriends(account);
                        if (friends.getCode() == 0) {
                            result = friends;
                        }

                        if (result == null) {
                            result = friends;
                        }
                        // A list that came back null is simply left out of the merged view.
                        List<AbsFriend> data = mergeLists(requests.getResult(), friends.getResult());
                        result.setResult(data);
                        return result;
                    }
                }).build();
        RequestExecutor.getInstance().sendRequest(context, request);
        return null;
    }

    public final synchronized List<Friend> getFriends(final Context context, RequestExecutor.ResultCallback listener, boolean refresh) {

        List<Friend> friends = null;
        // The cache is returned at once when present and refresh is false; otherwise the method
        // returns null and the callback receives the server list, which also replaces the cache.
        if (refresh || this.friends == null) {

            ApiRequest request =
                    new ApiRequest.Builder().setUrl("正在获取好友列表...").setCallback(listener).setOperation(new RequestExecutor.NetworkOperation() {

                        @Override
                        public final StandardBaseResult onExecuteEvdavanNetworkInterface() {

                            Account account = SdkCore.getInstance().getAccount(context);
                            StandardBaseResult<List<Friend>> result = new ApiClient(context).getFriends(account);
                            // 缓存好友列表
                            setFriends(result.getResult());
                            return result;
                        }

                    }).build();
            RequestExecutor.getInstance().sendRequest(context, request);
        } else {
            friends = this.friends;
        }
        return friends;
    }

    public final void deleteFriend(final Context context, final AbsFriend friend, RequestExecutor.ResultCallback listener) {

        ApiRequest request =
                new ApiRequest.Builder().setUrl("正在删除好友，请稍候...").setCallback(listener).setOperation(new RequestExecutor.NetworkOperation() {

                    @Override
                    public final StandardBaseResult onExecuteEvdavanNetworkInterface() {

                        Account account = SdkCore.getInstance().getAccount(context);
                        return new ApiClient(context).deleteFriend(account, friend.getUserId());
                    }
                }).build();
        RequestExecutor.getInstance().sendRequest(context, request);
    }

    /**
     * 增加好友
     *
     * @param friend 待增加好友
     */
    public final synchronized void addFriend(Friend friend) {
        // Ignored until the list has been loaded.
        if (this.friends != null) {
            this.friends.add(friend);
        }
    }

    public final synchronized List<AbsFriend> getAbsFriends() {

        List<AbsFriend> friendList = null;
        // Returns null when neither list is loaded, and an empty list when both are loaded but
        // empty.
        if (this.friendRequests != null || this.friends != null) {

            friendList = new ArrayList<AbsFriend>();
            if (this.friendRequests != null && !this.friendRequests.isEmpty()) {
                // The mark is set on the cached objects themselves: requests [r1, r2] and friends
                // [f1] give [r1*, r2, f1*].
                friendRequests.get(0).setShowMark(true);
                friendList.addAll(this.friendRequests);
            }
            if (this.friends != null && !this.friends.isEmpty()) {
                friends.get(0).setShowMark(true);
                friendList.addAll(this.friends);
            }
        }
        return friendList;
    }

    /**
     * 删除指定的好友
     */
    public final synchronized void removeFriend(Friend friendToDelete) {
        if (this.friends != null) {
            // Removal matches by equals, and only the first match is removed.
            this.friends.remove(friendToDelete);
        }
    }

    /**
     * 置空好友和申请列表
     */
    public final void clearLists() {
        this.friendRequests = null;
        this.friends = null;
    }
}
