/*
 * Binds a list of SongInfo records to RecyclerView rows showing a six-digit number, song name,
 * singer and a file-type icon, optionally highlighting a search key and one selected row. Callers
 * configure it through setStyleNow, setSearchString and setItemClickColor; only setItemClickColor
 * triggers a rebind, so the other two take effect at the next refresh. Each row's item view gets
 * this adapter as click listener when created and its position as tag when bound, and onClick
 * turns that tag into the index passed to the registered OnItemClickListener.
 */
package com.belnolia.cookaraclient.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.info.SongInfo;
import com.belnolia.cookaraclient.view.RippleImageView;
import com.belnolia.utils.KeyHighlightUtil;
import com.belnolia.utils.SharedPreferencesUtils;

import java.util.List;

public class FavoRecycleViewAdapter extends RecyclerView.Adapter<FavoRecycleViewAdapter.ViewHolder> implements View.OnClickListener {

    Context context;
    List<SongInfo> data;
    /**
     * Index of the highlighted row; -1 matches no adapter position, so nothing is highlighted
     * until setItemClickColor is called.
     */
    private int num = -1;
    int styleColor;
    private int styleNow;
    /**
     * Empty means no highlighting; any non-empty key sends every bind through KeyHighlightUtil.
     */
    private String searchKey = "";

    public FavoRecycleViewAdapter(List<SongInfo> data, Context context) {
        this.data = data;
        this.context = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.favorecycleview_item_layout,parent,false);
        ViewHolder holder = new ViewHolder(view);
        // One listener instance serves all rows; the clicked row is told apart by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(holder != null){
            SongInfo info = data.get(position);
            String mIndex = "00000"+info.getSongIndex();
            // Prefixes five zeros and keeps the last six characters, e.g. 42 becomes "0000042" and
            // then "000042"; an index longer than six characters loses its leading characters.
            mIndex = mIndex.substring(mIndex.length()-6);
            if (searchKey.length()>0){
                SpannableString sNumber  = KeyHighlightUtil.setKeyHighUtil(mIndex,searchKey);
                // When the highlight helper returns null the plain string is shown, so each of the
                // three fields falls back on its own.
                if (sNumber == null){
                    holder.textView_SongNumber.setText(mIndex);
                }else {
                    holder.textView_SongNumber.setText(sNumber);
                }
                SpannableString sName = KeyHighlightUtil.setKeyHighUtil(info.getSongName(),searchKey);
                if (sName == null){
                    holder.textView_SongName.setText(info.getSongName());
                }else {
                    holder.textView_SongName.setText(sName);
                }
                SpannableString sSinger = KeyHighlightUtil.setKeyHighUtil(info.getSingerName(),searchKey);
                if (sSinger == null){
                    holder.textView_SongSinger.setText(info.getSingerName());
                }else {
                    holder.textView_SongSinger.setText(sSinger);
                }
            }else {
                holder.textView_SongNumber.setText(mIndex);
                holder.textView_SongName.setText(info.getSongName());
                holder.textView_SongSinger.setText(info.getSingerName());
            }
            holder.textView_SongNumber.setTextColor(SharedPreferencesUtils.getParamUserDefineColor(context, 0));
            // 以下增加图标的处理
            if (info.getFileType() == 1)
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_midi);
            else if (info.getFileType() == 3)
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_mv);
            else if (info.getFileType() == 4)
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);
            else if (info.getFileType() == 5)
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_movie);
            else if (info.getFileType() == 255) {
                // Type 255 is resolved by its sub type: sub type 1 gets the midi icon, anything
                // else the mp3 icon, the same icon any unlisted type gets.
                if (info.getSubFileType() == 1)
                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_midi);
                else
                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);
            }
            else
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);
            // 风格改变处理
            if (styleNow == 1) {
                holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.day_SongTextColor));
                holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.day_SingerTextColor));
            }else if (styleNow == 2) {
                holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.night_SongTextColor));
                holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.night_SingerTextColor));
            }
            // Every bind sets or clears the background, so a recycled row never keeps the
            // highlight of the position it showed before; with a style other than 1 or 2 the
            // selected row's background is left as it was.
            if(num == position) {
                if (styleNow == 1) {
                    holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.itemChecked));
                }else if (styleNow == 2) {
                    holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.itemCheckednight));
                }
            } else {
                holder.rootLayout.setBackgroundDrawable(null);
            }
            // The tag must sit on the same view that received the click listener, because onClick
            // reads the position from the clicked view.
            holder.viewItem.setTag(position);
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
     * Stores the row to highlight and rebinds all rows so the old selection is cleared and the new
     * one drawn.
     */
    public void setItemClickColor(int pos, int color) {
        num = pos;
        styleColor = color;
        notifyDataSetChanged();
    }
    public void setStyleNow(int styleNow) {
        this.styleNow = styleNow;
    }

    public void setSearchString(String keyStr) {
        this.searchKey = keyStr;
    }



    /**
     * Looks up the row views once per inflated layout so binding does no findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView_SongNumber;
        TextView textView_SongName;
        TextView textView_SongSinger;
        RippleImageView image_SongType;
        RippleImageView image_FavFlag;
        LinearLayout rootLayout;
        View viewItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewItem = itemView;
            textView_SongNumber = itemView.findViewById(R.id.textView_SongNum);
            textView_SongName = itemView.findViewById(R.id.textView_SongName);
            textView_SongSinger = itemView.findViewById(R.id.textView_SongSinger);
            image_SongType = itemView.findViewById(R.id.image_songtype);
            image_FavFlag =  itemView.findViewById(R.id.image_favflag);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }

}
