/*
 * HomeActivity is the home screen: on creation it reads the "dbStr" extra, creates the Favo and
 * Table_LocalRec tables on a worker thread if they are absent, and builds a boom menu. Each menu
 * button posts a delayed message to the handler, which opens SettingActivity for what 100 or
 * MainActivity with a type and dbStr for what 200. During the 600 ms delay layout2 is tinted, and
 * onRestart clears that tint and re-arms auto-boom. Back must be pressed twice within two seconds
 * to end the process.
 */
package com.belnolia.cookaraclient.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belnolia.cookara.StatusBarUtils;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.ToastUtils;
import com.belnolia.utils.DBHelp;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;

/**
 * 主界面
 */
public class HomeActivity extends AppCompatActivity {

    private final static String TAG="HomeActivity";
    /**
     * Starts at 0, so the first Back press always gives a difference above 2000 ms and only shows
     * the hint.
     */
    private long mExitTime;
    BoomMenuButton boomMenuButton;
    /**
     * Kept in the same order as imageResources; getext and getImageResource advance in step, so
     * position i pairs text[i] with image i, and Setting is at position 5.
     */
    private static String[] text = {"Reserve", "Title", "Song", "Favorite", "Record", "Setting"};
     FrameLayout layout1;
     RelativeLayout layout2;
     /**
      * Passed unchanged to MainActivity; it is null when the starting intent had no "dbStr" extra.
      */
     String dbStr;


    private static int[] imageResources = {R.drawable.prog1, R.drawable.singer, R.drawable.song1, R.drawable.favo1, R.drawable.record1, R.drawable.setting};
     ImageView image_welcome;

    // 循环取菜单文字的下标
    private static int index = 0;

    /**
     * Returns the next label and wraps around, so after "Setting" index is 6 and the next call
     * resets it and returns "Reserve"; the counter is static, so it carries over between instances
     * of this activity.
     */
    static String getext() {
        if (index >= text.length) {
            index = 0; // 再循环
        }
        return text[index++];
    }
    private static int imageResourceIndex = 0;

    /**
     * Cycles through the images the same way getext cycles labels, with its own static counter.
     */
    static int getImageResource() {
        if (imageResourceIndex >= imageResources.length) {
            imageResourceIndex = 0; // 再循环
        }
        return imageResources[imageResourceIndex++];
    }


    /**
     * 消息事件处理
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
      // Messages with any other what value fall through the switch and are ignored.
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what){

            case 100: //SettingActivity
                startActivity(new Intent(HomeActivity.this,SettingActivity.class));
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            case 200:
                Log.d(TAG, "handleMessage: :***"+index+"1");
                // obj holds index+1 set in the click listener, so button 0 gives type 1 and button
                // 4 gives type 5; the cast unboxes the Integer.
                int type = (int) msg.obj;
                MainActivity.actionActivity(HomeActivity.this,type,dbStr);
                Log.d(TAG, "Home:handleMessage1: "+dbStr);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;

        }

      }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Intent intent = getIntent();
        dbStr = intent.getStringExtra("dbStr");
        intent.getIntExtra("type",1);
        Log.d(TAG, "Home:handleMessage2: "+dbStr);

        //设置欢迎图片
        image_welcome = findViewById(R.id.image_welcome);
        // 设置状态栏背景色
        StatusBarUtils.setWindowStatusBarColor( HomeActivity.this,"#131835");


        // 打开数据库，创建收藏表和本地录音表
        try {
            // The tables are created off the main thread so onCreate does not wait on disk; the
            // catch covers only creating and starting the thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    new DBHelp();
                    SQLiteDatabase dataBase = DBHelp.getDataBase(Cookara.DBNameForCookara);
                    // "if not exists" lets this run on every launch without touching existing
                    // rows.
                    String sql = "create table if not exists Favo(_id integer primary key autoincrement,SongIndex varchar(20),SingerName varchar(4),SongName varchar(100),FileType integer)";
                    dataBase.execSQL(sql);
                    sql = "create table if not exists Table_LocalRec(_id integer primary key autoincrement, SongIndex varchar(20), SongPath varchar(500),SongName varchar(50),SingerName varchar(50),FileType integer)";
                    dataBase.execSQL(sql);
                    // Closed only after both statements have run.
                    dataBase.close();
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Must follow the image_welcome lookup, because initMenu calls setAnimation on it.
        initMenu();
        layout1 = (FrameLayout)findViewById(R.id.layout1);
        layout2 = (RelativeLayout)findViewById(R.id.layout2);
        layout1.setAlpha(1.0f);

    }

    /**
     * Builds one TextOutsideCircleButton per piece of the menu's piece placement, taking each
     * label and image from the cyclic getters and a colour from the loop position.
     */
    public void initMenu(){

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome);
        boomMenuButton =  findViewById(R.id.bmb);

        boomMenuButton.setAutoBoom(true);     //设置自动弹开展示
        boomMenuButton.setCancelable(false);

        /**设置间距**/
        boomMenuButton.setButtonHorizontalMargin(70);
        boomMenuButton.setButtonVerticalMargin(90);
        image_welcome.setAnimation(animation);
        // With six pieces each label and image is used exactly once in order.
        for (int i = 0; i < boomMenuButton.getPiecePlaceEnum().pieceNumber(); i++) {
            TextOutsideCircleButton.Builder builder = new TextOutsideCircleButton.Builder()
                    .listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {
                            // Index 5 is the sixth button, "Setting", which sends what 100; every
                            // other index sends what 200.
                            if (index == 5){
                                Message message = handler.obtainMessage();  //获取消息队列中的消息，分配一个空消息
                                message.what = 100; // 区分消息
                                message.obj = index;

                                layout2.setBackgroundColor(getResources().getColor(R.color.transparent1_background));
                                // The 600 ms delay lets the tinted background show before the next
                                // activity starts.
                                handler.sendMessageDelayed(message, 600);
                            }else {
                                Message message = handler.obtainMessage();  //获取消息队列中的消息，分配一个空消息
                                message.what = 200; // 区分消息
                                message.obj = index+1;

                                layout2.setBackgroundColor(getResources().getColor(R.color.transparent1_background));
                                handler.sendMessageDelayed(message, 600);
                            }
                        }
                    })
                    .normalImageRes(getImageResource())
                    .textTopMargin(14)
                    .imagePadding(new Rect(1, 1, 1, 1))
                    .buttonRadius(80)
                    .imageRect(new Rect(25, 25, 125, 125))
                    .normalText(getext())
                    .textSize(14);
            // Positions beyond 5 get no normalColor here and keep the builder's default.
            if (i==0){
                builder.normalColor(getResources().getColor(R.color.homeMenuColor1));
            }else if (i == 1){
                builder.normalColor(getResources().getColor(R.color.homeMenuColor2));
            }else if (i == 2){
                builder.normalColor(getResources().getColor(R.color.homeMenuColor3));
            }else if (i == 3){
                builder.normalColor(getResources().getColor(R.color.homeMenuColor4));
            }else if (i == 4){
                builder.normalColor(getResources().getColor(R.color.homeMenuColor5));
            }else if (i == 5) {
                builder.normalColor(getResources().getColor(R.color.homeMenuColor6));
            }

            builder.maxLines(2);
            boomMenuButton.addBuilder(builder);
            // Runs on every pass, but the result is the same as setting it once: the menu button
            // itself stays transparent.
            boomMenuButton.setAlpha(0f);
            // Returning false leaves every key event to normal handling.
            boomMenuButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    return false;
                }
            });
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed navigation messages, so a click followed by destruction within 600
        // ms does not start an activity from a finished one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets layout2 to the transparent background, undoing the tint set when a button was
        // clicked.
        if (boomMenuButton != null){
            boomMenuButton.setAutoBoom(true);
            layout2.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        }
    }

    /**
     * Back is consumed and routed to exit(); other keys, such as volume, keep their usual action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        exit() ;
        return true;
    }


    public void exit() {
        // Example: a press 1500 ms after the hint gives 1500 ≤ 2000 and exits, while a press 2500
        // ms later shows the hint again and restarts the two-second window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtils.showtoast(this,getResources().getString(R.string.backHint));
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            // Ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    /**
     * onCreate reads "dbStr" back from the extras set here.
     */
    public static void actionStart(Context context,String dbStr,int type){
        Intent intent = new Intent(context,HomeActivity.class);
        intent.putExtra("dbStr",dbStr);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }


}
