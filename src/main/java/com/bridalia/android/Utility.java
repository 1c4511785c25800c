/*
 * Holds the shared Facebook client and its async runner as static fields, which stay null until
 * assigned.
 */
package com.bridalia.android;

/**
 * The Facebook session that Main opens and the other screens share.
 */
public class Utility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
}
