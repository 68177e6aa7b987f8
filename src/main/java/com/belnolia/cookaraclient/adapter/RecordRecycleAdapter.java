/*
 * Binds recorded songs to RecyclerView rows that show a 1-based running number and the recording
 * name, coloured by style and with one highlighted selected row. Each row is created with this
 * adapter as click listener and tagged with its position when bound, so onClick hands the bound
 * position to the OnItemClickListener. setItemClickColor and setPlayingFlag rebind all rows;
 * setStyleNow only takes effect on the next bind.
 */
package com.belnolia.cookaraclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.info.RecSongInformation;

import java.util.List;

public class RecordRecycleAdapter extends RecyclerView.Adapter<RecordRecycleAdapter.ViewHolder> implements View.OnClickListener {

    Context context;
    List<RecSongInformation> data;
    /**
     * -1 is never a valid position, so no row is highlighted before setItemClickColor.
     */
    int num = -1;
    int styleColor;
    int styleNow;
    boolean isPlaying = false;
    int playingPos = 0;
    public RecordRecycleAdapter(List<RecSongInformation> data, Context context) {
        this.data = data;
        this.context = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.recordcycleview_item_layout,parent,false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(holder != null){
            RecSongInformation information = data.get(position);
            holder.textView_SongName.setText(information.getRecSongName());
            // Numbers come from the list position, not from the data, so position 0 shows "1" and
            // entries renumber whenever the list changes.
            holder.textView_no.setText(""+(position+1));

            // Style 2 uses the night colour pair plus a dark-style colour for the number; style 1
            // uses the single light-style colour for all three fields.
            if (styleNow == 2) {
                holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.night_SongTextColor));
                holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.night_SingerTextColor));
                holder.textView_no.setTextColor(context.getResources().getColor(R.color.darkStyle_TextColor));
            }else if (styleNow == 1){
                holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.lightStyle_TextColor));
                holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.lightStyle_TextColor));
                holder.textView_no.setTextColor(context.getResources().getColor(R.color.lightStyle_TextColor));
            }
            // Background is always set or cleared, so a recycled row never keeps the highlight of
            // an earlier position; with a style other than 1 or 2 the selected row keeps its
            // previous background.
            if(num == position) {
                if (styleNow == 1) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.itemChecked));
                }else if (styleNow == 2) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.itemCheckednight));
                }
            } else {
                holder.itemView.setBackgroundDrawable(null);
            }
            // onClick casts this tag back to int, so every bound row must carry it.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private OnItemClickListener mOnItemClickListener = null;

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view , int pos);
    }

    public void setOnItemClickListener(OnItemClickListener l){
        mOnItemClickListener = l;
    }

    /**
     * Full rebind so both the old and the new selected rows are redrawn.
     */
    public void setItemClickColor(int pos, int color) {
        num = pos;
        styleColor = color;
        notifyDataSetChanged();
    }
    public void setStyleNow(int styleNow) {
        this.styleNow = styleNow;
    }

    public void setPlayingFlag(boolean isPlay, int pos) {
        this.isPlaying = isPlay;
        this.playingPos = pos;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's text views once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView_SongName;
        TextView textView_SongSinger;
        TextView textView_no;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView_SongName = (TextView)itemView.findViewById(R.id.textView_SongName);
            textView_SongSinger = (TextView)itemView.findViewById(R.id.textView_SongSinger);
            textView_no = (TextView)itemView.findViewById(R.id.textView_no);
        }
    }
}
