package com.valberia.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry (host side, not app code): it plays the device and the user's
 * finger. It runs the app under Robolectric, its Android host here, through {@link Device}.
 * Arguments: [ActivityClass [key=value extras...]] [-- step step ...]; see README.md.
 */
public class Start {
	public static void main(String[] args) {
		System.setProperty("start.args", String.join("\u0001", args));
		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
