/*
 * Binds comment Posts to rows built from view_post_item3. Each row shows the author, avatar, a
 * relative or full timestamp, HTML content with clickable web links, a photo strip, a like button
 * and up to a fixed number of inline replies. setPosts loads the list, marks repeated post ids
 * with hot = 2, and finds the first non-hot index. setData uses that index to place a "new
 * comments" header, while row 0 gets the "hot comments" header when it is hot. Taps on a row or
 * its content go to a PostClickListener. The "more replies" tap opens ReplyActivity through the
 * fragment, and a like tap calls CommentManager.praise and writes the updated post back with
 * replacePost.
 */
package com.dorvalia.comment.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.comment.cache.ImageLoader;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.DeviceUtils;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.ReplyActivity;
import com.dorvalia.comment.model.Post;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PostListAdapter extends BaseAdapter {
    
    /**
     * Count shown in the header above the first normal post; set by setPosts.
     */
    private int newCommentCount;
    private String source;
    private PostClickListener clickListener;
    private Context context;
    private Fragment fragment;
    private ListView listView;
    private CommentManager praiseController;
    private List<Post> posts;
    /**
     * Index of the first non-hot post, and -1 until setPosts runs; setData puts the new-comment
     * header on this row.
     */
    private int firstNormalIndex;
    /**
     * Passed both to praise requests and to ReplyActivity.
     */
    private int type;
    
    public PostListAdapter(Context context,Fragment fragment, ListView view, int type) {
        this.context = context;
        this.fragment = fragment;
        this.listView = view;
        this.praiseController = CommentManager.getInstance(context);
        posts = new ArrayList<Post>();
        firstNormalIndex = -1;
        this.type = type;
    }
    
    /**
     * Sends the post as a Serializable, together with type and index, to ReplyActivity. It starts
     * through the fragment with request code 5, so the result reaches that fragment's
     * onActivityResult.
     */
    private void openReply(int position){
    	Intent intent = new Intent();
    	intent.setClass(context, ReplyActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("key_obj_post", posts.get(position));
    	bundle.putInt("key_type_post", type);
    	bundle.putInt("key_index_post", position);
    	intent.putExtras(bundle);
    	fragment.startActivityForResult(intent, 5);
    }
    
    public int getFirstNormalIndex(){
    	return firstNormalIndex;
    }
    
    public Post getPost(int position) {
        return posts.get(position);
    }
    
    /**
     * index must be in range; the like callbacks pass the index captured when the request began.
     */
    public void replacePost(int index,Post post){
    	posts.remove(index);
    	posts.add(index,post);
    	notifyDataSetChanged();
    }
    
    public void setClickListener(PostClickListener listener) {
        clickListener = listener;
    }
    
    public void setSource(String str){
    	this.source = str;
    }
    
    /**
     * A post whose postId already came earlier in the list (a hot post repeated among the new
     * ones) gets hot = 2, so it shows as a normal post.
     */
    public void setPosts(List<Post> list, int commentCount) {
    	this.newCommentCount = commentCount;
        posts.clear();
        // Each incoming post is compared only with those already added. For hot A, B followed by
        // new C, A, the second A gets hot = 2, and the caller's Post objects are changed in place.
        for(Post np:list){
        	for(Post op:posts){
        		if(op.postId.equals(np.postId)){
        			np.hot = 2;
        			break;
        		}
        	}
        	posts.add(np);
        }
		// Stays 0 when the list is empty or every post is hot; for hot, hot, normal it becomes 2.
		firstNormalIndex = 0;
		for(int i = 0 ;  i < posts.size() ; i++){
			if(!posts.get(i).isHot()){
				firstNormalIndex = i;
				break;
			}
		}
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return getPost(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows are rebound by setData; the cast assumes convertView came from this adapter.
        PostItemView itemView = (PostItemView) convertView;
        if (convertView == null) {
            itemView = new PostItemView(parent.getContext());
        }
        itemView.setData(position);
        return itemView;
    }
    
    
    public class PostItemView extends RelativeLayout {
        /**
         * setData rewrites post and position. The listeners, made once in the constructor, read
         * these fields, so they always act on the row currently bound.
         */
        private Post post;
        private int position;
        private TextView typeView;
        private LinearLayout photoLayout;
        private ImageView userIconView;
        private TextView userNameView;
        private TextView timestampView;
        private TextView contentView;
        private TextView likeCountView;
        private ImageView likeIcon;
        private View likeButton;
        private LinearLayout replyLayout;
        private TextView moreRepliesView;
        
        public PostItemView(Context context) {
            super(context);
            inflate(getContext(), R.layout.view_post_item3, this);
            typeView = (TextView) findViewById(R.id.view_comment_type);
            photoLayout = (LinearLayout) findViewById(R.id.view_post_scrollView);
            userIconView = (ImageView) findViewById(R.id.view_post_user_icon);
            userNameView = (TextView) findViewById(R.id.view_post_user_name);
            timestampView = (TextView) findViewById(R.id.view_post_timestamp);
            contentView = (TextView) findViewById(R.id.view_post_user_content);
            likeCountView = (TextView) findViewById(R.id.view_post_like_text);
            likeIcon = (ImageView) findViewById(R.id.view_post_like_image);
            likeButton = findViewById(R.id.btnLike);
            replyLayout = (LinearLayout) findViewById(R.id.view_post_reply);
            // Web URLs in the content become links, and LinkMovementMethod lets those links take
            // taps.
            contentView.setAutoLinkMask(Linkify.WEB_URLS);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            moreRepliesView = (TextView) findViewById(R.id.view_reply_more);
            moreRepliesView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openReply(position);
				}
			});
            contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// clickListener must be set before any tap, and post.owner must not be null.
					clickListener.onPostClick(position,post.postId,post.owner.userName);
				}
			});
            setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("PostListItem", "onClick: post item"+position);
					clickListener.onPostClick(position,post.postId,post.owner.userName);
				}
			});
        }
        
        private void setLikeBtnStatus(boolean flag){
        	if(flag){
        		likeIcon.setImageResource(R.drawable.ic_like);
        	}else{
        		likeIcon.setImageResource(R.drawable.ic_unlike);
        	}
        }
        
        private void setPhotos(Post item){
        	photoLayout.removeAllViews();
        	photoLayout.setVisibility(View.GONE);
        	if(item.photoUrls == null || item.photoUrls.length() <= 0) return;
        	String[] urls = item.photoUrls.split(",");
        	if(urls.length != 0){
        		photoLayout.setVisibility(View.VISIBLE);
        		// The strip starts with a 12 dp spacer, then shows each photo 156 dp wide at full
        		// height, center-cropped with a 4 dp left margin, and ends with a 16 dp spacer.
        		View space = new View(context);
        		photoLayout.addView(space,new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 12), LayoutParams.MATCH_PARENT));
        		for(int i = 0 ; i < urls.length ; i++){
        			ImageView iv = new ImageView(context);
        			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 156), LinearLayout.LayoutParams.MATCH_PARENT);
        			lp.leftMargin = DeviceUtils.dpToPx(context, 4);
        			photoLayout.addView(iv,lp);
        			iv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
        			ImageLoader.getInstance(context).load(urls[i], iv, null, false);
        		}
        		View bottomSpace = new View(context);
        		photoLayout.addView(bottomSpace, new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 16), LayoutParams.MATCH_PARENT));
        	}
        }
        
        OnClickListener likeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	User user = UserManager.getInstance().getCurrentUser();
            	// With no signed-in user, the tap is forwarded as a post click instead of a like.
            	if(user == null){
            		clickListener.onPostClick(position,post.postId,post.owner.userName);
            	}else{
	            	if(post.isNotLiked()){
	            		Toast.makeText(context, R.string.has_liked, Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	likeButton.setEnabled(false);
	            	// Copied to finals because this view may be rebound to another row before the
	            	// request returns, which changes the post and position fields.
	            	final Post likedPost = post;
	            	final int likedIndex = position;
	            	// Sends a null hot id with the post id, the reverse of HotListAdapter.
	            	praiseController.praise(type,source,user,null,post.postId, new CommentManager.VoteCallback() {
	            		@Override
	            		public void onSuccess() {
	            			// On success the count goes up, likeCurrentUser = 0 and release() mark
	            			// the post, the button is enabled again and replacePost refreshes the
	            			// list.
	            			likedPost.likeCount++;
	            			likedPost.likeCurrentUser = 0;
	            			likedPost.release();
	            			setLikeBtnStatus(post.isNotLiked());
	            			likeButton.setEnabled(true);
	            			replacePost(likedIndex, likedPost);
	            		}

						@Override
						public void onError(int error) {
							likeButton.setEnabled(true);
							// Error 405 is handled like success without the count increase; any
							// other code shows praise_error with the number.
							if(error == 405){
								Toast.makeText(context, R.string.has_liked, Toast.LENGTH_SHORT).show();
								likedPost.likeCurrentUser = 0;
								likedPost.release();
								setLikeBtnStatus(post.isNotLiked());
								replacePost(likedIndex, likedPost);
							}else{
								Toast.makeText(context, String.format(context.getString(R.string.praise_error), error), Toast.LENGTH_SHORT).show();
							}
						}
	                });
            	}
            }
        };
        
        public void setData(final int index) {
            position = index;
            post = posts.get(position);
            setPhotos(post);
            userNameView.setText(post.owner.userName);
            if(post.isHot()){
            	// setBounds is required because setCompoundDrawables draws with the drawable's
            	// current bounds. The timestamp is made INVISIBLE rather than GONE so it keeps its
            	// space. The hot header shows only on row 0.
            	Drawable drawable = getResources().getDrawable(R.drawable.hot_icon);
            	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            	userNameView.setCompoundDrawables(drawable, null, null, null);
            	timestampView.setVisibility(View.INVISIBLE);
            	if(position != 0){
            		typeView.setVisibility(View.GONE);
            	}else{
            		typeView.setText(R.string.hot_comment);
            		typeView.setVisibility(View.VISIBLE);
            	}
            }else{
            	// Clears a hot icon left on a reused row; the new-comment header, filled with
            	// newCommentCount, shows only at firstNormalIndex.
            	userNameView.setCompoundDrawables(null, null, null, null);
            	timestampView.setVisibility(View.VISIBLE);
            	if(position != firstNormalIndex){
            		typeView.setVisibility(View.GONE);
            	}else{
            		typeView.setText(String.format(context.getString(R.string.new_comment), newCommentCount));
            		typeView.setVisibility(View.VISIBLE);
            	}
            }
            if(post.owner.userPhotoUrl != null && post.owner.userPhotoUrl.length() > 0){
            	// Loads the avatar with user_unkown as the placeholder; a null or empty URL shows
            	// user_default instead.
            	ImageLoader.getInstance(context).load(post.owner.userPhotoUrl, userIconView, R.drawable.user_unkown, true);
            } else{
            	userIconView.setImageResource(R.drawable.user_default);
            }
            // format timestamp
            Calendar cal = Calendar.getInstance();
            // createdAt is treated as milliseconds on the same clock as getTimeInMillis.
            long dura = cal.getTimeInMillis() - post.createdAt;
            
            // A createdAt in the future gives a negative duration, which shows the full date as it
            // does for posts 24 hours old or more.
            if (dura < 0) {
                // display date time
                cal.setTimeInMillis(post.createdAt);
                // English month name, day and 12-hour time with AM/PM, in the device's time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd 'at' hh:mma", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getDefault());
                timestampView.setText(sdf.format(cal.getTime()));
            }else{
                long timeDura = dura/1000;
                long hours = timeDura / 3600;
                // elapsed hours
                if(hours < 24){
                    // Worked values: 5400 s is 1 hour, shown as one_hour_ago; 3 hours shows "3"
                    // plus xx_hours_ago; 4 minutes shows just_now; 30 minutes shows "30" plus
                    // xx_minutes_ago.
                    if(hours > 1){
                    	timestampView.setText(hours+context.getString(R.string.xx_hours_ago));
                    }else if(hours == 1){
                    	timestampView.setText(context.getString(R.string.one_hour_ago));
                    }else{
                    	long minutes = timeDura/60;
                        if(minutes < 5){
                        	timestampView.setText(R.string.just_now);
                        }else{
                        	timestampView.setText( minutes + context.getString(R.string.xx_minutes_ago));
                        }
                    }
                }else{
                    // display date time
                    cal.setTimeInMillis(post.createdAt);
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd 'at' hh:mma", Locale.ENGLISH);
                    sdf.setTimeZone(TimeZone.getDefault());
                    timestampView.setText(sdf.format(cal.getTime()));
                }
            }
            
            // Same thousands format as the hot list: with an integer count, 12345 gives "12.3k"
            // and 1001 gives "1k".
            if(post.likeCount >1000){
            	double i = post.likeCount/100/10.000000;
            	DecimalFormat df = new DecimalFormat("#.#k");
            	likeCountView.setText(df.format(i));
            }else{
            	likeCountView.setText(post.likeCount + "");
            }
            
            setLikeBtnStatus(post.isNotLiked());
            likeButton.setOnClickListener(likeClickListener);
            	
            if(post.content != null && post.content.length() > 0){
            	contentView.setVisibility(View.VISIBLE);
            	// Content is parsed as HTML; null or empty content hides the view.
            	Spanned sp = Html.fromHtml(post.content);
            	contentView.setText(sp);
            }else{
            	contentView.setVisibility(View.GONE);
            }
            
            // Replies show only when commentCount is positive and at least one reply was loaded.
            if(post.commentCount > 0 && post.replies != null && post.replies.size() > 0){
            	Logger.logInfo("PostListAdapter", "reply total count:"+post.commentCount+"get replies count:"+post.replies.size()+" view count:"+replyLayout.getChildCount());
            	replyLayout.setVisibility(View.VISIBLE);
            	int viewCount = replyLayout.getChildCount() - 1;//最后一个是more view
            	// Each slot before the last child is cast to TextView; slots beyond the loaded
            	// replies are hidden.
            	for(int i = 0 ; i < viewCount ; i++){
            		TextView replyView = (TextView) replyLayout.getChildAt(i);
            		if(i < post.replies.size()){
            			Post p = post.replies.get(i);
            			Spanned sp = Html.fromHtml(p.content);
                		// Joining the Spanned to a String keeps only its text, so HTML styling is
                		// lost. The span end userName.length()+1 also covers the colon, so for
                		// "Ann" chars 0 to 4 ("Ann:") get color no9 and 14 dp.
                		String source = p.owner.userName + ":" + sp;
                		SpannableString textSpan = new SpannableString(source);
                		Resources res = getResources();
                		textSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.no9)), 0, p.owner.userName.length()+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                		textSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, p.owner.userName.length()+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            			replyView.setText(textSpan);
            			replyView.setVisibility(View.VISIBLE);
            		}else{
            			replyView.setVisibility(View.GONE);
            		}
            	}
            	// Remaining count is commentCount minus the replies actually shown.
            	int shownCount = Math.min(viewCount, post.replies.size());
            	// With commentCount 10, 3 slots and 5 loaded replies, 3 are shown and the text
            	// offers 7 more.
            	if((post.commentCount - shownCount) > 0) {
            		moreRepliesView.setText(String.format(context.getString(R.string.comment_more_reply), (post.commentCount-shownCount)));
            		moreRepliesView.setVisibility(View.VISIBLE);
            	}else{
            		moreRepliesView.setVisibility(View.GONE);
            	}
            }else{
            	replyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the row position, the post id and the author's user name.
     */
    public interface PostClickListener {
        void onPostClick(int position, String postId, String userName);
    }
}
