/*
 * Binds Message records to rows that show the title, the receive time formatted as text, and the
 * content. It starts with an empty list so it can be attached before data arrives, and replaceData
 * swaps in the whole list and redraws.
 */
package com.dorvalia.me.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvalia.comment.model.Message;
import com.dorvalia.mytv.R;
import com.google.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {
    private static final String TAG = "ChannelAdapter";
    private Context context;
    private List<Message> items;
    /**
     * One formatter shared by all binds; HH gives 24-hour time.
     */
    private SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MessageListAdapter(Context context) {
        this.context = context;
        // Starting with an empty list makes getItemCount return 0 before replaceData is called.
        this.items = new ArrayList<>();
    }

    private void setList(List<Message> list) {
        // A null list throws NullPointerException; a non-null list is stored by reference.
        items = Preconditions.checkNotNull(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message item = items.get(position);
        holder.title.setText(item.title);
        // receiveTime is rendered with the pattern above.
        holder.date.setText(spf.format(item.receiveTime));
        holder.content.setText(item.content);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_list, parent, false);

        return new ViewHolder(convertView);
    }

    public void replaceData(List<Message> list) {
        setList(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
