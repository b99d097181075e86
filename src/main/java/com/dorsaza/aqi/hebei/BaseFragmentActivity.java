package com.dorsaza.aqi.hebei;

import androidx.fragment.app.FragmentActivity;

/**
 * 含Fragment页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
