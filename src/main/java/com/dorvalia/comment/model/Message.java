package com.dorvalia.comment.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * A message from the ServerApi "msg_list" reply (result.list[]), stored in the local database.
 * Item JSON (the one format the message server and this parser share):
 *   {"id":"m1","title":"Hello","content":"Text","type":1,"time":1700000000000}
 *   id: the server's message id (a message already stored with this id is not stored again);
 *   type: -1 system message, 1 user message; time: when it was sent, epoch milliseconds.
 * status: 1 = read, 0 = unread (a new message is unread).
 */
@Table(name = "Messages")
public class Message extends Model {
	@Column(name = "msgId")
	public String msgId;
	@Column(name = "title")
	public String title;
	@Column(name = "content")
	public String content;
	@Column(name = "type")
	public int type;
	@Column(name = "status")
	public int status;
	@Column(name = "receiveTime")
	public Date receiveTime;

	public Message() {
		super();
	}

	public void loadFromJson(JSONObject item) {
		msgId = item.optString("id");
		title = item.optString("title");
		content = item.optString("content");
		type = item.optInt("type", 1);
		receiveTime = new Date(item.optLong("time", System.currentTimeMillis()));
		status = 0;
	}

	/** Stores the message unless one with the same server id is stored already. */
	public void saveIfAbsent() {
		Message stored = new Select().from(Message.class).where("msgId = ?", msgId).executeSingle();
		if (stored == null) {
			save();
		}
	}

	public static int countUnread() {
		return new Select().from(Message.class).where("status != 1").execute().size();
	}

	/** system: true for system messages (type -1), false for user messages (type 1); newest first. */
	public static List<Message> queryByType(boolean system) {
		return new Select().from(Message.class).where("type = ?", system ? -1 : 1)
				.orderBy("receiveTime DESC").execute();
	}

	@Override
	public String toString() {
		return "Message{id=" + msgId + ", type=" + type + ", status=" + status + ", title=" + title
				+ ", content=" + content + ", receiveTime=" + receiveTime + "}";
	}
}
