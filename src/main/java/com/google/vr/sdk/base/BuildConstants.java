/*
 * Holds the SDK version as a single compile-time string constant.
 */
package com.google.vr.sdk.base;

public class BuildConstants {
	/**
	 * A static final String is inlined into callers when they compile.
	 */
	public static final String VERSION = "0.9.0";
}
