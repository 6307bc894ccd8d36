/*
 * Client-side controller for comments: it builds parameter maps for timeline, hotspot, channel,
 * praise, vote and reply requests, passes them to CommentService.send, and turns each JSON reply
 * into a callback. Each reply is judged by its "state" field, and only 200 counts as success; a
 * JSONException while reading a reply becomes error code -2. Apart from the static vote and the
 * early argument checks, results are posted through the Handler made in the constructor, so
 * callers receive them on that thread. The read requests and sendReply are built on a new worker
 * thread, and loadChannel needs setLiveId to have been called first.
 */
package com.dorvalia.comment.controller;

import android.content.Context;
import android.os.Handler;

import com.dorvalia.base.CommentApi.ResponseCallback;
import com.dorvalia.comment.log.DeviceUtils;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Post;
import com.dorvalia.comment.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentManager extends Observable {
    /**
     * Assigned by the constructor as well as by getInstance, so the most recently constructed
     * manager is the one that later getInstance calls return.
     */
    public static CommentManager instance;

    private Context context;
    private Handler handler;
    private CommentService apiClient;

    private String liveId = null;

    public CommentManager(Context context) {
        this.context = context;
        // The no-argument Handler binds to the Looper of the constructing thread, and all posted
        // results run there. Build the manager on a thread that has a Looper, normally the main
        // thread, or this constructor throws.
        this.handler = new Handler();
        this.apiClient = CommentService.getInstance();
        instance = this;
    }

    /**
     * The context is used only when no instance exists yet; later calls return the existing
     * manager and ignore their argument.
     */
    public static CommentManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommentManager(context);
        }
        return instance;
    }

    /**
     * Static and not posted through the Handler: the callback runs on whatever thread
     * CommentService uses to deliver the response. An exception thrown by send itself is only
     * printed, and the callback is not told.
     */
    public static void vote(final User owner, String votechoice, final VoteCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("opt_id", votechoice);
        params.put("uid", owner.userId);

        try {
            CommentService.getInstance().send("vote/", 1, params, new ResponseCallback() {
                @Override
                public void onError(final int errorCode) {
                    if (callback != null) {
                        callback.onError(errorCode);
                    }
                }

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // A state other than 200 is passed on unchanged as the error code; a
                        // missing "state" key lands in the catch and reports -2.
                        int state = json.getInt("state");
                        if (state != 200) {
                            callback.onError(state);
                        } else {
                            callback.onSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(-2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared worker for loadPosts and loadPostsFromReply. It runs on a new thread, sends a
     * timeline request for one page of ten items, converts each element of "content" into a Post,
     * and delivers the list and the server's "count" on the Handler thread.
     */
    private void fetchPosts(int obj, String objId, int page, String reply_id, final PostListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("obj", obj);
                params.put("obj_id", objId);
                User user = UserManager.getInstance().getCurrentUser();
                // The uid is added only when a user is logged in, so anonymous readers can still
                // load the timeline.
                if (user != null)
                    params.put("uid", user.userId);
                params.put("reply_id", reply_id);
                params.put("page", page);
                params.put("limit", 10);

                apiClient.send("timeline/", 1, params, new ResponseCallback() {
                    @Override
                    public void onError(final int errorCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(errorCode);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            // "count" and "content" are read before the state is checked. A reply
                            // that lacks either of them therefore reports -2 rather than its own
                            // state.
                            int status = json.getInt("state");
                            int totalCount = json.getInt("count");
                            final List<Post> posts = new ArrayList<Post>();
                            JSONArray data = json.getJSONArray("content");
                            for (int n = 0; n < data.length(); n++) {
                                JSONObject item = data.getJSONObject(n);
                                Post post = new Post();
                                // Each Post is loaded with the objId of the request, so every item
                                // in a page is tagged with the object that was asked for.
                                post.loadFromJson(objId, item);
                                post.release();
                                posts.add(post);
                            }
                            Logger.logInfo("CommentManager", "onSuccess state:" + status + "Post size:" + posts.size());

                            // The list is built on the network thread and only handed over on the
                            // Handler thread, so callbacks may touch UI state.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        Logger.logInfo("CommentManager", "onSuccess state:" + status + "callback:");
                                        if (status != 200) {
                                            callback.onError(status);
                                        } else {
                                            callback.onSuccess(posts, totalCount);
                                        }
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(-2);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    public String getLiveId() {
        return liveId;
    }

    /**
     * Top-level comments: the reply_id is fixed to "0", and success and error are forwarded
     * unchanged.
     */
    public void loadPosts(int obj, String objId, int page, final PostListCallback callback) {
        fetchPosts(obj, objId, page, "0", new PostListCallback() {
            @Override
            public void onError(int errorCode) {
                callback.onError(errorCode);
            }

            @Override
            public void onSuccess(List<Post> posts, int totalCount) {
                if (callback != null) {
                    callback.onSuccess(posts, totalCount);
                }
            }
        });
    }

    /**
     * The same timeline request as loadPosts, but it sends the caller's replyId, so the page holds
     * the replies under that comment.
     */
    public void loadPostsFromReply(int obj, String objId, int page, String replyId, final PostListCallback callback) {
        fetchPosts(obj, objId, page, replyId, new PostListCallback() {
            @Override
            public void onError(int errorCode) {
                callback.onError(errorCode);
            }

            @Override
            public void onSuccess(List<Post> posts, int totalCount) {
                if (callback != null) {
                    callback.onSuccess(posts, totalCount);
                }
            }
        });
    }

    /**
     * Fetches one page of ten hotspot entries for a channel on a worker thread. On state 200 the
     * whole JSON reply is passed to the callback unparsed, so the caller reads its content itself.
     */
    public void loadHotspots(int page, String channelId, final JsonCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("channel_id", channelId);

                User user = UserManager.getInstance().getCurrentUser();
                if (user != null)
                    params.put("uid", user.userId);
                params.put("page", page);
                params.put("limit", 10);

                apiClient.send("hotspots/", 1, params, new ResponseCallback() {
                    @Override
                    public void onError(final int errorCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(errorCode);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            final int status = json.getInt("state");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        if (status != 200) {
                                            callback.onError(status);
                                        } else {
                                            callback.onSuccess(json);
                                        }
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(-2);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sent directly from the calling thread, with no worker thread; the outcome is posted to the
     * Handler thread. The owner must be non-null because its userId is read at once.
     */
    public void praise(int obj, final String postId, User owner, String channelId, final String replyId, final VoteCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("obj", obj);
        // A channel id takes precedence over the post id. For example, with channelId "c1" and
        // postId "p9" the request carries obj_id "c1"; with channelId null it carries "p9".
        if (channelId != null) {
            params.put("obj_id", channelId);
        } else {
            params.put("obj_id", postId);
        }

        params.put("uid", owner.userId);
        // reply_id is added only when present, so praising a top-level item sends no reply_id key
        // at all.
        if (replyId != null) {
            params.put("reply_id", replyId);
        }
        try {
            apiClient.send("praise/", 1, params, new ResponseCallback() {
                @Override
                public void onError(final int errorCode) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(errorCode);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        final int status = json.getInt("state");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (status != 200) {
                                    callback.onError(status);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(-2);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a comment or reply and, on success, returns a locally built Post for the new entry, so
     * the list can show it without reloading.
     */
    public void sendReply(final int obj, final String objId, final String reply, final String replyId, final PostListCallback callback) {
        // This check runs synchronously on the caller's thread, before any worker starts, so the
        // callback can fire before sendReply returns.
        if (objId == null || objId.length() == 0) {
            callback.onError(-2);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("obj", obj);
                params.put("obj_id", objId);
                params.put("uid", UserManager.getInstance().getCurrentUser().userId);
                // escaped because it is embedded in a JSON body; the post added on the phone keeps the text as typed
                params.put("comment", DeviceUtils.escapeJson(reply));
                params.put("reply_id", replyId);

                apiClient.send("reply/", 2, params, new ResponseCallback() {
                    @Override
                    public void onError(final int errorCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(errorCode);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // Unlike the other requests, the reply is parsed on the Handler thread, so
                        // a JSONException here is also reported there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int status = json.getInt("state");
                                    if (status != 200)
                                        callback.onError(status);
                                    else {
                                        // The display name falls back to userName when the
                                        // nickname is null or empty, so the new entry never shows
                                        // a blank author.
                                        User user = UserManager.getInstance().getCurrentUser();
                                        String nickName = user.nickName;
                                        if (nickName == null || nickName.isEmpty()) {
                                            nickName = user.userName;
                                        }

                                        // This local replyId hides the method parameter. The new
                                        // Post gets the id assigned by the server, not the id of
                                        // the comment being answered.
                                        String replyId = json.getString("reply_id");
                                        Post newReply = new Post();
                                        newReply.owner.userId = user.userId;
                                        newReply.owner.userPhotoUrl = user.userPhotoUrl;
                                        newReply.owner.userName = nickName;
                                        newReply.wallId = objId;
                                        newReply.postId = replyId;
                                        newReply.content = reply;
                                        // The timestamp comes from the device clock, so it can
                                        // differ from the time the server records.
                                        newReply.createdAt = Calendar.getInstance().getTimeInMillis();
                                        newReply.likeCount = 0;
                                        newReply.commentCount = 0;
                                        // The local entry starts with no likes or comments but is
                                        // flagged as liked by the current user.
                                        newReply.likeCurrentUser = 1;
                                        newReply.hot = 0;

                                        final List<Post> posts = new ArrayList<Post>();
                                        posts.add(newReply);
                                        // The total is 0 because this list holds only the one new
                                        // entry, not a page of server results.
                                        callback.onSuccess(posts, 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onError(-2);
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Fails synchronously with -2 until setLiveId has stored a non-null id. The context argument
     * is not read.
     */
    public void loadChannel(Context context, final ChannelCallback callback) {
        if (liveId == null) {
            callback.onError(-2);
            return;
        }
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // liveId is read from the field when the worker runs, not when loadChannel is
                // called, so a setLiveId call in between changes the request.
                params.put("live_id", liveId);

                User user = UserManager.getInstance().getCurrentUser();
                if (user != null)
                    params.put("uid", user.userId);

                CommentService.getInstance().send("channel/", 1, params, new ResponseCallback() {
                    @Override
                    public void onError(final int errorCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(errorCode);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            final int status = json.getInt("state");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        if (status != 200) {
                                            callback.onError(status);
                                        } else {
                                            callback.onSuccess(json);
                                        }
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(-2);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Must be called before loadChannel, which otherwise fails at once with -2.
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Receives the raw channel reply on state 200, or the state, a transport error code or -2 on
     * failure.
     */
    public interface ChannelCallback {
        void onSuccess(JSONObject result);

        void onError(int errorCode);
    }

    public interface JsonCallback {
        void onSuccess(JSONObject result);

        void onError(int errorCode);
    }

    /**
     * The total is the server's "count" for timeline pages and 0 for the single entry returned by
     * sendReply.
     */
    public interface PostListCallback {
        void onSuccess(List<Post> posts, int total);

        void onError(int errorCode);
    }

    public interface VoteCallback {
        void onSuccess();

        void onError(int errorCode);
    }
}
