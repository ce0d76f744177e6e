package com.gallavik.lib.puzzle.game;

/** A star of the level complete animation: where it is and where it flies (1 right, 2 down, 3 left, 4 up) */
class AnimationSprite {

	private int x;
	private int y;
	private int direction;

	public int getX() {
		return x;
	}

	public void setX( int x ) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY( int y ) {
		this.y = y;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection( int direction ) {
		this.direction = direction;
	}
}
