/*
 * Builds one horizontal score row of three equally weighted, centered cells: rank, name and
 * points. Integer.MIN_VALUE shows "..." placeholders, rank 0 blanks rank and points, and points of
 * -1 swaps in level and play labels.
 */
package com.calbenix.calcugame;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Scorebar extends LinearLayout {

	int rank;
	String name;
	int points;
	
	public Scorebar(Context context, int rank, String name, int points, float density) {
		super(context);
		
		this.rank = rank;
		this.name = name;
		this.points = points;
		
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.scorebg);
		// Height is 50 scaled by density, so density 2 gives 100 pixels; the margins stay raw
		// pixels.
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) (50*density));
		ll.setMargins(5, 5, 5, 5);
		setLayoutParams(ll);
		
		// All three cells share this one params object, so weight 1 gives each a third of the
		// width and the rank-0 top margin reaches every cell.
		LinearLayout.LayoutParams lls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lls.weight = 1;
		
		TextView rankview = new TextView(context);
		if (rank == Integer.MIN_VALUE) {
			rankview.setText("...");
		} else {
			if (rank == 0) { // add 10px top margin
				lls.topMargin = 10;
				rankview.setText("");
			} else {
				rankview.setText(String.valueOf(rank)+".");
			}
		}
		rankview.setGravity(Gravity.CENTER);
		rankview.setLayoutParams(lls);
		addView(rankview);

		TextView namev = new TextView(context);
		if (rank == Integer.MIN_VALUE) { // if it is info-bar, make text bold
			namev.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		namev.setText(name);
		namev.setGravity(Gravity.CENTER);
		namev.setLayoutParams(lls);
		addView(namev);

		TextView pointsview = new TextView(context);
		// The placeholder check comes first, so "..." wins over the rank-0 blank.
		if (points == Integer.MIN_VALUE) {
			pointsview.setText("...");
		} else {
			if (rank == 0) {
				pointsview.setText("");
			} else {
				pointsview.setText(String.valueOf(points));
			}
		}
		// Runs after the texts above, so these labels override them.
		if (points == -1) {
			rankview.setText(context.getString(R.string.level));
			pointsview.setText(context.getString(R.string.play));
		}
		pointsview.setGravity(Gravity.CENTER);
		pointsview.setLayoutParams(lls);
		addView(pointsview);
	}
}
