package com.android.app.content.avds;

/** One loaded reward-video ad. No ad network is bundled, so none is ever loaded. */
public class RewardAvd {
}
