package com.syretix.weif.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.example.bytedancebi.PageNameProvider;
import com.syretix.weif.R;

/** The launcher screen; it hosts the app's tabs in its container. */
public class MainActivity extends FragmentActivity implements PageNameProvider {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public String getPageName() {
        return "主界面";
    }
}
