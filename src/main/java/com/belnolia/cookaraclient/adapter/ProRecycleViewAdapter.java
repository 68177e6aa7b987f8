/*
 * Binds SongInformation records to RecyclerView rows showing a six-digit number, the song name and
 * the record's user id, with one selectable row coloured by day or night style. Rows get this
 * adapter as their click listener when created and their position as tag when bound, and onClick
 * passes that position to the OnItemClickListener. setItemClickColor rebinds all rows at once,
 * while setStyleNow takes effect on the next bind.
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
import com.belnolia.cookaraclient.info.SongInformation;
import com.belnolia.utils.SharedPreferencesUtils;

import java.util.List;

public class ProRecycleViewAdapter extends RecyclerView.Adapter<ProRecycleViewAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = "ProRecycleViewAdapter";
    Context context;
    List<SongInformation> data;
    /**
     * -2 matches no adapter position, so no row starts highlighted.
     */
    int num = -2;
    int styleColor;
    int styleNow;
    int type;
    public void textSize(int type){
        this.type = type;
    }

    public ProRecycleViewAdapter(List<SongInformation> data, Context context) {
        this.data = data;
        this.context = context;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.prorecycleview_item_layout,parent,false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(holder != null){
            SongInformation information = data.get(position);
            String mIndex = "00000"+information.getSongIndex();
            // Pads the index by prefixing five zeros and keeping the last six characters, e.g. 7
            // gives "000007"; longer indexes keep only their last six characters.
            mIndex = mIndex.substring(mIndex.length()-6);
            holder.textView_no.setText(mIndex);
            holder.textView_SongName.setText(information.getSongName());
            // The singer field of this layout displays the record's user id from getUserID.
            holder.textView_SongSinger.setText(information.getUserID());
            holder.textView_no.setTextColor(SharedPreferencesUtils.getParamUserDefineColor(context, 0));

            // Only styles 1 and 2 change the text colours; any other value leaves the colours the
            // view already had.
            if (styleNow == 1) {
                holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.day_SongTextColor));
                holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.day_SingerTextColor));
            }else if (styleNow == 2) {
                holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.night_SongTextColor));
                holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.night_SingerTextColor));
            }
            // The background is set or cleared on every bind, so recycled rows drop a highlight
            // from their previous position.
            if(num == position) {
                if (styleNow == 1) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.itemChecked));
                }else if (styleNow == 2) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.itemCheckednight));
                }
            } else {
                holder.itemView.setBackgroundDrawable(null);
            }
            // onClick reads this tag back; it is the adapter position at bind time.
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
     * Moving the selection needs a full rebind so the previously highlighted row is cleared too.
     */
    public void setItemClickColor(int pos, int color) {
        num = pos;
        styleColor = color;
        notifyDataSetChanged();
    }
    public void setStyleNow(int styleNow) {
        this.styleNow = styleNow;
    }

    /**
     * Caches the row's three text views once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        View viewItem;
        TextView textView_SongName;
        TextView textView_SongSinger;
        TextView textView_no;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewItem = itemView;
            textView_SongName = itemView.findViewById(R.id.textView_SongName);
            textView_SongSinger = itemView.findViewById(R.id.textView_SongSinger);
            textView_no = itemView.findViewById(R.id.textView_no);
        }
    }

}
