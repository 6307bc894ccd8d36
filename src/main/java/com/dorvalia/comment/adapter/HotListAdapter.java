/*
 * Binds a list of Hot items to rows built from view_hot_list_item, each showing a title, an
 * optional expandable description, a strip of comma-separated photos, and like and comment counts.
 * A tap on the row, the title or the comment button goes to an outer OnItemClickListener with the
 * row position. A tap on like sends CommentManager.praise for the signed-in user, or opens
 * LoginActivity when nobody is signed in. Success, or error 405, marks the Hot as liked, and
 * replaceHot writes it back and refreshes the list.
 */
package com.dorvalia.comment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.comment.cache.ImageLoader;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.DeviceUtils;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Hot;
import com.dorvalia.me.LoginActivity;
import com.dorvalia.mytv.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HotListAdapter extends BaseAdapter {
    /**
     * Passed unchanged to every praise request; it may still be null if setSource is never called.
     */
    private String source;
    private AdapterView.OnItemClickListener itemClickListener;
    private UserManager.Listener userCallback;
    private Context context;
    private CommentManager praiseController;
    private List<Hot> hotList;
    
    public HotListAdapter(Context context, CommentManager manager) {
        this.context = context;
        Logger.logInfo("HotListAdapter", "context:"+context);
        praiseController = manager;
        // The adapter owns this list, and setHots copies entries into it, so later changes to the
        // caller's list are not seen here.
        hotList = new ArrayList<Hot>();
    }
    
    public Hot getHot(int position) {
        return hotList.get(position);
    }
    
    /**
     * Removing and inserting at the same index keeps the order, and index must be in range or
     * remove throws. The like callbacks call this to refresh all rows after changing a Hot.
     */
    public void replaceHot(int index,Hot hot) {
    	hotList.remove(index);
    	hotList.add(index,hot);
    	notifyDataSetChanged();
    }
    
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }
    
    public void setUserCallback(UserManager.Listener listener) {
        userCallback = listener;
    }
    
    public void setSource(String source){
    	this.source = source;
    }
    
    public void setHots(List<Hot> list) {
        hotList.clear();
        hotList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hotList.size();
    }

    @Override
    public Object getItem(int position) {
        return getHot(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows are rebound by setData, which resets photos, texts, visibility and listeners
        // for the new position; the cast assumes convertView came from this adapter.
        HotItemView itemView = (HotItemView) convertView;
        if (convertView == null) {
            itemView = new HotItemView(parent.getContext());
        }
        itemView.setData(position);
        return itemView;
    }
    
    
    public class HotItemView extends RelativeLayout {
        private LinearLayout container;
        private LinearLayout photoLayout;
        private TextView titleView;
        private TextView descriptionView;
        private TextView commentCountView;
        private TextView likeCountView;
        private ImageView likeIcon;
        private View likeButton;
        private View commentButton;
        /**
         * Tracks the description toggle for this view; it starts true, so the first tap expands
         * the text.
         */
        private Boolean expanded;
        
        public HotItemView(Context context) {
            super(context);
            inflate(getContext(), R.layout.view_hot_list_item, this);
            container = (LinearLayout) findViewById(R.id.view_hot_item);
            photoLayout = (LinearLayout) findViewById(R.id.hot_item_photo);       
            titleView = (TextView) findViewById(R.id.hot_item_title);
            descriptionView = (TextView) findViewById(R.id.hot_item_description);
            commentCountView = (TextView) findViewById(R.id.hot_item_comment_text);
            likeCountView = (TextView) findViewById(R.id.hot_item_like_text);
            likeIcon = (ImageView) findViewById(R.id.hot_item_like_image);
            likeButton = findViewById(R.id.hot_item_like);
            commentButton = findViewById(R.id.hot_item_comment);
            expanded = true;
        }
        
        /**
         * true shows ic_like and false shows ic_unlike; callers pass isNotLiked() at bind time, or
         * its negation after a like.
         */
        private void setLikeBtnStatus(boolean flag){
        	if(flag){
        		likeIcon.setImageResource(R.drawable.ic_like);
        	}else{
        		likeIcon.setImageResource(R.drawable.ic_unlike);
        	}
        }
        
        private void setPhotos(Hot item){
        	// Drops images left from an earlier binding of this reused view and hides the strip
        	// until a URL is found.
        	photoLayout.removeAllViews();
        	photoLayout.setVisibility(View.GONE);
        	if(item.photoUrls == null || item.photoUrls.length() <= 0) return;
        	// A string of only commas splits into an empty array, because trailing empty strings
        	// are dropped, so the strip stays hidden; "a.jpg,b.jpg" gives two images.
        	final String[] urls = item.photoUrls.split(",");
        	if(urls.length != 0){
        		photoLayout.setVisibility(View.VISIBLE);
        		for(int i = 0 ; i < urls.length ; i++){
        			ImageView iv = new ImageView(context);
        			iv.setAdjustViewBounds(true);
        			// Each image is 156 dp high with wrapped width, and setAdjustViewBounds lets
        			// the width follow the picture's aspect ratio.
        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(context, 156));
        			photoLayout.addView(iv,params);
        			iv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
        			ImageLoader.getInstance(context).load(urls[i], iv, null, false);
        		}
        		// A 16 dp spacer closes the end of the strip.
        		View bottomSpace = new View(context);
        		photoLayout.addView(bottomSpace, new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 16), LayoutParams.MATCH_PARENT));
        	}
        }
        
        public void setData(final int position) {
            // Listeners are replaced on every bind and capture this position and Hot, so taps act
            // on the row now shown. itemClickListener must be set before any tap; the event
            // carries a null AdapterView and id 0.
            final Hot hot = hotList.get(position);
            setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(null, v, position, 0);
                }
            });
            setPhotos(hot);
            titleView.setText(hot.title);
            titleView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(null, v, position, 0); 
                }
            });
            if (hot.description != null && hot.description.length() > 0) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(hot.description);
                descriptionView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    	Logger.logError("onClick", "flag:"+expanded);
                        // Expanding removes the ellipsis and allows up to 100 lines; collapsing
                        // goes back to 3 lines ending in an ellipsis. notifyDataSetChanged then
                        // makes the list lay out rows again for the new height.
                        if(expanded){
                            descriptionView.setEllipsize(null);
                            descriptionView.setMaxLines(100);
                            expanded = false;
                        }else{
                            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                            descriptionView.setMaxLines(3);
                            expanded = true;
                        }
                        notifyDataSetChanged();                      
                    }
                });
            }else{
                descriptionView.setVisibility(View.GONE);
            }
            
            // Counts above 1000 are shown in thousands with one decimal. For an integer count,
            // 12345/100 gives 123, and dividing by 10.0 gives 12.3, shown as "12.3k". 1001 gives
            // 1.0, shown as "1k" because "#.#" drops a zero decimal. Exactly 1000 stays "1000".
            if(hot.likeCount > 1000){
            	double i = hot.likeCount/100/10.000000;
            	DecimalFormat df = new DecimalFormat("#.#k");
            	likeCountView.setText(df.format(i));
            }else{
            	likeCountView.setText(hot.likeCount + "");
            }
            
            // Kept final so the callbacks can set the opposite icon state after the request.
            final boolean liked = hot.isNotLiked();
            setLikeBtnStatus(liked);
            likeButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
		            // With no signed-in user, a toast asks for login and LoginActivity starts with
		            // request code 4; context must be an Activity for this cast.
		            if(UserManager.getInstance().getCurrentUser() != null){
		            	// When isNotLiked() is true, the has_liked toast shows and no request is
		            	// sent.
		            	if(hot.isNotLiked()){
		            		Toast.makeText(context, R.string.has_liked, Toast.LENGTH_SHORT).show();
		            		return;
		            	}
		            	// The button stays disabled until one of the callbacks runs, so repeated
		            	// taps cannot send a second request.
		            	likeButton.setEnabled(false);
		            	// Sends type 2 with the hot id and a null post id; PostListAdapter sends
		            	// its own type and a post id instead.
		            	praiseController.praise(2,source, UserManager.getInstance().getCurrentUser(), hot.hotId, null, new CommentManager.VoteCallback() {
		            		
		            		@Override
		            		public void onSuccess() {
		            			hot.likeCount++;
		            			hot.likeCurrentUser = 0;
		            			hot.release();
		            			setLikeBtnStatus(!liked);
		            			likeButton.setEnabled(true);
		            			// The Hot is found again with indexOf rather than the bound
		            			// position, since setHots may have replaced the list while the
		            			// request ran. If it is no longer there, nothing is refreshed.
		            			int index = hotList.indexOf(hot);
		            			if(index >= 0){
		            				replaceHot(index, hot);
		            			}
		            		}

							@Override
							public void onError(int error) {
								likeButton.setEnabled(true);
								// Error 405 is handled like success without the count increase:
								// the Hot is marked with likeCurrentUser = 0 and release(), the
								// icon flips and the row refreshes. Any other code shows
								// praise_error with the number filled in.
								if(error == 405){
									Toast.makeText(context, R.string.has_liked, Toast.LENGTH_SHORT).show();
									hot.likeCurrentUser = 0;
									hot.release();
									setLikeBtnStatus(!liked);
									int index = hotList.indexOf(hot);
									if(index >= 0){
										replaceHot(index, hot);
									}
								}else{
									Toast.makeText(context, String.format(context.getString(R.string.praise_error), error), Toast.LENGTH_SHORT).show();
								}
							}
		                });
		            }else{
		            	Toast.makeText(context, R.string.login_first, Toast.LENGTH_SHORT).show();
		            	Intent intent = new Intent();
		            	intent.setClass(context, LoginActivity.class);
		            	((Activity)context).startActivityForResult(intent, 4);
		            }
                }
            });
            // The comment count is shown as is, without the thousands format used for likes.
            commentCountView.setText(hot.commentCount + "");
            commentButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(null, v, position, 0); 
                }
            });            
        }
    }
}
