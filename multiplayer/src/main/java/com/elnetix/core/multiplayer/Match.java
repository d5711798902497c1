package com.elnetix.core.multiplayer;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

/**
 * The opponents in a room as native code gets them, in JSON.
 */
public class Match {
	private List<Player> players = new ArrayList<Player>();

	public void addPlayer(Player player) {
		players.add(player);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
