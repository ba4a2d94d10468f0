/*
 * Shows a list of home video entries in a RecyclerView, labelling each row with the entry's url
 * field. Rows come only from doRefresh, which either replaces or extends the held list and then
 * redraws every row. Tapping a row opens VideoDetailActivity with a video address built from url.
 * The share and download buttons hand the entry to the OnDetailVideoClickListener given at
 * construction, which decides what happens next.
 */
package com.gardarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gardarex.R;
import com.gardarex.interfaces.OnDetailVideoClickListener;
import com.gardarex.model.GetHomeVideoModel;
import com.gardarex.ui.VideoDetailActivity;

import java.util.ArrayList;

public class HomeVideoAdapter extends RecyclerView.Adapter<HomeVideoAdapter.ViewHolder> {

    private final Context context;
    private final OnDetailVideoClickListener listener;
    /**
     * Owned by the adapter and changed only through doRefresh, so getItemCount and
     * onBindViewHolder always read the same list.
     */
    private final ArrayList<GetHomeVideoModel.Data> arrayList = new ArrayList<>();

    public HomeVideoAdapter(Context context, OnDetailVideoClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows list after the rows already shown when append is true, else in their place. */
    public void doRefresh(ArrayList<GetHomeVideoModel.Data> list, boolean append) {
        if (!append)
            arrayList.clear();
        // An empty list with append false empties the screen; duplicates are not filtered, so an
        // entry appended twice shows as two rows.
        arrayList.addAll(list);
        // Redraws every row rather than only the inserted range, because the whole list may just
        // have been replaced.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The click listeners below capture data, so each one acts on the entry bound here, not on
        // whatever the position holds later.
        final GetHomeVideoModel.Data data = arrayList.get(position);
        holder.tvTitle.setText(data.url);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                // The url is inserted as is, with no escaping: for example url cat_jump gives the
                // fixed host prefix followed by cat_jump.mp4.
                intent.putExtra("path", "https://videos.example/videopose/" + data.url + ".mp4");
                context.startActivity(intent);
            }
        });
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareClickListener(data);
            }
        });
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the button is tapped, so it still matches the row if
                // items have moved since binding.
                listener.onDownloadClickListener(data, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.btn_share)
        Button btnShare;
        @BindView(R.id.btn_download)
        Button btnDownload;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the three annotated fields from itemView; they stay null until this line runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
