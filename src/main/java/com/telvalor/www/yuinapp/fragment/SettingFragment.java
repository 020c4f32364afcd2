/*
 * Preference screen fragment that adds no preferences of its own, so it shows an empty screen.
 */
package com.telvalor.www.yuinapp.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
