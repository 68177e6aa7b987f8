/*
 * Lets the user pick the day or night style and a custom accent colour. The radio buttons write 1
 * or 2 to preferences and to the static MainActivity.DayOrNight, which MusicSettingActivity reads
 * for its theme. Each colour from the ColorPicker is posted to the main-thread handler with a 300
 * ms delay. The handler then paints the three title-bar layouts and the status bar and saves the
 * colour.
 */
package com.belnolia.cookaraclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.belnolia.cookara.ColorUtils;
import com.belnolia.cookara.StatusBarUtils;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.view.RippleList;
import com.belnolia.utils.PopupStyle;
import com.belnolia.utils.SharedPreferencesUtils;

/**
 * 主题及色板设置
 */
public class SettingActivity extends AppCompatActivity {
    private static final String TAG = "SettingActivity";

    ImageView imageViewBackFromSetting;
    RelativeLayout rela_setting1, rela_setting2, rela_setting3;
    ColorPicker picker;
    int StyleNow;

    /**
     * Earlier messages are never removed, so every colour passed during a drag is applied in
     * order, 300 ms after it was picked, and the last one stays.
     */
    Handler handler = new Handler() {//延迟处理色板选取的颜色
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 100) {
                // Unboxes the Integer that autoboxing put into msg.obj.
                int color = (int) msg.obj;//当前选取的颜色
                rela_setting1.setBackgroundColor(color);
                rela_setting2.setBackgroundColor(color);
                rela_setting3.setBackgroundColor(color);
                // The status bar helper takes the colour as a hex string.
                StatusBarUtils.setWindowStatusBarColor(SettingActivity.this, ColorUtils.toHexEncoding(color));
                SharedPreferencesUtils.setParamUserDefineColor(SettingActivity.this, color);//色板存储
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        PopupStyle.setStatus(this);

        initialize();

        colorSelect();
    }

    /*
    主题设置、色板设置
     */
    public void initialize() {
        imageViewBackFromSetting = (ImageView) findViewById(R.id.layoutinclude).findViewById(R.id.imageViewBackFromSetting);
        imageViewBackFromSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RadioButton radioButtonLight = (RadioButton) (findViewById(R.id.radioButtonLight));
        RadioButton radioButtonDark = (RadioButton) (findViewById(R.id.radioButtonDark));
        // With nothing saved this is 1 (day); a stored value other than 1 or 2 leaves both buttons
        // unchecked.
        StyleNow = SharedPreferencesUtils.getParamDarkorNight(this, 1); //样式模式

        if (StyleNow == 1) {
            radioButtonLight.setChecked(true);
        } else if (StyleNow == 2) {
            radioButtonDark.setChecked(true);
        }

        radioButtonLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener also fires with false when a button is unchecked; only the newly
                // checked button writes, so each switch is stored once.
                if (isChecked) {
                    StyleNow = 1;
                    MainActivity.DayOrNight = 1; //同步主界面样式
                    SharedPreferencesUtils.setParamDarkorNight(SettingActivity.this, 1);
                }
            }
        });
        radioButtonDark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    StyleNow = 2;
                    MainActivity.DayOrNight = 2;
                    SharedPreferencesUtils.setParamDarkorNight(SettingActivity.this, 2);
                }
            }
        });


        /**
         * 自定义选择色板的颜色，记住此颜色
         */

        int holoColor = SharedPreferencesUtils.getParamUserDefineColor(this, 1);//自定义的holoColor的值

        // The title bar is an included layout, so its views are looked up inside the layoutinclude
        // container.
        rela_setting1 = (RelativeLayout) findViewById(R.id.layoutinclude).findViewById(R.id.rela_setting1);
        rela_setting2 = (RelativeLayout) findViewById(R.id.layoutinclude).findViewById(R.id.rela_setting2);
        rela_setting3 = (RelativeLayout) findViewById(R.id.layoutinclude).findViewById(R.id.rela_setting3);

        // Starts the bar in the saved colour before the picker is touched.
        RippleList.setRelativeLayoutColor(this, rela_setting1, holoColor);
        RippleList.setRelativeLayoutColor(this, rela_setting2, holoColor);
        RippleList.setRelativeLayoutColor(this, rela_setting3, holoColor);

    }

    /**
     * 色板设置
     */
    public void colorSelect() {
        picker = (ColorPicker) findViewById(R.id.picker);
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                // Message 100 is the only kind this handler acts on.
                Message msg = handler.obtainMessage();
                msg.obj = color;
                msg.what = 100;
                handler.sendMessageDelayed(msg, 300);
            }
        });
    }


}
