package com.elnetix.core.multiplayer;

/**
 * A reliable message waiting for its send callback: its token, its bytes and when it was sent.
 */
public class ReliableMessage {
	private int tokenId;
	private byte[] message;
	private long sendTime;

	public void setTokenId(int tokenId) {
		this.tokenId = tokenId;
	}

	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
}
