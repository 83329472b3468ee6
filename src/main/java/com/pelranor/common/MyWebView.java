/*
 * Shows a web page in a full-screen or sized dialog over a host Activity, with a top bar holding a
 * title and a close button. A caller first sets the shared static URL, title and sizing through
 * one of the InitInfo overloads, then constructs and shows the dialog: the constructor reads the
 * theme and onCreate reads the rest. onCreate scales the bar, button and title from fixed design
 * pixel sizes to the display, configures the WebView, and routes page-load and JavaScript-alert
 * events through handlerMsg on the main looper. Closing by button, back key or page script posts
 * message 165 to AndroidApi.handlerMsg, guarded by closeSent so later close triggers send nothing.
 */
package com.pelranor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyWebView extends Dialog {
    public static final String TAG = MyWebView.class.getSimpleName()+" ";

    private WebView webView;
    private Button closeButton;
    /**
     * Made visible by handler message 1 and hidden by message 2.
     */
    public ProgressBar proBar = null;
    /**
     * Set when message 165 is posted; every path that posts 165 checks it first, so the message
     * goes out at most once per dialog instance.
     */
    private boolean closeSent = false;
    /**
     * False from onPageStarted until onPageFinished; the close button stops a load still in
     * progress.
     */
    public boolean bPageIsLoaded = false;

    /**
     * These static fields are shared by every instance and hold whatever the last InitInfo call
     * set, so InitInfo must run before the dialog is created.
     */
    protected static String strUrl = "";//网页的地址
    protected static String strTitle = "";//显示在界面上的标题
    protected static String strNeedRotate = "";//是否需要转屏
    /**
     * When both are positive, onCreate takes the sized-dialog branch and the close button uses the
     * small drawables; the three-argument InitInfo resets both to 0.
     */
    protected static int needWidth = 0;
    protected static int needHeight = 0;
    /**
     * Read by the constructor, so an InitInfo call after construction does not change that
     * dialog's theme.
     */
    private static int themeId = android.R.style.Theme_NoTitleBar_Fullscreen;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    private int buttonMarginLeft = 0;
    private int buttonMarginTop = 0;
    /**
     * Pixel sizes in a reference layout 640 wide and designHeight tall; onCreate scales them to
     * the real display, and the sized-dialog branch overwrites several of them.
     */
    private int designButtonWidth = 62;
    private int designButtonHeight = 59;
    private int designMarginLeft = 10;
    private int designMarginTop = 10;
    /**
     * Reference top bar height; in the rotate branch it is the divisor that turns the real bar
     * height into a scale factor.
     */
    private int topBarHeight = 82;
    /**
     * Raised to 1136 in the default branch on screens taller than 1.65 times their width.
     */
    private int designHeight = 960;
    /**
     * Design title size in pixels, scaled by display height over designHeight once the sizing
     * branch is done.
     */
    private float titleTextSize = 40;
    RelativeLayout topLayout;
    FrameLayout contentFrame;

    public Handler handlerMsg = null;
    /**
     * The constructor casts the context, so a context that is not an Activity throws
     * ClassCastException.
     */
    private Activity hostActivity = null;

    public MyWebView(Context context)
    {
        super(context, themeId);
        hostActivity = (Activity) context;
    }

    /**
     *
     * @param url
     *            要显示的给用户的webview的地址
     */
    public static void InitInfo(String url, String title,String strRotate) {
        // Full-screen variant: strRotate "1" (any case) picks landscape sizing; any other value,
        // with the size fields zeroed here, picks the default portrait sizing.
        strUrl = url;
        strTitle = title;
        strNeedRotate = strRotate;
        needWidth = 0;
        needHeight = 0;
        themeId = android.R.style.Theme_NoTitleBar_Fullscreen;
        Log.d(TAG, "MyWebView InitInfo:strUrl=" + strUrl + ",strTitle=" + strTitle + ",strNeedRotate=" + strNeedRotate);
    }
    public static void InitInfo(String url, String title,String strWidth,String strHeight) {
        // Sized-dialog variant: rotation off, and width and height parsed as pixels in the
        // 640-wide, 960-high design space. Non-numeric text throws NumberFormatException after the
        // URL, title and rotate fields are already set.
        strUrl = url;
        strTitle = title;
        strNeedRotate = "0";
        needWidth = Integer.valueOf(strWidth);
        needHeight = Integer.valueOf(strHeight);
        themeId = RTools.getStyle("dialog");
        Log.d(TAG, "MyWebView InitInfo2:strUrl=" + strUrl + ",strTitle=" + strTitle + ",strWidth="+needWidth+",StrHeight="+needHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MyWebView onCreate,strNeedRotate" + strNeedRotate);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 窗口全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false); // 点击返回键和空白区域不能取消掉
        setContentView(RTools.getLayout("webview"));
        proBar = (ProgressBar)findViewById(RTools.getID("loadingbar"));
        proBar.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        // Uses the host activity's display metrics, not the dialog window's; every size below
        // derives from these pixel counts.
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        topLayout = (RelativeLayout)findViewById(RTools.getID("webViewRelativeLayout"));
        ViewTreeObserver vto = topLayout.getViewTreeObserver();
        closeButton = (Button)findViewById(RTools.getID("btnForward"));
        closeButton.setBackgroundResource(RTools.getDrawable("ad_btn_other_0"));

        // A title of "hide" (any case) hides the bar; the sizing branches then give it height 0.
        if (strTitle.equalsIgnoreCase("hide")){
            topLayout.setVisibility(View.GONE);
        }

        int topLayoutHeight = 0;
        //根据是否要旋转 来确定给的设计大小是横屏还是竖屏大小
        if (strNeedRotate.equalsIgnoreCase("1")){
            //横屏计算 保证长宽比例
            if (topLayout.getVisibility() == View.VISIBLE) {
                topLayoutHeight = (dm.heightPixels / 8);
            }else {
                topLayoutHeight = 0;
            }
            // The button scales by real bar height over the design bar height of 82. On a
            // 720-pixel-high display the bar is 90 and p is about 1.098, so the 62x59 button
            // becomes 68x64. With the bar hidden, p is 0 and the button and margins collapse to 0.
            float p = (float)(topLayoutHeight)/topBarHeight;
            buttonWidth = (int)(designButtonWidth * p);
            buttonHeight = (int)(designButtonHeight * p);
            buttonMarginLeft = (int)(designMarginLeft * p);
            buttonMarginTop = (int)(designMarginTop * p);
        }else if((needWidth > 0) && (needHeight > 0)){
            //竖屏计算 保证长宽比例
            if (topLayout.getVisibility() == View.VISIBLE) {
                // Sized-dialog branch: the window itself is resized to the requested size and
                // centered, and its own design values replace the full-screen ones.
                topBarHeight = 55;
            }else {
                topBarHeight = 0;
            }
            designButtonWidth = 43;
            designButtonHeight = 42;
            designMarginLeft = 470;
            designMarginTop = 2;

            // Example: needWidth 600 and needHeight 800 on a 1080x1920 display give a bar of
            // 55/960*1920 = 110 and a window 600/640*1080 = 1012 wide and 800/960*1920 = 1600
            // high.
            topLayoutHeight =(int)(((float)topBarHeight/designHeight) * dm.heightPixels);
            screenWidth = (int)(((float)needWidth/640) * dm.widthPixels);
            screenHeight = (int)(((float)needHeight/designHeight) * dm.heightPixels);

            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);

            p.width = screenWidth;
            p.height = screenHeight;

            dialogWindow.setAttributes(p);

            titleTextSize = 30;

            buttonWidth = (int)((float)(designButtonWidth)/640 * dm.widthPixels);
            buttonHeight = (int)((float)(designButtonHeight)/designHeight * dm.heightPixels);
            // Integer arithmetic multiplies before dividing, so precision holds until the final
            // division: margin 470*1080/640 = 793.
            buttonMarginLeft = (designMarginLeft * dm.widthPixels / 640);
            buttonMarginTop = (designMarginTop * dm.heightPixels / designHeight);
            topLayout.setBackgroundResource(RTools.getDrawable("small_web_top"));
            closeButton.setBackgroundResource(RTools.getDrawable("close_small_web"));
        }else{
            //竖屏计算 保证长宽比例
            if(((float)dm.heightPixels/dm.widthPixels) > 1.65){
                designHeight = 1136;
            }

            if (topLayout.getVisibility() == View.VISIBLE) {
                topLayoutHeight = topBarHeight * dm.heightPixels / designHeight;
            }else {
                topLayoutHeight = 0;
            }

            // Example on 1080x1920 with design height 1136: button 62*1080/640 = 104 wide and
            // 59*1920/1136 = 99 high, bar 82*1920/1136 = 138.
            buttonWidth = (designButtonWidth * dm.widthPixels / 640);
            buttonHeight = (designButtonHeight * dm.heightPixels / designHeight);
            buttonMarginLeft = (designMarginLeft * dm.widthPixels / 640);
            buttonMarginTop = (designMarginTop * dm.heightPixels / designHeight);

        }

        // Uses whichever designHeight the branch left: in the default case on a 1920-high tall
        // screen, 40*1920/1136 is about 67.6 pixels.
        titleTextSize = (titleTextSize * dm.heightPixels / designHeight);
        TextView title = (TextView) findViewById(RTools.getID("title"));
        title.setText(strTitle);

        // The bar and the web content frame split screenHeight between them; outside the
        // sized-dialog branch, screenWidth and screenHeight are the whole display.
        topLayout.getLayoutParams().height = topLayoutHeight;
        topLayout.getLayoutParams().width = screenWidth;
        contentFrame = (FrameLayout)findViewById(RTools.getID("webViewFrameLayout"));
        contentFrame.getLayoutParams().height  = screenHeight -topLayoutHeight;
        contentFrame.getLayoutParams().width = screenWidth;

        // The button size, margins and title size are applied only on the first global layout,
        // since the listener removes itself on that call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
        /*背景的布局全部完成之后开始测量*/
                topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);//移除监听
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                layoutParams.setMargins(buttonMarginLeft, buttonMarginTop, 0, 0);
                layoutParams.width = buttonWidth;
                layoutParams.height = buttonHeight;
                closeButton.setLayoutParams(layoutParams);
                TextView titleView = (TextView) findViewById(RTools.getID("title"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
        });

        // Runs on the host's main looper, so view changes made here happen on the main thread.
        // Message 3 shows msg.obj in an alert whose only button just dismisses it.
        handlerMsg = new Handler(hostActivity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)// 开始加载WEB
                {
                    proBar.setVisibility(View.VISIBLE);
                } else if (msg.what == 2)// 结束加载WEB
                {
                    proBar.setVisibility(View.GONE);

                } else if (msg.what == 3) {
                    AlertDialog dlg = new AlertDialog.Builder(hostActivity).setTitle("提示").setMessage((String) msg.obj)
                            .setPositiveButton("确定",
                                    null)
                            .create();
                    dlg.show();
                }
            }
        };

        webView = (WebView)findViewById(RTools.getID("webView"));
        // Script must be on for pages to reach the interface registered below, which exposes every
        // @JavascriptInterface method of this dialog.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.clearHistory();
        webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.addJavascriptInterface(this, "js_call_app_android");//可以在js层面调用android函数
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page script reaches the app, so only links to the opened site, with its
                // scheme, stay in the view; the rest open outside the app, as downloads do.
                Uri site = Uri.parse(strUrl), link = Uri.parse(url);
                // Scheme and authority must both match strUrl, so a link that differs only in
                // scheme, such as http against https, still goes outside. Returning true means the
                // WebView never loads the URL on its own.
                if (TextUtils.equals(site.getScheme(), link.getScheme()) && TextUtils.equals(site.getAuthority(), link.getAuthority()))
                    view.loadUrl(url);
                else
                    new ExternalDownloadListener().onDownloadStart(url, null, null, null, 0);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                bPageIsLoaded = false;
                handlerMsg.sendEmptyMessage(1);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                bPageIsLoaded = true;
                handlerMsg.sendEmptyMessage(2);

                // A finished about:blank does not make the WebView visible; any other finished
                // page does.
                if (!url.equalsIgnoreCase("about:blank"))
                    webView.setVisibility(View.VISIBLE);

                super.onPageFinished(view, url);
                Log.d(TAG,"MyWebView:height="+webView.getHeight()+",con="+webView.getContentHeight()+",sclae="+webView.getScale());
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
                // The alert text goes to the handler as message 3 so the dialog is built on the
                // main looper.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = message;
                handlerMsg.sendMessage(msg);
                // Message 3 shows the alert, so WebView's own alert dialog is not shown as well.
                result.confirm();
                return true;
            }

        });

        // Downloads, like off-site links, are handed to another app through an ACTION_VIEW intent.
        webView.setDownloadListener(new ExternalDownloadListener());
        // With history cleared before the first load, the back key can only return to pages opened
        // in this dialog.
        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl(strUrl);

        // On down, the listener swaps the button drawable for a pressed look. Only ACTION_UP
        // restores the drawable and acts: it stops an unfinished load, then either loads a fixed
        // chat-server URL when the title is exactly "在线提问", or posts 165 once. Returning false
        // lets the button's normal touch handling run as well.
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (needWidth > 0 && needHeight > 0){
                        closeButton.setBackgroundResource(RTools.getDrawable("close_small_web2"));
                    }else {
                        closeButton.setBackgroundResource(RTools.getDrawable("ad_btn_other_1"));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (needWidth > 0 && needHeight > 0) {
                            closeButton.setBackgroundResource(RTools.getDrawable("close_small_web"));
                        }else {
                            closeButton.setBackgroundResource(RTools.getDrawable("ad_btn_other_0"));
                        }
                        if (!closeSent) {
                            if (!bPageIsLoaded)
                                webView.stopLoading();
                            if(strTitle.equals("在线提问")){
                                Log.d(TAG,"在线提问");
                                // The current time in milliseconds is appended as rpcImageId; on
                                // this path the dialog stays open and closeSent is left unset.
                                String rpcImageId = String.valueOf(System.currentTimeMillis());
                                webView.loadUrl("http://chat56.live800.com/live800/ChaterServer?cmd=202&companyID=COMPANY_ID&visitorIDInSession=COMPANY_IDchater&rpcImageId="+rpcImageId);
                            }else {
                                closeSent = true;
                                Message msg = new Message();
                                msg.what = 165;
                                AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
                            }
                        }
                    }
                }

                return false;
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back moves through the WebView's history while it can go back; only at the first page
        // does it post 165, once. False is returned for back either way, and other keys get the
        // Dialog default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!webView.canGoBack()) {
                if (!closeSent) {
                    closeSent = true;
                    Message msg = new Message();
                    msg.what = 165;

                    AndroidApi.handlerMsg.sendMessage(msg);
                }
            } else {
                webView.goBack();
            }
            return false;

        } else
            return super.onKeyDown(keyCode, event);

    }

    /**
     * 供js 调用的接口
     * @param strCommond
     * @param strParam
     */
    @JavascriptInterface
    public void callbackByJs(String strCommond,String strParam) {
        // Script calls arrive on a WebView background thread rather than the main one, and this
        // method only posts messages. closeWebView posts 165 once. infullSuccess and infullFail
        // post 165 once when strParam is "close", then post 162 with "success" or "fail" to
        // AndroidApiSdk.handlerMsg whatever closeSent is. refreshUserInfo and share post 178 or
        // 169 carrying the command name. Any other command does nothing, and a null strCommond
        // throws.
        Message msg = null;

        Log.d(TAG, "js调用了java函数 callbackByJs:" + "strCommond:" + strCommond + " strParam:"+ strParam);

        if(strCommond.equalsIgnoreCase("closeWebView")){
            if (!closeSent) {
                closeSent = true;
                msg = new Message();
                msg.what = 165;
                AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
            }
        }else if(strCommond.equalsIgnoreCase("infullSuccess")){
            if (!closeSent && strParam.equalsIgnoreCase("close")) {
                closeSent = true;
                msg = new Message();
                msg.what = 165;
                AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
            }
            msg = new Message();
            msg.what = 162;
            msg.obj = "success";
            AndroidApiSdk.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
        }else if(strCommond.equalsIgnoreCase("infullFail")){
            if (!closeSent && strParam.equalsIgnoreCase("close")) {
                closeSent = true;
                msg = new Message();
                msg.what = 165;
                AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
            }

            msg = new Message();
            msg.what = 162;
            msg.obj = "fail";
            AndroidApiSdk.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
        }else if(strCommond.equalsIgnoreCase("refreshUserInfo")){
            //本地修改数据 弹出回调
            msg = new Message();
            msg.what = 178;
            msg.obj = strCommond;
            AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
        }
        else if(strCommond.equalsIgnoreCase("share")){
            //本地修改数据 弹出回调
            msg = new Message();
            msg.what = 169;
            msg.obj = strCommond;
            AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
        }


    }
    @JavascriptInterface
    public void startFunction() {
        Message msg = null;
        Log.d(TAG,"js调用了java函数startFunction");
        // Posts 165 once, and only when the WebView has no page to go back to; otherwise the call
        // does nothing.
        if (!closeSent) {
            if(!webView.canGoBack()) {
                closeSent = true;
                msg = new Message();
                msg.what = 165;
                AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
            }
        }
    }
    @JavascriptInterface
    public void CallbackByJS(String strParam,String strIfQuit)
    {
        Message msg = null;
        Log.d(TAG,"js调用了java函数CallbackByJS,strParam="+strParam+",strIfQuit="+strIfQuit);
        // The two parts are independent: strIfQuit "true" (any case) posts 165 once, and a
        // non-empty strParam is posted as message 178 with strParam as its object, so one call can
        // send both.
        if(strIfQuit.equalsIgnoreCase("true"))
        {
            if (!closeSent) {
                closeSent = true;
                msg = new Message();
                msg.what = 165;
                AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
            }
        }

        if(strParam.length() > 0)
        {
            msg = new Message();
            msg.what = 178;
            msg.obj = strParam;
            AndroidApi.handlerMsg.sendMessage(msg);//给JAVA发送此消息，回调给JS
        }
    }

    @JavascriptInterface
    public void CallbackByJSForWXEnjoy(String strContent,String strTitle,String strUrl,String strShareType)
    {
        Log.d(TAG,"js调用了java函数CallbackByJSForWXEnjoy,strParam="+strContent+",strContent="+strTitle+",strUrl="+strUrl+",strShareType="+strShareType);
        if(AndroidApi.GetSelfPackageName().equalsIgnoreCase("com.pelranor.lobby")){
            if (strShareType.equalsIgnoreCase("2")){
            }else if(strShareType.equalsIgnoreCase("4")) {
            }
        }
    }
    /**
     * Opens any URL, whether a download or a link sent away by shouldOverrideUrlLoading, through
     * an ACTION_VIEW intent from the host activity. Only url is used, so the link path can pass
     * nulls and 0. When no app handles the intent, it is logged and dropped.
     */
    private class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                hostActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no app opens " + url);
            }
        }

    }

}
