/*
 * Shows two rotary knobs for the echo level and the microphone 1 volume of CooKaraClientLib.
 * initialize seeds them from the library, and releasing a knob writes its value back. While the
 * screen is in the foreground, a Timer started in onResume asks the library to query volume info
 * every 2 seconds. 100 ms after each query, the main-thread handler reads echo and mic and moves a
 * knob only if its value changed. onPause cancels the timer, so polling runs only between onResume
 * and onPause. The theme comes from the static MainActivity.DayOrNight, which SettingActivity
 * sets.
 */
package com.belnolia.cookaraclient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.view.RippleList;
import com.belnolia.utils.PopupStyle;
import com.belnolia.utils.SharedPreferencesUtils;
import com.sdsmdg.harjot.crollerTest.Croller;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 调节混响及麦克风音量
 */
public class MusicSettingActivity extends AppCompatActivity {
    private static final String TAG = "MusicSettingActivity";

    LinearLayout layoutTitle; //标题栏
    ImageView imageView_back;//返回按钮
    int Style;//样式

    /**
     * The timer thread posts this message so the library values are read and the views touched on
     * the main thread.
     */
    private final int MSG_QUERYVOL = 1001;

    Croller croller_echo, croller_mic;//混响及麦克风音量旋钮

    /**
     * Last echo and mic values shown, in library units (twice the knob progress). initialize
     * overwrites the -1 defaults, and the handler compares against these to skip unchanged values.
     */
    int echoValue = -1;
    int micValue = -1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 设置日夜间样式
         */
        Style = MainActivity.DayOrNight;
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it; 1 is day, any other value night.
        if (Style == 1) {
            this.setTheme(R.style.DayTheme);
        } else {
            this.setTheme(R.style.NightTheme);
        }
        super.onCreate(savedInstanceState);
        PopupStyle.setStatus(this);
        setContentView(R.layout.activity_music_setting);

        layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);
        RippleList.setLinearLayout(this, layoutTitle, 1);

        initialize();
    }

    @Override
    protected void onResume() { //重启Timer 获取音量
        super.onResume();
        // onPause cancels the timer and nulls both fields, and a cancelled java.util.Timer cannot
        // schedule again, so every resume builds a fresh Timer and TimerTask.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null)
            if (timer != null) {
                timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the timer's background thread and queries only while logged in
                        // (LoginStatus 1). The read itself is left to the handler, 100 ms later.
                        if (Cookara.LoginStatus == 1) {
                            CooKaraClientLib.QueryVolInfo();
                            handler.sendEmptyMessageDelayed(MSG_QUERYVOL, 100);
                        }
                    }
                };
                // First run after 100 ms, then every 2000 ms.
                timer.scheduleAtFixedRate(timerTask, 100, 2000);
            }//2秒获取一次音量
    }

    TimerTask timerTask;

    Timer timer = new Timer();


    @Override
    public void onPause() {
        if (timer != null) {
            timer.cancel();
            timerTask = null;
            timer = null;
        }
        super.onPause();
    }


    /**
     * Built without a Looper, so it binds to the main thread that creates the activity; timer
     * messages land here, where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_QUERYVOL) {
                // Skips messages that arrive before initialize has found the knob views.
                if (croller_echo == null | croller_mic == null)
                    return;

                int echo = CooKaraClientLib.GetEcho();
                int mic=CooKaraClientLib.GetMic1Volume();
                // These extra reads feed only the debug log below.
                int volume = CooKaraClientLib.GetVolume();
                int musicVolume=CooKaraClientLib.GetMusicVolume();
                int m1Volume=CooKaraClientLib.GetMic1Volume();
                int m2Volume=CooKaraClientLib.GetMic2Volume();
                int m3Volume=CooKaraClientLib.GetMic3Volume();
                int m4Volume=CooKaraClientLib.GetMic4Volume();
                Log.d(TAG, "handleMessage: 信息情况--GetVolume: "+volume+" GetMusicVolume: "+musicVolume+"  M1Volume:到4：-"+m1Volume+","+m2Volume+","+m3Volume+","+m4Volume);
                // Knob progress is half the library value: 37 shows as 18 by integer division, and
                // with max 50 library values 0 to 100 span the dial.
                if (echo != echoValue) {
                    croller_echo.setProgress(echo/2);
                    echoValue = echo;
                }
                Log.d(TAG, "测试----handler获取数据mic--" + mic);
                if (mic!= micValue) {
                    croller_mic.setProgress(mic/2);
                    Log.d(TAG, "测试----handler设置数据mic--" + mic);
                    micValue = mic;
                }

            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取旋钮当前的值，并显示为初始值
     */
    public void initialize() {
        int DayOrNight = SharedPreferencesUtils.getParamDarkorNight(this, 1);
        // Seeding the cache means a poll moves a knob only if the device value changed since the
        // screen opened.
        echoValue = CooKaraClientLib.GetEcho();
        micValue = CooKaraClientLib.GetMic1Volume();


        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        croller_echo = (Croller) findViewById(R.id.croller_echo);
        croller_mic = (Croller) findViewById(R.id.croller_mic);

        croller_echo.setProgress(echoValue/2);
        croller_echo.setIndicatorWidth(8);//表盘粗细
        croller_echo.setMax(50);//最大刻度
        croller_echo.setStartOffset(45);//表盘起始偏移
        croller_echo.setIsContinuous(false);//是否允许滚动到max+min

        // The accent colour saved by SettingActivity's picker, with 1 as the default.
        int holoColor = SharedPreferencesUtils.getParamUserDefineColor(this, 1);//自定义的holoColor的值

        croller_echo.setBackCircleColor(Color.parseColor("#EDEDED")); //掉条底图颜色
        croller_echo.setMainCircleColor(Color.WHITE);//板子颜色
        croller_echo.setLabelColor(holoColor);//刻度label颜色
        croller_echo.setLabelSize(12);
        croller_echo.setLabel("");//自定义label
        croller_echo.setProgressPrimaryColor(holoColor);//旋钮push滑条颜色
        croller_echo.setIndicatorColor(holoColor);//旋钮点颜色
        // Style 1 (day) draws the unfilled arc black; otherwise it is light grey.
        if (DayOrNight==1)
            croller_echo.setProgressSecondaryColor(Color.BLACK);
        else
            croller_echo.setProgressSecondaryColor(Color.parseColor("#EDEDED"));//滑条未push时颜色

        croller_mic.setProgress(micValue/2);
        croller_mic.setIndicatorWidth(8);//表盘粗细
        croller_mic.setMax(50);//最大刻度
        croller_mic.setStartOffset(45);//表盘起始偏移
        croller_mic.setIsContinuous(false);//是否允许滚动到max+min

        croller_mic.setBackCircleColor(Color.parseColor("#EDEDED")); //掉条底图颜色
        croller_mic.setMainCircleColor(Color.WHITE);//板子颜色
        croller_mic.setLabelColor(holoColor);//刻度label颜色
        croller_mic.setLabelSize(12);
        croller_mic.setLabel("");//自定义label
        croller_mic.setProgressPrimaryColor(holoColor);//旋钮push滑条颜色
        croller_mic.setIndicatorColor(holoColor);//旋钮点颜色
        if (DayOrNight==1)
            croller_mic.setProgressSecondaryColor(Color.BLACK);
        else
        croller_mic.setProgressSecondaryColor(Color.parseColor("#EDEDED"));//滑条未push时颜色

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returning false leaves the event to the Croller so it still turns. The value is sent
        // once, on ACTION_UP, doubled back to library units; for example, progress 18 sends 36.
        croller_echo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CooKaraClientLib.SetEcho(croller_echo.getProgress()*2);
                }
                return false;
            }
        });

        croller_mic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "测试onTouch: ---触摸事件Mic--"+croller_mic.getProgress()/5);
                    // The same doubling as for echo, written to microphone 1 only.
                    CooKaraClientLib.SetMic1Volume(croller_mic.getProgress()*2);

                }
                return false;
            }
        });
    }

}
