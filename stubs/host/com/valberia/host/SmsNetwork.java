package com.valberia.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone network's SMS delivery (host side): the stand-in server sends a text to a
 * number; the start command's device prints each one as it arrives, and tests read them here.
 */
public class SmsNetwork {

	/** Every message sent, in order: { phone, text }. */
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<>());

	public static void send(String phone, String text) {
		SENT.add(new String[] { phone, text });
	}

	/** The text last sent to the phone, or null. */
	public static String last(String phone) {
		synchronized (SENT) {
			for (int i = SENT.size() - 1; i >= 0; i--) {
				if (SENT.get(i)[0].equals(phone)) return SENT.get(i)[1];
			}
		}
		return null;
	}
}
