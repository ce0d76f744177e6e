/*
 * Runs a picture puzzle on a SurfaceView. The bitmap is cut into an N×N grid of slots, each slot
 * shows one tile, and the level is solved when every slot shows its own tile. A touch grabs the
 * tile under the finger together with every tile correctly joined to it (searchNeighbors).
 * calculationLRTB and the computeN methods then check that this group fits around the drop slot,
 * and exchangeChunks moves it there, swapping the displaced tiles into the freed slots. onDraw,
 * onTouchEvent and startNewLevel all lock the SurfaceHolder, so the board is never drawn or
 * touched while half changed. setPuzzlePieces must come before each startNewLevel, and once the
 * level is solved a star animation plays and a tap asks the callback for the next level.
 */
package com.gallavik.lib.puzzle.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavik.lib.puzzle.R;

import java.util.ArrayList;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /** Thread started together with the surface */
    private GameThread mThread;
    private Context mCntx;

    /**
     * Receives game events: playSound(2) on a grab, playSound(1) on each drop onto a slot,
     * playSound(3) and passedLevel when solved, changeButtonToNext on every solved frame and
     * clickNextButton on a tap after solving. Set only by startNewLevel, so a level must be
     * started before any touch or finished frame uses it.
     */
    private GameComponentCallBack mGameComponentCallBack;

    /**
     * Pixel size of the whole puzzle bitmap, taken in startNewLevel. The board frame, the right
     * border line and the star paths all use mWidth for both axes.
     */
    private int mWidth, mHight;
    /**
     * Pixel size of one piece: bitmap width and height divided by N with integer division. For
     * example, a 481 px wide image with N = 3 gives 160 px pieces, and the last pixel column
     * belongs to no piece.
     */
    private int mWidthChunks, mHeightChunks;
    // Piece order applied by the next startNewLevel
    private int[] mPuzzlePieces;
    /**
     * One PuzzlePiece per slot, indexed by slot number. Each piece keeps its slot's screen
     * position, its slot's neighbour slots and the image cut from that slot. currentPiece names
     * the tile, as a slot index, that is shown there now.
     */
    PuzzlePiece[] mArrayOfPuzzles;
    /**
     * Always N*N after startNewLevel. It bounds the split, the draw loops and the range checks on
     * neighbour indices.
     */
    private int mChunks = 0; // Count of chunks

    /**
     * Also the row stride of the flat slot index: slot i - mN is directly above slot i, and slot i
     * + mN directly below.
     */
    private int mN = 0; // Pieces per side
    /**
     * -1 while nothing is grabbed. Set to the grabbed slot on a successful grab and back to -1
     * after every drop attempt.
     */
    private int mActionChunks = -1; // Index chunk action
    /**
     * Slot under the finger when the group is dropped, or -1 outside a drop.
     */
    private int mNotActionChunks = -1;
    /**
     * Offset of the touch inside the slot last hit by checkArea. The drag subtracts it so the
     * grabbed tile keeps its grip point under the finger instead of jumping its corner to the
     * finger.
     */
    private int mX, mY;
    /**
     * Coordinates of the last press or release that was hit-tested.
     */
    private int x, y;
    /**
     * Coordinates of the last move event in drag mode.
     */
    private int _x, _y;

    // Bitmap of the complete puzzle
    Bitmap mPuzzleBitmap = null;

    /**
     * Star sprites of the finish animation. animation() adds four of them, updatePhysics moves
     * them and empties the list once the first one reaches the right side, and startNewLevel
     * clears it.
     */
    private ArrayList<AnimationSprite> graphics = new ArrayList<AnimationSprite>();

    /**
     * mPreview draws the solved layout instead of the game. mFinish becomes true once every slot
     * shows its own tile and is reset only by startNewLevel. In tap mode, mPointer means a group
     * is picked and waits for the target tap. mDragOnClick true selects tap mode (pick, then tap a
     * target); false selects press-drag-release.
     */
    private boolean mPreview = false, mFinish = false, mPointer = false, mDragOnClick = true;
    /**
     * Current selection. Entry 0 is always the grabbed slot, followed by the slots found by
     * searchNeighbors, and each entry carries its on-screen position while dragged. It is null
     * until the first grab and emptied after each drop.
     */
    private ArrayList<SelectedPiece> mLatestRelatedPieces = null;


    /**
     * The large and small stars are drawn only while this is false; animation() clears it.
     */
    boolean mStopAnimation = true;

    /**
     * Counts of slots between the drop slot and the left, right, top and bottom board edges,
     * accumulated by computeNL/NR/NT/NB. They are zeroed after every drop that hits a slot,
     * because the compute methods only add.
     */
    public int mNAL = 0, mNAR = 0, mNAT = 0, mNAB = 0;
    /**
     * How many columns or rows the selected group reaches to the left of, right of, above and
     * below the grabbed tile, as computed by calculationLRTB.
     */
    public int mAL = 0, mAR = 0, mAT = 0, mAB = 0;
    /**
     * Shift taken from the anchor tile by the last move event and applied to the rest of the
     * group.
     */
    public int mDeltaX = 0, mDeltaY = 0;
    /**
     * Sets the number of small stars: each of the four trails gets twice this many per frame. It
     * rises by one per solved frame up to 35 and then alternates between 34 and 35.
     */
    public int mCounterAnimation = 0;

    // Star sprites of the level complete animation
    Bitmap mAnimation = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), 18,
            18, true);

    /**
     * 8×8 star used for the scattered trail stars. It is decoded from the same resource as the
     * 18×18 sprite during field initialisation, which runs inside the constructor after super.
     */
    Bitmap mAnimationSmall = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), 8,
            8, true);

    /**
     * Whether the selected group of pieces fits around the target piece
     */
    public boolean ChunksInsert() {
        // True when the group fits once the grabbed tile lands on the target slot: on each side
        // the group's reach must not exceed the slots available up to the board edge. Example on
        // 3×3: the group is slots 0 and 1 and slot 1 is grabbed, so mAL = 1. Dropped on slot 3
        // (column 0), mNAL = 0 and 1 <= 0 fails. Dropped on slot 4, mNAL = 1 and the group fits.
        if (mAL <= mNAL && mAR <= mNAR && mAT <= mNAT && mAB <= mNAB)
            return true;
        else
            return false;
    }

    /**
     * Splits the image into mChunks pieces
     **/
    public PuzzlePiece[] ImageSplit(Bitmap image, int u) {
        // Piece size comes from integer division, so any remainder pixels at the right and bottom
        // are never cut into a piece.
        mWidthChunks = image.getWidth() / u;
        mHeightChunks = image.getHeight() / u;
        // The array is sized by mChunks, not by u, so mChunks must already equal u*u;
        // startNewLevel sets it before calling here.
        PuzzlePiece[] puzzlePieces = new PuzzlePiece[mChunks];
        // If a piece would be 20 px or less on either side, nothing is created and the array is
        // returned full of nulls.
        if (mWidthChunks > 20 && mHeightChunks > 20) {
            // cy1 and cy2 are the x and y of the piece being cut. nii counts the pieces already
            // placed in the current row, starting at 1 for the first one.
            int i = 0, nii = 1, cy1 = 0, cy2 = 0;
            for (i = 0; i < mChunks; i++) {
                // Each piece gets its slot number, its slot's pixel region of the image and that
                // region's top-left corner as its screen position, so board coordinates equal
                // image coordinates.
                puzzlePieces[i] = new PuzzlePiece(mWidthChunks, i,
                        Bitmap.createBitmap(image, cy1, cy2, mWidthChunks, mHeightChunks),
                        cy1, cy2);
                // Neighbour slots in the solved grid, with -1 at a board edge. The modulo tests
                // stop left/right links from wrapping between rows. Example with u = 3: slot 2
                // gets left 1, right -1 (3 % 3 == 0), top -1 and bottom 5; slot 7 gets left 6,
                // right 8, top 4 and bottom -1.
                puzzlePieces[i].setNeighbors(
                        i - 1 >= 0 && i % u != 0 ? i - 1 : -1,
                        i + 1 >= 0 && (i + 1) % u != 0 ? i + 1 : -1,
                        i - u >= 0 ? i - u : -1,
                        i + u > mChunks - 1 ? -1 : i + u);

                // After the u-th piece of a row, move down one piece height and back to x = 0.
                // Example with u = 3 and 100 px pieces: slots 0, 1 and 2 get x = 0, 100 and 200 at
                // y = 0, then slot 3 starts at (0, 100).
                if (nii == u) {
                    cy2 = cy2 + mHeightChunks;
                    cy1 = 0;
                    nii = 0;
                } else {
                    cy1 = cy1 + mWidthChunks;
                }
                nii++;
            }
        }

        return puzzlePieces;
    }

    /** Initializes the moving animation **/
    public void animation() {
        // Adds four sprites with directions 1–4. Sprites 1 and 2 start near the top-left corner at
        // (2, 2), and sprites 3 and 4 at (mWidth-20, mWidth-20) near the bottom-right.
        // updatePhysics moves them right, down, left and up, so they run along the four board
        // edges. The sprites are addressed as positions 0–3, which assumes the list was empty
        // before this call.
        int i;
        for (i = 0; i < 4; i++) {
            graphics.add(new AnimationSprite());
            graphics.get(i).setDirection(i + 1);
            if (i == 0) {
                graphics.get(i).setX(2);
                graphics.get(i).setY(2);
            }
            if (i == 1) {
                graphics.get(i).setX(2);
                graphics.get(i).setY(2);
            }
            if (i == 2) {
                graphics.get(i).setX(mWidth - 20);
                graphics.get(i).setY(mWidth - 20);
            }
            if (i == 3) {
                graphics.get(i).setX(mWidth - 20);
                graphics.get(i).setY(mWidth - 20);
            }
        }
        // Switches on the star drawing in the finished branch of onDraw.
        mStopAnimation = false;
    }

    /**
     * Measures how far the selected group reaches around the grabbed slot, in whole pieces. It
     * scans the slot positions of every selected entry after entry 0 (entry 0 is the grabbed slot
     * itself). Note that "left" ends up as the largest x and "right" as the smallest, and likewise
     * "top" as the largest y and "bottom" as the smallest. Example with 100 px pieces: grabbed
     * slot at x = 100, group also at x = 0 and 200 gives d1 = 100 and d2 = 100, so mAL = mAR = 1.
     * Needs mLatestRelatedPieces filled by searchNeighbors first.
     */
    public void calculationLRTB(int chunksActionBlock) {
        int left, right, top, bottom;

        left = right = mArrayOfPuzzles[chunksActionBlock].getX();
        top = bottom = mArrayOfPuzzles[chunksActionBlock].getY();
        for (int i = 1; i < mLatestRelatedPieces.size(); i++) {
            int j = mLatestRelatedPieces.get(i).getIndex();
            if (mArrayOfPuzzles[j].getX() > left)
                left = mArrayOfPuzzles[j].getX();
            if (mArrayOfPuzzles[j].getX() < right)
                right = mArrayOfPuzzles[j].getX();
            if (mArrayOfPuzzles[j].getY() > top)
                top = mArrayOfPuzzles[j].getY();
            if (mArrayOfPuzzles[j].getY() < bottom)
                bottom = mArrayOfPuzzles[j].getY();
        }

        int d1, d2, d3, d4;
        d1 = mArrayOfPuzzles[chunksActionBlock].getX() - right;
        d2 = left - mArrayOfPuzzles[chunksActionBlock].getX();
        d3 = mArrayOfPuzzles[chunksActionBlock].getY() - bottom;
        d4 = top - mArrayOfPuzzles[chunksActionBlock].getY();

        // All four reaches are divided by the piece width; the slot positions are whole multiples
        // of the piece size, so the results are whole counts.
        mAL = d1 / mWidthChunks;
        mAR = d2 / mWidthChunks;
        mAT = d3 / mWidthChunks;
        mAB = d4 / mWidthChunks;
    }

    /**
     * Returns the index of mArrayOfPuzzles [x, y]
     * <p/>
     * x - the pixel on the X axis y - the pixel on the Y axis returns: index
     * of the block in mArrayOfPuzzles -1 - not found
     */
    public int checkArea(int x, int y) {
        // Returns the first slot, in index order, whose piece contains the point. As a side effect
        // it stores the touch offset inside that slot in mX/mY, which the drag code relies on.
        // Returns -1 when the board is not built or the point misses every piece.
        if (mArrayOfPuzzles != null) {
            for (int i = 0; i < mArrayOfPuzzles.length; i++) {
                if (mArrayOfPuzzles[i].contains(x, y)) {
                    mX = x - mArrayOfPuzzles[i].getX();
                    mY = y - mArrayOfPuzzles[i].getY();
                    return i;
                }
            }
        }
        return -1;
    }

    // Checks whether every piece is in its place
    public void checkIfLevelComplete() {
        // Counts the slots whose shown tile is their own tile. Only when all mChunks slots match
        // does it set mFinish; it never clears mFinish.
        if (mArrayOfPuzzles != null) {
            int count = 0;
            for (int i = 0; i < mArrayOfPuzzles.length; i++)
                if (mArrayOfPuzzles != null
                        && mArrayOfPuzzles[i].getCurrentPiece() == mArrayOfPuzzles[i]
                        .getIndex())
                    count++;
            if (count == mChunks) {
                this.mFinish = true;
            }
        }
    }

    /**
     * Walks down the fixed bottom-neighbour links from the given slot, adding one to mNAB per
     * step, so mNAB gains the number of rows below that slot. The counter is not reset here, so
     * callers must zero it before use. Recursion depth is at most N-1. Example on 3×3 from slot 4:
     * one step to 7, then 7 has no bottom neighbour, so mNAB = 1.
     */
    public void computeNB(int chunksActionBlock) {
        if (mArrayOfPuzzles[chunksActionBlock].getBottomNeighbor() != -1) {
            mNAB++;
            computeNB(mArrayOfPuzzles[chunksActionBlock].getBottomNeighbor());
        }
    }

    /**
     * Same walk along left-neighbour links: adds the slot's column index to mNAL. For example, on
     * 3×3 from slot 5: steps to 4 and to 3, so 2 is added.
     */
    public void computeNL(int chunksActionBlock) {
        if (mArrayOfPuzzles[chunksActionBlock].getLeftNeighbor() != -1) {
            mNAL++;
            computeNL(mArrayOfPuzzles[chunksActionBlock].getLeftNeighbor());
        }
    }

    /**
     * Same walk along right-neighbour links: adds the number of columns to the right of the slot
     * to mNAR.
     */
    public void computeNR(int chunksActionBlock) {
        if (mArrayOfPuzzles[chunksActionBlock].getRightNeighbor() != -1) {
            mNAR++;
            computeNR(mArrayOfPuzzles[chunksActionBlock].getRightNeighbor());
        }
    }

    /**
     * Same walk along top-neighbour links: adds the slot's row index to mNAT.
     */
    public void computeNT(int chunksActionBlock) {
        if (mArrayOfPuzzles[chunksActionBlock].getTopNeighbor() != -1) {
            mNAT++;
            computeNT(mArrayOfPuzzles[chunksActionBlock].getTopNeighbor());
        }
    }

    /**
     * Moves the tiles of every selected slot by the same index offset diff, swapping each with
     * whatever the target slot holds. Selected slots whose target is another selected slot are
     * deferred until that slot has been processed. Since diff is non-zero, the selected slot
     * furthest in the direction of diff always has a target outside the selection, so each pass
     * moves at least one entry and the loop ends. The selection list is emptied as a result.
     * Example: selection [1, 0] with diff = 1 and tiles A, B, C in slots 0–2. Pass 1 swaps slots 1
     * and 2; pass 2 swaps slots 0 and 1, ending with C, A, B.
     */
    public void exchangeChunks(int chunksActionBlock, int chunksTargetBlock) {
        int diff = chunksTargetBlock - chunksActionBlock;
        if (diff != 0) {
            do {
                // Target slot for each selected entry, in the same order as the list, so
                // targetAll[j] belongs to entry j.
                int[] targetAll = new int[mLatestRelatedPieces.size()];
                for (int j = 0; j < mLatestRelatedPieces.size(); j++)
                    targetAll[j] = mLatestRelatedPieces.get(j).getIndex() + diff;
                // Flags are recomputed on every pass, because entries removed in the previous pass
                // may have freed other entries' targets.
                for (int j = 0; j < mLatestRelatedPieces.size(); j++) {
                    mLatestRelatedPieces.get(j).setOverlapped(false);
                }
                // An entry is deferred (flagged) when its target is the slot of any still-selected
                // entry; moving it now would swap tiles that are themselves about to move.
                for (int j = 0; j < targetAll.length; j++) {
                    for (int l = 0; l < mLatestRelatedPieces.size(); l++) {
                        if (targetAll[j] == mLatestRelatedPieces.get(l).getIndex()) {
                            mLatestRelatedPieces.get(j).setOverlapped(true);
                        }
                    }
                }
                // Swaps the shown tiles between each unflagged entry's slot and its target. The
                // vacated slot takes the target's old tile, which keeps every tile on the board
                // exactly once.
                for (int j = 0; j < mLatestRelatedPieces.size(); j++) {
                    if (!mLatestRelatedPieces.get(j).isOverlapped()) {
                        int q = mArrayOfPuzzles[targetAll[j]].getCurrentPiece();
                        mArrayOfPuzzles[targetAll[j]].setCurrentPiece(mArrayOfPuzzles[mLatestRelatedPieces
                                .get(j).getIndex()].getCurrentPiece());
                        mArrayOfPuzzles[mLatestRelatedPieces.get(j).getIndex()].setCurrentPiece(q);
                    }
                }

                // Drops the entries just moved; the index only advances past kept entries, because
                // remove shifts the rest left.
                for (int j = 0; j < mLatestRelatedPieces.size();) {
                    if (!mLatestRelatedPieces.get(j).isOverlapped()) {
                        mLatestRelatedPieces.remove(j);
                    } else {
                        j++;
                    }
                }
                if (mLatestRelatedPieces.size() == 0) {
                    mLatestRelatedPieces.clear();
                }
            } while (mLatestRelatedPieces.size() != 0);
        }
    }

    /** Whether the piece belongs to the current selection **/
    public boolean getPresence(int chunksActionBlock) {
        // Linear search of the current selection by slot number; false when there is no selection
        // yet.
        if (mLatestRelatedPieces != null) {
            for (SelectedPiece s : mLatestRelatedPieces) {
                if (s.getIndex() == chunksActionBlock) {
                    return true;
                }
            }
        }
        return false;

    }

    public boolean getPreview() {
        return this.mPreview;
    }

    /** Returns a set of pieces for save **/
    public int[] getPuzzlePieces() {
        // Snapshot of the tile shown in each slot, by slot order, in the form setPuzzlePieces
        // accepts. Returns null before the first level is built.
        int[] temp = null;
        if (mArrayOfPuzzles != null) {
            temp = new int[mArrayOfPuzzles.length];
            for (int i = 0; i < temp.length; i++)
                temp[i] = mArrayOfPuzzles[i].getCurrentPiece();
        }
        return temp;
    }

    /**
     * Draws one of three states under the holder lock. Playing: every unselected slot's tile with
     * borders, then the selected group at its drag position. Preview: the solved layout with a
     * border on every piece. Finished: the full picture, a frame and the stars.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Semi-transparent black fill clears the previous frame, so pieces dragged elsewhere leave
        // no trail.
        canvas.drawColor(0x65000000);
        Paint paintAllBorder = new Paint();
        paintAllBorder.setColor(Color.BLACK);
        paintAllBorder.setStrokeWidth(3);
        // Dark line along x = mWidth, the right edge of the board, drawn twice with different
        // start heights.
        canvas.drawLine(mWidth, 3, mWidth, mWidth, paintAllBorder);
        canvas.drawLine(mWidth, 1, mWidth, mWidth, paintAllBorder);

        // Checked before the lock on every frame, so the state branch below reflects the latest
        // board.
        checkIfLevelComplete();

        // Same lock that onTouchEvent and startNewLevel take, so the board arrays are not changed
        // midway through a frame.
        synchronized (mThread.getSurfaceHolder()) {
            if (!mFinish) {

                if (!mPreview) {
                    if (mArrayOfPuzzles != null)
                    {
                        // Selected slots are skipped here and drawn later at their drag positions,
                        // on top of the rest.
                        for (int i = 0; i < mChunks; i++) {
                            if (!(getPresence(mArrayOfPuzzles[i].getIndex()))) {
                                if (mArrayOfPuzzles[i] == null)
                                    ;
                                else {
                                    int left = mArrayOfPuzzles[i].getX();
                                    int top = mArrayOfPuzzles[i].getY();
                                    // A tile index outside 0..mChunks-1 is not drawn at all.
                                    if (mArrayOfPuzzles[i].getCurrentPiece() < mChunks
                                            && mArrayOfPuzzles[i].getCurrentPiece() >= 0) {
                                        // Draws the image of the tile this slot shows, at the
                                        // slot's own fixed position.
                                        canvas.drawBitmap(
                                                mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                        .getCurrentPiece()].getBitmap(),
                                                left, top, null);
                                        // Tiles already in their own slot get no border at all, so
                                        // solved areas blend into a seamless picture. Only
                                        // misplaced tiles are outlined, side by side.
                                        if (mArrayOfPuzzles[i].getCurrentPiece() != mArrayOfPuzzles[i]
                                                .getIndex()) {

                                            // Each outline is a black outer line on the edge plus
                                            // a gray inner line one pixel inside it.
                                            Paint paintBorderDark = new Paint();
                                            paintBorderDark.setColor(Color.BLACK);
                                            paintBorderDark.setStrokeWidth(2);
                                            Paint paintBorderLight = new Paint();
                                            paintBorderLight.setColor(Color.GRAY);
                                            paintBorderLight.setStrokeWidth(2);

                                            int right = left + mWidthChunks;
                                            int bottom = top + mHeightChunks;
                                            // Top side. If there is a slot above, its tile is
                                            // compared with the tile that belongs above this one;
                                            // in the top row (else branch) the border is drawn
                                            // only when this slot has no top neighbour.
                                            if (i - mN >= 0) {
                                                if (mArrayOfPuzzles != null) {
                                                    if (mArrayOfPuzzles[i
                                                            - mN] == null)
                                                        ;
                                                    else {
                                                        // "Joined" means the tile shown in the slot above is
                                                        // exactly the tile that sits above this tile in the
                                                        // solved picture. When it is not, the full top
                                                        // border is drawn; when it is, the top stays open
                                                        // and only corner stubs follow.
                                                        if (mArrayOfPuzzles[mArrayOfPuzzles[i
                                                                - mN].getCurrentPiece()]
                                                                .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                .getCurrentPiece()]
                                                                .getTopNeighbor()) {
                                                            canvas.drawLine(
                                                                    left + 1,
                                                                    top + 1,
                                                                    right - 1,
                                                                    top + 1,
                                                                    paintBorderLight);
                                                            canvas.drawLine(
                                                                    left,
                                                                    top, right,
                                                                    top,
                                                                    paintBorderDark);
                                                        } else if (mArrayOfPuzzles[i]
                                                                .getTopNeighbor() != -1) {
                                                            // The top is joined, so only two-pixel stubs at the
                                                            // top end of the right side are drawn, and only if
                                                            // the right side is open: the tile to the right is
                                                            // not the true right neighbour, or the slot is in
                                                            // the last column.
                                                            if (i + 1 < mChunks) {
                                                                if (mArrayOfPuzzles[i + 1] == null)
                                                                    ;
                                                                else {
                                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[i + 1]
                                                                            .getCurrentPiece()]
                                                                            .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                            .getCurrentPiece()]
                                                                            .getRightNeighbor()) {
                                                                        canvas.drawLine(
                                                                                right - 1,
                                                                                top,
                                                                                right - 1,
                                                                                top + 1,
                                                                                paintBorderLight);
                                                                        canvas.drawLine(
                                                                                right,
                                                                                top,
                                                                                right,
                                                                                top + 1,
                                                                                paintBorderDark);
                                                                    }
                                                                }
                                                            }
                                                            if (mArrayOfPuzzles[i]
                                                                    .getRightNeighbor() == -1) {
                                                                canvas.drawLine(
                                                                        right - 1,
                                                                        top,
                                                                        right - 1,
                                                                        top + 1,
                                                                        paintBorderLight);
                                                                canvas.drawLine(
                                                                        right,
                                                                        top,
                                                                        right,
                                                                        top + 1,
                                                                        paintBorderDark);
                                                            }
                                                            // Matching stubs at the top end of the left side,
                                                            // when the tile to the left is not the true left
                                                            // neighbour or the slot is in the first column.
                                                            if (i - 1 >= 0) {
                                                                if (mArrayOfPuzzles[i - 1] == null)
                                                                    ;
                                                                else {
                                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[i - 1]
                                                                            .getCurrentPiece()]
                                                                            .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                            .getCurrentPiece()]
                                                                            .getLeftNeighbor()) {
                                                                        canvas.drawLine(
                                                                                left,
                                                                                top,
                                                                                left,
                                                                                top + 1,
                                                                                paintBorderDark);
                                                                        canvas.drawLine(
                                                                                left + 1,
                                                                                top,
                                                                                left + 1,
                                                                                top + 1,
                                                                                paintBorderLight);
                                                                    }
                                                                }
                                                            }
                                                            if (mArrayOfPuzzles[i]
                                                                    .getLeftNeighbor() == -1) {
                                                                canvas.drawLine(
                                                                        left,
                                                                        top,
                                                                        left,
                                                                        top + 1,
                                                                        paintBorderDark);
                                                                canvas.drawLine(
                                                                        left + 1,
                                                                        top,
                                                                        left + 1,
                                                                        top + 1,
                                                                        paintBorderLight);
                                                            }
                                                        } else if (mArrayOfPuzzles[i]
                                                                .getTopNeighbor() == -1) {
                                                            canvas.drawLine(
                                                                    left + 1,
                                                                    top + 1,
                                                                    right - 1,
                                                                    top + 1,
                                                                    paintBorderLight);
                                                            canvas.drawLine(
                                                                    left, top,
                                                                    right, top,
                                                                    paintBorderDark);
                                                        }
                                                    }
                                                }

                                            } else {
                                                // In the top row there is no slot above, so the
                                                // border depends only on the slot lying on the
                                                // board's top edge.
                                                if (mArrayOfPuzzles[i].getTopNeighbor() == -1) {
                                                    canvas.drawLine(left + 1,
                                                            top + 1, right - 1,
                                                            top + 1,
                                                            paintBorderLight);
                                                    canvas.drawLine(left, top,
                                                            right, top,
                                                            paintBorderDark);
                                                }
                                            }

                                            // Right side. The next slot index is compared with
                                            // this tile's true right neighbour; in the last column
                                            // of the last row (no next slot) the border depends
                                            // only on the board edge.
                                            if (i + 1 < mChunks) {
                                                if (mArrayOfPuzzles != null) {
                                                    if (mArrayOfPuzzles[i + 1] == null)
                                                        ;
                                                    else {

                                                        // Full right border when the next slot's tile is not
                                                        // this tile's true right neighbour.
                                                        if (mArrayOfPuzzles[mArrayOfPuzzles[i + 1]
                                                                .getCurrentPiece()].getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                .getCurrentPiece()]
                                                                .getRightNeighbor()) {
                                                            canvas.drawLine(
                                                                    right - 1,
                                                                    top + 1,
                                                                    right - 1,
                                                                    bottom - 1,
                                                                    paintBorderLight);
                                                            canvas.drawLine(
                                                                    right, top,
                                                                    right,
                                                                    bottom,
                                                                    paintBorderDark);
                                                        } else if (mArrayOfPuzzles[i]
                                                                .getRightNeighbor() != -1) {
                                                            // Right side joined: stubs at the right end of the
                                                            // top edge if the top is open, either because the
                                                            // tile above is wrong or because the slot is in the
                                                            // top row.
                                                            if (i - mN >= 0) {
                                                                if (mArrayOfPuzzles[i - mN] == null)
                                                                    ;
                                                                else {
                                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[i
                                                                            - mN]
                                                                            .getCurrentPiece()]
                                                                            .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                            .getCurrentPiece()]
                                                                            .getTopNeighbor()) {
                                                                        canvas.drawLine(
                                                                                right - 1,
                                                                                top + 1,
                                                                                right,
                                                                                top + 1,
                                                                                paintBorderLight);
                                                                        canvas.drawLine(
                                                                                right - 1,
                                                                                top,
                                                                                right,
                                                                                top,
                                                                                paintBorderDark);
                                                                    }
                                                                }
                                                            }
                                                            if (mArrayOfPuzzles[i]
                                                                    .getTopNeighbor() == -1) {
                                                                canvas.drawLine(
                                                                        right - 1,
                                                                        top + 1,
                                                                        right,
                                                                        top + 1,
                                                                        paintBorderLight);
                                                                canvas.drawLine(
                                                                        right - 1,
                                                                        top,
                                                                        right,
                                                                        top,
                                                                        paintBorderDark);
                                                            }
                                                            // Stubs at the right end of the bottom edge if the
                                                            // tile below is not the true bottom neighbour or the
                                                            // slot is in the bottom row.
                                                            if (mN + i < mChunks) {
                                                                if (mArrayOfPuzzles[mN
                                                                        + i] == null)
                                                                    ;
                                                                else {
                                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[mN
                                                                            + i]
                                                                            .getCurrentPiece()]
                                                                            .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                            .getCurrentPiece()]
                                                                            .getBottomNeighbor()) {
                                                                        canvas.drawLine(
                                                                                right - 1,
                                                                                bottom - 1,
                                                                                right,
                                                                                bottom - 1,
                                                                                paintBorderLight);
                                                                        canvas.drawLine(
                                                                                right - 1,
                                                                                bottom,
                                                                                right,
                                                                                bottom,
                                                                                paintBorderDark);
                                                                    }
                                                                }
                                                            }
                                                            if (mArrayOfPuzzles[i]
                                                                    .getBottomNeighbor() == -1) {
                                                                canvas.drawLine(
                                                                        right - 1,
                                                                        bottom - 1,
                                                                        right,
                                                                        bottom - 1,
                                                                        paintBorderLight);
                                                                canvas.drawLine(
                                                                        right - 1,
                                                                        bottom,
                                                                        right,
                                                                        bottom,
                                                                        paintBorderDark);
                                                            }
                                                        } else if (mArrayOfPuzzles[i]
                                                                .getRightNeighbor() == -1) {
                                                            canvas.drawLine(
                                                                    right - 1,
                                                                    top + 1,
                                                                    right - 1,
                                                                    bottom - 1,
                                                                    paintBorderLight);
                                                            canvas.drawLine(
                                                                    right, top,
                                                                    right,
                                                                    bottom,
                                                                    paintBorderDark);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Only the very last slot has no i + 1, and it is in
                                                // the last column.
                                                if (mArrayOfPuzzles[i].getRightNeighbor() == -1) {
                                                    canvas.drawLine(right - 1,
                                                            top + 1, right - 1,
                                                            bottom - 1,
                                                            paintBorderLight);
                                                    canvas.drawLine(right, top,
                                                            right, bottom,
                                                            paintBorderDark);
                                                }
                                            }

                                            // Bottom side: compares the tile in the slot one row
                                            // down with this tile's true bottom neighbour; in the
                                            // bottom row the border depends on the board edge
                                            // only.
                                            if (mN + i < mChunks) {
                                                if (mArrayOfPuzzles != null) {
                                                    if (mArrayOfPuzzles[mN + i] == null)
                                                        ;
                                                    else {
                                                        // Full bottom border when the tile below is not the
                                                        // true bottom neighbour.
                                                        if (mArrayOfPuzzles[mArrayOfPuzzles[mN
                                                                + i].getCurrentPiece()]
                                                                .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                .getCurrentPiece()]
                                                                .getBottomNeighbor()) {
                                                            canvas.drawLine(
                                                                    left + 1,
                                                                    bottom - 1,
                                                                    right - 1,
                                                                    bottom - 1,
                                                                    paintBorderLight);
                                                            canvas.drawLine(
                                                                    left,
                                                                    bottom,
                                                                    right,
                                                                    bottom,
                                                                    paintBorderDark);
                                                        } else {
                                                            // Bottom joined: stubs at the bottom end of the
                                                            // right side when the right side is open.
                                                            if (i + 1 < mChunks) {
                                                                if (mArrayOfPuzzles[i + 1] == null)
                                                                    ;
                                                                else {
                                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[i + 1]
                                                                            .getCurrentPiece()]
                                                                            .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                            .getCurrentPiece()]
                                                                            .getRightNeighbor()) {
                                                                        canvas.drawLine(
                                                                                right - 1,
                                                                                bottom - 1,
                                                                                right - 1,
                                                                                bottom,
                                                                                paintBorderLight);
                                                                        canvas.drawLine(
                                                                                right,
                                                                                bottom - 1,
                                                                                right,
                                                                                bottom,
                                                                                paintBorderDark);
                                                                    }
                                                                }
                                                            }
                                                            if (mArrayOfPuzzles[i]
                                                                    .getRightNeighbor() == -1) {
                                                                canvas.drawLine(
                                                                        right - 1,
                                                                        bottom - 1,
                                                                        right - 1,
                                                                        bottom,
                                                                        paintBorderLight);
                                                                canvas.drawLine(
                                                                        right,
                                                                        bottom - 1,
                                                                        right,
                                                                        bottom,
                                                                        paintBorderDark);
                                                            }
                                                            // Stubs at the bottom end of the left side when the
                                                            // left side is open.
                                                            if (i - 1 >= 0) {
                                                                if (mArrayOfPuzzles[i - 1] == null)
                                                                    ;
                                                                else {
                                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[i - 1]
                                                                            .getCurrentPiece()]
                                                                            .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                            .getCurrentPiece()]
                                                                            .getLeftNeighbor()) {
                                                                        canvas.drawLine(
                                                                                left + 1,
                                                                                bottom - 1,
                                                                                left + 1,
                                                                                bottom,
                                                                                paintBorderLight);
                                                                        canvas.drawLine(
                                                                                left,
                                                                                bottom - 1,
                                                                                left,
                                                                                bottom,
                                                                                paintBorderDark);
                                                                    }
                                                                }
                                                            }
                                                            if (mArrayOfPuzzles[i]
                                                                    .getLeftNeighbor() == -1) {
                                                                canvas.drawLine(
                                                                        left + 1,
                                                                        bottom - 1,
                                                                        left + 1,
                                                                        bottom,
                                                                        paintBorderLight);
                                                                canvas.drawLine(
                                                                        left,
                                                                        bottom - 1,
                                                                        left,
                                                                        bottom,
                                                                        paintBorderDark);
                                                            } else if (mArrayOfPuzzles[i]
                                                                    .getBottomNeighbor() == -1) {
                                                                canvas.drawLine(
                                                                        left + 1,
                                                                        bottom - 1,
                                                                        right - 1,
                                                                        bottom - 1,
                                                                        paintBorderLight);
                                                                canvas.drawLine(
                                                                        left,
                                                                        bottom,
                                                                        right,
                                                                        bottom,
                                                                        paintBorderDark);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Bottom row: border only when the slot has no
                                                // bottom neighbour, which holds for every slot in
                                                // that row.
                                                if (mArrayOfPuzzles[i].getBottomNeighbor() == -1) {
                                                    canvas.drawLine(left + 1,
                                                            bottom - 1,
                                                            right - 1,
                                                            bottom - 1,
                                                            paintBorderLight);
                                                    canvas.drawLine(left,
                                                            bottom, right,
                                                            bottom,
                                                            paintBorderDark);
                                                }
                                            }

                                            // Left side, compared against the previous slot index;
                                            // slot 0 has none and always gets a full left border
                                            // (else branch below).
                                            if (i - 1 >= 0) {
                                                if (mArrayOfPuzzles != null) {
                                                    if (mArrayOfPuzzles[i - 1] == null)
                                                        ;
                                                    else {
                                                        if (mArrayOfPuzzles[i - 1]
                                                                .getIndex() >= 0) {
                                                            // Full left border when the previous slot's tile is
                                                            // not this tile's true left neighbour.
                                                            if (mArrayOfPuzzles[mArrayOfPuzzles[i - 1]
                                                                    .getCurrentPiece()]
                                                                    .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                    .getCurrentPiece()]
                                                                    .getLeftNeighbor()) {
                                                                canvas.drawLine(
                                                                        left + 1,
                                                                        top + 1,
                                                                        left + 1,
                                                                        bottom - 1,
                                                                        paintBorderLight);
                                                                canvas.drawLine(
                                                                        left,
                                                                        top,
                                                                        left,
                                                                        bottom,
                                                                        paintBorderDark);
                                                            } else {
                                                                // Left joined and inside the board: stubs at the
                                                                // left end of the top and bottom edges where those
                                                                // edges are open.
                                                                if (mArrayOfPuzzles[i]
                                                                        .getLeftNeighbor() != -1) {
                                                                    if (i - mN >= 0) {
                                                                        if (mArrayOfPuzzles[i - mN] == null)
                                                                            ;
                                                                        else {
                                                                            if (mArrayOfPuzzles[mArrayOfPuzzles[i
                                                                                    - mN]
                                                                                    .getCurrentPiece()]
                                                                                    .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                                    .getCurrentPiece()]
                                                                                    .getTopNeighbor()) {
                                                                                canvas.drawLine(
                                                                                        left,
                                                                                        top + 1,
                                                                                        left + 1,
                                                                                        top + 1,
                                                                                        paintBorderLight);
                                                                                canvas.drawLine(
                                                                                        left,
                                                                                        top,
                                                                                        left + 1,
                                                                                        top,
                                                                                        paintBorderDark);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        if (mArrayOfPuzzles[i]
                                                                                .getTopNeighbor() == -1) {
                                                                            canvas.drawLine(
                                                                                    left,
                                                                                    top + 1,
                                                                                    left + 1,
                                                                                    top + 1,
                                                                                    paintBorderLight);
                                                                            canvas.drawLine(
                                                                                    left,
                                                                                    top,
                                                                                    left + 1,
                                                                                    top,
                                                                                    paintBorderDark);
                                                                        }
                                                                    }
                                                                    if (mN + i < mChunks) {
                                                                        if (mArrayOfPuzzles[mN
                                                                                + i] == null)
                                                                            ;
                                                                        else {
                                                                            if (mArrayOfPuzzles[mArrayOfPuzzles[mN
                                                                                    + i]
                                                                                    .getCurrentPiece()]
                                                                                    .getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[i]
                                                                                    .getCurrentPiece()]
                                                                                    .getBottomNeighbor()) {
                                                                                canvas.drawLine(
                                                                                        left,
                                                                                        bottom - 1,
                                                                                        left + 1,
                                                                                        bottom - 1,
                                                                                        paintBorderLight);
                                                                                canvas.drawLine(
                                                                                        left,
                                                                                        bottom,
                                                                                        left + 1,
                                                                                        bottom,
                                                                                        paintBorderDark);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        if (mArrayOfPuzzles[i]
                                                                                .getBottomNeighbor() == -1) {
                                                                            canvas.drawLine(
                                                                                    left,
                                                                                    bottom - 1,
                                                                                    left + 1,
                                                                                    bottom - 1,
                                                                                    paintBorderLight);
                                                                            canvas.drawLine(
                                                                                    left,
                                                                                    bottom,
                                                                                    left + 1,
                                                                                    bottom,
                                                                                    paintBorderDark);
                                                                        }
                                                                    }
                                                                } else if (mArrayOfPuzzles[i]
                                                                        .getLeftNeighbor() == -1) {
                                                                    canvas.drawLine(
                                                                            left + 1,
                                                                            top + 1,
                                                                            left + 1,
                                                                            bottom - 1,
                                                                            paintBorderLight);
                                                                    canvas.drawLine(
                                                                            left,
                                                                            top,
                                                                            left,
                                                                            bottom,
                                                                            paintBorderDark);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                canvas.drawLine(left + 1,
                                                        top + 1, left + 1,
                                                        bottom - 1,
                                                        paintBorderLight);
                                                canvas.drawLine(left, top,
                                                        left, bottom,
                                                        paintBorderDark);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // The selected group is drawn only while a grab is active. Its outline uses a
                    // 3 px line, black in drag mode and orange in tap mode.
                    if (mActionChunks != -1) {
                        Paint strokeSelect = new Paint();
                        strokeSelect.setStrokeWidth(3);

                        Paint strokeSelectBorder = new Paint();
                        strokeSelectBorder.setStrokeWidth(2);

                        if (!mDragOnClick) {
                            strokeSelect.setColor(Color.BLACK);

                        } else {
                            strokeSelect.setColor(0xFFFF9900);
                        }
                        if (mLatestRelatedPieces != null) {
                            // Each selected tile is drawn at its entry's drag position, not at its
                            // slot, so the group follows the finger while the board underneath
                            // stays in place.
                            for (int i = 0; i < mLatestRelatedPieces.size(); i++) {
                                int nip = mLatestRelatedPieces.get(i).getIndex();

                                if (mArrayOfPuzzles[nip] == null);
                                else{
                                    Bitmap bmp = mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                            .getCurrentPiece()].getBitmap();
                                    int left = mLatestRelatedPieces.get(i).getX();
                                    int top = mLatestRelatedPieces.get(i).getY();

                                    canvas.drawBitmap(bmp, left, top, null);

                                    int right = left + mWidthChunks;
                                    int bottom = top + mHeightChunks;
                                    // Each side of a selected tile is outlined when the tile on
                                    // the other side of its slot is not the true neighbour. Joined
                                    // tiles were all gathered into the selection, so only the
                                    // outer edge of the group gets lines.
                                    if (nip - mN >= 0) {
                                        if (!(mArrayOfPuzzles == null))
                                            if (!(mArrayOfPuzzles[nip - mN] == null))
                                                if (mArrayOfPuzzles[nip - mN]
                                                        .getIndex() >= mChunks);
                                                else {

                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[nip
                                                            - mN].getCurrentPiece()].getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                                            .getCurrentPiece()].getTopNeighbor()) {
                                                        canvas.drawLine(left, top,
                                                                right, top,
                                                                strokeSelect);
                                                    }
                                                }

                                    }
                                    // Also outlined when the tile or its slot lies on the board's
                                    // top edge.
                                    if (mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                            .getCurrentPiece()].getTopNeighbor() == -1
                                            || mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                            .getIndex()].getTopNeighbor() == -1) {
                                        canvas.drawLine(left, top, right, top,
                                                strokeSelect);
                                    }

                                    if (nip + 1 < mChunks) {
                                        if (!(mArrayOfPuzzles == null))
                                            if (!(mArrayOfPuzzles[nip + 1] == null))
                                                if (mArrayOfPuzzles[nip + 1]
                                                        .getIndex() >= mChunks);
                                                else {

                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[nip + 1]
                                                            .getCurrentPiece()].getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                                            .getCurrentPiece()].getRightNeighbor()) {
                                                        canvas.drawLine(right, top,
                                                                right, bottom,
                                                                strokeSelect);
                                                    }
                                                }
                                    }
                                    // Also outlined when this slot or the tile's home slot is on
                                    // the right board edge.
                                    if (mArrayOfPuzzles[nip].getRightNeighbor() == -1
                                            || mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                            .getIndex()].getRightNeighbor() == -1) {
                                        canvas.drawLine(right, top, right, bottom,
                                                strokeSelect);
                                    }
                                    if (mN + nip < mChunks) {
                                        if (!(mArrayOfPuzzles == null))
                                            if (!(mArrayOfPuzzles[mN + nip] == null))
                                                if (mArrayOfPuzzles[mN + nip].getIndex() >= mChunks);
                                                else {
                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[mN
                                                            + nip].getCurrentPiece()].getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                                            .getCurrentPiece()].getBottomNeighbor()) {
                                                        canvas.drawLine(left, bottom,
                                                                right, bottom,
                                                                strokeSelect);
                                                    }
                                                }
                                    }
                                    // Also outlined when the slot or its tile belongs on the
                                    // bottom board edge.
                                    if (mArrayOfPuzzles[nip].getBottomNeighbor() == -1
                                            || mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                            .getIndex()].getBottomNeighbor() == -1) {
                                        canvas.drawLine(left, bottom, right, bottom,
                                                strokeSelect);
                                    }
                                    if (nip - 1 >= 0)
                                        if (!(mArrayOfPuzzles == null))
                                            if (!(mArrayOfPuzzles[nip - 1] == null))
                                                if (mArrayOfPuzzles[nip - 1]
                                                        .getIndex() >= 0) {
                                                    if (mArrayOfPuzzles[mArrayOfPuzzles[nip - 1]
                                                            .getCurrentPiece()].getIndex() != mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                                            .getCurrentPiece()].getLeftNeighbor()) {
                                                        canvas.drawLine(left, top, left,
                                                                bottom, strokeSelect);
                                                    }
                                                }
                                    // Also outlined when the slot or its tile belongs on the left
                                    // board edge.
                                    if (mArrayOfPuzzles[nip].getLeftNeighbor() == -1
                                            || mArrayOfPuzzles[mArrayOfPuzzles[nip]
                                            .getIndex()].getLeftNeighbor() == -1) {
                                        canvas.drawLine(left, top, left, bottom,
                                                strokeSelect);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Preview: every slot draws its own image at its own position, which shows the
                    // solved picture with every piece outlined in gray and black. The Paint
                    // objects are created anew for each piece.
                    for (int i = 0; i < mChunks; i++) {
                        Paint paintBorderDark = new Paint();
                        paintBorderDark.setColor(Color.BLACK);
                        paintBorderDark.setStrokeWidth(2);
                        Paint paintBorderLight = new Paint();
                        paintBorderLight.setColor(Color.GRAY);
                        paintBorderLight.setStrokeWidth(2);

                        if (mArrayOfPuzzles != null)
                        {
                            int left = mArrayOfPuzzles[i].getX();
                            int top = mArrayOfPuzzles[i].getY();
                            canvas.drawBitmap(mArrayOfPuzzles[i].getBitmap(), left, top, null);
                            int right = left + mWidthChunks;
                            int bottom = top + mHeightChunks;

                            canvas.drawLine(left, top + 1, right, top + 1,
                                    paintBorderLight);
                            canvas.drawLine(right - 1, top, right - 1, bottom,
                                    paintBorderLight);
                            canvas.drawLine(left, bottom - 1, right, bottom - 1,
                                    paintBorderLight);
                            canvas.drawLine(left + 1, top, left + 1, bottom,
                                    paintBorderLight);

                            canvas.drawLine(left, top, right, top,
                                    paintBorderDark);
                            canvas.drawLine(right, top, right, bottom,
                                    paintBorderDark);
                            canvas.drawLine(left, bottom, right, bottom,
                                    paintBorderDark);
                            canvas.drawLine(left, top, left, bottom,
                                    paintBorderDark);
                        }
                    }
                }
            } else {
                // Called on every solved frame, not just once, so the callback must tolerate
                // repeated calls.
                mGameComponentCallBack.changeButtonToNext();
                // Solved state shows the complete original bitmap at the board origin, replacing
                // the separate tiles.
                canvas.drawBitmap(mPuzzleBitmap, 0, 0, null);
                Paint stroke = new Paint();
                stroke.setColor(0xFFFF9900);
                stroke.setStrokeWidth(2);

                // Orange frame on all four sides of an mWidth-square board, drawn one pixel inside
                // the edges.
                canvas.drawLine(0, 1, mWidth, 1, stroke);
                canvas.drawLine(1, 0, 1, mWidth - 1, stroke);
                canvas.drawLine(0, mWidth - 1, mWidth, mWidth - 1, stroke);
                canvas.drawLine(mWidth - 1, 1, mWidth - 1, mWidth - 1, stroke);

                if (!mStopAnimation)// start animation
                {
                    // Draws the four large stars at their current sprite positions.
                    if (graphics != null)
                        for (int i = 0; i < graphics.size(); i++) {
                            int x = graphics.get(i).getX();
                            int y = graphics.get(i).getY();
                            canvas.drawBitmap(mAnimation, x, y, null);
                        }

                    // Trail behind sprite 0, which runs right along the top: x is random in [0,
                    // sprite x) and y within the top 30 px, or 20 px for x past half the sprite's
                    // x. The size checks guard against updatePhysics having emptied the list.
                    for (int i = 0; i < ((mCounterAnimation) * 2); i++) {
                        if (!(graphics.size() == 0)) {
                            int x = (int) (Math.random() * (graphics.get(0).getX()));
                            int y;
                            if (x > (graphics.get(0).getX() / 2))
                                y = (int) (Math.random() * (20));
                            else
                                y = (int) (Math.random() * (30));
                            canvas.drawBitmap(mAnimationSmall, x, y, null);
                        }
                    }
                    // Trail behind sprite 1, which runs down the left side: y is random in [0,
                    // sprite y) and x within 30 px of the left edge for the upper half, otherwise
                    // within 20 px.
                    for (int i = 0; i < ((mCounterAnimation) * 2); i++) {
                        if (!(graphics.size() < 1)) {
                            int y = (int) (Math.random() * (graphics.get(1).getY()));
                            int x;
                            if (y < (graphics.get(1).getY() / 2))
                                x = (int) (Math.random() * (30));
                            else
                                x = (int) (Math.random() * (20));
                            canvas.drawBitmap(mAnimationSmall, x, y, null);
                        }
                    }
                    // Trail behind sprite 2, which runs left along the bottom: x is random between
                    // the sprite and mWidth, and y lies up to 30 px above mWidth.
                    for (int i = 0; i < ((mCounterAnimation) * 2); i++) {
                        if (!(graphics.size() < 2)) {
                            int x = (int) ((mWidth - (graphics.get(2).getX()))
                                    * Math.random()) + (graphics.get(2).getX());
                            int y;
                            if (x < (graphics.get(2).getX() / 2))
                                y = mWidth - (int) (20 * Math.random());
                            else
                                y = mWidth - (int) (30 * Math.random());
                            canvas.drawBitmap(mAnimationSmall, x, y, null);
                        }
                    }
                    // Trail behind sprite 3, which runs up the right side: y is random between the
                    // sprite and mWidth, and x lies up to 30 px left of mWidth.
                    for (int i = 0; i < ((mCounterAnimation) * 2); i++) {
                        if (!(graphics.size() < 3)) {
                            int y = (int) ((mWidth - (graphics.get(3).getY()))
                                    * Math.random()) + (graphics.get(3).getY());
                            int x;
                            if (y < (graphics.get(3).getY() / 2))
                                x = mWidth - (int) (20 * Math.random());
                            else
                                x = mWidth - (int) (30 * Math.random());
                            canvas.drawBitmap(mAnimationSmall, x, y, null);
                        }
                    }
                }
                // After the first 35 solved frames the counter swaps between 34 and 35, so the
                // trails stay at about 68–70 stars each.
                if (mCounterAnimation < 35)
                    mCounterAnimation++;
                else
                    mCounterAnimation--;
                // Moves the sprites one step per solved frame and requests the next frame.
                if (graphics != null)
                    updatePhysics();
            }
        }
    }

    /**
     * Two input modes. Drag mode (mDragOnClick false): a press grabs the group under the finger,
     * moves drag it, and the release drops it on the slot under the finger. Tap mode (true): the
     * first tap picks the group, and the next tap on a slot drops it there. A drop always
     * hit-tests the finger position, and the grabbed tile is what lands on that slot. Once solved,
     * any press only asks for the next level.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mFinish) {
            // the game thread draws the board under the same lock
            synchronized (mThread.getSurfaceHolder()) {
                // Only DOWN, MOVE and UP are handled; every other action is consumed without
                // effect.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Drag-mode press: hit-test, remember the slot, build a fresh selection
                        // (grabbed slot first), then measure its reach. The order matters, because
                        // calculationLRTB reads the list searchNeighbors builds.
                        if (!mDragOnClick) {
                            x = (int) event.getX();
                            y = (int) event.getY();
                            int temp = checkArea(x, y);
                            if (!(temp == -1)) {
                                mActionChunks = temp;
                                mLatestRelatedPieces = new ArrayList<SelectedPiece>();
                                searchNeighbors(mActionChunks);
                                calculationLRTB(mActionChunks);
                                mGameComponentCallBack.playSound(2);
                                invalidate();
                            }
                            // The press is consumed even on a miss; mActionChunks then stays -1
                            // and the later release only resets state.
                            return true;
                        }
                        // Tap mode, first tap: same grab as in drag mode, plus mPointer so the
                        // next tap is taken as the target.
                        if (!mPointer) {
                            x = (int) event.getX();
                            y = (int) event.getY();
                            int temp = checkArea(x, y);
                            if (!(temp == -1)) {
                                mActionChunks = temp;
                                mLatestRelatedPieces = new ArrayList<SelectedPiece>();
                                searchNeighbors(mActionChunks);
                                calculationLRTB(mActionChunks);
                                mGameComponentCallBack.playSound(2);
                                mPointer = true;
                                invalidate();
                            }
                            return true;
                        } else {
                            // Tap mode, second tap: a hit on any slot (the grabbed one included)
                            // completes the move. A miss falls through to the MOVE case, which
                            // does nothing in tap mode, so the selection stays for another tap.
                            x = (int) event.getX();
                            y = (int) event.getY();
                            int i = checkArea(x, y);
                            if (i != -1
                                    && !(mActionChunks < 0 || mActionChunks > mArrayOfPuzzles.length - 1)) {
                                // Room around the target is counted from its fixed neighbour
                                // links; the counters were zero, because every earlier hit-drop
                                // reset them.
                                mNotActionChunks = i;
                                computeNL(mNotActionChunks);
                                computeNR(mNotActionChunks);
                                computeNT(mNotActionChunks);
                                computeNB(mNotActionChunks);
                                // If the group would hang off the board, nothing is exchanged; the
                                // drop sound plays anyway and the group returns to its slots
                                // because the selection is cleared.
                                if (ChunksInsert()) {
                                    if (!(mNotActionChunks < 0 || mNotActionChunks > mArrayOfPuzzles.length - 1))
                                        exchangeChunks(mActionChunks,
                                                mNotActionChunks);
                                }
                                mGameComponentCallBack.playSound(1);
                                mActionChunks = -1;
                                mNotActionChunks = -1;
                                // Full reset of the grab state, so the next tap starts a new
                                // selection.
                                mX = mY = 0;
                                mNAL = 0;
                                mNAR = 0;
                                mNAT = 0;
                                mNAB = 0;
                                mPointer = false;
                                // Covers the rejected case; after an exchange the list is already
                                // empty.
                                mLatestRelatedPieces.clear();
                                checkIfLevelComplete();
                                // Solving move: start the stars, play the finish sound and report
                                // the level as passed. From then on onDraw shows the finished
                                // state and touches only request the next level.
                                if (mFinish) {
                                    animation();
                                    mGameComponentCallBack.playSound(3);
                                    mGameComponentCallBack.passedLevel();
                                }
                                invalidate();
                                return true;
                            }
                        }
                        // no target hit: continue as a move
                    case MotionEvent.ACTION_MOVE:
                        // Only drag mode moves pieces; in tap mode this case just breaks.
                        if (!mDragOnClick) {
                            _x = (int) event.getX();
                            _y = (int) event.getY();
                            if (!(mLatestRelatedPieces == null)) {
                                if (mLatestRelatedPieces.size() > 0) {
                                    // The grabbed tile's new top-left corner keeps the grip offset
                                    // recorded by checkArea at the press.
                                    int newX = _x - mX;
                                    int newY = _y - mY;

                                    // Delta is old minus new, so it is subtracted from the other
                                    // entries. Example: anchor moves from x = 100 to x = 130,
                                    // giving mDeltaX = -30, and a partner at x = 0 goes to 30; the
                                    // group keeps its shape.
                                    mDeltaX = (mLatestRelatedPieces.get(0).getX())
                                            - newX;
                                    mDeltaY = (mLatestRelatedPieces.get(0).getY())
                                            - newY;

                                    mLatestRelatedPieces.get(0).setX(newX);
                                    mLatestRelatedPieces.get(0).setY(newY);

                                    for (int i = 1; i < mLatestRelatedPieces.size(); i++) {
                                        mLatestRelatedPieces
                                                .get(i)
                                                .setX((mLatestRelatedPieces.get(i)
                                                        .getX())
                                                        - mDeltaX);
                                        mLatestRelatedPieces
                                                .get(i)
                                                .setY((mLatestRelatedPieces.get(i)
                                                        .getY())
                                                        - mDeltaY);
                                    }
                                    invalidate();
                                    return true;
                                }
                            }
                        }
                        // Reached by a drag-mode move with no active selection and by any move in
                        // tap mode. The drop block below runs only in drag mode, so such a move
                        // just resets an empty grab.
                        break;
                    // Release goes to the drop block below; in tap mode that block is skipped, so
                    // a release changes nothing.
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return true;
                }
                // drop the dragged pieces
                if (!mDragOnClick) {
                    // Drop point is the finger position, hit-tested the same way as the grab, so
                    // the target slot is the one under the finger.
                    x = (int) event.getX();
                    y = (int) event.getY();
                    int i = checkArea(x, y);
                    // A hit only counts when a grab is active; after a missed press mActionChunks
                    // is -1 and the else branch just tidies up.
                    if (i != -1
                            && !(mActionChunks < 0 || mActionChunks > mArrayOfPuzzles.length - 1)) {
                        mNotActionChunks = i;
                        computeNL(mNotActionChunks);
                        computeNR(mNotActionChunks);
                        computeNT(mNotActionChunks);
                        computeNB(mNotActionChunks);
                        if (ChunksInsert()) {
                            if (!(mNotActionChunks < 0 || mNotActionChunks > mArrayOfPuzzles.length - 1))
                                exchangeChunks(mActionChunks,
                                        mNotActionChunks);
                        }
                        // Same drop sequence as the tap-mode second tap: count room, exchange if
                        // the group fits, reset the counters, then check for a solved board.
                        // mPointer is not used in this mode.
                        mGameComponentCallBack.playSound(1);
                        mActionChunks = -1;
                        mNotActionChunks = -1;
                        mX = mY = 0;
                        mNAL = 0;
                        mNAR = 0;
                        mNAT = 0;
                        mNAB = 0;

                        if (mLatestRelatedPieces != null) {
                            mLatestRelatedPieces.clear();
                        }
                        checkIfLevelComplete();
                        if (mFinish) {
                            animation();
                            mGameComponentCallBack.playSound(3);
                            mGameComponentCallBack.passedLevel();
                        }
                        invalidate();
                    } else {
                        // Released off the board or without a grab: the selection is dropped and
                        // every tile is drawn back at its own slot.
                        mActionChunks = -1;
                        mNotActionChunks = -1;
                        if (mLatestRelatedPieces != null) {
                            mLatestRelatedPieces.clear();
                        }
                        invalidate();
                    }
                }
            }
        } else {
            // After solving, the board ignores moves and any press is forwarded as a next-level
            // request.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mGameComponentCallBack.clickNextButton();
                    break;
            }
        }
        return true;
    }

    /**
     * Depth-first flood fill from a slot. It adds the slot with its current screen position, then
     * recurses into each adjacent slot whose tile is the true neighbour of this slot's tile on
     * that side. getPresence stops revisits, so each slot is added once, and the first call's slot
     * stays entry 0. Side checks use the slot's fixed links, which stops wrapping between rows.
     * Example on 3×3: slots 0 and 1 showing tiles 4 and 5 form one group, and grabbing either adds
     * both. Recursion depth can reach mChunks.
     */
    public void searchNeighbors(int chunksActionBlock) {
        if (!(getPresence(chunksActionBlock))) {
            mLatestRelatedPieces.add(new SelectedPiece(chunksActionBlock,
                    mArrayOfPuzzles[chunksActionBlock].getX(),
                    mArrayOfPuzzles[chunksActionBlock].getY()));

            // Left: requires a slot to the left in the same row, and the tile there must be the
            // one that belongs left of this tile.
            if (chunksActionBlock - 1 >= 0
                    && mArrayOfPuzzles[chunksActionBlock].getLeftNeighbor() != -1) {
                if (!(mArrayOfPuzzles[chunksActionBlock - 1] == null))
                    if (mArrayOfPuzzles[mArrayOfPuzzles[chunksActionBlock - 1]
                            .getCurrentPiece()].getIndex() == mArrayOfPuzzles[mArrayOfPuzzles[chunksActionBlock]
                            .getCurrentPiece()].getLeftNeighbor()) {
                        searchNeighbors(mArrayOfPuzzles[chunksActionBlock - 1]
                                .getIndex());
                    }
            }
            // Right: same test against the next slot and the tile's true right neighbour.
            if (chunksActionBlock + 1 < mChunks
                    && mArrayOfPuzzles[chunksActionBlock].getRightNeighbor() != -1) {
                if (!(mArrayOfPuzzles[chunksActionBlock + 1] == null))
                    if (!(mArrayOfPuzzles[mArrayOfPuzzles[chunksActionBlock + 1]
                            .getCurrentPiece()].getIndex() == mArrayOfPuzzles[mArrayOfPuzzles[chunksActionBlock]
                            .getCurrentPiece()].getRightNeighbor())) {
                    } else {
                        searchNeighbors(mArrayOfPuzzles[chunksActionBlock + 1]
                                .getIndex());
                    }
            }
            // Up: the slot mN places earlier must show the tile that belongs above.
            if (chunksActionBlock - mN >= 0
                    && mArrayOfPuzzles[chunksActionBlock].getTopNeighbor() != -1) {
                if (!(mArrayOfPuzzles[chunksActionBlock - mN] == null))
                    if (!(mArrayOfPuzzles[mArrayOfPuzzles[chunksActionBlock
                            - mN].getCurrentPiece()].getIndex() == mArrayOfPuzzles[mArrayOfPuzzles[chunksActionBlock]
                            .getCurrentPiece()].getTopNeighbor())) {
                    } else {
                        searchNeighbors(mArrayOfPuzzles[chunksActionBlock - mN]
                                .getIndex());
                    }
            }
            // Down: the slot mN places later must show the tile that belongs below.
            if (mN + chunksActionBlock < mChunks
                    && mArrayOfPuzzles[chunksActionBlock].getBottomNeighbor() != -1) {
                if (!(mArrayOfPuzzles[mN + chunksActionBlock] == null))
                    if (!(mArrayOfPuzzles[mArrayOfPuzzles[mN + chunksActionBlock]
                            .getCurrentPiece()].getIndex() == mArrayOfPuzzles[mArrayOfPuzzles[chunksActionBlock]
                            .getCurrentPiece()].getBottomNeighbor())) {
                    } else {
                        searchNeighbors(mArrayOfPuzzles[mN + chunksActionBlock]
                                .getIndex());
                    }
            }
        }
    }

    /**
     * Switches input mode; true means pick by tap then tap a target, false means press, drag and
     * release. A grab in progress keeps its state across the switch.
     */
    public void setDragOnClick(boolean t) {
        this.mDragOnClick = t;
    }

    /**
     * Requests a redraw so the preview or game view shows immediately.
     */
    public void setPreview(boolean p) {
        this.mPreview = p;
        invalidate();
    }

    /** Sets the piece order used by the next level start **/
    public void setPuzzlePieces(int[] puzzlePieces) {
        // Stores a copy of the order, so later changes to the caller's array have no effect.
        // startNewLevel reads it and then sets it to null, so it must be set again before every
        // level start, with at least N*N entries.
        mPuzzlePieces = new int[puzzlePieces.length];
        System.arraycopy(puzzlePieces, 0, mPuzzlePieces, 0, puzzlePieces.length);
        invalidate();
    }

    /**
     * Initiate the game
     *
     * @param gameComponentCallBack - receives the game events
     */
    public void startNewLevel(GameComponentCallBack gameComponentCallBack,
                              Bitmap puzzleBitmap, int nNumbers,
                              int screenWidth) {
        // Holds the same lock as drawing and touch handling, so neither sees the old array mixed
        // with the new one.
        synchronized (mThread.getSurfaceHolder()) {
            this.mGameComponentCallBack = gameComponentCallBack;
            this.mN = nNumbers;

            // Removes any stars left over from the previous level.
            graphics.clear();
            this.mChunks = nNumbers * nNumbers;
            this.mArrayOfPuzzles = new PuzzlePiece[mChunks];
            // With a null bitmap, the previous level's bitmap and sizes are reused.
            if (puzzleBitmap != null) {
                this.mPuzzleBitmap = puzzleBitmap;
                this.mWidth = this.mPuzzleBitmap.getWidth();
                this.mHight = this.mPuzzleBitmap.getHeight();
            }
            if (!(mArrayOfPuzzles == null)) {
                // The freshly sized array is replaced by the split result, which holds nulls when
                // the pieces would be 20 px or smaller.
                this.mArrayOfPuzzles = ImageSplit(mPuzzleBitmap, nNumbers);
            }
            // Applies the saved or random order: slot i shows tile mPuzzlePieces[i]. The order
            // must be a permutation of 0..N*N-1 for the solved check and the drawing to work.
            for (int i = 0; i < mArrayOfPuzzles.length; i++) {
                mArrayOfPuzzles[i].setCurrentPiece(mPuzzlePieces[i]);
            }
            // The order is used once; a later level needs a new setPuzzlePieces call.
            mPuzzlePieces = null;
            // Clearing mFinish returns onDraw and onTouchEvent to play mode for the new board.
            this.mFinish = false;
            invalidate();
        }
    }

    // Random permutation of 0 .. nNumbers * nNumbers - 1
    public int[] stateRamdom(int nNumbers) {
        // Verbose log entry with tag "Tut" on every call.
        Log.v("Tut", "StateRamdom");
        // Builds a permutation by rejection: draw a value in [0, nState) and keep it only if it is
        // not already among the accepted values. Example with nNumbers = 2: nState = 4, and draws
        // 2, 2, 0, 3, 0, 1 yield [2, 0, 3, 1], with the repeats discarded. The expected number of
        // draws grows faster than nState.
        int index = 0, random, nState = nNumbers * nNumbers;
        int flag = 0;
        int[] nStateRandom = new int[nState];
        while (index < nState) {
            random = (int) (nState * (Math.random()));
            // The flag ends as 1 only when a match was found. For index 0 the loop does not run
            // and the flag is still 0, so the first draw is always kept.
            for (int i = 0; i < index; i++) {
                if (random == nStateRandom[i]) {
                    flag = 1;
                    break;
                } else {
                    flag = 0;
                }
            }
            if (flag == 0) {
                nStateRandom[index] = random;
                index++;
            }
        }
        return nStateRandom;
    }

    /**
     * Size and format changes are ignored; the board keeps the bitmap's own dimensions.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // start the thread once the surface exists
        try {
            // A Java thread cannot be started twice, so a thread that already finished (after an
            // earlier surfaceDestroyed) is replaced by a new one before starting. An already
            // running thread is left alone.
            if (mThread != null && !mThread.isAlive()) {
                if (mThread.getState() == Thread.State.TERMINATED)
                    mThread = new GameThread(holder, this);
                mThread.setRunning(true);
                mThread.start();
            }
        } catch (IllegalThreadStateException e) {
        }
    }

    /**
     * Returns only after the thread has ended, so nothing draws to the surface once it is gone. An
     * interrupt during join just retries the wait.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // tell the thread to stop and wait for it to finish
        boolean retry = true;
        mThread.setRunning(false);
        while (retry) {
            try {
                mThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Advances each star 15 px per call in its direction until it nears its limit: sprites 1 and 2
     * stop below mWidth-20, and 3 and 4 stop at 0. When sprite 0 can no longer move right, the
     * whole list is emptied, which ends the star display. Example with mWidth = 480: sprite 0 goes
     * 2, 17, … 467 in 31 steps, and the 32nd call clears the list.
     */
    public void updatePhysics() {
        for (int i = 0; i < graphics.size(); i++) {
            int x = graphics.get(i).getX();
            int y = graphics.get(i).getY();
            int status = graphics.get(i).getDirection();
            if (status == 1)
            {
                if (x < mWidth - 20) {
                    x = x + 15;
                    graphics.get(i).setX(x);
                } else {
                    // Clearing inside the loop makes size() zero, so the loop stops at once and no
                    // other sprite is touched.
                    graphics.clear();
                }
            }
            if (status == 2) {
                if (y < mWidth - 20) {
                    y = y + 15;
                    graphics.get(i).setY(y);
                }
            }

            if (status == 3) {
                if (x > 0) {
                    x = x - 15;
                    graphics.get(i).setX(x);
                }
            }
            if (status == 4) {
                if (y > 0) {
                    y = y - 15;
                    graphics.get(i).setY(y);
                }
            }
        }
        // Asks for another frame so the stars keep moving.
        if (!(graphics == null))
            invalidate();
    }

    /**
     * Registers this view for surface callbacks and creates the game thread without starting it.
     * surfaceCreated starts it once there is a surface to draw on.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        // Without this registration surfaceCreated and surfaceDestroyed would never be called, and
        // the thread would never start or stop.
        holder.addCallback(this);

        // create thread only; it's started in surfaceCreated()
        mThread = new GameThread(getHolder(), this);

        this.mCntx = context;

        setFocusable(true);
    }
}
