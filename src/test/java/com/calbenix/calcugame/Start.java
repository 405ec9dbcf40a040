package com.calbenix.calcugame;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game in Robolectric, its host here, lets it run for a few seconds of its clock and
 * prints the texts of the views its screen shows. Surefire runs it only when it is named:
 * mvn -B test -Dtest=Start
 */
public class Start extends GameTest {
    @Test
    public void startTheGame() throws Exception {
        MainActivity game = start();
        keepRunning(30);
        System.out.println("== The game's screen ==");
        print(game.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog ==");
            print(dialog.getWindow().getDecorView());
        }
    }

    static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null)
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof Numberblock) {
            Numberblock block = (Numberblock) view;
            System.out.println("Block at " + block.getxPos() + "," + block.getyPos() + ": " + block.tVNumber.getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
