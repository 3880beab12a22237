/*
 * Feeds a RecyclerView with video cards built from a list of HallVideos. Each card shows the
 * poster's head image, nickname and text, a cover image sized to the item's stored height, and
 * praise and comment counts. Each bind looks up the card's child views directly from itemView,
 * because viewHolder caches none. An optional OnItemClickLitener gets taps and long presses with
 * the card's current layout position. It must be set before cards are bound for those cards to
 * react.
 */
package com.android.quxue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.quxue.R;
import com.android.quxue.model.video.HallVideos;
import com.android.quxue.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.viewHolder> {

    /**
     * Must be non-null, since getItemCount and onBindViewHolder read it without checks. It is kept
     * by reference, so outside changes appear only after a notify call.
     */
    private ArrayList<HallVideos> items = null;
    private Context context;

    public ItemAdapter(Context context, ArrayList<HallVideos> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Inflated with the parent and attachToRoot false, so the card's XML layout params apply
        // while RecyclerView handles attaching.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, viewGroup, false);
        return new viewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default, so every card has the same view type.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, int position) {
        View itemView = holder.itemView;
        HallVideos hallVideos = items.get(position);
        // These lookups run on every bind because the holder keeps no view fields.
        CircleImageView mHead = (CircleImageView) itemView.findViewById(R.id.card_head);
        TextView mName = (TextView) itemView.findViewById(R.id.card_name);
        TextView mWord = (TextView) itemView.findViewById(R.id.card_word);
        ImageView mImg = (ImageView) itemView.findViewById(R.id.card_img);
        TextView mPraise = (TextView) itemView.findViewById(R.id.card_praise);
        TextView mComment = (TextView) itemView.findViewById(R.id.card_comment);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.head_defaut)
                .showImageOnFail(R.drawable.head_defaut)
                .build();
        ImageLoader.getInstance().displayImage(hallVideos.getHeadImg(), mHead, options);

        ViewGroup.LayoutParams layoutParams = mImg.getLayoutParams();
        // Sets the cover's height before the image loads, so the card reserves its space. The
        // value is cast to int, so any fraction is dropped.
        layoutParams.height = (int) (1.0F * hallVideos.getImgHeight());
        mImg.setLayoutParams(layoutParams);

        DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_max_bg)
                .showImageOnFail(R.drawable.default_max_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(hallVideos.getImgUrl(), mImg, options1);


        mName.setText(hallVideos.getUserNickName());
        mWord.setText(hallVideos.getUerMind());
        mPraise.setText(hallVideos.getPraiseTimes());
        mComment.setText(hallVideos.getCommentTimes());

        // Handlers are attached only if a listener is registered at bind time, and cards bound
        // earlier get none until they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of using the bind-time position, so
                    // it matches the card's place after inserts or moves.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class viewHolder extends RecyclerView.ViewHolder {

        public viewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Set through setOnItemClickLitener; while it is null, bound cards get no click handlers.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


}
