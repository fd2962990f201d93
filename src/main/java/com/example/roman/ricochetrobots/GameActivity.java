/*
 * Hosts one game screen. It creates the Gamestate first, inflates the layout and sizes the four
 * action buttons and four robot selectors to a quarter of the screen width each. It then inserts a
 * GameboardView built in code, starts the solver and, once the board has been laid out, runs a
 * tutorial sequence. The views reach the Gamestate and the selector list through this activity as
 * their context. Button handlers change the Gamestate and redraw the board, while
 * refreshTextviews, updateBotSelectors and setNextButtonVisibility push state back into the
 * widgets.
 */
package com.example.roman.ricochetrobots;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.roman.ricochetrobots.DrawingSettings.ThicknessSettings;
import com.example.roman.ricochetrobots.Logic.Gamestate;

import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class GameActivity extends AppCompatActivity{
    public TextView moveCountTextView, solverTextView, scoreTextView;
    private Gamestate gamestate;
    public GameboardView gameboardView;
    /**
     * Filled in the order of the layout ids bot_selector_1 to 4; updateBotSelectors treats the
     * list position as the robot index.
     */
    private ArrayList<BotSelectorView> selectorViews;
    private ImageButton next_button, reset_button, solution_button, undo_button;
    public ThicknessSettings thicknessSettings;
    private boolean tutorial_shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window w = getWindow();
        // Keeps the display awake while this window is showing; the flag is set on the window
        // before the content is created.
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        // Must exist before the layout and the board view are built, since GameboardView's
        // constructor and BotSelectorView clicks fetch it through getGamestate.
        gamestate = new Gamestate(this);

        //get screen information
        ScreenInformation screenInformation = new ScreenInformation(this);
        // The usable height excludes the status bar, while the thickness settings are scaled from
        // the width alone.
        int screen_width = screenInformation.getWidth(); int screen_height = screenInformation.getHeight() - screenInformation.getStatusBarHeight();
        thicknessSettings = new ThicknessSettings(screen_width);

        //adapt layout sizes to screen size
        float ratio = 0.125f;

        int paddingEnd = (int) (ratio * screen_width + (thicknessSettings.WALLS / 2f));

        // Inflating creates the BotSelectorView instances, whose constructors read their colour
        // and id attributes at this point.
        setContentView(R.layout.activity_game);
        if (gameboardView == null) {
            Log.d("null-test", "WTF");
        }

        moveCountTextView = (TextView) findViewById(R.id.textView_moveCount); solverTextView = (TextView) findViewById(R.id.textView_solver); scoreTextView = (TextView) findViewById(R.id.textView_score);
        ArrayList<TextView> textViews = new ArrayList<>();
        textViews.add(moveCountTextView); textViews.add(solverTextView); textViews.add(scoreTextView);
        for(TextView view : textViews) {
            view.setText("123");
        }

        ArrayList<ImageButton> buttons = new ArrayList<>();
        buttons.add((ImageButton) findViewById(R.id.reset_button)); buttons.add((ImageButton) findViewById(R.id.undo_button)); buttons.add((ImageButton) findViewById(R.id.solution_button)); buttons.add((ImageButton) findViewById(R.id.next_button));
        // Four buttons share a row, so each gets a quarter of the width: on a 1080 px screen that
        // is 270 px square, and the selectors below use the same size.
        int button_size = screen_width / 4;
        for (ImageButton button : buttons) {
            button.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        }

        selectorViews = new ArrayList<>();
        selectorViews.add((BotSelectorView) findViewById(R.id.bot_selector_1)); selectorViews.add((BotSelectorView) findViewById(R.id.bot_selector_2)); selectorViews.add((BotSelectorView) findViewById(R.id.bot_selector_3)); selectorViews.add((BotSelectorView) findViewById(R.id.bot_selector_4));
        for (BotSelectorView selectorView : selectorViews) {
            selectorView.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        }

        // Indices follow the insertion order above: 0 reset, 1 undo, 2 solution, 3 next.
        next_button = buttons.get(3);
        reset_button = buttons.get(0);
        solution_button = buttons.get(2);
        undo_button = buttons.get(1);



        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.gameboardView_0_frameLayout);
        // Created in code and added to the frame rather than inflated; its constructor reads the
        // screen size, the board dimensions and the colour preference.
        gameboardView = new GameboardView(this, null);
        frameLayout.addView(gameboardView);
        Log.d("null-test", Boolean.valueOf(gameboardView == null).toString() + "<-----------------------------------");
        // Runs only once gameboardView, the text views and next_button all exist; the next button
        // starts hidden.
        refreshTextviews();
        setNextButtonVisibility(false);

        //begin the solver
        gamestate.startSolver();

        //show tutorial
        ViewTreeObserver vto = gameboardView.getViewTreeObserver();
        // The tutorial targets need real on-screen positions, so it waits for the board's first
        // global layout, then removes the listener so later layout passes do not start it again.
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        presentShowcaseSequence();
                        ViewTreeObserver obs = gameboardView.getViewTreeObserver();
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    public void refreshTextviews() {
        moveCountTextView.setText(Integer.valueOf(gamestate.getMoveCount()).toString());
        scoreTextView.setText(gamestate.getScore());
        // Solver text stays blank unless the solution is being shown or the player has found a
        // solution, so the solver status is not revealed early.
        if (!gamestate.show_solution && !gamestate.user_found_solution){
            solverTextView.setText("");
        }
        else {
            solverTextView.setText(gamestate.getSolver_status());
        }
    }

    public ArrayList<BotSelectorView> getSelectorViews(){
        return selectorViews;
    }
    public Gamestate getGamestate() {
        Log.d("null-test", Boolean.valueOf(gamestate == null).toString());
        return gamestate;
    }

    //Button functions:
    public void onResetButtonClick(View view) {
        // Like the undo and solution handlers, this takes a View so it fits the signature Android
        // uses for click handlers named in a layout; the board is invalidated after the Gamestate
        // changes so it redraws.
        gamestate.reset();
        gameboardView.invalidate();
    }

    public void onUndoButtonClick(View view) {
        gamestate.undo_last_move();
        gameboardView.invalidate();
    }

    public void onSolutionButtonClick(View view) {
        // Toggles the solution display; the text views are refreshed too because refreshTextviews
        // shows the solver status only while show_solution or user_found_solution holds.
        gamestate.setShow_solution(!gamestate.show_solution);
        refreshTextviews();
        gameboardView.invalidate();
    }

    public void onNextButtonClick(View view) {
        // Guarded by next_challenge_available, so a click while it is false changes nothing; the
        // button is hidden again once the next challenge begins.
        if (gamestate.next_challenge_available) {
            gamestate.beginNextChallenge();
            gameboardView.invalidate();
            setNextButtonVisibility(false);
        }
    }

    public void invalidate_gameboard_view(){
        // gameboardView is null until onCreate constructs it, so calls made earlier are ignored
        // instead of throwing.
        if(gameboardView != null){
            gameboardView.invalidate();
        }
    }

    public GameboardView getGameboardView(){
        return gameboardView;
    }

    public void setNextButtonVisibility(boolean visibility) {
        // INVISIBLE keeps the button's space in its row, so the other buttons do not shift; calls
        // made before onCreate assigns next_button do nothing.
        if (next_button != null) {
            if (visibility) {
                next_button.setVisibility(View.VISIBLE);
            } else {
                next_button.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateBotSelectors() {
        // Matches by list position, so it agrees with clicks only if the selector at position i
        // was given botId i; a selected bot of -1 clears every selector.
        for (int i = 0; i < selectorViews.size(); i++) {
            if (gamestate.getBoardstate().getSelectedBot() == i) {
                selectorViews.get(i).setSelected(true);
            } else {
                selectorViews.get(i).setSelected(false);
            }
        }
    }

    private void presentShowcaseSequence() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        // The string passed here identifies the sequence to the showcase library; the config's 500
        // ms delay applies between items.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "CollidingCirclesImagiromTutorial5");
        sequence.setConfig(config);
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(gameboardView)
                        .withRectangleShape()
                        .setDismissText("BEGIN")
                        .setContentText("Hi there!\n\nThank you for checking out my take on the classic board game Ricochet Robots.\n\nLets begin with a quick tutorial.")
                        .withRectangleShape(true)
                        .setDelay(500)
                        .withoutShape()
                        .build()
        );
        //Add hint for each and every view for which hint is needed.
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(gameboardView)
                        .withRectangleShape()
                        .setDismissText("GOT IT")
                        .setContentText("This is the board. The filled circles are the robots, the ring is the goal.")
                        .withRectangleShape(true)
                        .setDismissOnTouch(true)
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(gameboardView)
                        .withRectangleShape()
                        .setDismissText("GOT IT")
                        .setContentText("The circles move in straight lines, until they hit a wall or another circle.")
                        .withRectangleShape(true)
                        .setDismissOnTouch(true)
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(gameboardView)
                        .withRectangleShape()
                        .setDismissText("GOT IT")
                        .setContentText("Direct the circle with the fitting color to the goal to win.")
                        .withRectangleShape(true)
                        .setDismissOnTouch(true)
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(selectorViews.get(0))
                        .withRectangleShape(true)
                        .setDismissText("GOT IT")
                        .setContentText("To select a circle, tap its color here.\n\n To move it, swipe inside the board.")
                        .build()
        );
        // These items point at individual widgets, so undo_button, reset_button and
        // solution_button must already be assigned, which onCreate does before any layout callback
        // can run.
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(undo_button)
                        .setDismissText("GOT IT")
                        .setContentText("Took a wrong turn? Undo your last move with this button..")
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(reset_button)
                        .setDismissText("GOT IT")
                        .setContentText("..or reset the challenge completely by tapping here.")
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(solution_button)
                        .setDismissText("GOT IT")
                        .setContentText("Should you get stuck on a puzzle, this button shows the best solution.")
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(moveCountTextView)
                        .withRectangleShape(true)
                        .setDismissText("START PLAYING")
                        .setContentText("This row displays your current move count as well as your total score.\n\nAfter finding a solution, the minimum number of moves is shown too, should you want an extra challenge.\n\nHave fun playing!")
                        .build()
        );

        // Items appear in the order they were added: welcome, three board explanations, the first
        // selector, undo, reset, solution and finally the score row.
        sequence.start();
    }
}
