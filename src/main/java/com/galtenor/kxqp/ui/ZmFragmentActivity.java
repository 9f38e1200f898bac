package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/** Base activity of the cloud-phone screens, which host their content in fragments. */
public class ZmFragmentActivity extends FragmentActivity {
}
