package com.gallavik.lib.puzzle.game;

/** A board place taken up by the pieces being moved, with where it is drawn now */
class SelectedPiece {

	private final int index;
	private int x;
	private int y;
	private boolean overlapped = false;

	public SelectedPiece( int index, int x, int y ) {
		this.index = index;
		this.x = x;
		this.y = y;
	}

	public int getIndex() {
		return index;
	}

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

	public boolean isOverlapped() {
		return overlapped;
	}

	public void setOverlapped( boolean overlapped ) {
		this.overlapped = overlapped;
	}
}
