/*
 * Supplies a fixed set of image resource ids to an AdapterView, one ImageView per entry of pngs.
 * getCount reports the array length of 14, getItem and getItemId both hand back the position
 * itself, and getView reuses a recycled ImageView when one is given, only building and sizing a
 * new one otherwise.
 */
package com.belnolia.cookaraclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnolia.cookaraclient.R;

public class EnojiAdapter extends BaseAdapter {
    Context context;
    Integer[] pngs = {R.mipmap.emoji_1, R.mipmap.emoji_1, R.mipmap.emoji_1,
            R.mipmap.emoji_1, R.mipmap.emoji_1, R.mipmap.emoji_1, R.mipmap.emoji_1,
            R.mipmap.emoji_1, R.mipmap.emoji_1, R.mipmap.emoji_1, R.mipmap.emoji_1,
            R.mipmap.emoji_1, R.mipmap.emoji_1, R.mipmap.emoji_1
    };

    public EnojiAdapter(Context c) {
        this.context = c;
    }

    @Override
    public int getCount() {
        return pngs.length;
    }  // 设置图片显示的个数

    @Override
    public Object getItem(int position) {
        return position;
    } // 返回指定的条目的对象

    @Override
    public long getItemId(int position) {
        return position;
    } // 获取条目id

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageview;
        // Size and padding are set only on newly created views; a recycled convertView already
        // carries them, so only its image is swapped below.
        if (convertView == null) {
            imageview = new ImageView(context);  // 创建图片视图
            imageview.setLayoutParams(new AbsListView.LayoutParams(60, 60));  // 图片的尺寸
            imageview.setAdjustViewBounds(false);
            imageview.setPadding(5, 5, 5, 5);   // 设置图片间距

        } else {
            imageview = (ImageView) convertView;
        }
        imageview.setImageResource(pngs[position]);  // 显示图片
        return imageview;
    }
}
