/*
 * Drives the checkUpdate method link against ShopServer's release fields. A higher versionCode
 * shows an AlertDialog, and its positive button downloads the APK and starts the installer, but
 * only when the release carries the app's own signature. forceUpdate hides the cancel button,
 * apkPreview limits the offer to listed phone numbers, and an app that is already current gets a
 * toast.
 */
package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;

import com.telvalor.www.yuinapp.activity.CommonActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import shop.ShopServer;

/** The update check against the shop stand-in's release. */
public class UpdateTest extends AppTestBase {

    @After
    public void restoreRelease() {
        // These fields are static and shared by every test; without this reset, a raised version
        // would leak into later tests.
        ShopServer.versionCode = 1;
        ShopServer.forceUpdate = 0;
        ShopServer.apkPreview = 0;
    }

    /**
     * Opens the settings page and follows its checkUpdate link, returning the page so that the
     * activities it starts can be read.
     */
    private CommonActivity checkUpdate() {
        CommonActivity screen = open(CommonActivity.class, url("/user.php?act=setting"));
        click(screen, url("/user.php?method=checkUpdate"));
        return screen;
    }

    private AlertDialog updateDialog() throws Exception {
        // The check answers asynchronously, so this waits until an AlertDialog is the latest
        // dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The app is signed with one key; the package manager reads the downloaded release as signed with the other. */
    private void signedWith(String appKey, String releaseKey) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Replaces the signatures recorded for the installed app.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(appKey)};
        PackageInfo release = new PackageInfo();
        release.packageName = app.getPackageName();
        release.signatures = new Signature[]{new Signature(releaseKey)};
        // Archive info is keyed by file path, so the given release key is reported only if the
        // download is written to exactly this file.
        packages.setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), "yuinapp-2.apk").getPath(), release);
    }

    @Test
    public void newerVersionDownloadsTheApkForTheInstaller() throws Exception {
        ShopServer.versionCode = 2;
        signedWith("0a", "0a");
        CommonActivity screen = checkUpdate();
        AlertDialog dialog = updateDialog();
        // Without forceUpdate the cancel button stays visible.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the download to finish and the installer intent to be started.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = started(screen);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a file URI whose bytes must equal what ShopServer serves.
        assertArrayEquals(ShopServer.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void apkSignedWithAnotherKeyIsNotInstalled() throws Exception {
        ShopServer.versionCode = 2;
        signedWith("0a", "0b");
        CommonActivity screen = checkUpdate();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the progress dialog has closed, meaning the download is done, then checks
        // that the mismatched key started no installer.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(screen));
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
        // Asked for by hand, the check reports "already current" with a toast, unlike the silent
        // check at startup.
        idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void previewIsOfferedOnlyToListedPhones() throws Exception {
        ShopServer.versionCode = 2;
        ShopServer.apkPreview = 1;
        // With apkPreview on, this number is not on the list, so the newer release is not offered
        // and the app reports it is current.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13900000000");
        checkUpdate();
        idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // This number, given with its country prefix, is one the release lists, so the update
        // dialog appears.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+8613800138000");
        checkUpdate();
        assertTrue(updateDialog().isShowing());
    }
}
