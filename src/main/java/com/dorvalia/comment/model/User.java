package com.dorvalia.comment.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

/**
 * A user of the account and comment servers, stored in the local database by userId.
 * displayName holds the account server's access token; origin is "gameone" (account server), the
 * app name (guest) or the facebook/twitter/google names.
 */
@Table(name = "Users")
public class User extends Model implements Serializable {
	@Column(name = "userId")
	public String userId;
	@Column(name = "userName")
	public String userName;
	@Column(name = "nickName")
	public String nickName;
	@Column(name = "userPhotoUrl")
	public String userPhotoUrl;
	@Column(name = "gender")
	public String gender;
	@Column(name = "birthday")
	public String birthday;
	@Column(name = "city")
	public String city;
	@Column(name = "origin")
	public String origin;
	@Column(name = "displayName")
	public String displayName;

	public User() {
		super();
	}

	/**
	 * Inserts this user, or merges its non-null fields into the stored row with the same userId.
	 * Returns the stored instance.
	 */
	public User saveMerged() {
		User stored = new Select().from(User.class).where("userId = ?", userId).executeSingle();
		if (stored == null) {
			save();
			return this;
		}
		if (userName != null) stored.userName = userName;
		if (nickName != null) stored.nickName = nickName;
		if (userPhotoUrl != null) stored.userPhotoUrl = userPhotoUrl;
		if (gender != null) stored.gender = gender;
		if (birthday != null) stored.birthday = birthday;
		if (city != null) stored.city = city;
		if (origin != null) stored.origin = origin;
		if (displayName != null) stored.displayName = displayName;
		stored.save();
		return stored;
	}
}
