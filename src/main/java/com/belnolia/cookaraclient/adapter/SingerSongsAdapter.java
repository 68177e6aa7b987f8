/*
 * Binds a singer's songs to RecyclerView rows with a six-digit number, name, singer, a file-type
 * icon, a favourite marker and one highlighted selected row. The favourite marker is shown when
 * dataFavo contains the song's index, so the caller's favourite list decides it at each bind. Rows
 * get this adapter as click listener when created and their position as tag when bound; onClick
 * passes that position to the OnItemClickListener. setItemClickColor rebinds all rows, while
 * setStyleNow waits for the next bind.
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
import com.belnolia.cookaraclient.info.SongInfo;
import com.belnolia.cookaraclient.view.RippleImageView;
import com.belnolia.utils.SharedPreferencesUtils;

import java.util.List;

public class SingerSongsAdapter extends RecyclerView.Adapter<SingerSongsAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = "SingerSongsAdapter";
    Context context;
    List<String> dataFavo;
    List<SongInfo> data;
    /**
     * -2 is never an adapter position, so nothing is highlighted at first.
     */
    int num = -2;
    int styleColor;
    int styleNow;

    /**
     * Both lists are stored as given, so changes the caller makes to them show at the next bind,
     * and getItemCount follows data.size().
     */
    public SingerSongsAdapter(List<SongInfo> data, Context context, List<String> dataFavo) {
        this.data = data;
        this.context = context;
        this.dataFavo = dataFavo;
    }
    public void setStyleNow(int styleNow) {
        this.styleNow = styleNow;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.recyclesingersongs_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(holder != null){
            SongInfo info = data.get(position);
            String mIndex = "00000"+info.getSongIndex();
            // Keeps the last six characters after prefixing five zeros, e.g. 123 gives "00000123"
            // and then "000123".
            mIndex = mIndex.substring(mIndex.length()-6);
            holder.textView_SongNumber.setText(mIndex);
            holder.textView_SongName.setText(info.getSongName());
            holder.textView_SongSinger.setText(info.getSingerName());
            holder.textView_SongNumber.setTextColor(SharedPreferencesUtils.getParamUserDefineColor(context, 0));
            // 以下增加图标的处理
            if (info.getFileType() == 1)
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_midi);
            else if (info.getFileType() == 3 || info.getFileType() == 0x91)
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_mv);
            else if (info.getFileType() == 4)
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);
            else if (info.getFileType() == 5)
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_movie);
            else if (info.getFileType() == 255) {
                // Type 255 picks its icon from the sub type: 1 gives midi and anything else mp3,
                // the same fallback any type outside 1, 3, 0x91, 4 and 5 gets.
                if (info.getSubFileType() == 1)
                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_midi);
                else
                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);
            }
            else
                holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);

            if (styleNow == 1) {
                holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.day_SongTextColor));
                holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.day_SingerTextColor));
            }else if (styleNow == 2) {
                holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.night_SongTextColor));
                holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.night_SingerTextColor));
            }
            // 是否有收藏图标显示
            boolean isFav = dataFavo.contains(info.getSongIndex());
            // Visibility is set both ways on every bind, because a recycled row would otherwise
            // keep the marker of the song it showed before; GONE also frees the marker's space.
            if (isFav)
                holder.image_FavFlag.setVisibility(View.VISIBLE);
            else
                holder.image_FavFlag.setVisibility(View.GONE);

            // Background is set or cleared on each bind so recycled rows drop an old highlight;
            // with a style other than 1 or 2 the selected row keeps its previous background.
            if(num == position) {
                if (styleNow == 1) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.itemChecked));
                }else if (styleNow == 2) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.itemCheckednight));
                }
            } else {
                holder.itemView.setBackgroundDrawable(null);
            }
            // onClick reads this tag back as the clicked row's position.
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


    /**
     * Looks up the row views once per inflated layout so binding skips findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        View viewItem;
        TextView textView_SongNumber;
        TextView textView_SongName;
        TextView textView_SongSinger;
        RippleImageView image_SongType;
        RippleImageView image_FavFlag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewItem = itemView;
            textView_SongNumber = itemView.findViewById(R.id.textView_SongNum);
            textView_SongName = itemView.findViewById(R.id.textView_SongName);
            textView_SongSinger = itemView.findViewById(R.id.textView_SongSinger);
            image_SongType = itemView.findViewById(R.id.image_songtype);
            image_FavFlag =  itemView.findViewById(R.id.image_favflag);
        }
    }
}
