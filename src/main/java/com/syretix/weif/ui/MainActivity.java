package com.syretix.weif.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.example.bytedancebi.PageNameProvider;
import com.syretix.weif.R;

/** The launcher screen; it hosts the app's tabs in its container, the home first. */
public class MainActivity extends FragmentActivity implements PageNameProvider {
    private static final String TAG_HOME = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MainFragment(), TAG_HOME).commitNow();
        }
    }

    /** The home fragment, or null before it is added. */
    public MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
    }

    /** The home, under the name its other callers use. */
    public MainFragment getPresenter() {
        return getMainFragment();
    }

    @Override
    public String getPageName() {
        return "主界面";
    }
}
