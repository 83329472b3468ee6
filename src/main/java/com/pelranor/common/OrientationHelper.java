/*
 * Stores the launch settings in static fields and compares the screen's current orientation code
 * with the requested one. When they match, it asks the activity to switch to the other mode, and a
 * background thread then polls every 500 ms until the reported code has flipped. After that,
 * message 163 is posted to AndroidApi.handlerMsg. When they don't match, the same message is
 * posted at once.
 */
package com.pelranor.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

class OrientationHelper {
    private static Activity activity;
    /**
     * Public static, so they hold the values of the most recent init call and stay null until init
     * has run.
     */
    public static String appId,channelId,orientation,userId,serverHost,currentOrientation;

    static void init(Activity act,String _appId, String _channelId, String _orientation, String _userId,String _serverHost)
    {
        activity = act;
        appId=_appId;
        channelId=_channelId;
        orientation=_orientation;
        userId=_userId;
        serverHost=_serverHost;

        // Codes are compared as strings, ignoring case; a null from this call throws in the check
        // below.
        currentOrientation=AndroidApi.GetScreenOrientation();

        // Only the pairs "1"/"1" and "0"/"0" cause a rotation. Current "1" with requested "1"
        // picks landscape, and "0"/"0" picks portrait. Any other pair, including unknown codes,
        // takes the else branch.
        if((currentOrientation.equalsIgnoreCase("1") && orientation.equalsIgnoreCase("1")) || (currentOrientation.equalsIgnoreCase("0") && orientation.equalsIgnoreCase("0"))) {
            //应该更改横屏竖屏
            if(currentOrientation.equalsIgnoreCase("1"))
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else{
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            //开启线程，确认横竖屏切换后回到游戏内
            Thread thread =new Thread(){
                @Override
                public void run() {
                    // Checks every 500 ms until the rotation is done, then goes back to the game.
                    while (true) {
                        // Re-reads the screen code on each pass and exits once it is the opposite
                        // of the requested code. For example, requested "1" ends when the screen
                        // reports "0"; if that never happens, the loop never ends.
                        if((orientation.equalsIgnoreCase("1") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("0")) || (orientation.equalsIgnoreCase("0") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("1")))
                        {
                            //横竖屏切换成功，回到游戏内
                            Message msg = new Message();
                            msg.what = 163;
                            AndroidApi.handlerMsg.sendMessage(msg);
                            return;
                        }
                        else
                        {
                            try {
                                //尚未切换，等待500ms
                                sleep(500);
                            } catch (InterruptedException e) {
                                // An interrupt is only printed; the loop keeps polling.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            thread.start();
        }
        else{
            //无需切换横竖屏，直接回到游戏内
            Message msg = new Message();
            msg.what = 163;
            AndroidApi.handlerMsg.sendMessage(msg);
        }
    }
}
