package com.galtenor.kxqp.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bytedancebi.PageNameProvider;

/** Base of the kxqp layer's screens; each names itself for BI through {@link #getPageName()}. */
public class BaseActivity extends AppCompatActivity implements PageNameProvider {
    @Override
    public String getPageName() {
        // For example, a subclass MainActivity reports "MainActivity" unless it overrides this
        // method.
        return getClass().getSimpleName();
    }
}
