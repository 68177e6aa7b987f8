/*
 * Shows a list of language names in a popup list, marking the entry equal to selectLan with a
 * theme-dependent background. getView inflates a row only when no convertView is supplied and
 * caches its TextView in a ViewHolder stored as the view's tag. setThemeType and setSelectLan only
 * store values, so the caller must refresh the list for them to show.
 */
package com.belnolia.cookaraclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.cookaraclient.R;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

    public static final int NIGHT = 2;
    public static final int DAY = 1;

    public class ViewHolder {
        TextView textViewlanguage;
    }

    /**
     * Starts at 0, which matches neither DAY nor NIGHT, so until it is set getView only sets the
     * text and leaves colours as inflated or recycled.
     */
    private int themeType; // 1==day, 2==night
    private Context context;
    private List<String> data;
    /**
     * Compared with equals against each entry; the empty default highlights nothing unless the
     * list holds an empty entry.
     */
    private String selectLan = "";

    public LanguageAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.languagepopitem, null);
            holder = new ViewHolder();
            holder.textViewlanguage = convertView.findViewById(R.id.textViewlanguage);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textViewlanguage.setText(data.get(position));
        if (themeType == DAY) {
            // Both branches set background and text colour on every call, so a recycled row loses
            // an earlier selection highlight.
            if (data.get(position).equals(selectLan)) {
                holder.textViewlanguage.setBackgroundColor(context.getResources().getColor(R.color.dialogDaySel));
            }else {
                holder.textViewlanguage.setBackgroundColor(Color.WHITE);
            }
            holder.textViewlanguage.setTextColor(Color.BLACK);
        } else if (themeType == NIGHT) {
            if (data.get(position).equals(selectLan)) {
                holder.textViewlanguage.setBackgroundColor(context.getResources().getColor(R.color.dialogNightSel));
            }else {
                holder.textViewlanguage.setBackgroundColor(context.getResources().getColor(R.color.dialogNightColor));
            }
            holder.textViewlanguage.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public void setSelectLan(String selectLan) {
        this.selectLan = selectLan;
    }

}
