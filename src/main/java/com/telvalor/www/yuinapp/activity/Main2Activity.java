/*
 * Main screen holding four tabs, each backed by a web activity and chosen by a radio group. On
 * create it restores the saved user token, adds the tabs, runs an update check and opens
 * WelcomeActivity. onNewIntent switches tabs from a "data" extra, the one that
 * BaseWebActivity.updatePassword and changetab send. The back key needs two presses before the
 * task moves to the background.
 */
package com.telvalor.www.yuinapp.activity;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.telvalor.www.yuinapp.R;
import com.telvalor.www.yuinapp.app.AppUpdate;
import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.utils.SharePreferenceHelp;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

public class Main2Activity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "Main2Activity";
    public TabHost tabHost;
    private String curChkedTag;
    private RadioGroup rg;
    public static final String action = "Main2Activity.broadcast.action";
    public static int CHANGE_TABS_FLAG = 1002;
    private BroadcastReceiver broadcastReceiver;
    private boolean isGoToTheDesktop = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes this instance when it was started from the launcher but is not the task root,
        // so a launcher tap brings back the running task rather than stacking a second main
        // screen.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        setContentView(R.layout.activity_main2);
        rg = (RadioGroup) findViewById(R.id.main_tab_group);
        rg.setOnCheckedChangeListener(this);
        // Restored before initTab so the token is in place before the tab pages start.
        Define.Token = SharePreferenceHelp.getInstance(this).getStringValue("userToken");
        initTab();
        new AppUpdate(this).forceUpdate(false);
        // The field starts false on every new instance, so WelcomeActivity opens once each time
        // this activity is created afresh.
        if (!isAppRunning) {
            isAppRunning = true;
            startActivity(new Intent(this, WelcomeActivity.class));
        }
    }

    private boolean isAppRunning = false;

    /**
     * Scans the running processes and returns true at the first one whose name matches the package
     * name; it returns false when none matches.
     */
    private boolean isAppRunning() {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.processName != null && appProcess.processName.equals("com.telvalor.www.yuinapp")) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * Each tab's tag is a string resource, main_tab_0 to main_tab_3. The radio buttons' tags must
     * equal these strings for onCheckedChanged to work.
     */
    private void initTab() {
        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.main_tab_0))
                .setIndicator(getString(R.string.main_tab_0))
                .setContent(new Intent(this, HomeActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.main_tab_1))
                .setIndicator(getString(R.string.main_tab_1))
                .setContent(new Intent(this, CategoryActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.main_tab_2))
                .setIndicator(getString(R.string.main_tab_2))
                .setContent(new Intent(this, CartActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.main_tab_3))
                .setIndicator(getString(R.string.main_tab_3))
                .setContent(new Intent(this, MyselfActivity.class)));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Uses the checked button's view tag as the tab tag, so a button without a tag would make
        // toString fail.
        String curTag = findViewById(checkedId).getTag().toString();
        tabHost.setCurrentTabByTag(curTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a pending first back press, so after returning the next back shows the toast
        // again.
        isGoToTheDesktop = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // The first back key-down without repeat shows a toast and arms the flag; the second moves
        // the task to the background and disarms it. Every other event, the back key-up included,
        // goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isGoToTheDesktop && event.getAction() == KeyEvent.ACTION_DOWN) {
            Toast.makeText(this, "再按一次返回键回到桌面", Toast.LENGTH_SHORT).show();
            isGoToTheDesktop = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isGoToTheDesktop && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
            isGoToTheDesktop = false;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("data")) {
            Bundle b = intent.getExtras();
            // The default "" covers a missing or null value, and changeTabs maps "" to the first
            // tab.
            String tabs = b.getString("data", "");
            changeTabs(tabs);
        }
    }

    /**
     * Maps tab_0 to tab_3 onto tab tags main_tab_0 to main_tab_3 and radio ids main_tab_1 to
     * main_tab_4, so the radio ids are numbered one higher. Any other value selects the first tab.
     * rg.check also fires onCheckedChanged, which sets the same tab again from the button's tag.
     */
    private void changeTabs(String tabs) {
        if (TextUtils.equals("tab_0", tabs)) {
            tabHost.setCurrentTabByTag(getString(R.string.main_tab_0));
            rg.check(R.id.main_tab_1);
        } else if (TextUtils.equals("tab_1", tabs)) {
            tabHost.setCurrentTabByTag(getString(R.string.main_tab_1));
            rg.check(R.id.main_tab_2);
        } else if (TextUtils.equals("tab_2", tabs)) {
            tabHost.setCurrentTabByTag(getString(R.string.main_tab_2));
            rg.check(R.id.main_tab_3);
        } else if (TextUtils.equals("tab_3", tabs)) {
            tabHost.setCurrentTabByTag(getString(R.string.main_tab_3));
            rg.check(R.id.main_tab_4);
        } else {
            tabHost.setCurrentTabByTag(getString(R.string.main_tab_0));
            rg.check(R.id.main_tab_1);
        }
    }

}
