// Stand-in for the Easemob (Huanxin) chat SDK's EMChatManager (com.easemob.chat.EMChatManager):
// with no chat service here, it only keeps whether the app is signed in to chat; logout() ends
// that. The app never signs in itself, so the manager starts signed in.
package com.easemob.chat;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private boolean mSignedIn = true;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void logout() {
		mSignedIn = false;
	}
}
