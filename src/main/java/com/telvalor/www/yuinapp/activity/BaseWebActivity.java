/*
 * Base activity for screens that show shop pages in a web view. A WebFragment reports page
 * requests to it through OnWebViewClickListener. callMethod stores the request map in mapRequest
 * and then calls, by reflection, the public no-argument method named by its "method" key; methods
 * such as share, toast, saveUser and webDialog read their arguments from that stored map.
 * openActivity adds the user token to a URL and then does one of three things: reloads in place,
 * opens OrderActivity, or opens CommonActivity. Child results come back through onActivityResult,
 * which triggers doWebViewRefersh, a hook that is empty here.
 */
package com.telvalor.www.yuinapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telvalor.www.yuinapp.R;
import com.telvalor.www.yuinapp.app.AppUpdate;
import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.fragment.WebFragment;
import com.telvalor.www.yuinapp.utils.CRequest;
import com.telvalor.www.yuinapp.utils.CommonUtil;
import com.telvalor.www.yuinapp.utils.CustomNotificationHandler;
import com.telvalor.www.yuinapp.utils.Log;
import com.telvalor.www.yuinapp.utils.SharePreferenceHelp;
import com.telvalor.www.yuinapp.weiget.LoadingDialog;
import com.telvalor.www.yuinapp.weiget.MyShareDialog;
import com.telvalor.www.yuinapp.weiget.WebDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseWebActivity extends AppCompatActivity implements WebFragment.OnWebViewClickListener {
    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * Set to this in onCreate and null before then. The dialogs, toasts and intents below use it.
     */
    public BaseWebActivity ctx;
    /**
     * Holds the last map passed to callMethod with a "method" key. It stays in place until the
     * next such call, so later reflected methods read whatever request came last.
     */
    public Map<String, String> mapRequest = null;
    /**
     * The scanner's request code. It must differ from REQUEST_CODE_REFERSH (5) so that
     * onActivityResult can tell the two results apart.
     */
    private static final int SCANNING_REQUEST_CODE = 1;//定义请求码常量
    /**
     * The URL this screen currently shows. openActivity compares each new URL with it to choose
     * between refreshing here and opening a new screen.
     */
    public String requestlUrl;
    public LoadingDialog mLoadingDialog = null;
    /**
     * Set only in the selfopen branch of openActivity. CartActivity and MyselfActivity skip their
     * onResume reload while it is true.
     */
    public boolean isLoading = false;
    public boolean isOrderPay = false;
    /**
     * Request code for OrderActivity and CommonActivity. A result carrying a "refersh" extra under
     * this code makes onActivityResult refresh the web view.
     */
    public final int REQUEST_CODE_REFERSH = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // Called on every create, so each web screen reports an app start to the push SDK.
        PushAgent.getInstance(ctx).onAppStart();
    }

    /**
     * Empty hook for subclasses that own a web view. Every call in this class passes true.
     */
    public void doWebViewRefersh(boolean refershAnmi) {

    }

    /**
     * 调用本地方法--在Fragment中调用，如需在activity中接收则要实现 callMethod 方法
     *
     * @param webView    webView
     * @param requestlUrl 请求的URL
     * @param mapRequest 请求内容
     */
    @Override
    public void callMethod(WebView webView, String requestlUrl, Map<String, String> mapRequest) {
        // method 为空
        if (mapRequest == null || !mapRequest.containsKey("method")) {
            // Returns before mapRequest is touched, so a request without "method" leaves the
            // previous map in place.
            return;
        }
        // Stored before the invoke so the target method can read its own parameters from
        // mapRequest.
        this.mapRequest = mapRequest;
        String methodName = mapRequest.get("method");
        Class<? extends BaseWebActivity> curClass = getClass();
        if (curClass != null) {
            try {
                // Counts one analytics event named after the method. This runs before the lookup,
                // so unknown names are counted too.
                MobclickAgent.onEventValue(this, methodName, null, 1);
                // getMethod finds only public methods with no parameters, inherited ones included.
                // For example, "method=logout" resolves logout(), while a name that takes
                // arguments throws NoSuchMethodException, which is logged below.
                Method method = curClass.getMethod(methodName);
                // Rejects methods declared above BaseWebActivity. For example, "method=finish"
                // resolves Activity.finish, but Activity is not a BaseWebActivity, so nothing is
                // called.
                if (!BaseWebActivity.class.isAssignableFrom(method.getDeclaringClass())) {
                    Log.e(TAG, "method not available: " + methodName);
                    return;
                }
                method.setAccessible(true);
                // Runs the method on this activity. An exception thrown inside it arrives wrapped
                // in InvocationTargetException and is only logged.
                method.invoke(this);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void openActivity(WebView webView, String requestlUrl, Map<String, String> mapRequest) {
        // onActivityResult passes null here, so an empty map keeps the containsKey checks below
        // from failing.
        if (mapRequest == null) mapRequest = new HashMap<String, String>();
        // A "uri" key replaces both the URL and the map: the value is URL-decoded and its query is
        // parsed into a new request map, which supplies opt and userToken below.
        if (mapRequest.containsKey("uri")) {// 打开原生页面
            try {
                requestlUrl = URLDecoder.decode(mapRequest.get("uri"), "utf-8");
                mapRequest = CRequest.URLRequest(requestlUrl);
            } catch (Exception e) {
                Log.exception(e);
                return;
            }
        }
        if (!mapRequest.containsKey("userToken")) {
            if (requestlUrl.contains("?")) {
                requestlUrl += "&userToken=" + Define.Token;
            } else {
                requestlUrl += "?userToken=" + Define.Token;
            }
        }
        // The comparison uses the URL with the token already added. Asking for the page already
        // shown therefore only refreshes it.
        if (TextUtils.equals(this.requestlUrl, requestlUrl)) {
            doWebViewRefersh(true);
            return;
        }
        String opt = mapRequest.get("opt");
        // selfopen takes the URL over in this activity and raises both flags. The loading dialog
        // is created on first use and reused afterwards.
        if (TextUtils.equals("selfopen", opt)) {// 自加载
            this.requestlUrl = requestlUrl;
            doWebViewRefersh(true);
            isLoading = true;
            isOrderPay = true;
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this, getString(R.string.tip_of_submiting));
            }
            mLoadingDialog.show();
        } else {
            Intent intent;
            if (TextUtils.equals("ispay", opt)) {// 支付打开的方式，跳转至收银台
                intent = OrderActivity.newIntent(ctx, "", requestlUrl);
                startActivityForResult(intent, REQUEST_CODE_REFERSH);
            } else {// 默认打开的方式
                if (TextUtils.equals("settings", opt)) {//appsettings会带一些系统参数
                    // Joined with "&", which assumes the URL already has a query string; the token
                    // step above adds one whenever it runs.
                    requestlUrl += "&plat=android" + "&version=" + Define.getVerName(ctx) + "&bundle=" + Define.getVerCode(ctx);
                    PushAgent mPushAgent = PushAgent.getInstance(this);
                    requestlUrl += "&pushEnabled=" + (mPushAgent.isEnabled() ? 1 : 0);
                }
                intent = CommonActivity.newIntent(ctx, "", requestlUrl);
                // Started for result with code 5, so a child that finishes through backAndRefersh
                // makes this screen refresh.
                startActivityForResult(intent, REQUEST_CODE_REFERSH);
            }
        }
    }

    public void share() {
        // With no stored request there are no share fields, so nothing happens.
        if (mapRequest == null) return;
        // A new dialog is built from the request when none exists or the old one is no longer
        // added; otherwise the existing one is shown again.
        if (myShareDialog == null || !myShareDialog.isAdded()) {
            try {
                String title = URLDecoder.decode(mapRequest.get("title"), "utf-8");
                String imgUrl = URLDecoder.decode(mapRequest.get("imgUrl"), "utf-8");
                String link = URLDecoder.decode(mapRequest.get("link"), "utf-8");
                // The decoded title is passed as both the title and the description.
                myShareDialog = MyShareDialog.newInstance(title, title, imgUrl, link);
                myShareDialog.show(getSupportFragmentManager());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            myShareDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Shared by share and doShare. Once either of them creates it, doShare shows that same dialog
     * again rather than rebuilding it.
     */
    MyShareDialog myShareDialog;
    /**
     * Filled once from the server's JSON reply and kept afterwards, so later doShare calls skip
     * the request.
     */
    public HashMap<String, String> shareInfo = null;

    /**
     * Runs in two passes when shareInfo is missing: it fetches the data asynchronously, fills
     * shareInfo and calls itself again, and that second call builds and shows the dialog.
     */
    public void doShare() {
        if (myShareDialog == null) {
            if (shareInfo == null) {// 没有分享信息时，先向商城取当前页的
                // The share-info endpoint receives the current page URL in Uri-encoded form.
                new AQuery(this).ajax(Define.getShareInfo(Uri.encode(requestlUrl)), JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // A null reply means the request failed. shareInfo stays null, so the next
                        // doShare tries again.
                        if (json == null) {
                            Toast.makeText(ctx, R.string.error_server, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        shareInfo = new HashMap<String, String>();
                        // optString gives "" for a missing key, so all four keys are always
                        // present after this loop.
                        for (String key : new String[]{"shareTitle", "shareDesc", "shareImage", "shareUrl"}) {
                            shareInfo.put(key, json.optString(key));
                        }
                        doShare();
                    }
                });
                // The result arrives later in the callback, so this pass stops here.
                return;
            }
            myShareDialog = MyShareDialog.newInstance(
                    shareInfo.get("shareTitle"),
                    shareInfo.get("shareDesc"),
                    shareInfo.get("shareImage"),
                    shareInfo.get("shareUrl")
            );
            myShareDialog.show(getSupportFragmentManager());
        } else {
            myShareDialog.show(getSupportFragmentManager());
        }
    }

    public void goback() {
        finish();
    }

    /**
     * 登录成功后保存用户信息
     */
    public void saveUser() {
        // Acts only when the request carries a userToken. The token is set globally and saved in
        // preferences, then backAndRefersh finishes this screen with a refresh result for its
        // parent.
        if (mapRequest != null && mapRequest.containsKey("method") && mapRequest.containsKey("userToken")) {
            Log.i(TAG, "user login Success");
            Define.Token = mapRequest.get("userToken");
            SharePreferenceHelp.getInstance(ctx).setStringValue("userToken", Define.Token);
            backAndRefersh();
        }
    }

    public void updatePassword() {
        // Signs the user out by removing the saved token, then brings Main2Activity forward with
        // CLEAR_TOP. Main2Activity.onNewIntent reads the "data" tab and switches to that tab.
        if (mapRequest != null && mapRequest.containsKey("method")) {
            Define.Token = "";
            SharePreferenceHelp.getInstance(ctx).remove("userToken");
            Log.i(TAG, "user logout Success");
            Intent intent2 = new Intent(this, Main2Activity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("data", mapRequest.get("tab"));
            startActivity(intent2);
        }
    }

    /**
     * 跳转到设置页面
     */
    public void setting() {
        startActivity(new Intent(ctx, SettingsActivity.class));
    }

    /**
     * 二维码扫描
     */
    public void qcodeScan() {
        // Opens the scanner for result with SCANNING_REQUEST_CODE; the scanned text comes back in
        // onActivityResult.
        Intent intent = new Intent();
        intent.setClass(ctx, ZxingScanCode.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNING_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The scanner returns the decoded text under "scan_result".
                    String reqUrl = data.getExtras().getString("scan_result");
                    Log.i(TAG, reqUrl);
                    if (!TextUtils.isEmpty(reqUrl)) {
                        try {
                            // Encoded so the text can sit inside a query string. For example, "a
                            // b&c" becomes "a+b%26c".
                            String encodeUrl = URLEncoder.encode(reqUrl, "UTF-8");
                            reqUrl = Define.getQcodeInfo(encodeUrl);
                            Log.i(TAG, reqUrl);
                            // The null map becomes an empty one in openActivity, so the page gets
                            // a token and opens in CommonActivity unless it is the page already
                            // shown.
                            openActivity(null, reqUrl, null);
                        } catch (UnsupportedEncodingException e) {
                            Log.exception(e);
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    } else {
                        Toast.makeText(ctx, R.string.empty_qcode, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_CODE_REFERSH:
                if (resultCode == RESULT_OK) {
                    // Refreshes only when the child set a "refersh" extra, as backAndRefersh does.
                    if (data.hasExtra("refersh")) {
                        doWebViewRefersh(true);
                    }
                }
                break;
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Unlike updatePassword, this saves an empty token rather than removing the key. It also
        // clears the web view cache before leaving.
        Define.Token = "";
        SharePreferenceHelp.getInstance(this).setStringValue("userToken", "");
        CommonUtil.clearWebViewCache(ctx);
        onBackPressed();
    }

    /**
     * mainactivity 切换
     */
    public void changetab() {
        // Switches the tab in Main2Activity the same way updatePassword does, but without touching
        // the login.
        if (mapRequest != null) {
            Intent intent2 = new Intent(this, Main2Activity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("data", mapRequest.get("tab"));
            startActivity(intent2);
        }
    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        CommonUtil.clearWebViewCache(ctx);
        Toast.makeText(ctx, R.string.tip_cache_clear, Toast.LENGTH_SHORT).show();
    }

    public void checkUpdate() {
        new AppUpdate(ctx).forceUpdate(true);
    }

    /**
     * Switches push on or off. Each time push is enabled, it also sets a fresh click handler and
     * turns off merged notifications.
     */
    public void pushManger() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        if (mPushAgent.isEnabled()) {
            mPushAgent.disable();
        } else {
            mPushAgent.enable();
            //设置点击回调处理类
            CustomNotificationHandler notificationClickHandler = new CustomNotificationHandler();
            mPushAgent.setNotificationClickHandler(notificationClickHandler);
            PushAgent.getInstance(this).setMergeNotificaiton(false);
        }
    }

    /**
     * 弹出提示框+webview
     */
    public void webDialog() {
        String url;
        try {
            // The page to show comes URL-encoded in the request's "req" value.
            url = URLDecoder.decode(mapRequest.get("req"), "utf-8");
            WebDialog dialog = new WebDialog(this);
            dialog.loadUrl(url);
            dialog.show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void backAndRefersh() {
        Intent intent = new Intent();
        // The parent checks only that the "refersh" extra exists, so the value "1" itself is not
        // read.
        intent.putExtra("refersh", "1");
        setResult(RESULT_OK, intent);
        goback();
    }

    public void refersh() {
        doWebViewRefersh(true);
    }

    public void toast() {
        // The message comes URL-encoded in "msg". Requests without "msg" show nothing.
        if (mapRequest != null && mapRequest.containsKey("msg")) {
            try {
                String str = URLDecoder.decode(mapRequest.get("msg"), "utf-8");
                Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
