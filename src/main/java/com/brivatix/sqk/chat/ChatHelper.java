/*
 * Connects one video's chat topic, keyed by the vid, through an EVMessage client and turns its
 * traffic into calls on a ChatCallback. The constructor builds the client and registers the inner
 * listener. chatServerInit then connects, and when onConnected fires the listener asks for the
 * last ten "msg" entries, which come back through onHistoryMessage. Incoming user data is JSON
 * that Gson parses into comment, gift or system entities before they are passed on.
 * chatSendComment packs the sender's fields as JSON beside the text, and chatServerDestroy leaves
 * the topic and closes the client, so init must come before send and destroy comes last.
 */
package com.brivatix.sqk.chat;

import android.content.Context;

import com.brivatix.sdk.core.net.MyRequestCallBack;
import com.brivatix.sdk.message.base.bean.MsgInfoEntity;
import com.brivatix.sdk.message.wrapper.EVMessage;
import com.brivatix.sdk.message.wrapper.MessageCallback;
import com.brivatix.sqk.db.Preferences;
import com.brivatix.sqk.model.chat.ChatComment;
import com.brivatix.sqk.model.chat.ChatCommentEntity;
import com.brivatix.sqk.model.chat.ChatStatusEntity;
import com.brivatix.sqk.model.chat.SystemMessageEntity;
import com.brivatix.sqk.common.Logger;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ChatHelper implements IChatHelper {
    private static final String TAG = "ChatHelper";
    private ChatCallback mChatCallback;
    private Context mContext;
    private EVMessage mEVMessage;
    /**
     * Topic name used for connecting, sending, fetching history and leaving alike.
     */
    private String mVid;
    /**
     * Read once at construction and empty when no uid is stored, so the equals checks in the
     * listener never see null; a later change to the stored uid is not picked up by this instance.
     */
    private String mUid;

    public ChatHelper(Context context, ChatCallback chatCallback, String vid) {
        mContext = context;
        mChatCallback = chatCallback;
        mVid = vid;
        mEVMessage = new EVMessage(mContext);
        // The listener is attached before chatServerInit can call connect, so onConnected and its
        // history request are not missed.
        mEVMessage.setMessageCallback(mMessageCallback);
        mUid = Preferences.getInstance().getUid();
    }

    @Override
    public void chatGetComments(long timestamp) {

    }

    @Override
    public void chatServerInit() {
        Logger.d(TAG,"chatServerInit: "+mVid);
        // History loading starts only from onConnected in mMessageCallback, not here.
        mEVMessage.connect(mVid);
    }

    @Override
    public void chatSendComment(ChatComment comment) {
        ChatStatusEntity entity = new ChatStatusEntity();
        ChatCommentEntity commentEntity = new ChatCommentEntity();
        commentEntity.setNk(comment.getNickname());
        commentEntity.setRnk(comment.getReply_nickname());
        commentEntity.setRnm(comment.getReply_name());
        commentEntity.setLogourl(comment.getLogourl());
        commentEntity.setUid(mUid);
        // Only the profile fields go into exct as JSON userData, while the text travels as the
        // message body; "msg" is the type that onNewMessage parses as a comment.
        entity.setExct(commentEntity);
        String json = new Gson().toJson(entity);
        Logger.d(TAG,"chatSendComment json: "+json+ " Content "+comment.getContent());
        // The result is only logged, and a failed send is not reported to the ChatCallback.
        mEVMessage.send(mVid, comment.getContent(), json, "msg", new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String statusMsg) {
                Logger.d(TAG," sendmessage success "+data +" "+statusMsg);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Logger.d(TAG," sendmessage error "+errorCode +" "+errorMsg);
            }
        });
    }


    @Override
    public void chatServerDestroy() {
        if (mEVMessage != null) {
            // The client leaves the topic before it is closed.
            mEVMessage.leaveTopic(mVid);
            mEVMessage.close();
        }
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * the constructor registers it; it reads mVid, mUid and mChatCallback from the outer instance.
     */
    private MessageCallback mMessageCallback = new MessageCallback() {
        @Override
        public void onConnected() {
            Logger.d(TAG,"--------onConnected--------");
            // Requests the ten most recent "msg" entries for this topic each time onConnected
            // fires; they are delivered to onHistoryMessage.
            mEVMessage.getLastHistoryMsgs(mVid, 10, "msg");
        }

        @Override
        public void onNewMessage(String message, String userData, String userid, String topic, String type) {
            Logger.d(TAG,"--------onNewMessage-------- "+"message="+message+ "    userData="+new Gson().toJson(userData)+ "   userId="+userid +     "     topic="+topic+"    type="+type);
            // Dispatches on type: "msg", "gift" and "system" are handled, and any other type is
            // ignored.
            if ("msg".equals(type)) {
                // Gson returns null for null or empty userData, and the check below then skips the
                // message.
                ChatStatusEntity chatStatusEntity = new Gson().fromJson(userData, ChatStatusEntity.class);
                if (chatStatusEntity != null && chatStatusEntity.getExct() != null) {
                    ChatComment comment = new ChatComment();
                    comment.setName(userid);
                    // A sender id equal to the stored uid marks the comment as manager; the
                    // nickname comes from exct.nk either way.
                    if (mUid.equals(userid)) {
                        comment.setNickname(chatStatusEntity.getExct().getNk());
                        comment.setManager(true);
                    } else {
                        comment.setNickname(chatStatusEntity.getExct().getNk());
                    }
                    comment.setReply_nickname(chatStatusEntity.getExct().getRnk());
                    comment.setReply_name(chatStatusEntity.getExct().getRnm());
                    try {
                        // Undoes URL encoding, so "hi%20there+x" becomes "hi there x"; a malformed
                        // escape throws, is logged, and the raw text is kept.
                        message = URLDecoder.decode(message);
                    }
                    catch (Exception e) {
                        Logger.d(TAG,e.getMessage());
                    }
                    comment.setContent(message);
                    mChatCallback.onNewComment(comment);
                }
            }
            else if("gift".equals(type)) {
                // 添加礼物公告
                ChatStatusEntity chatStatusEntity = new Gson().fromJson(userData, ChatStatusEntity.class);
                // Only a gift part whose gtp string equals "88" is forwarded, and the gift entity
                // is built with the local uid.
                if (chatStatusEntity != null && chatStatusEntity.getExgf()!=null && chatStatusEntity.getExgf().getGtp().equals("88")) {
                    mChatCallback.onNewGift(chatStatusEntity.getGiftEntity(mUid));
                }
            }
            else if ("system".equals(type)) {
                // For system messages the whole userData maps onto SystemMessageEntity.
                SystemMessageEntity systemMessageEntity = new Gson().fromJson(userData, SystemMessageEntity.class);
                if (systemMessageEntity != null) {
                    mChatCallback.onSystemMessage(systemMessageEntity);
                }
            }
        }

        @Override
        public void onUserJoin(List<String> userIds) {

        }

        @Override
        public void onUserLeave(List<String> userIds) {

        }

        @Override
        public void onHistoryMessage(List<MsgInfoEntity> msgInfoEntities, int start, int count) {
            Logger.d(TAG,"--------onHistoryMessage-------- ");
            // Nothing is delivered without a callback, or when the batch is null or empty.
            if(mChatCallback == null || msgInfoEntities == null || msgInfoEntities.size() == 0){
                return ;
            }
            ArrayList<ChatComment> list = new ArrayList<>();

            for(int j = 0;j<msgInfoEntities.size();j++){
                MsgInfoEntity msgInfoEntity = msgInfoEntities.get(j);
                ChatStatusEntity chatStatusEntity = new Gson().fromJson(msgInfoEntity.getUserdata(), ChatStatusEntity.class);
                // Entries that lack a comment part are skipped without ending the loop.
                if (chatStatusEntity == null || chatStatusEntity.getExct() == null) {
                    continue;
                }
                ChatComment comment = new ChatComment();
                comment.setName(msgInfoEntity.getUserid());
                // Same mapping as onNewMessage, reading sender, user data and text from the
                // history entry; each comment goes to onNewComment in list order.
                if (mUid.equals(msgInfoEntity.getUserid())) {
                    comment.setNickname(chatStatusEntity.getExct().getNk());
                    comment.setManager(true);
                } else {
                    comment.setNickname(chatStatusEntity.getExct().getNk());
                }
                comment.setReply_nickname(chatStatusEntity.getExct().getRnk());
                comment.setReply_name(chatStatusEntity.getExct().getRnm());
                String message = msgInfoEntity.getMessage();
                try {
                    message = URLDecoder.decode(message);
                }
                catch (Exception e) {
                    Logger.d(TAG,e.getMessage());
                }
                comment.setContent(message);
                mChatCallback.onNewComment(comment);
            }
            mChatCallback.onHistoryMessage(list);
        }

        @Override
        public void onLikeCount(int likeCount) {

        }

        @Override
        public void onWatchingCount(int watching) {
            Logger.d(TAG,"--------onWatchingCount-------- ");
            // Viewer counts are passed on unchanged.
            mChatCallback.onWatchingCount(watching);

        }

        @Override
        public void onWatchedCount(int watched) {
            Logger.d(TAG,"--------onWatchedCount-------- ");
            mChatCallback.onWatchedCount(watched);
        }

        @Override
        public void onError(int code) {
            // This error and the connection-state events below are only logged, and no
            // ChatCallback method is called for them.
            Logger.d(TAG,"--------onError-------- i"+code);
        }

        @Override
        public void onReconnecting() {
            Logger.d(TAG,"--------onReconnecting-------- ");
        }

        @Override
        public void onReconnected() {
            Logger.d(TAG,"--------onReconnected-------- ");
        }

        @Override
        public void onReconnectFailed() {
            Logger.d(TAG,"--------onReconnectFailed-------- ");
        }

        @Override
        public void onClose() {
            Logger.d(TAG,"--------onClose-------- ");
        }
    };
}
