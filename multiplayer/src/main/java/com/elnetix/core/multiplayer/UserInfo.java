package com.elnetix.core.multiplayer;

import com.google.gson.Gson;

/**
 * The signed-in Play Games player as native code gets it, in JSON.
 */
public class UserInfo {
	private String user_id;
	private String user_name;
	private String email;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
