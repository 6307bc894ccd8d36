/*
 * Shows reply Posts as one TextView each, reading "name:text" with the name and colon colored no9
 * at 14 dp. The list is held by reference, so the caller changes it and then calls
 * notifyDataSetChanged to update the rows.
 */
package com.dorvalia.comment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvalia.comment.model.Post;
import com.dorvalia.mytv.R;

import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<Post> posts;
	
	public ReplyListAdapter(Context context, List<Post> list){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.posts = list;
	}
	
	public Post getPost(int position) {
        return posts.get(position);
    }
	
	
	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int arg0) {
		return getPost(arg0);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflated without a parent; a reused view keeps the same layout, so only its text is
			// reset.
			convertView = inflater.inflate(R.layout.view_reply_item, null);
		}
		TextView replyView = (TextView) convertView.findViewById(R.id.item_reply_text);
		Post p = getPost(position);
		// The HTML is parsed and then flattened to plain text by the concatenation, so its styling
		// is lost.
		Spanned sp = Html.fromHtml(p.content);
		String source = p.owner.userName + ":" + sp;
		SpannableString textSpan = new SpannableString(source);
		Resources res = context.getResources();
		textSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.no9)), 0, p.owner.userName.length()+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, p.owner.userName.length()+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		replyView.setText(textSpan);
		return convertView;
	}

}
