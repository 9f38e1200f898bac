/*
 * Update screen on BaseUpdateActivity that registers itself through attachActivity when created,
 * then logs each lifecycle step, the back press and finish under its own tag.
 */
package com.syretix.weif.ad;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UpdateActivity extends BaseUpdateActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate returns, so code run inside the base onCreate does not see this
        // tag value.
        tag = "UpdateActivity";
        Log.d(tag, "onCreate: ");
        attachActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "onDestroy: ");
    }

    @Override
    public void finish() {
        super.finish();
        Log.d(tag, "finish: ");
    }


    @Override
    public void onBackPressed() {
      super.onBackPressed();
        Log.d(tag, "onBackPressed: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, "onPause: ");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(tag, "onNewIntent: ");
    }

}
