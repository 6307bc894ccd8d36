/*
 * Binds RecordActivity.RecordFile entries to item_record_list rows. Each row shows a thumbnail
 * read from a .thumb file beside the recording, the length DvbPlayerManager reports, the size
 * label and the name. Clicks on a row or on its delete button go to the RecordItemListener given
 * at construction, together with the position stored in the view's tag. items stays unset until
 * replaceData is first called.
 */
package com.dorvalia.me.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.mytv.R;
import com.google.common.base.Preconditions;

import melrarix.hyperplayer.DvbPlayerManager;

import java.util.HashMap;
import java.util.List;

public class  RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.FileViewHolder>{

    private static final String TAG = "ChannelAdapter";
    private List<RecordActivity.RecordFile> items;
    private RecordActivity.RecordItemListener itemListener;
    private Context context;

    List<RecordActivity.RecordFile> itemsPendingRemoval;

    boolean undoOn;
    private static final int PENDING_REMOVAL_TIMEOUT = 3000; // 3sec
    int lastInsertedIndex;
    private Handler handler = new Handler();
    HashMap<RecordActivity.RecordFile, Runnable> pendingRunnables = new HashMap<RecordActivity.RecordFile, Runnable>();

    public RecordListAdapter(Context context, RecordActivity.RecordItemListener itemListener) {

        this.context=context;
        this.itemListener=itemListener;
    }
    private void setList(List<RecordActivity.RecordFile> list) {
        items = Preconditions.checkNotNull(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        holder.itemView.setLongClickable(true);
        final RecordActivity.RecordFile recordFile = items.get(position);
        String fileName = recordFile.filePath;
        // The thumbnail path swaps the recording's extension, so /rec/a.mtv becomes /rec/a.thumb.
        // If that file cannot be decoded, decodeFile returns null and the thumbnail area is
        // painted black instead.
        String thumbFilePath = fileName.substring(0,fileName.lastIndexOf('.')) + ".thumb";
        Bitmap thumbBitmap = BitmapFactory.decodeFile(thumbFilePath);
        if(thumbBitmap==null){
            holder.thumb.setBackgroundColor(Color.BLACK);
        }else{
            BitmapDrawable drawable = new BitmapDrawable(thumbBitmap);
            holder.thumb.setBackground(drawable);
        }

        // The reported length is divided by 1000 and split into minutes and seconds: 125000 gives
        // 125, shown as Length:2m5s.
        int length = (int)(DvbPlayerManager.getRecordedFileLength(fileName) / 1000L);
        holder.length.setText("Length:"+length/60+"m"+length%60+"s");
        holder.size.setText("Size:"+recordFile.sizeLabel);
        holder.title.setText(recordFile.fileName);
        // The position goes into the tag and is read back on click, so listeners get the position
        // this row was last bound at.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = (int) v.getTag();
                Log.d(TAG, "onClick: "+clickedPosition);
                final RecordActivity.RecordFile clickedChannel = items.get(clickedPosition);
                itemListener.onItemClick(clickedChannel, clickedPosition);
            }
        });
        holder.btnDelete.setTag(position);
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = (int) v.getTag();
                final RecordActivity.RecordFile clickedChannel = items.get(clickedPosition);
                itemListener.onItemDelete(clickedChannel, clickedPosition);
            }
        });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_list, parent, false);
        return  new FileViewHolder(view);

    }

    /**
     * Takes the new list and redraws every row through notifyDataSetChanged; no per-item changes
     * are worked out.
     */
    public void replaceData(List<RecordActivity.RecordFile> channels) {

        setList(channels);
        notifyDataSetChanged();
    }
    public class FileViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView size;
        public TextView length;
        public ImageView thumb;
        public CheckBox checked;
        public ImageView btnDelete;

        public FileViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title);
            thumb = (ImageView) view.findViewById(R.id.img_icon);
            size = (TextView) view.findViewById(R.id.txt_size);
            length = (TextView) view.findViewById(R.id.txt_length);
            checked = (CheckBox) view.findViewById(R.id.cb_file);
            btnDelete = (ImageView) view.findViewById(R.id.button_delete);
        }

        /**
         * View.showContextMenu asks the parent's showContextMenuForChild to open the menu, which
         * is where ContextMenuRecyclerView records the row's position and id.
         */
        private void onLongClick(){
            itemView.showContextMenu();
        }

    }

}
