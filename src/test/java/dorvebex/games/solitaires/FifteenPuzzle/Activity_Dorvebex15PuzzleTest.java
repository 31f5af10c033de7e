/*
 * Robolectric tests that drive the real activity and board through the lifecycle, taps and the
 * menus. Timer ticks run only when a test calls idle, which advances the looper clock. The tap
 * helpers turn cell coords into pixels from the board's screen origin and cell size. Tests cover
 * the start dialog, sliding rows and columns, the time text, wins stored as high scores that a new
 * activity reads back, ranking, the vibrate and colour menus, and recreation keeping the game and
 * the winner dialog.
 */
package dorvebex.games.solitaires.FifteenPuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_Dorvebex15PuzzleTest
{
	ActivityController<Activity_Dorvebex15Puzzle> m_oController;
	Activity_Dorvebex15Puzzle m_oActivity;
	BoardView m_oBoard;

	@Before
	public void start()
	{
		// setup takes the activity through create, start and resume; idle(0) then runs whatever is
		// already queued, so the board is laid out with a positive cell size.
		m_oController=Robolectric.buildActivity(Activity_Dorvebex15Puzzle.class).setup();
		m_oActivity=m_oController.get();
		m_oBoard=m_oActivity.m_oBoardView;
		idle(0);
	}

	void idle(long nMillis)
	{
		// idleFor moves the looper clock forward and runs each task due by then, so idle(0) runs
		// only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nMillis));
	}

	void tapAt(float x, float y)
	{
		m_oBoard.dispatchTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_DOWN,x,y,0));
		idle(0);
	}

	void tapCell(int x, int y)
	{
		// The pixel is the cell's centre, e.g. with origin (0,50) and cell size 100, cell (2,3)
		// maps to (250,400).
		tapAt(m_oBoard.m_oScreenBoardCoords.x+x*m_oBoard.m_nCellSize+m_oBoard.m_nCellSize/2,m_oBoard.m_oScreenBoardCoords.y+y*m_oBoard.m_nCellSize+m_oBoard.m_nCellSize/2);
	}

	/** Taps the board and answers Ok */
	void startGame()
	{
		tapAt(1,1);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** Starts a game and leaves the solved board with the blank moved to (3,2) */
	void startOneMoveFromWin()
	{
		startGame();
		// Rows index first, so the blank ends up at cell x=2, y=3 with 15 at (3,3): tapping cell
		// (3,3) is the single winning move.
		m_oBoard.InitBoard();
		m_oBoard.m_vBoard[3][2]=0;
		m_oBoard.m_vBoard[3][3]=15;
	}

	@Test
	public void startShowsTimeAboveSolvedBoard()
	{
		LinearLayout oLayout=(LinearLayout)m_oBoard.getParent();

		assertTrue(oLayout.getChildAt(0) instanceof TextView);
		assertSame(m_oBoard,oLayout.getChildAt(1));
		assertTrue(m_oBoard.IsCorrectBoard());
		assertFalse(m_oBoard.m_bIsPlaying);
		assertTrue(m_oBoard.m_nCellSize>0);
	}

	@Test
	public void tapAsksThenOkShufflesAndStarts()
	{
		tapAt(1,1);
		AlertDialog oDialog=(AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(m_oActivity.getString(R.string.startToPlay),shadowOf(oDialog).getMessage().toString());

		// Back closes the dialog; a later tap must still ask again
		oDialog.cancel();
		idle(0);
		tapAt(1,1);
		oDialog=(AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(oDialog.isShowing());

		oDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(m_oBoard.m_bIsPlaying);
		assertFalse(m_oBoard.IsCorrectBoard());
		assertEquals(0,m_oBoard.m_nNMoves);
		assertEquals(0,m_oBoard.m_nTime);
	}

	@Test
	public void tapInBlanksLinesSlidesTiles()
	{
		startOneMoveFromWin();
		// Puts the blank at cell (0,3) so one tap in the row can slide two tiles.
		m_oBoard.m_vBoard[3]=new int[] { 0, 13, 14, 15 };

		tapCell(3,0);		// off the blank's row and column
		tapAt(m_oBoard.getWidth()-1,m_oBoard.getHeight()-1);		// off the board, right and bottom
		tapAt(1,m_oBoard.m_oScreenBoardCoords.y+m_oBoard.m_nCellSize);		// off the board, left of the blank's column
		tapCell(0,3);		// the blank
		assertEquals(0,m_oBoard.m_nNMoves);
		// None of the four taps above moved a tile or played the sound.
		assertFalse(shadowOf(m_oActivity.m_oSoundPool).wasResourcePlayed(R.raw.toc));

		tapCell(2,3);		// row: 13 and 14 slide left
		assertArrayEquals(new int[] { 13, 14, 0, 15 },m_oBoard.m_vBoard[3]);
		// The blank is now at (2,3), so a tap two cells up its column slides both tiles between
		// down by one.
		tapCell(2,1);		// column: 7 and 11 slide down
		assertEquals(0,m_oBoard.m_vBoard[1][2]);
		assertEquals(7,m_oBoard.m_vBoard[2][2]);
		assertEquals(11,m_oBoard.m_vBoard[3][2]);
		assertEquals(2,m_oBoard.m_nNMoves);
		assertEquals(2,shadowOf(m_oActivity.m_oSoundPool).getResourcePlaybacks(R.raw.toc).size());
		// The shadow records the last vibrate duration; 20 ms shows vibration is on by default.
		assertEquals(20L,shadowOf((Vibrator)m_oActivity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void timeViewCountsSeconds()
	{
		startOneMoveFromWin();
		TextView oTimeView=(TextView)((LinearLayout)m_oBoard.getParent()).getChildAt(0);

		// 65 seconds display as 1 minute and 5 seconds.
		idle(65000);
		assertEquals("1' : 5\"",oTimeView.getText().toString());

		// A board built without a time view still counts its seconds.
		BoardView oBoard=new BoardView(m_oActivity);		// no time view
		oBoard.NewGame();
		idle(2000);
		assertEquals(2,oBoard.m_nTime);
	}

	@Test
	public void winStoresScoreKeptAfterRestart()
	{
		startOneMoveFromWin();
		idle(3000);
		// After three seconds the winning tap gives a score of 1 move and 3 seconds.
		tapCell(3,3);

		Dialog oDialog=ShadowDialog.getLatestDialog();
		assertEquals("0' : 3\"",((TextView)oDialog.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("1",((TextView)oDialog.findViewById(R.id.tvNMoves)).getText().toString());
		((EditText)oDialog.findViewById(R.id.etName)).setText("Ann");
		oDialog.findViewById(R.id.btnOk).performClick();
		assertFalse(oDialog.isShowing());

		// A fresh activity reads the same preferences, so the score must have been written to
		// them.
		m_oActivity=Robolectric.buildActivity(Activity_Dorvebex15Puzzle.class).setup().get();
		ScoreEntry oFirst=m_oActivity.m_oHiScores.m_vScores[0];
		assertEquals("Ann",oFirst.GetName());
		assertEquals(1,oFirst.GetNMoves());
		assertEquals(3,oFirst.GetTime());
	}

	@Test
	public void hiScoresRankByMovesThenTime()
	{
		HiScores oScores=m_oActivity.m_oHiScores;

		// Each score has fewer moves than every stored one, so each goes to place 0 and pushes the
		// rest down, leaving p0..p9 with 20..29 moves.
		for (int i=9;i>=0;i--)
			oScores.Add("p"+i,20+i,50);		// every real score ranks before the empty places
		// Ties p9 on moves but takes longer, and every place is full, so the search runs off the
		// end.
		oScores.Add("slow",29,60);		// beats none
		assertEquals("p9",oScores.m_vScores[9].GetName());

		// The search passes places with fewer moves and stops at p5 (25 moves, 50 s), whose time
		// is not at most 40.
		oScores.Add("quick",25,40);		// same moves as p5, less time
		assertEquals("quick",oScores.m_vScores[5].GetName());
		assertEquals("p5",oScores.m_vScores[6].GetName());
		assertEquals(7,oScores.m_vScores[6].GetPosition());
		assertEquals("p8",oScores.m_vScores[9].GetName());		// p9 fell off
	}

	@Test
	public void menuListsHiScoresInRank()
	{
		m_oActivity.m_oHiScores.Add("Bob",40,70);
		m_oActivity.m_oHiScores.Add("Ann",30,125);
		shadowOf(m_oActivity).clickMenuItem(R.id.hiScores);

		CharSequence[] vItems=shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getItems();
		assertEquals(10,vItems.length);
		assertEquals("1. Ann   30   2' : 5\"",vItems[0].toString());
		assertEquals("2. Bob   40   1' : 10\"",vItems[1].toString());
		assertEquals("3. ...   0   0' : 0\"",vItems[2].toString());
	}

	@Test
	public void menuVibrateSwitchesAndIsKept()
	{
		// Switches vibration off, since the stored default is on.
		shadowOf(m_oActivity).clickMenuItem(R.id.vibrate);
		startOneMoveFromWin();
		m_oBoard.m_vBoard[3]=new int[] { 0, 13, 14, 15 };
		tapCell(1,3);
		assertEquals(1,m_oBoard.m_nNMoves);
		// Zero means the move made no vibration.
		assertEquals(0L,shadowOf((Vibrator)m_oActivity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// A new activity must read the stored false, show it unchecked, and switch it back on when
		// selected.
		m_oActivity=Robolectric.buildActivity(Activity_Dorvebex15Puzzle.class).setup().get();
		assertFalse(m_oActivity.isVibrate());
		Menu oMenu=new RoboMenu(m_oActivity);
		m_oActivity.onCreateOptionsMenu(oMenu);
		MenuItem oItem=oMenu.findItem(R.id.vibrate);
		assertFalse(oItem.isChecked());
		m_oActivity.onOptionsItemSelected(oItem);
		assertTrue(m_oActivity.isVibrate());
		assertTrue(oItem.isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuColoursRedrawCellsAndAreKept()
	{
		int[] vSea=new int[] { 0xffb0e0f0, 0xff80b8e0 };
		Bitmap oBitmap=Bitmap.createBitmap(m_oBoard.getWidth(),m_oBoard.getHeight(),Bitmap.Config.ARGB_8888);

		m_oBoard.draw(new Canvas(oBitmap));
		shadowOf(m_oActivity).clickMenuItem(R.id.colors);
		AlertDialog oDialog=(AlertDialog)ShadowDialog.getLatestDialog();
		// Picks colour pair 1.
		shadowOf(oDialog).clickOnItem(1);
		assertArrayEquals(vSea,m_oActivity.getColors());

		m_oBoard.draw(new Canvas(oBitmap));
		int nCenter=m_oBoard.m_nCellSize/2;
		// The centre pixel of each cell bitmap shows the new pair was used once the board redrew.
		assertEquals(vSea[0],m_oBoard.m_vCellBitmap[0].getPixel(nCenter,nCenter));
		assertEquals(vSea[1],m_oBoard.m_vCellBitmap[1].getPixel(nCenter,nCenter));

		m_oActivity=Robolectric.buildActivity(Activity_Dorvebex15Puzzle.class).setup().get();
		assertArrayEquals(vSea,m_oActivity.getColors());
	}

	void recreate()
	{
		// Saves the instance state, destroys the activity and builds a new one from that state.
		m_oController.recreate();
		m_oActivity=m_oController.get();
		m_oBoard=m_oActivity.m_oBoardView;
		idle(0);
	}

	@Test
	public void recreationKeepsGameAndWinnerDialog()
	{
		startOneMoveFromWin();
		m_oBoard.m_vBoard[3]=new int[] { 13, 14, 0, 15 };
		// Slides 13 and 14 right, one move, leaving the blank at (0,3).
		tapCell(0,3);
		idle(5000);
		int[][] vBoard=m_oBoard.m_vBoard;
		BoardView oOldBoard=m_oBoard;

		recreate();
		assertArrayEquals(vBoard,m_oBoard.m_vBoard);
		assertTrue(m_oBoard.m_bIsPlaying);
		assertEquals(1,m_oBoard.m_nNMoves);
		idle(2000);
		assertEquals(7,m_oBoard.m_nTime);
		// The old board stopped at 5 seconds because its pending ticks were dropped in onDestroy.
		assertEquals(5,oOldBoard.m_nTime);		// the destroyed board's timer stopped

		m_oBoard.m_vBoard[3]=new int[] { 13, 14, 0, 15 };
		// Sets the blank back beside 15 so this tap wins with 2 moves at 7 seconds, then recreates
		// before Ok is pressed.
		tapCell(3,3);
		recreate();
		Dialog oDialog=ShadowDialog.getLatestDialog();
		assertEquals("0' : 7\"",((TextView)oDialog.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("2",((TextView)oDialog.findViewById(R.id.tvNMoves)).getText().toString());
		oDialog.findViewById(R.id.btnOk).performClick();
		// Only one score was stored, though the dialog was shown twice.
		assertEquals(2,m_oActivity.m_oHiScores.m_vScores[0].GetNMoves());
		assertEquals(0,m_oActivity.m_oHiScores.m_vScores[1].GetNMoves());
	}

	@Test
	public void winnerOkClearsTheWinForLaterRecreations()
	{
		startOneMoveFromWin();
		tapCell(3,3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		int nDialogs=ShadowDialog.getShownDialogs().size();

		recreate();
		// Once Ok was pressed, recreation shows no new winner dialog.
		assertEquals(nDialogs,ShadowDialog.getShownDialogs().size());

		startGame();
		recreate();
		// The one extra dialog is the start prompt; recreating during play shows none.
		assertEquals(nDialogs+1,ShadowDialog.getShownDialogs().size());
		assertTrue(m_oBoard.m_bIsPlaying);
	}
}
