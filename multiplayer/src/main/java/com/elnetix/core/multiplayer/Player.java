package com.elnetix.core.multiplayer;

import com.google.gson.Gson;

/**
 * A player of a match as native code gets it, in JSON.
 */
public class Player {
	private String player_id;
	private String player_name;

	public void setPlayer_id(String player_id) {
		this.player_id = player_id;
	}

	public void setPlayer_name(String player_name) {
		this.player_name = player_name;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
