package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Root of the app's fragment activities (BaseFragmentActivity). Like BaseActivity it carries the
 * flag for the right-to-left slide played when the activity finishes.
 */
public class ZmFragmentActivity extends FragmentActivity {
    protected boolean slideRightAnim = true;//是否从右至左滑动效果
}
