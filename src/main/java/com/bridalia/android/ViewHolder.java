/*
 * Groups one row's name, info and profile picture views for reuse.
 */
package com.bridalia.android;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView name;
	TextView info;
	ImageView profile_pic;
}
