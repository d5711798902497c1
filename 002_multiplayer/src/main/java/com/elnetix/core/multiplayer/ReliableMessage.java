package com.elnetix.core.multiplayer;

/**
 * A reliable message waiting for its send callback: its token, its text and when it was sent.
 */
public class ReliableMessage {
	private int tokenId;
	private String message;
	private long sendTime;

	public void setTokenId(int tokenId) {
		this.tokenId = tokenId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
}
