/*
 * Draws the game board and turns touches into robot moves. The constructor fixes a square board as
 * wide as the screen, takes the row and column counts from the Gamestate and picks a colour scheme
 * from preferences. boardCoordX/Y and gridCoordX/Y convert between grid cells and pixels, and
 * Gamestate.draw receives this view with its public paint, converters and drawGrid. Touches are
 * converted to grid units: a swipe sets an anticipated direction that is executed on release,
 * while a short tap selects the robot under the finger and syncs the selector buttons.
 */
package com.example.roman.ricochetrobots;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.roman.ricochetrobots.DrawingSettings.ColorScheme;
import com.example.roman.ricochetrobots.DrawingSettings.ThicknessSettings;
import com.example.roman.ricochetrobots.Logic.Gamestate;

public class GameboardView extends View{
    private int nRows = 16;
    private int nCols = 16;
    private int size, height;
    private Gamestate gamestate;
    public ColorScheme colorScheme;
    public ThicknessSettings thicknessSettings;

    /**
     * Gesture state: the start point in grid units and the largest squared distance reached since
     * ACTION_DOWN.
     */
    private float old_i = 0.f, old_j = 0.f, max_dist_from_action_down;
    public Paint paint = new Paint();

    //members for board layout
    private float paddingX, paddingY;
    private int boardSize;
    private float factor;
    public float maxj;

    public GameboardView(Context context, AttributeSet attrs) {
        super(context);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //get screen information
        ScreenInformation screenInformation = new ScreenInformation((Activity) context);
        size = screenInformation.getWidth(); height = screenInformation.getHeight() - screenInformation.getStatusBarHeight();

        //get board dimensions from gamestate
        gamestate = getActivity().getGamestate();
        nRows = gamestate.getBoard().getnRows(); nCols = gamestate.getBoard().getnCols();


        //set color scheme and settings
        String colorScheme_name = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_colorScheme", "Dark");
        // Any value other than Light or Dark, and a missing preference, give the dark scheme.
        switch (colorScheme_name) {
            case "Light":
                colorScheme = ColorScheme.Light();
                break;
            case "Dark":
                colorScheme = ColorScheme.Dark();
                break;
            default:
                colorScheme = ColorScheme.Dark();
        }

        thicknessSettings = new ThicknessSettings(size);

        //initialize paddings and board size
        paddingX = 0f;
        // There is no side padding, so the board spans the full width; half a wall thickness is
        // left above the grid.
        paddingY = thicknessSettings.WALLS/2f;
        boardSize = (int) (size - 2*paddingX);
        // factor is grid cells per pixel: 16 columns over 1080 px gives about 0.0148, so maxj is
        // the screen height measured in cells.
        factor = nCols/(float) boardSize;

        maxj = factor*height;

        invalidate();
    }

    private GameActivity getActivity() {
        return (GameActivity) getContext();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("draw", "drawing gameboard view");
        super.onDraw(canvas);

        paint.setColor(getResources().getColor(R.color.board_background));
        // The public paint may be used by gamestate.draw next, so its style is saved and restored
        // around the background fill.
        Paint.Style paint_style_bu = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setStyle(paint_style_bu);

        gamestate.draw(canvas, this);
    }

    public float[] boardCoord(float i, float j){
        //convert coordinates from grid to board coordinates
        return new float[]{paddingX + boardSize*i/nCols, paddingY + boardSize*j/nCols};
    }

    public float boardCoordX(float i) {
        // Both axes scale by boardSize, so cells are square; with boardSize 1080 and 16 columns,
        // cell 4 starts at 270 px.
        return paddingX + boardSize*i/nCols;
    }

    public float boardCoordY(float j) {
        return paddingY + boardSize*j/nRows;
    }

    public float gridCoordX(float x) {
        return (x - paddingX) * nCols/boardSize;
    }

    public float gridCoordY(float y) {
        return (y - paddingY) * nRows/boardSize;
    }

    public void drawGrid(Canvas canvas){

        // Only interior lines are drawn, four floats each for the start and end points; 16 columns
        // give 15 vertical lines and 60 floats.
        float[] ptsV = new float[(nCols-1)*4];
        for(int i=1; i < nCols; i++){
            ptsV[i*4-4] = boardCoordX(i);
            ptsV[i*4+1-4] = boardCoordY(0);
            ptsV[i*4+2-4] = boardCoordX(i);
            ptsV[i*4+3-4] = boardCoordY(nRows);
        }
        canvas.drawLines(ptsV, 0, (nCols-1)*4, paint);

        float[] ptsH = new float[(nRows-1)*4];
        for(int i=1; i < nRows; i++){
            ptsH[i*4-4] = boardCoordX(0);
            ptsH[i*4+1-4] = boardCoordY(i);
            ptsH[i*4+2-4] = boardCoordX(nCols);
            ptsH[i*4+3-4] = boardCoordY(i);
        }
        canvas.drawLines(ptsH, 0, (nRows-1)*4, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int desiredWidth = size;
        int desiredHeight = height;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        int width;
        // Width follows the spec mode, with the screen width as the preferred size; the measured
        // height is then built from this width, e.g. 1080 plus twice a paddingY of 5 gives 1090.
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = width;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        }

        // the board is square; add the vertical padding above and below it
        int new_height = width + (int) (2f*paddingY);
        //MUST call this to store the measurements
        setMeasuredDimension(width, new_height);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float i = gridCoordX(event.getX());
        float j = gridCoordY(event.getY());

        // From here on the event carries grid coordinates, so anything reading it afterwards sees
        // cells, not pixels.
        event.setLocation(i, j);

        Log.d("touch", "i = " + Float.valueOf(i).toString());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("touch", "action down");
                old_i = i; old_j = j;
                // Reset for each gesture so the tap test on ACTION_UP sees only movement from this
                // touch.
                max_dist_from_action_down = 0f;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                Log.d("touch", "action up");
                gamestate.execute_anticipated_move();
                // Distances are squared, so 1.5 means about 1.22 cells; a gesture that never
                // strayed that far counts as a tap and selects the robot at the release point.
                if (max_dist_from_action_down < 1.5) {
                    gamestate.getBoardstate().selectBotByPosition(i, j);
                    getActivity().updateBotSelectors();
                }
                // Cleared after every release so the next gesture starts with no direction.
                gamestate.getBoardstate().setAnticipatedDirection(-1);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                float di = i - old_i;
                float dj = j - old_j;
                float dist = (di*di + dj*dj);
                if (dist > max_dist_from_action_down) {
                    max_dist_from_action_down = dist;
                }
                Log.d("touch", "action move " + Float.valueOf(dist).toString());

                //update anticipated move only if some threshhold is reached (minimal swipe distance)
                if (Math.abs(di) > Math.abs(dj)) {
                    if (di < 0){
                        gamestate.getBoardstate().setAnticipatedDirection(0);
                    }
                    else {
                        gamestate.getBoardstate().setAnticipatedDirection(1);
                    }
                }
                else {
                    if (dj < 0){
                        gamestate.getBoardstate().setAnticipatedDirection(2);
                    }
                    else {
                        gamestate.getBoardstate().setAnticipatedDirection(3);
                    }
                }

                // Inside the threshold the preview is cancelled, so moving back near the start
                // point undoes a chosen direction.
                if (dist < 1.5) {
                    gamestate.getBoardstate().setAnticipatedDirection(-1);
                }
                invalidate();
                break;

            default:
                break;
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP arriving for the gesture.
        return true;
    }
}
