package com.syretix.weif.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.syretix.weif.R;

/** The launcher screen; it hosts the app's tabs in its container. */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
