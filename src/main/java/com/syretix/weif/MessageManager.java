package com.syretix.weif;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.syretix.weif.message.MessageInfo;
import com.syretix.weif.util.LogUtil;
import com.syretix.weif.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The message centre: the user's messages are kept by the server. */
public class MessageManager {
    private static final String TAG = "MessageManager";
    private static final MessageManager INSTANCE = new MessageManager();

    public interface Listener {
        void onMessages(List<MessageInfo> messages);
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /** Asks the server for the messages; the listener gets them on the main thread. */
    public void register(Context context, Listener listener) {
        String body = AES.encrypt(new JSONObject(CommonParams.getCommonParams(context)).toString());
        OkNetUtil.getInstance().post(CommonData.MESSAGE_LIST_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                List<MessageInfo> messages = new ArrayList<>();
                try {
                    JSONArray array = new JSONObject(AES.decrypt(response, CommonData.AESKey, "utf-8")).getJSONArray("messages");
                    for (int i = 0; i < array.length(); i++) {
                        messages.add(new MessageInfo(array.getJSONObject(i).getInt("readStatus")));
                    }
                } catch (Exception e) {
                    LogUtil.debug(TAG, "register: bad reply " + e);
                    return;
                }
                listener.onMessages(messages);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.debug(TAG, "register: " + info);
            }
        });
    }
}
