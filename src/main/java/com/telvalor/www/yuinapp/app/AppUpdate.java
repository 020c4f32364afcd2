/*
 * Checks a server for a newer build of this app and walks the user through fetching and installing
 * it. forceUpdate sends the device phone number to the update endpoint. Its callback compares the
 * returned version_code with the installed one and, for preview builds, checks the phone against a
 * list of numbers, then calls openDialog. The dialog's confirm button downloads the APK with a
 * progress dialog. The download callback passes the file through isSignedLikeThisApp before
 * doUpdate hands it to the system installer, and the alertDialog field links openDialog to its
 * button listeners.
 */
package com.telvalor.www.yuinapp.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telvalor.www.yuinapp.R;
import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.utils.CommonUtil;
import com.telvalor.www.yuinapp.utils.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdate {
    public Context context;
    /**
     * Shared by the update request and the APK download.
     */
    private AQuery aq;
    /**
     * Assigned in openDialog before the dialog is shown, so both button listeners can close it
     * through this field.
     */
    private Dialog alertDialog;

    public AppUpdate(Context context) {
        this.context = context;
        this.aq = new AQuery(this.context);
    }


    /**
     * isShow controls feedback when no update is offered: with true a toast reports either an
     * up-to-date state or a network error, with false the check stays silent. The work finishes
     * later in the ajax callback, not before this method returns.
     */
    public void forceUpdate(final boolean isShow) {
        String curMobile = CommonUtil.getNativePhoneNumber(context);
        HashMap<String, String> params = new HashMap<String, String>();
        // A phone number that can't be read is sent as an empty string rather than left out.
        params.put("mobile", TextUtils.isEmpty(curMobile) ? "" : curMobile);
        aq.ajax(Define.APP_UPDATE, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("checkUpdate", status.getMessage());
                try {
                    // A null json means the request or parse failed, and control falls through to
                    // the network-error toast.
                    if (null != json) {
                        // Compared as doubles, so a server value of 12 beats an installed 11; if
                        // getVerCode fails it returns -1 and any non-negative server code counts
                        // as newer.
                        double versionCode = json.getDouble("version_code");
                        double curCode = Define.getVerCode(context);
                        if (versionCode > curCode) {
                            int apkPreview = json.getInt("apk_preview");
                            final int forceUpdate = json.getInt("force_update");
                            // apk_preview 0 offers the build to everyone; any other value limits
                            // it to the numbers under mobiles.
                            if (apkPreview == 0) {
                                openDialog(json.getString("link_url"), json.getString("apk_name"), json.getString("update_info"), forceUpdate);
                                return;
                            } else {
                                // Preview builds are only offered to the listed phone numbers
                                JSONObject mobiles = json.getJSONObject("mobiles");
                                String curMobile = CommonUtil.getNativePhoneNumber(context);
                                if (mobiles != null && !TextUtils.isEmpty(curMobile)) {
                                    JSONArray tels = mobiles.getJSONArray("tel");
                                    for (int i = 0; i < tels.length(); i++) {
                                        String mobile = tels.getString(i);
                                        // A suffix match lets a listed local number match a device
                                        // number stored with a country prefix, e.g. a listed
                                        // 5551234 matches any device number ending in 5551234. The
                                        // first match opens the dialog and returns.
                                        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(curMobile) &&
                                                curMobile.endsWith(mobile)) {
                                            openDialog(json.getString("link_url"), json.getString("apk_name"), json.getString("update_info"), forceUpdate);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached when there is no newer version, when a preview build matches no
                    // listed number, or when json is null; a JSON exception skips this.
                    if (isShow) {
                        Toast.makeText(context, null != json ? "当前已是最新版本" : context.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Missing keys such as version_code or mobiles throw JSONException and end
                    // here, so the user sees no message.
                    Log.exception(e);
                }

            }
        });
    }

    /**
     * isForceUpdate 0 adds a cancel button; any other value leaves confirm as the only way out,
     * since setCancelable(false) also blocks the back key.
     */
    private void openDialog(final String url, final String newApkName, String updateInfo, final int isForceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
        // update_info is rendered as HTML, and the movement method makes its links tappable.
        tv.setText(Html.fromHtml(updateInfo));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setTitle(context.getString(R.string.info_update_tips)).setView(tv);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is dismissed first so only the progress dialog remains during the
                // download.
                alertDialog.dismiss();
                // Saved in the root of external storage under the server-given apk_name; doUpdate
                // rebuilds the same path from that name.
                final File target = new File(Environment.getExternalStorageDirectory(), newApkName);
                final ProgressDialog progress = new ProgressDialog(context);
                progress.setTitle(context.getString(R.string.tips_downing));
                progress.setMessage(context.getString(R.string.msg_for_waiting));
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setIndeterminate(false);
                // The progress dialog can't be cancelled, so the user waits for the download to
                // end.
                progress.setCancelable(false);
                progress.setInverseBackgroundForced(false);
                progress.setCanceledOnTouchOutside(false);
                aq.progress(progress).download(url, target, new AjaxCallback<File>() {
                    @Override
                    public void callback(String url, File file, AjaxStatus status) {
                        // A failed download gives a null file and nothing is installed; a file
                        // that fails the signature check is also left alone, with no message.
                        if (file != null && isSignedLikeThisApp(file)) {
                            doUpdate(newApkName);
                        }
                    }
                });
            }
        });
        if (isForceUpdate == 0) {
            builder.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // hide keeps the dialog object, where the confirm path uses dismiss.
                    alertDialog.hide();
                }
            });
        }
        alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    // Only an APK of this package, signed with this app's key, goes to the installer
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = context.getPackageManager();
        // Reads the downloaded archive's package name and signatures without installing it; the
        // result is null when the file can't be parsed as an APK.
        PackageInfo release = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        try {
            // Arrays.equals requires the same signatures, in the same order and count, as the
            // installed package.
            return release != null && release.signatures != null && context.getPackageName().equals(release.packageName)
                    && Arrays.equals(release.signatures, pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info can't be read, the APK is rejected.
            return false;
        }
    }

    /**
     * Opens the APK through a view intent with the package-archive MIME type; NEW_TASK lets the
     * start succeed from a context that is not an activity.
     */
    private void doUpdate(String newApkName) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), newApkName)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
