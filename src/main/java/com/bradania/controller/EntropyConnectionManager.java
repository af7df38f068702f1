package com.bradania.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the connection state and tells its observers when it changes. The state is refreshed on
 * every isOnline call. States are the literals below, handed out as the same instances, since
 * some observers compare them with ==.
 */
public class EntropyConnectionManager {

	public static final String CONNECTED = "CONNECTED";
	public static final String NOT_CONNECTED = "NOT_CONNECTED";

	private static EntropyConnectionManager instance;

	private List<ConnectionObserver> observers = new ArrayList<ConnectionObserver>();
	private String state = CONNECTED;

	private EntropyConnectionManager() {
	}

	public static EntropyConnectionManager getInstance() {
		if (instance == null) {
			instance = new EntropyConnectionManager();
		}
		return instance;
	}

	/**
	 * Adds the observer and returns the current state.
	 */
	public String subscribe(ConnectionObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
		return state;
	}

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String newState = (info != null && info.isConnected()) ? CONNECTED : NOT_CONNECTED;

		if (newState != state) {
			state = newState;
			// A copy, since an observer's reaction may subscribe another observer.
			for (ConnectionObserver observer : new ArrayList<ConnectionObserver>(observers)) {
				observer.connectionStateChanged(state);
			}
		}
		return state == CONNECTED;
	}
}
