/*
 * Builds an IntentFilter whose actions name protocol and command pairs.
 */
package com.evvato.netlogic.mutil;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class NetServiceIntentFilter extends IntentFilter {
	public static final String ACTIONHEAD = "Action.NIIS.network";
	private List<String> protAndComm;

	public NetServiceIntentFilter() {
		this.protAndComm = new ArrayList<String>();
	}

	public void addProtAndComm(int protocol, int command) {
		this.protAndComm.add(protocol + "." + command);
	}

	public final void init(String id) {
		String idSegment = ".";
		// The pair 3,7 with id "A1" gives "Action.NIIS.network.A1.3.7", while a null or empty id
		// gives "Action.NIIS.network.3.7".
		if (id != null && !id.equals("")) {
			idSegment = "." + id + ".";
		}
		for (String pac : protAndComm) {
			this.addAction(ACTIONHEAD + idSegment + pac);
		}
		// Pairs added after init stay queued until init runs again.
		this.protAndComm.clear();
	}
}
