/*
 * Shows SettingFragment as the whole content. On recreation, replace drops any fragment restored
 * into the content view, so only the new one remains.
 */
package com.telvalor.www.yuinapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.telvalor.www.yuinapp.fragment.SettingFragment;

/**
 * 设置
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingFragment()).commit();
    }
}
