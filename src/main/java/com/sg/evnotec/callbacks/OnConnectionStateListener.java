package com.sg.evnotec.callbacks;

/**
 * The interface Connection state callback.
 */
public interface OnConnectionStateListener {

	/**
	 * Connect callback.
	 */
	public void onConnect();

	/**
	 * Disconnect callback.
	 */
	public void onDisconnect();
}
