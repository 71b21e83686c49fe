/*
 * Host callbacks for automated texts; onAutoTextSend follows a successful send.
 */
package com.garvotia.android.deliveryhub.fragments;

public interface SendTextListener {

	public void onAutoTextClick();
	public void onAutoTextSend();
}
