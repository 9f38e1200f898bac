package com.syretix.weif.ad;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bytedancebi.PageNameProvider;

/**
 * Base of the app's screens: status-bar helpers and the BI page name. Screens name themselves by
 * overriding either {@link #getPageTitle()} or {@link #getPageName()}; both answer the same.
 */
public class StatusBarActivity extends AppCompatActivity implements PageNameProvider {
    @Override
    public String getPageName() {
        // The class's simple name is the default page name, e.g. "UserInfoActivity".
        return getPageTitle();
    }

    public String getPageTitle() {
        return getClass().getSimpleName();
    }

    public void setFullScreen(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Lets the content draw under a transparent status bar, or gives the bar its own space. */
    public void setTransparentStatusBar(boolean transparent) {
        View decor = getWindow().getDecorView();
        if (transparent) {
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
            // LAYOUT_STABLE keeps the insets fixed while bars show or hide; the layout must pad
            // itself for the bar.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // Resets all system UI flags, not only the two set above.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void setStatusBarColor(Context context, int colorRes) {
        // colorRes is a resource id, not a color value.
        getWindow().setStatusBarColor(context.getColor(colorRes));
    }
}
