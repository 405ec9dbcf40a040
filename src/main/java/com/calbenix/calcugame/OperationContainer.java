/*
 * Holds the queue of pending arithmetic operations as a horizontal row of icons, one per letter
 * "A", "S", "M" or "D". addOperation appends an icon at the tail and re-fits every icon to the
 * screen width, while popOperation takes the head off and returns its letter. The head is tracked
 * in selected and drawn with the "active" variant of its image. The letter of a queued item lives
 * only in its background drawable, which popOperation reads back by comparing drawable constant
 * states.
 */
package com.calbenix.calcugame;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class OperationContainer extends LinearLayout {
    /**
     * Kept in the same order as the child views. The first element is the next operation to be
     * popped.
     */
    LinkedList<ImageView> operations = new LinkedList<>();
    MainActivity main;
    /**
     * Display density, so that "n * massstab" turns n dp into pixels.
     */
    private float massstab;//converts dp to px
    Context context;
    /**
     * Always the head of operations once anything has been added. It is the only icon switched to
     * its active image.
     */
    ImageView selected;

    public OperationContainer(Context context) {//constructor
        super(context);
        main = (MainActivity) context;
        massstab = getResources().getDisplayMetrics().density;
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Appends to the tail, so operations are popped in the order they were added.
     */
    public void addOperation(String operation) {//Queue operation, we don't want most recently added operation being operated fist. We want to operate first added operation
        ImageView op = new ImageView(context);
        // compareTo == 0 is plain string equality. A letter other than the four leaves the icon
        // without a background.
        if(operation.compareTo("A") == 0) {
            op.setBackgroundResource(R.drawable.plus);
        }
        if(operation.compareTo("S") == 0) {
            op.setBackgroundResource(R.drawable.minus);
        }
        if(operation.compareTo("M") == 0) {
            op.setBackgroundResource(R.drawable.multiply);
        }
        if(operation.compareTo("D") == 0) {
            op.setBackgroundResource(R.drawable.divide);
        }
        addView(op);
        operations.add(op);
        LinearLayout.LayoutParams layoutParams;
        // Tries square sizes from 100 dp down to 20 dp in steps of 10 and picks the first where
        // count * size fits in the screen width minus 20 dp. All icons get that size, not just the
        // new one. Example with density 2 and screenwidth 1080: the room is 1040 px, so 5 icons
        // fit at 100 dp (1000 px). With 6 icons, 90 dp gives 1080 px, which does not fit, and 80
        // dp gives 960 px, so all six become 80 dp.
        if((operations.size()*100 * massstab) < ((main.screenwidth - 20 * massstab))) {//set the size to 100 if the operations are not too big, otherwise make them smaller by 10
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (100 * massstab), (int) (100 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        else if((operations.size()*90 * massstab) < ((main.screenwidth - 20 * massstab))) {
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (90 * massstab), (int) (90 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        else if((operations.size()*80 * massstab) < ((main.screenwidth - 20 * massstab))) {
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (80 * massstab), (int) (80 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        else if((operations.size()*70 * massstab) < ((main.screenwidth - 20 * massstab))) {
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (70 * massstab), (int) (70 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        else if((operations.size()*60 * massstab) < ((main.screenwidth - 20 * massstab))) {
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (60 * massstab), (int) (60 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        else if((operations.size()*50 * massstab) < ((main.screenwidth - 20 * massstab))) {
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (50 * massstab), (int) (50 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        else if((operations.size()*40 * massstab) < ((main.screenwidth - 20 * massstab))) {
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (40 * massstab), (int) (40 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        else if((operations.size()*30 * massstab) < ((main.screenwidth - 20 * massstab))) {
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (30 * massstab), (int) (30 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        else if((operations.size()*20 * massstab) < ((main.screenwidth - 20 * massstab))) {
            // If even 20 dp does not fit, no branch runs: earlier icons keep their last size and
            // the new icon gets no explicit size.
            for (int i = 0; i < operations.size(); i++) {
                layoutParams = new LinearLayout.LayoutParams((int) (20 * massstab), (int) (20 * massstab));
                operations.get(i).setLayoutParams(layoutParams);
            }
        }
        // Only the very first icon is activated here. Later icons stay inactive until popOperation
        // promotes them to the head.
        if(operations.size() == 1) {
            // The inactive image is recognised by its shared constant state, then swapped for the
            // matching active resource.
            if(op.getBackground().getConstantState() == getResources().getDrawable(R.drawable.plus).getConstantState()) {
                op.setBackgroundResource(R.drawable.plusactive);
            }
            if(op.getBackground().getConstantState() == getResources().getDrawable(R.drawable.minus).getConstantState()) {
                op.setBackgroundResource(R.drawable.minusactive);
            }
            if(op.getBackground().getConstantState() == getResources().getDrawable(R.drawable.multiply).getConstantState()) {
                op.setBackgroundResource(R.drawable.multiplyactive);
            }
            if(op.getBackground().getConstantState() == getResources().getDrawable(R.drawable.divide).getConstantState()) {
                op.setBackgroundResource(R.drawable.divideactive);
            }
            selected = op;
        }
    }

    /**
     * On an empty queue it returns "Error" without touching any view.
     */
    public String popOperation() {//Remove the active operation, activate the next one and return the removed one
        String operation;
        if(operations.size() < 1) {
            return "Error";
        }
        // The head is always the selected icon, so removing it keeps first-in, first-out order.
        ImageView popped = selected;
        removeView(popped);
        operations.remove(popped);
        if(operations.size() > 0) {
            // The new head is activated before the popped icon is decoded. This only changes the
            // new head's background, not the popped one's.
            selected = operations.getFirst();
            if(selected.getBackground().getConstantState() == getResources().getDrawable(R.drawable.plus).getConstantState()) {
                selected.setBackgroundResource(R.drawable.plusactive);
            }
            if(selected.getBackground().getConstantState() == getResources().getDrawable(R.drawable.minus).getConstantState()) {
                selected.setBackgroundResource(R.drawable.minusactive);
            }
            if(selected.getBackground().getConstantState() == getResources().getDrawable(R.drawable.multiply).getConstantState()) {
                selected.setBackgroundResource(R.drawable.multiplyactive);
            }
            if(selected.getBackground().getConstantState() == getResources().getDrawable(R.drawable.divide).getConstantState()) {
                selected.setBackgroundResource(R.drawable.divideactive);
            }
        }
        // The popped icon is decoded through its active image, because the head always carries
        // one. An icon without a matching active image yields "Error".
        if(popped.getBackground().getConstantState() == getResources().getDrawable(R.drawable.plusactive).getConstantState()) {
            operation = "A";
        }
        else if(popped.getBackground().getConstantState() == getResources().getDrawable(R.drawable.minusactive).getConstantState()) {
            operation = "S";
        }
        else if(popped.getBackground().getConstantState() == getResources().getDrawable(R.drawable.multiplyactive).getConstantState()) {
            operation = "M";
        }
        else if(popped.getBackground().getConstantState() == getResources().getDrawable(R.drawable.divideactive).getConstantState()) {
            operation = "D";
        }
        else {
            operation = "Error";
        }
        return operation;
    }
}
