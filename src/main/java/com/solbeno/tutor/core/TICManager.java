/*
 * Keeps one shared session: init wires the TRTC, IM and board SDK listeners, login stores the
 * credentials, joinClassroom and trtcListener's onEnterRoom complete a join, and quitClassroom
 * undoes it. The current classroom option and the pending joinCallback are the state shared
 * between these calls and the listeners. The IM listener filters group traffic by the current
 * class id, and onEnterRoom consumes joinCallback at most once. Calls must go init, then login,
 * then joinClassroom, because each later step reads what the earlier one stored.
 */
package com.solbeno.tutor.core;

import android.content.Context;
import android.os.Bundle;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

// Joins the IM group, TRTC room and whiteboard of a class and turns their events (all delivered on
// the main thread) into the TIC listeners' callbacks.
public class TICManager {

    /**
     * module is "IM" or "TRTC" and tells which SDK failed; data is null except for sent messages,
     * which pass the TIMMessage that was sent.
     */
    public interface TICCallback {
        void onSuccess(Object data);

        void onError(String module, int errCode, String errMsg);
    }

    /**
     * Text and custom callbacks fire once per element, split by whether the message came from a
     * group; onTICRecvMessage fires once per whole message, after them.
     */
    public interface TICMessageListener {
        void onTICRecvTextMessage(String fromUserId, String text);

        void onTICRecvCustomMessage(String fromUserId, byte[] data);

        void onTICRecvGroupTextMessage(String fromUserId, String text);

        void onTICRecvGroupCustomMessage(String fromUserId, byte[] data);

        void onTICRecvMessage(TIMMessage message);
    }

    /**
     * Fed from TRTC room events plus the IM group-deletion notice; member lists always hold
     * exactly one user id.
     */
    public interface TICEventListener {
        void onTICUserVideoAvailable(String userId, boolean available);

        void onTICUserSubStreamAvailable(String userId, boolean available);

        void onTICUserAudioAvailable(String userId, boolean available);

        void onTICVideoDisconnect(int errCode, String errMsg);

        void onTICMemberJoin(List<String> userList);

        void onTICMemberQuit(List<String> userList);

        void onTICClassroomDestroy();

        void onTICSendOfflineRecordInfo(int code, String desc);
    }

    public interface TICIMStatusListener {
        void onTICForceOffline();
    }

    /**
     * Created eagerly; all callers share this instance and its listener lists.
     */
    private static final TICManager sInstance = new TICManager();
    private final List<TICMessageListener> messageListeners = new ArrayList<>();
    private final List<TICEventListener> eventListeners = new ArrayList<>();
    private final List<TICIMStatusListener> statusListeners = new ArrayList<>();
    /**
     * Set by init and by a successful login; joinClassroom and onEnterRoom read them for TRTC
     * entry and board auth, so they must be set before a join.
     */
    private int sdkAppId;
    private String userId, userSig;
    private TRTCCloud trtcCloud;
    private TEduBoardController board;
    /**
     * The class being joined or joined; it is set before the IM join completes, so incoming group
     * messages are already filtered against it, and quitClassroom clears it.
     */
    private TICClassroomOption classroom;
    /**
     * Pending join result; it is set only once the IM group join succeeds and is consumed by
     * onEnterRoom.
     */
    private TICCallback joinCallback;

    public static TICManager getInstance() {
        return sInstance;
    }

    /**
     * Must run before any other method: trtcCloud and board are only created here, and later calls
     * dereference them. The TRTC instance is the shared one, so its single listener slot is taken
     * by trtcListener.
     */
    public void init(Context context, int sdkAppId) {
        this.sdkAppId = sdkAppId;
        trtcCloud = TRTCCloud.sharedInstance(context);
        trtcCloud.setListener(trtcListener);
        board = new TEduBoardController(context);
        TIMManager.getInstance().addMessageListener(imListener);
        // A force-offline from IM reaches every registered TICIMStatusListener.
        TIMManager.getInstance().setUserStatusListener(() -> each(statusListeners, TICIMStatusListener::onTICForceOffline));
    }

    public TRTCCloud getTRTCClound() {
        return trtcCloud;
    }

    public TEduBoardController getBoardController() {
        return board;
    }

    /**
     * The credentials are stored only on success; a failed login leaves earlier values in place.
     */
    public void login(String userId, String userSig, TICCallback callback) {
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                TICManager.this.userId = userId;
                TICManager.this.userSig = userSig;
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("IM", code, desc);
            }
        });
    }

    // IM group, then TRTC room (both named by the class id), then board init; success after all three.
    public void joinClassroom(TICClassroomOption option, TICCallback callback) {
        // Detaches the previous class's board callback so it stops receiving events from the
        // reused board controller.
        if (classroom != null) board.removeCallback(classroom.boardCallback);
        classroom = option;
        // Example: classId 1234 joins IM group "1234" and, only after that succeeds, TRTC room
        // 1234.
        TIMManager.getInstance().applyJoinGroup(String.valueOf(option.classId), "", new TIMCallBack() {
            @Override
            public void onSuccess() {
                // Stored only now, so an IM failure reports through callback directly and never
                // leaves a pending join for onEnterRoom.
                joinCallback = callback;
                TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
                params.sdkAppId = sdkAppId;
                params.userId = userId;
                params.userSig = userSig;
                params.roomId = option.classId;
                // The outcome arrives later in trtcListener.onEnterRoom, which finishes the join.
                trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("IM", code, desc);
            }
        });
    }

    // Being out of the group already (logged out, not a member) counts as success.
    public void quitClassroom(boolean clearBoard, TICCallback callback) {
        // Clearing joinCallback right after the exit means a late onEnterRoom finds nothing to
        // report.
        trtcCloud.exitRoom();
        TICClassroomOption option = classroom;
        classroom = null;
        joinCallback = null;
        // With no class joined, the board is left untouched and the group id passed to quitGroup
        // below is the empty string.
        if (option != null) {
            if (clearBoard) board.reset();
            board.removeCallback(option.boardCallback);
        }
        TIMManager.getInstance().quitGroup(groupId(option), new TIMCallBack() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                if (code == TIMManager.ERR_NOT_LOGGED_IN || code == TIMManager.ERR_NOT_GROUP_MEMBER) {
                    callback.onSuccess(null);
                } else {
                    callback.onError("IM", code, desc);
                }
            }
        });
    }

    public void sendGroupTextMessage(String text, TICCallback callback) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        // With no classroom, the peer is the empty group id that groupId returns.
        send(TIMConversationType.Group, groupId(classroom), elem, callback);
    }

    public void sendGroupCustomMessage(byte[] data, TICCallback callback) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        send(TIMConversationType.Group, groupId(classroom), elem, callback);
    }

    public void sendCustomMessage(String userId, byte[] data, TICCallback callback) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        // One-to-one message: the peer is the given user id, independent of any classroom.
        send(TIMConversationType.C2C, userId, elem, callback);
    }

    public void addIMMessageListener(TICMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeIMMessageListener(TICMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addEventListener(TICEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeEventListener(TICEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addIMStatusListener(TICIMStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeIMStatusListener(TICIMStatusListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * The group id is the decimal class id, and a null option gives the empty string.
     */
    private static String groupId(TICClassroomOption option) {
        return option == null ? "" : String.valueOf(option.classId);
    }

    /**
     * Wraps one element in a new message; success passes the sent message on, and failure reports
     * module "IM".
     */
    private void send(TIMConversationType type, String peer, TIMElem elem, TICCallback callback) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().getConversation(type, peer).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage sent) {
                callback.onSuccess(sent);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("IM", code, desc);
            }
        });
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners, itself included, during
     * dispatch without breaking the loop.
     */
    private static <T> void each(List<T> listeners, Consumer<T> event) {
        for (T l : new ArrayList<>(listeners)) event.accept(l);
    }

    private final TIMMessageListener imListener = msgs -> {
        for (TIMMessage msg : msgs) {
            String sender = msg.getSender();
            boolean group = msg.getConversation().getType() == TIMConversationType.Group;
            // a group still joined from an earlier class reaches nobody
            if (group && !msg.getConversation().getPeer().equals(groupId(classroom))) continue;
            // One message can carry several elements; each text or custom element triggers its own
            // callback, and other element types are ignored apart from the group-deletion notice.
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                if (elem.getType() == TIMElemType.Text) {
                    String text = ((TIMTextElem) elem).getText();
                    each(messageListeners, l -> {
                        if (group) l.onTICRecvGroupTextMessage(sender, text);
                        else l.onTICRecvTextMessage(sender, text);
                    });
                } else if (elem.getType() == TIMElemType.Custom) {
                    byte[] data = ((TIMCustomElem) elem).getData();
                    each(messageListeners, l -> {
                        if (group) l.onTICRecvGroupCustomMessage(sender, data);
                        else l.onTICRecvCustomMessage(sender, data);
                    });
                } else if (elem.getType() == TIMElemType.GroupSystem
                        && ((TIMGroupSystemElem) elem).getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
                        && ((TIMGroupSystemElem) elem).getGroupId().equals(groupId(classroom))) {
                    each(eventListeners, TICEventListener::onTICClassroomDestroy);
                }
            }
            // Every message that passed the group filter, whatever its element types, also reaches
            // onTICRecvMessage once.
            each(messageListeners, l -> l.onTICRecvMessage(msg));
        }
        return false;
    };

    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            // Taking and clearing the callback first makes the join complete at most once; it is
            // null after quitClassroom or when the room was entered without joinClassroom.
            TICCallback callback = joinCallback;
            joinCallback = null;
            if (callback == null) return;
            // A negative result is the TRTC error code, passed on narrowed to int, and the board
            // is not started.
            if (result < 0) {
                callback.onError("TRTC", (int) result, "enter room failed");
                return;
            }
            // The class's board callback is attached before init is called, so it is in place for
            // init's events. Success is reported as soon as init has been called.
            board.addCallback(classroom.boardCallback);
            board.init(new TEduBoardController.TEduBoardAuthParam(sdkAppId, userId, userSig), classroom.classId, classroom.boardInitPara);
            callback.onSuccess(null);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // Each remote arrival becomes a one-element member list.
            each(eventListeners, l -> l.onTICMemberJoin(Collections.singletonList(userId)));
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            each(eventListeners, l -> l.onTICMemberQuit(Collections.singletonList(userId)));
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            each(eventListeners, l -> l.onTICUserVideoAvailable(userId, available));
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            each(eventListeners, l -> l.onTICUserSubStreamAvailable(userId, available));
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            each(eventListeners, l -> l.onTICUserAudioAvailable(userId, available));
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // Every TRTC error is reported as a video disconnect, and extraInfo is dropped.
            each(eventListeners, l -> l.onTICVideoDisconnect(errCode, errMsg));
        }
    };
}
