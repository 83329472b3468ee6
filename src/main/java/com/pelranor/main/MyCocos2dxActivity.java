/*
 * Base activity that starts the app's SDKs and shared helpers in onCreate, forwards lifecycle
 * events to them, and records device facts. onCreate sets the static self and stores the
 * write-storage grant in GlobalMethod. It then initializes the helper classes, posts a
 * once-per-process message that may start the push service, and launches a background loop that
 * refreshes the ad cache. AppInfo joins device details into a pipe-separated string, and
 * GetConfValue reads key=value lines from asset files. Permission results for request code 100
 * refresh the storage flag and notify MySdkLogic when phone-state permission was part of the
 * request.
 */
package com.pelranor.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.facebooksdk.AdsCacheMgr;
import com.facebooksdk.FacebookAdsSdk;
import com.googleplay.AdvertisingIdClient;
import com.googleplay.GoogleAdsSdk;
import com.ironsource.IronSourceSdk;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.GlobalMethod;
import com.pelranor.common.RTools;
import com.pelranor.hkol.PokerService;
import com.sdk.MySdkLogic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MyCocos2dxActivity extends Activity {
    public static final String TAG = MyCocos2dxActivity.class.getSimpleName()+" ";
    /**
     * Static handle to the current instance, replaced on each onCreate.
     */
    public static MyCocos2dxActivity self=null;
    /**
     * Created in onCreate on the main thread, so its messages are handled on the main looper.
     */
    public static MyHandler myHandler ;
    /**
     * Static, so it stays false for the rest of the process, and a recreated activity does not
     * post the push-service check again.
     */
    private static boolean firstLaunch=true;
    /**
     * Rebuilt in each onCreate from AndroidApi values.
     */
    public static AppInfo InfoSet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        self = this;
        AdvertisingIdClient.getGoogleAdvertising_id(this);

        AdsCacheMgr.init(this);
        IronSourceSdk.init(this);

        int checkPermissionValue_WriteExternalStorage= ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.d(TAG, "onCreate() checkPermissionValue_WriteExternalStorage=" + checkPermissionValue_WriteExternalStorage);

        // Records only whether write-storage is granted at this moment; nothing here requests it.
        if (checkPermissionValue_WriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            GlobalMethod.isHavePermission_WriteExternalStorage = false;
        } else {
            GlobalMethod.isHavePermission_WriteExternalStorage = true;
        }

        AndroidApi.IniAndroidApi(this);
        AndroidApiSdk.Ini(this);
        RTools.Ini(this);

        myHandler = new MyHandler();
        // Message 0 is handled by MyHandler; sending it through the handler runs that check after
        // onCreate returns rather than inside it.
        if (firstLaunch) {
            firstLaunch = false;
            Message message = new Message();
            message.what = 0;
            myHandler.sendMessage(message);
        }

        FacebookAdsSdk.init(this);

        MySdkLogic.init(this);
        GoogleAdsSdk.init(this);

        initAppInfo();
        // This thread refreshes the ad cache every 2 seconds until this activity is destroyed.
        // Exceptions are only printed.
        new Thread(new AdsUpdateTask()).start();

    }


    private  void initAppInfo(){
        InfoSet=new AppInfo();
        InfoSet.macAddress=AndroidApi.GetMacAddr();
        InfoSet.country=AndroidApi.GetCountry();
        InfoSet.language=AndroidApi.GetLanguage() ;
        InfoSet.phoneBrand= AndroidApi.GetPhoneBrand();
        InfoSet.deviceUserName=AndroidApi.GetDeviceUserName();
        InfoSet.selfVersion=AndroidApi.GetSelfVersion();
    }

    public class AppInfo{
        /**
         * Fields start as empty strings and are overwritten in initAppInfo; getInfo maps any null
         * field to the text null.
         */
        String  macAddress="",country="",language="",phoneBrand="",deviceUserName="",selfVersion="";
        //mac地址|国家|语言|手机品牌|手机用户名|apk版本
        public String getInfo(){
            // Each field is rewritten in place, so later reads see the normalized values. A MAC
            // address with no colon, including an empty one, becomes null. For example, with
            // country US, language en and the rest empty, the result is null|US|en|||.
            macAddress=macAddress==null?"null":macAddress;
            macAddress=macAddress.indexOf(':')==-1?"null":macAddress;
            country=country==null?"null":country;
            language=language==null?"null":language;
            phoneBrand=phoneBrand==null?"null":phoneBrand;
            deviceUserName=deviceUserName==null?"null":deviceUserName;
            selfVersion=selfVersion==null?"null":selfVersion;
            return macAddress+"|"+country+"|"+language+"|"+phoneBrand+"|"+deviceUserName+"|"+selfVersion;
        }
    }

    /**
     * Returns the value from the first asset line that begins with keyString, or null when no line
     * does or the file cannot be read. The key is matched as a prefix, so key vol also matches the
     * line volume = 3.
     */
    public  String GetConfValue(String fileName, String keyString) {
        String resultString = null;
        List<String> list = getFromAssets(fileName);
        for (String stringItem : list) {
            if (stringItem.startsWith(keyString)) {
                // Keeps the text between the first and second '=' and strips every space, so name
                // = a b yields ab.
                resultString = stringItem.split("=")[1].replace(" ", "");
                break;
            }
        }
        return resultString;
    }

    /**
     * Reads the asset line by line; on an IOException it returns the lines read so far, possibly
     * none, and the finally block closes the reader.
     */
    public ArrayList<String> getFromAssets(String fileName) {
        ArrayList<String> Data = new ArrayList<String>();
        BufferedReader buffer = null;
        try {
            AssetManager am = this.getAssets();
            InputStreamReader inputReader = new InputStreamReader(am.open(fileName));
            buffer = new BufferedReader(inputReader);
            String line = "";
            while ((line = buffer.readLine()) != null) {
                Data.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffer != null)
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return Data;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent before AndroidApiSdk handles
        // it.
        setIntent(intent);

        AndroidApiSdk.onNewIntent(intent);
    }

    // 重启
    @Override
    protected void onRestart() {
        super.onRestart();

    	  AndroidApiSdk.onRestart();
    }

    // 添加重载activity的生命周期方法onStart
    @Override
    public void onStart() {
        super.onStart();
        AndroidApiSdk.onStart();

    }


    @Override
    public void onStop() {
        super.onStop();

        AndroidApiSdk.onStop();

    }


    @Override
    public void onResume() {
        super.onResume();

        AndroidApiSdk.onResume();
        MySdkLogic.onResume();
        GoogleAdsSdk.onResume();
        IronSourceSdk.onResume();
    }


    // 添加重载activity的生命周期方法onPause
    @Override
    public void onPause() {
        super.onPause();

        AndroidApiSdk.onPause();

        // * GoogleAds
        GoogleAdsSdk.onPause();
        // * IronSourceSdk
        IronSourceSdk.onPause();
    }


    // 添加重载activity的生命周期方法onDestroy
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");

        super.onDestroy(); // Always call the superclass method first

        // The SDKs are torn down after the framework's own onDestroy has run.
        AndroidApiSdk.onDestroy();
        // * GoogleAds
        GoogleAdsSdk.onDestroy();
        FacebookAdsSdk.onDestroy();
        // 广告列表管理接口
        AdsCacheMgr.onDestroy();
    }

    // 添加重载activity的生命周期方法onConfigurationChanged
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");

        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AndroidApiSdk.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * The only request code onRequestPermissionsResult acts on; results for other codes reach only
     * the base class.
     */
    public static int REQUESTCODE_requestPermissions = 100;
    private static boolean isSdkReady = false;
    private static boolean isPermissionGranted = false;
    private static List<Integer> pendingRequestCodes = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        //被回调的requestCode和请求时的一致
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult() requestCode=" + requestCode);

        if (requestCode == REQUESTCODE_requestPermissions) {

            boolean isHavePermission_WriteExternalStorage= false;
            boolean isHavePermission_ReadPhoneState= false;

            // These flags record that a permission was in the request, not that it was granted;
            // the grant itself is re-checked below.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    isHavePermission_WriteExternalStorage= true;
                } else if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE)){
                    isHavePermission_ReadPhoneState= true;
                }
            }

            if(isHavePermission_WriteExternalStorage){

                int checkPermissionValue_WriteExternalStorage= ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (checkPermissionValue_WriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                    GlobalMethod.isHavePermission_WriteExternalStorage = false;
                } else {
                    GlobalMethod.isHavePermission_WriteExternalStorage = true;
                }

                // Clears the cached SD path whenever write-storage was part of the request,
                // whatever the outcome.
                GlobalMethod.m_strSdPath = "";
            }

            if(isHavePermission_ReadPhoneState){
                // Called whenever phone-state was requested, whether or not it was granted.
                MySdkLogic.onRequestPermissionsResult();
            }
        }
    }

    class AdsUpdateTask implements Runnable {

        AdsUpdateTask() {
        }

        public void run() {
            // Each pass sleeps 2000 ms before updating, so the first update comes two seconds
            // after start, and the loop ends at the first check after the activity is destroyed.
            // Interrupts are caught with other exceptions and do not stop the loop.
            while (!isDestroyed()) {
                try {
                    Thread.sleep(2000);
                    AdsCacheMgr.Update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class MyHandler extends Handler {
        public MyHandler() {
        }

        /**
         * Binds the handler to a given looper; onCreate uses the default constructor instead.
         */
        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Starts the service only when no push client exists yet and CheckIfNeedPush
                    // approves; setting the package limits the action-based intent to this app.
                    if (PokerService.pushClient == null
                            && PokerService.CheckIfNeedPush(MyCocos2dxActivity.this.getApplicationContext())) {
                        Intent it = new Intent("pelranor.service.hkddz");
                        it.setPackage(MyCocos2dxActivity.this.getPackageName());
                        MyCocos2dxActivity.this.getApplicationContext().startService(it);
                    } else
                        Log.d(TAG, "HKDDZ-PushService.pushClient exist --------------------");
                    break;

                // Any other message code is ignored.
                default:
                    break;
            }
        }
    }

}
