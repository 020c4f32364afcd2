/*
 * Dialog fragment that offers sharing to WeChat friends, WeChat Moments or Sina Weibo through
 * ShareSDK. newInstance puts the title, description, image and URL into the argument bundle, and
 * onCreate copies them into fields. onCreateDialog builds an AlertDialog around a grid of platform
 * icons. Tapping a grid cell builds ShareParams, starts the share on the chosen platform and
 * dismisses the dialog. The fragment receives the ShareSDK results itself and shows a success or
 * failure toast on the activity's main looper.
 */
package com.telvalor.www.yuinapp.weiget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telvalor.www.yuinapp.R;
import com.telvalor.www.yuinapp.comment.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyShareDialog extends DialogFragment implements AdapterView.OnItemClickListener, PlatformActionListener {

    private static final String TAG = "MyShareDialog";
    private GridView gridView;
    private AlertDialog mAlertDialog;
    private Activity activity;
    private String shareTitle;
    private String shareImage;
    private String shareDesc;
    private String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty title means the fields are already filled on this instance, so the bundle is
        // not read again; a null or empty title falls through.
        if(!TextUtils.isEmpty(shareTitle)){
            return;
        }
        // getArguments returns null when no arguments were set, as happens if newInstance was not
        // used, and the getString calls below would then throw.
        Bundle bundle = getArguments();
        shareTitle = bundle.getString("shareTitle");
        shareImage = bundle.getString("shareImage");
        shareDesc = bundle.getString("shareDesc");
        shareUrl = bundle.getString("shareUrl");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the share callbacks, which post their toasts through this activity's main
        // looper.
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (mAlertDialog != null) {
            return mAlertDialog;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The grid is inflated with no parent because it becomes the AlertDialog's content view.
        gridView = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.share_gridview,null);
        gridView.setOnItemClickListener(this);
        // Must run after gridView is assigned, because initData sets the adapter on it.
        initData();
        builder.setTitle("分享").setView(gridView);
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(TAG, "onDestroyView");
    }

    private void initData() {
        // The image and text arrays are parallel: index i gives one platform's icon and label, so
        // both need the same order and length.
        int[] imageArray=new int[]{
                R.drawable.logo_wechat,
                R.drawable.logo_wechatmoments,
                R.drawable.logo_sinaweibo,};
        int[] textArray=new int[]{R.string.wechat,R.string.wechatmoments,R.string.sinaweibo,};
        List<HashMap<String, Object>> dataList = new ArrayList<>();
        for (int i = 0; i < imageArray.length; i++) {
            HashMap<String, Object> map=new HashMap<>();
            map.put("ItemImage", imageArray[i]);
            map.put("ItemText", getActivity().getString(textArray[i]));
            dataList.add(map);
        }

        // For each share_item cell, binds the ItemImage resource ID to imageView1 and the ItemText
        // label to textView1.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this.getActivity(),
                dataList, R.layout.share_item,
                new String[]{"ItemImage","ItemText"},
              new int[]{R.id.imageView1,R.id.textView1});
        gridView.setAdapter(simpleAdapter);
    }

    public boolean checkisWXAppInstalled() {
        // Builds a WeChat API with the app ID from Config and reports whether the WeChat client is
        // installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), Config.Configurable.APP_ID, false);
        return msgApi.isWXAppInstalled();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        sp.setTitleUrl(shareUrl);
        sp.setText(shareDesc);
        sp.setImageUrl(shareImage);
        Platform p;
        // The platform is chosen by comparing the cell's label with the string resources: a tap on
        // the cell labelled R.string.wechat selects Wechat, and any label other than the two
        // WeChat labels selects Sina Weibo.
        if(item.get("ItemText").equals(getResources().getString(R.string.wechat))){
            // The WeChat targets share as a web page, so they take the link through setUrl as well
            // as setTitleUrl.
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(shareUrl);
            p = ShareSDK.getPlatform(Wechat.NAME);
        }else if(item.get("ItemText").equals(getResources().getString(R.string.wechatmoments))){
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(shareUrl);
            p = ShareSDK.getPlatform(WechatMoments.NAME);
        }else{ //sina Weibo
            p = ShareSDK.getPlatform(SinaWeibo.NAME);
        }
        // Results come back to this fragment's onComplete, onError or onCancel.
        p.setPlatformActionListener(this); // 设置分享事件回调
        p.share(sp);
        // Dismissed as soon as the share starts; the outcome arrives later through the listener.
        dismiss();
    }

    /**
     * Parameters are ordered title, description, image, URL, which differs from the field order,
     * so callers must match this signature.
     */
    public static MyShareDialog  newInstance(String shareTitle,String shareDesc,String shareImage,String shareUrl){
        MyShareDialog dialog = new MyShareDialog();
        Bundle b = new Bundle();
        b.putString("shareTitle", shareTitle);
        b.putString("shareDesc",shareDesc);
        b.putString("shareImage",shareImage);
        b.putString("shareUrl",shareUrl);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The toast is posted through a Handler on the activity's main looper so that it shows on
        // the UI thread whichever thread delivers the callback; this needs onAttach to have set
        // activity.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "分享成功",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "分享失败，请重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // 没有处理
        return;
    }

    public void show(FragmentManager fragmentManager) {
        // isAdded stops the same fragment instance from being added a second time.
        if (!isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Added with the tag "MyShareDialog" and no container, so DialogFragment shows it as a
            // dialog.
            fragmentTransaction.add(this, "MyShareDialog");
            fragmentTransaction.commit();
        }
    }
}
