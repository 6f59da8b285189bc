package com.valberia.gardenmania2china;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
