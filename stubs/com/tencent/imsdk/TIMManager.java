// Stand-in for the Tencent IM SDK (com.tencent.imsdk.TIMManager): login, group membership and sending as state, plus public cloud-side methods that play the other members and the server; no network. Not the SDK.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_NOT_GROUP_MEMBER = 10007;
    public static final int ERR_INVALID_GROUP_ID = 10015;
    public static final int ERR_USER_SIG_EMPTY = 70002;
    private static final TIMManager sInstance = new TIMManager();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMUserStatusListener userStatusListener;
    private String loginUser;
    private final Set<String> joinedGroups = new HashSet<>();
    private final Set<String> dismissedGroups = new HashSet<>();
    private final List<TIMMessage> sentMessages = new ArrayList<>();

    public static TIMManager getInstance() {
        return sInstance;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void login(String identifier, String userSig, TIMCallBack callback) {
        if (userSig == null || userSig.isEmpty()) {
            post(() -> callback.onError(ERR_USER_SIG_EMPTY, "userSig is empty"));
            return;
        }
        loginUser = identifier;
        post(callback::onSuccess);
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        if (loginUser == null) {
            post(() -> callback.onError(ERR_NOT_LOGGED_IN, "not logged in"));
        } else if (dismissedGroups.contains(groupId)) {
            post(() -> callback.onError(ERR_INVALID_GROUP_ID, "group " + groupId + " does not exist"));
        } else {
            joinedGroups.add(groupId);
            post(callback::onSuccess);
        }
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        if (loginUser == null) {
            post(() -> callback.onError(ERR_NOT_LOGGED_IN, "not logged in"));
        } else if (!joinedGroups.remove(groupId)) {
            post(() -> callback.onError(ERR_NOT_GROUP_MEMBER, "not a member of " + groupId));
        } else {
            post(callback::onSuccess);
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    void send(TIMConversation conversation, TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        if (loginUser == null) {
            post(() -> callback.onError(ERR_NOT_LOGGED_IN, "not logged in"));
        } else if (conversation.getType() == TIMConversationType.Group && !joinedGroups.contains(conversation.getPeer())) {
            post(() -> callback.onError(ERR_NOT_GROUP_MEMBER, "not a member of " + conversation.getPeer()));
        } else {
            msg.sender = loginUser;
            msg.conversation = conversation;
            sentMessages.add(msg);
            post(() -> callback.onSuccess(msg));
        }
    }

    // cloud side: the messages this client has sent, as the server received them
    public List<TIMMessage> getSentMessages() {
        return sentMessages;
    }

    // cloud side: sender sends elem to a group (peer = group id) or to this user (type C2C, peer ignored);
    // delivered only to a logged-in user, and for a group only to a member
    public void receiveMessage(TIMConversationType type, String peer, String sender, TIMElem elem) {
        if (loginUser == null || (type == TIMConversationType.Group && !joinedGroups.contains(peer))) return;
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        msg.sender = sender;
        msg.conversation = new TIMConversation(type, type == TIMConversationType.C2C ? sender : peer);
        deliver(msg);
    }

    // cloud side: the same account logs in on another device
    public void forceOffline() {
        loginUser = null;
        post(() -> {
            if (userStatusListener != null) userStatusListener.onForceOffline();
        });
    }

    // cloud side: the group's owner dismisses it; members get a group system notice
    public void dismissGroup(String groupId) {
        dismissedGroups.add(groupId);
        if (!joinedGroups.remove(groupId) || loginUser == null) return;
        TIMMessage msg = new TIMMessage();
        msg.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, groupId));
        msg.sender = "@TIM#SYSTEM";
        msg.conversation = new TIMConversation(TIMConversationType.System, "");
        deliver(msg);
    }

    private void deliver(TIMMessage msg) {
        post(() -> {
            for (TIMMessageListener l : new ArrayList<>(messageListeners)) l.onNewMessages(Collections.singletonList(msg));
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
