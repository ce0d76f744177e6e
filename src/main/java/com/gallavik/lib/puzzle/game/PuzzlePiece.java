package com.gallavik.lib.puzzle.game;

import android.graphics.Bitmap;

/**
 * A square place of the board: its own part of the picture, where it stands,
 * its neighbours in the whole picture (-1 at the edge) and the piece shown there now
 */
class PuzzlePiece {

	private final int size;
	private final int index;
	private final Bitmap bitmap;
	private final int x;
	private final int y;
	private int leftNeighbor = -1, rightNeighbor = -1, topNeighbor = -1, bottomNeighbor = -1;
	private int currentPiece;

	public PuzzlePiece( int size, int index, Bitmap bitmap, int x, int y ) {
		this.size = size;
		this.index = index;
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.currentPiece = index;
	}

	public void setNeighbors( int left, int right, int top, int bottom ) {
		leftNeighbor = left;
		rightNeighbor = right;
		topNeighbor = top;
		bottomNeighbor = bottom;
	}

	public boolean contains( int x, int y ) {
		return x >= this.x && x < this.x + size && y >= this.y && y < this.y + size;
	}

	public int getIndex() {
		return index;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getLeftNeighbor() {
		return leftNeighbor;
	}

	public int getRightNeighbor() {
		return rightNeighbor;
	}

	public int getTopNeighbor() {
		return topNeighbor;
	}

	public int getBottomNeighbor() {
		return bottomNeighbor;
	}

	public int getCurrentPiece() {
		return currentPiece;
	}

	public void setCurrentPiece( int currentPiece ) {
		this.currentPiece = currentPiece;
	}
}
