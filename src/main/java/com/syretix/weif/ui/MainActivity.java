package com.syretix.weif.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.bytedancebi.PageNameProvider;
import com.syretix.weif.R;
import com.syretix.weif.ad.UserCenterFragment;

/** The launcher screen; it hosts the app's tabs in its container, the home first. */
public class MainActivity extends FragmentActivity implements PageNameProvider {
    private static final String TAG_HOME = "home";
    private static final String TAG_MINE = "mine";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MainFragment(), TAG_HOME).commitNow();
        }
        findViewById(R.id.tab_home).setOnClickListener(v -> showTab(TAG_HOME));
        findViewById(R.id.tab_mine).setOnClickListener(v -> showTab(TAG_MINE));
        findViewById(R.id.tab_home).setSelected(true);
    }

    /** Shows the tab and hides the other; the Mine tab is made on its first visit. */
    private void showTab(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment tab = fm.findFragmentByTag(tag);
        FragmentTransaction t = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            if (f != tab) {
                t.hide(f);
            }
        }
        if (tab == null) {
            t.add(R.id.container, new UserCenterFragment(), tag);
        } else {
            t.show(tab);
        }
        t.commitNow();
        findViewById(R.id.tab_home).setSelected(TAG_HOME.equals(tag));
        findViewById(R.id.tab_mine).setSelected(TAG_MINE.equals(tag));
    }

    /** The home fragment, or null before it is added. */
    public MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
    }

    @Override
    public String getPageName() {
        Fragment mine = getSupportFragmentManager().findFragmentByTag(TAG_MINE);
        return mine != null && !mine.isHidden() ? ((UserCenterFragment) mine).getPageName() : "主界面";
    }
}
