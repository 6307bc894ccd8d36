/*
 * Feeds a list of votes into an Android list view, each row showing a photo, a title, a like count
 * and a like button. The adapter owns its own list. setVotes fills it, setVote patches one entry,
 * and each change redraws through notifyDataSetChanged. getView reuses or creates a VoteItemView
 * row, and its setData binds the vote at that position and wires the button. A tap checks for a
 * logged-in user and sends the vote through CommentManager; the result updates the shared Vote
 * object and writes it back into the list so the row is redrawn.
 */
package com.dorvalia.comment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.comment.cache.ImageLoader;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.model.User;
import com.dorvalia.comment.model.Vote;
import com.dorvalia.mytv.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:评论投票界面投票列表数据提供类
 */

public class VoteAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Created empty in the constructor and never reassigned; setVotes and setVote only change its
     * contents.
     */
    private List<Vote> mVotes;
    public VoteAdapter(Context context) {
        mContext = context;
        mVotes = new ArrayList<Vote>();
    }

    public Vote getVote(int index){
        return  mVotes.get(index);
    }

    /**
     * Removes the entry and inserts vote at the same place, so the size is unchanged; an index
     * outside 0..size-1 makes remove throw IndexOutOfBoundsException before anything changes.
     */
    public void setVote(final int index,Vote vote){
        mVotes.remove(index);
        mVotes.add(index,vote);
        VoteAdapter.this.notifyDataSetChanged();
    }

    /**
     * Copies the elements into the adapter's own list, so adding to or removing from the caller's
     * list later does not change the rows; the Vote objects themselves are shared.
     */
    public void setVotes(List<Vote> votes){
        mVotes.clear();
        mVotes.addAll(votes);
        VoteAdapter.this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mVotes.size();
    }

    @Override
    public Object getItem(int position) {
        return getVote(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast back to VoteItemView, and only a null convertView builds a new
        // one; either way setData rebinds photo, title, count, icon and listener.
        VoteItemView siv = (VoteItemView) convertView;
        if (convertView == null) {
            siv = new VoteItemView(parent.getContext());
        }

        siv.setData(position);
        return siv;
    }

    public class VoteItemView extends RelativeLayout{

        private ImageView voteImage;
        private TextView title;
        private TextView voteCount;
        private ImageView voteIcon;
        private View voteBut;
        public VoteItemView(Context context) {
            super(context);

            inflate(getContext(), R.layout.view_vot_item,this);

            voteImage = (ImageView)findViewById(R.id.vot_item_image);
            title = (TextView)findViewById(R.id.vot_item_title);
            voteCount = (TextView)findViewById(R.id.vot_item_vote_count);
            voteIcon = (ImageView)findViewById(R.id.vot_item_vote_icon);

            voteBut = (View)findViewById(R.id.vot_item_vote);
        }


        private void setPhotos(Vote data){
            // With no URL the image is cleared, so a recycled row does not keep the photo of the
            // vote it showed before.
            if(data.photoUrls != null && data.photoUrls.length() > 0){
                ImageLoader.getInstance(mContext)
                        .loadImage(data.photoUrls,voteImage,null,false);
            } else {
                voteImage.setImageDrawable(null);
            }
        }

        private void setLikeBtnStatus(boolean voted){
            if(voted){
                voteIcon.setImageResource(R.drawable.ic_like);
            } else {
                voteIcon.setImageResource(R.drawable.ic_unlike);
            }
        }

        public void setData(final int position){
            final Vote vote = mVotes.get(position);

            setPhotos(vote);
            title.setText(vote.title);

            // Counts above 1000 are shortened: for a whole-number count, 1234 / 100 gives 12, and
            // / 10.0 gives 1.2, shown as "1.2k"; 2000 gives 2.0, shown as "2k". Exactly 1000 takes
            // the plain branch.
            if (vote.likeCount > 1000) {
                double d = vote.likeCount / 100 / 10.0;
                DecimalFormat decimalFormat = new DecimalFormat("#.#k");
                voteCount.setText(decimalFormat.format(d));
            } else {
                voteCount.setText("" + vote.likeCount);
            }

            // The flag is captured once at bind time; the icon follows it, and a click sends a
            // vote only when it was false, otherwise it shows has_voted.
            final boolean notLiked = vote.isNotLiked();
            setLikeBtnStatus(notLiked);
            voteBut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    User user = UserManager.getInstance().getCurrentUser();
                    if (user != null) {
                        if (!notLiked) {
                            // Disabled while the request is pending so repeat taps cannot send
                            // another vote; both callbacks turn it back on.
                            voteBut.setEnabled(false);
                            CommentManager.vote(user, vote.optId,
                                    new CommentManager.VoteCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // post() runs the update on the view's UI thread,
                                            // whichever thread delivers the callback.
                                            post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext,R.string.voted_suc,Toast.LENGTH_SHORT).show();
                                                    voteBut.setEnabled(true);
                                                    vote.likeCount += 1;
                                                    vote.likeCurrentUser = 0;
                                                    setLikeBtnStatus(!notLiked);
                                                    // setVotes may have refilled the list while the
                                                    // request was pending, so the vote is written back
                                                    // only if it is still present.
                                                    int idx = mVotes.indexOf(vote);
                                                    if (idx >= 0) setVote(idx,vote);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final int errorCode) {
                                            post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    voteBut.setEnabled(true);
                                                    // 405 gets the same local change as success but
                                                    // without raising likeCount; -1 shows the
                                                    // network-error text, and any other code is
                                                    // formatted into voted_err.
                                                    if (errorCode == 405) {
                                                        Toast.makeText(mContext,R.string.has_liked,Toast.LENGTH_SHORT).show();
                                                        vote.likeCurrentUser = 0;
                                                        setLikeBtnStatus(!notLiked);
                                                        int idx = mVotes.indexOf(vote);
                                                        if (idx >= 0) setVote(idx,vote);
                                                    } else {
                                                        Toast.makeText(mContext,
                                                                errorCode == -1 ? mContext.getString(R.string.voted_net_err) : String.format(mContext.getString(R.string.voted_err),errorCode),Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                        }
                                    });
                        } else {
                            Toast.makeText(mContext,R.string.has_voted,Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext,R.string.login_first,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


}
