package com.calbenix.calcugame;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A square tile placed on a grid at column xPos, row yPos. A swipe slides it along its row or
 * column until it meets the nearest block, where the two merge by the current operation, or until
 * it reaches the field edge.
 */
public class Numberblock extends FrameLayout implements View.OnTouchListener {
    private int xPos;
    private int yPos;
    private int blocksize;
    long number;
    MainActivity mainActivity;
    Handler handler;
    TextView tVNumber;
    private int movingx;
    private int movingy;
    FrameLayout.LayoutParams blockParams;

    public int getxPos() {
        return xPos;
    }

    public void setxPos(int xPos) {
        this.xPos = xPos;
        updatePosition();
    }

    public int getyPos() {
        return yPos;
    }

    public void setyPos(int yPos) {
        this.yPos = yPos;
        updatePosition();
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
        tVNumber.setText(Long.toString(number));
    }

    public int getBlocksize() {
        return blocksize;
    }

    public void updatePosition() {//Calculate Position of Block on Screen depending on xPos and yPos and blocksize
        // Each cell is blocksize plus 5 px of gap, after a 20 px offset. For example, blocksize
        // 100 and xPos 2 give a left margin of 2*105+20 = 230.
        blockParams.setMargins(xPos*(blocksize+5)+20, yPos*(blocksize+5)+20, 0, 0);
        setLayoutParams(blockParams);
    }

    /**
     * The context must be a MainActivity, because it is cast to one here.
     */
    public Numberblock(Context context, int xPos, int yPos, long number, int blocksize) {//Constructor
        super(context);
        this.xPos = xPos;
        this.yPos = yPos;
        this.number = number;
        this.blocksize = blocksize;
        mainActivity = (MainActivity) context;
        blockParams = new FrameLayout.LayoutParams(blocksize, blocksize);
        blockParams.setMargins(xPos*(blocksize+5)+20, yPos*(blocksize+5)+20, 0, 0);
        setLayoutParams(blockParams);
        setBackgroundResource(R.drawable.numberblock);
        tVNumber = new TextView(context);
        tVNumber.setText(Long.toString(number));
        tVNumber.setTextSize(23);
        tVNumber.setTypeface(null, Typeface.BOLD);
        tVNumber.setGravity(Gravity.CENTER);
        tVNumber.setWidth(-1);
        tVNumber.setHeight(-1);
        addView(tVNumber);//set the number in the middle of the block
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {//Check for Touch Inputs here
        switch(motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //Save Values for touch press
                movingx = (int) motionEvent.getX();//Save Position
                movingy = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                //Release Touch
                int x = (int) motionEvent.getX();//Get Position
                int y = (int) motionEvent.getY();
                // The larger displacement picks the axis. A tie counts as vertical.
                if(Math.abs(movingx-x) > Math.abs(movingy-y)) {//moved Horizontal or Vertical
                    // The swipe must exceed half a block. With blocksize 100 that means more than
                    // 50 px.
                    if(Math.abs(movingx-x) > blocksize/2) {//If the block was moved far enough, move in this direction!
                        int i = 0;
                        // While the move runs, every block is disabled so its touch listener gets
                        // no events. Each finishing path below re-enables them.
                        while (i < mainActivity.numberList.size()) {//Disable all blocks while moving
                            mainActivity.numberList.get(i).setEnabled(false);
                            i++;
                        }
                        // A positive movingx - x means the finger moved left.
                        if(movingx-x > 0) {//Move Horizontal
                            moveLeft();
                        }
                        else {
                            moveRight();
                        }
                    }
                }
                else {
                    if(Math.abs(movingy-y) > blocksize/2) {//If the block was moved far enough, move in this direction!
                        int i = 0;
                        while (i < mainActivity.numberList.size()) {//Disable all blocks while moving
                            mainActivity.numberList.get(i).setEnabled(false);
                            i++;
                        }
                        if(movingy-y > 0) {//Move Vertical
                            moveUp();
                        }
                        else {
                            moveDown();
                        }
                    }
                }
        }
        return true;
    }

    /**
     * Runs on the block that was hit, with the moving block's number. It first shows the
     * expression, then after 200 ms replaces it with the result.
     */
    private void doMath(final long number) {//Do Math when the Block has reached its new position
        // The Handler binds to the calling thread's looper, so the delayed result runs on the same
        // thread as the touch handling.
        handler = new Handler();
        final String operation = mainActivity.popOperation();
        startAnimation(AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.getbig));
        // Order matters only for S and D. Moving 8 onto 2 with D gives 8/2 = 4 in normal order and
        // 2/8 = 0 reversed, since long division truncates.
        if(mainActivity.operatenormal) {//normal order: the moving block's number comes first
            // Any operation string other than A, S, M or D shows nothing here and leaves the
            // number unchanged below.
            switch(operation) {
                case "A":
                    tVNumber.setText(number + " + " + getNumber());
                    break;
                case "S":
                    tVNumber.setText(number + " - " + getNumber());
                    break;
                case "M":
                    tVNumber.setText(number + " * " + getNumber());
                    break;
                case "D":
                    tVNumber.setText(number + " / " + getNumber());
                    break;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch(operation) {//We actually do the math in here
                        case "A":
                            setNumber(number + getNumber());
                            break;
                        case "S":
                            setNumber(number - getNumber());
                            break;
                        case "M":
                            setNumber(number * getNumber());
                            break;
                        case "D":
                            // A zero divisor produces no result. The restart button's click
                            // handler runs instead.
                            if(getNumber() != 0) {//Be sure we don't divide by zero
                                setNumber(number / getNumber());
                            }
                            else {
                                mainActivity.restart.performClick();
                                Toast.makeText(mainActivity.getApplicationContext(), "Can't divide by zero!", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    // One remaining block means every merge is done. The count is correct here
                    // because the moving block was removed from numberList before doMath was
                    // called.
                    if(mainActivity.numberList.size() != 1) {//If we don't got 1, game is not over
                        int i = 0;
                        while (i < mainActivity.numberList.size()) {//set all Numbers back to enable, because we finished calculation!
                            mainActivity.numberList.get(i).setEnabled(true);
                            i++;
                        }
                    }
                    else {
                        mainActivity.gameover();
                    }
                }
            }, 200);
        }
        else {//reversed order: this block's number comes first
            switch(operation) {
                case "A":
                    tVNumber.setText(getNumber() + " + " + number);
                    break;
                case "S":
                    tVNumber.setText(getNumber() + " - " + number);
                    break;
                case "M":
                    tVNumber.setText(getNumber() + " * " + number);
                    break;
                case "D":
                    tVNumber.setText(getNumber() + " / " + number);
                    break;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch(operation) {//We actually do the math in here
                        case "A":
                            setNumber(getNumber() + number);
                            break;
                        case "S":
                            setNumber(getNumber() - number);
                            break;
                        case "M":
                            setNumber(getNumber() * number);
                            break;
                        case "D":
                            if(number != 0) {//Be sure we don't divide by zero
                                setNumber(getNumber() / number);
                            }
                            else {
                                mainActivity.restart.performClick();
                                Toast.makeText(mainActivity.getApplicationContext(), "Can't divide by zero!", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    if(mainActivity.numberList.size() != 1) {//If we don't got 1, game is not over
                        int i = 0;
                        while (i < mainActivity.numberList.size()) {//set all Numbers back to enable, because we finished calculation!
                            mainActivity.numberList.get(i).setEnabled(true);
                            i++;
                        }
                    }
                    else {
                        mainActivity.gameover();
                    }
                }
            }, 200);
        }
    }

    /**
     * Targets the nearest block in the same row with a larger column. With none, the block slides
     * to the last column, fieldSize-1.
     */
    private void moveRight() {
        handler = new Handler();
        Numberblock nextblock = null;
        for (Numberblock iterator: mainActivity.numberList) {
            if((iterator.getyPos() == getyPos()) && (iterator.getxPos() > getxPos())) {
                if((nextblock == null) || nextblock.getxPos() > iterator.getxPos()) {//find the next block to the right
                    nextblock = iterator;
                }
            }
        }
        if(nextblock == null) {//no other block to the right, we can move to the end of the field
            xAnimtoRight(mainActivity.fieldSize-1, this);
        }
        else {
            xAnimtoRight(nextblock.getxPos(), nextblock);
        }
    }

    /**
     * Advances 50 px every 15 ms until leftMargin+5 reaches the target cell's margin. n is the
     * target block, or this block when sliding to the wall. With blocksize 100, going from column
     * 0 to 2 (target 230) the margin runs 20, 70, 120, 170, 220, 270 and stops past the target.
     */
    private void xAnimtoRight(final int to, final Numberblock n) {//Simple Animation to move a block to the right, do that until we reached final position, this runs while the Block is moving!
        n.bringToFront();
        blockParams.leftMargin = blockParams.leftMargin + 50;//Go to next Frame (Power to move)
        if((blockParams.leftMargin + 5) < to*(blocksize+5)+20) {//check if we already reached final position
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xAnimtoRight(to, n);//Loop if not finished
                }
            }, 15);
        }
        else {//If BlockAnimation is finished
            // Wall case. setxPos snaps the margin back onto the grid cell, undoing any overshoot,
            // and no operation is used, so the blocks are simply re-enabled.
            if (n == this) {//if we reached the end of the field, there is no other number, to set the block to the end.
                setxPos(mainActivity.fieldSize - 1);
                int i = 0;
                while (i < mainActivity.numberList.size()) {//Set all Numbers back to enable, because there we did not do any calculation
                    mainActivity.numberList.get(i).setEnabled(true);
                    i++;
                }
            } else {
                // Removal happens before doMath so that numberList no longer counts this block
                // when doMath checks for one remaining block.
                mainActivity.background.removeView(this);//remove this block, it is not in list and screen anymore
                mainActivity.numberList.remove(this);
                n.doMath(number);//run doMath Operation on the target block
            }
        }
    }

    /**
     * Targets the nearest block in the same row with a smaller column, which is the largest such
     * column. With none, the block slides to column 0.
     */
    private void moveLeft() {
        handler = new Handler();
        Numberblock nextblock = null;
        for (Numberblock iterator: mainActivity.numberList) {
            if((iterator.getyPos() == getyPos()) && (iterator.getxPos() < getxPos())) {
                if((nextblock == null) || nextblock.getxPos() < iterator.getxPos()) {//find the next block to the left
                    nextblock = iterator;
                }
            }
        }
        if(nextblock == null) {//no other block to the left, we can move to the end of the field
            xAnimtoLeft(0, this);
        }
        else {
            xAnimtoLeft(nextblock.xPos, nextblock);
        }
    }

    /**
     * Mirror of xAnimtoRight. The margin shrinks by 50 px per step and stops once leftMargin-5 is
     * no longer above the target margin.
     */
    private void xAnimtoLeft(final int to, final Numberblock n) {//Simple Animation to move a block to the Left, do that until we reached final position, this runs while the Block is moving!
        n.bringToFront();
        blockParams.leftMargin = blockParams.leftMargin - 50;//Go to next Frame (Power to move)
        if((blockParams.leftMargin - 5) > to*(blocksize+5)+20) {//check if we already reached final position
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xAnimtoLeft(to, n);//Loop if not finished
                }
            }, 15);
        }
        else {//If BlockAnimation is finished
            if (n == this) {//if we reached the end of the field, there is no other number, to set the block to the end.
                setxPos(0);
                int i = 0;
                while (i < mainActivity.numberList.size()) {//Set all Numbers back to enable, because there we did not do any calculation
                    mainActivity.numberList.get(i).setEnabled(true);
                    i++;
                }
            } else {
                mainActivity.background.removeView(this);//remove this block, it is not in list and screen anymore
                mainActivity.numberList.remove(this);
                n.doMath(number);//run doMath Operation on the target block
            }
        }
    }

    /**
     * Targets the nearest block in the same column with a smaller row. With none, the block slides
     * to row 0.
     */
    private void moveUp() {
        handler = new Handler();
        Numberblock nextblock = null;
        for (Numberblock iterator: mainActivity.numberList) {
            if((iterator.getxPos() == getxPos()) && (iterator.getyPos() < getyPos())) {
                if((nextblock == null) || nextblock.getyPos() < iterator.getyPos()) {//find the next block to the top
                    nextblock = iterator;
                }
            }
        }
        if(nextblock == null) {//no other block to the top, we can move to the end of the field
            yAnimtoTop(0, this);
        }
        else {
            yAnimtoTop(nextblock.getyPos(), nextblock);
        }
    }

    /**
     * Vertical mirror of xAnimtoLeft, working on topMargin.
     */
    private void yAnimtoTop(final int to, final Numberblock n) {//Simple Animation to move a block to the Top, do that until we reached final position, this runs while the Block is moving!
        n.bringToFront();
        blockParams.topMargin = blockParams.topMargin - 50;//Go to next Frame (Power to move)
        if((blockParams.topMargin - 5) > to*(blocksize+5)+20) {//check if we already reached final position
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    yAnimtoTop(to, n);//Loop if not finished
                }
            }, 15);
        }
        else {//If BlockAnimation is finished
            if (n == this) {//if we reached the end of the field, there is no other number, to set the block to the end.
                setyPos(0);
                int i = 0;
                while (i < mainActivity.numberList.size()) {//Set all Numbers back to enable, because there we did not do any calculation
                    mainActivity.numberList.get(i).setEnabled(true);
                    i++;
                }
            }
            else {
                mainActivity.background.removeView(this);//remove this block, it is not in list and screen anymore
                mainActivity.numberList.remove(this);
                n.doMath(number);//run doMath Operation on the target block
            }
        }
    }

    /**
     * Targets the nearest block in the same column with a larger row. With none, the block slides
     * to row fieldSize-1.
     */
    private void moveDown() {
        handler = new Handler();
        Numberblock nextblock = null;
        for (Numberblock iterator: mainActivity.numberList) {
            if((iterator.getxPos() == getxPos()) && (iterator.getyPos() > getyPos())) {
                if((nextblock == null) || nextblock.getyPos() > iterator.getyPos()) {//find the next block to the bottom
                    nextblock = iterator;
                }
            }
        }
        if(nextblock == null) {//no other block to the bottom, we can move to the end of the field
            yAnimtoBottom(mainActivity.fieldSize-1, this);
        }
        else {
            yAnimtoBottom(nextblock.getyPos(), nextblock);
        }
    }

    /**
     * Vertical mirror of xAnimtoRight, working on topMargin.
     */
    private void yAnimtoBottom(final int to, final Numberblock n) {//Simple Animation to move a block to the Bottom, do that until we reached final position, this runs while the Block is moving!
        n.bringToFront();
        blockParams.topMargin = blockParams.topMargin + 50;//Go to next Frame (Power to move)
        if((blockParams.topMargin + 5) < to*(blocksize+5)+20) {//check if we already reached final position
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    yAnimtoBottom(to, n);//Loop if not finished
                }
            }, 15);
        }
        else {//If BlockAnimation is finished
            if (n == this) {//if we reached the end of the field, there is no other number, to set the block to the end.
                setyPos(mainActivity.fieldSize-1);
                int i = 0;
                while (i < mainActivity.numberList.size()) {//Set all Numbers back to enable, because there we did not do any calculation
                    mainActivity.numberList.get(i).setEnabled(true);
                    i++;
                }
            }
            else {
                mainActivity.background.removeView(this);//remove this block, it is not in list and screen anymore
                mainActivity.numberList.remove(this);
                n.doMath(number);//run doMath Operation on the target block
            }
        }
    }
}
