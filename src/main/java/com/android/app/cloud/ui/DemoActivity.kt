/*
 * Hosts a single CloudFragment in the fl_root container and reports "云双开" as its page name.
 */
package com.android.app.cloud.ui

import android.os.Bundle

import com.android.app.cloudPhone.client.R
import com.example.bytedancebi.PageNameProvider
import com.galtenor.kxqp.ui.ZmFragmentActivity

class DemoActivity : ZmFragmentActivity(), PageNameProvider {
    companion object {
        private const val TAG = "CloudMain2Activity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_demo)
        val cloudFragment = CloudFragment()
        // This runs on every onCreate, including recreation, so a new CloudFragment replaces any
        // fragment the system restored into fl_root.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_root, cloudFragment)
            .commitAllowingStateLoss()
    }

    override fun getPageName(): String {
        return "云双开"
    }


}
