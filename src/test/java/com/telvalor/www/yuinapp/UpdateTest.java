package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;

import com.telvalor.www.yuinapp.activity.CommonActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import shop.ShopServer;

/** The update check against the shop stand-in's release. */
public class UpdateTest extends AppTestBase {

    @After
    public void restoreRelease() {
        ShopServer.versionCode = 1;
        ShopServer.forceUpdate = 0;
        ShopServer.apkPreview = 0;
    }

    private CommonActivity checkUpdate() {
        CommonActivity screen = open(CommonActivity.class, url("/user.php?act=setting"));
        click(screen, url("/user.php?method=checkUpdate"));
        return screen;
    }

    private AlertDialog updateDialog() throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionDownloadsTheApkForTheInstaller() throws Exception {
        ShopServer.versionCode = 2;
        CommonActivity screen = checkUpdate();
        AlertDialog dialog = updateDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = started(screen);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(ShopServer.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        ShopServer.versionCode = 2;
        ShopServer.forceUpdate = 1;
        checkUpdate();
        assertEquals(View.GONE, updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void upToDateToastsWhenAsked() throws Exception {
        checkUpdate();
        idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void previewIsOfferedOnlyToListedPhones() throws Exception {
        ShopServer.versionCode = 2;
        ShopServer.apkPreview = 1;
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13900000000");
        checkUpdate();
        idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+8613800138000");
        checkUpdate();
        assertTrue(updateDialog().isShowing());
    }
}
