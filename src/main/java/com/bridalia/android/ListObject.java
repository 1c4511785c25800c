/*
 * Mutable holder for one listed person's name, info text and Facebook id.
 */
package com.bridalia.android;

public class ListObject {
	
	public String Name;
	public String Info;
	public String FBID;	

	
}
