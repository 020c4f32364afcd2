package com.telvalor.www.codescan;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.telvalor.www.codescan.view.ViewfinderView;

/**
 * Callbacks a scanning screen provides: the Handler for scan messages, the ViewfinderView to draw,
 * and receipt of each decoded Result with its barcode Bitmap.
 */
public interface CaptureInterfaceActivity {

    /**
     * 返回用于扫描过程消息传递的handler
     *
     * @return Handler
     */
    public Handler getHandler();

    /**
     * return the ViewfinderView used to draw the viewfinder
     *
     * @return ViewfinderView
     */
    public ViewfinderView getViewfinderView();

    /**
     * 显示ViewfinderView
     */
    public void drawViewfinder();

    /**
     * 处理decode结果.
     *
     * @param rawResult the decoded result
     * @param barcode   the bitmap of the decoded barcode
     */
    public void handleDecode(Result rawResult, Bitmap barcode);

}
