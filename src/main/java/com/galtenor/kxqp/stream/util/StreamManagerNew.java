/*
 * Fetches a news stream for a platform code by looking up a StreamAd, configuring it with either a
 * single channel id or a map of request values, and having it deliver results to the NewsCallBack.
 * Both overloads share the same two-stage flow: the factory lookup runs in a Runnable passed to
 * ad.e, and configuration plus the apply call run in a second Runnable passed to ad.h.
 */
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.stream.impl.NewsCallBack;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.util.ad;

import java.util.Map;

public class StreamManagerNew {

    private static final String TAG = "StreamManagerNew";

    public void getStreamList(final Context context, final int plat, final int channelId, final NewsCallBack callBack) {
        Log.d(TAG, "getStreamList: plat = " + plat + " channelId = " + channelId);
        ad.e(new Runnable() {
            @Override
            public void run() {
                final StreamAd streamAd = StreamFactory.getStreamAd(context, plat);
                // When the factory returns null, nothing is configured and the callback is never
                // invoked, so the caller gets no result at all.
                if (streamAd != null) {
                    ad.h(new Runnable() {
                        @Override
                        public void run() {
                            // The channel is set on the ad before applyStreamAd is called with the
                            // callback.
                            streamAd.setNewsInfo(context, channelId);
                            streamAd.applyStreamAd(context, callBack);
                        }
                    });
                } else {
                    // The logged value is always null on this branch.
                    Log.d(TAG, "streamAd = " + streamAd);
                }
            }
        });

    }

    /**
     * Same flow as the channel-id overload, but hands a map of request values to setNewsInfo and
     * skips the entry log.
     */
    public void getStreamList(final Context context, final int plat, final Map<String, Integer> requestMap, final NewsCallBack callBack) {
        ad.e(new Runnable() {
            @Override
            public void run() {
                final StreamAd streamAd = StreamFactory.getStreamAd(context, plat);
                if (streamAd != null) {
                    ad.h(new Runnable() {
                        @Override
                        public void run() {
                            streamAd.setNewsInfo(context, requestMap);
                            streamAd.applyStreamAd(context, callBack);
                        }
                    });
                } else {
                    Log.d(TAG, "streamAd = " + streamAd);
                }
            }
        });
    }
}
