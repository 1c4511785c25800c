/*
 * Holds the state of one bouncing marker tied to a user name: its position, speed, direction and
 * drawing color and alpha, plus setters for speed, starting speed and alpha.
 */
package com.bridalia.android;

class Bonk
{
	float x; //position (x,y)
	float y;
	String username; //FB-user name
	float speed; //bouncer's speed
	float originalspeed; //initial bouncer's speed
	int directionX; //bouncer's direction (x,y)
	int directionY;
	int color;
	int alpha;

	// Generates a new bouncer.
	public Bonk(int alpha, float x, float y, String username, float speed, int directionX, int directionY, int color)
	{
		this.x = x;
		this.y = y;
		this.username = username;
		this.speed = speed;
		// The starting speed is kept apart from speed, so setSpeed leaves it unchanged and only
		// setOriginalSpeed alters it.
		this.originalspeed = speed;
		this.directionX = directionX;
		this.directionY = directionY;
		this.color = color;
		this.alpha = alpha;
	}

	public String getUsername() {
		return this.username;
	}
	
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public void setOriginalSpeed(float originalspeed) {
		this.originalspeed = originalspeed;
	}
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
}
