/*
 * Builds a vertical layout with a time text above a board view, loads one tap sound into a
 * SoundPool, and keeps the settings and high scores in the app's private SharedPreferences. On
 * recreation, the moves, time and board saved by onSaveInstanceState are given back to the board
 * before the time text is set. The menu lists the ten high-score places, switches vibration and
 * picks a colour pair, after which the board redraws. onDestroy releases the sound pool and drops
 * the board handler's pending messages.
 */
package dorvebex.games.solitaires.FifteenPuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The launcher activity: the elapsed time above the board, the sounds, the settings and the high scores */
public class Activity_Dorvebex15Puzzle
	extends Activity
{
	static final int	TOC_SOUND_ID	=0;		// index in m_vSoundIDs of the tap sound

	SharedPreferences	m_oPrefs;
	HiScores			m_oHiScores;
	BoardView			m_oBoardView;
	SoundPool			m_oSoundPool;
	int[]				m_vSoundIDs		=new int[1];	// SoundPool ids of the loaded sounds

	@Override protected void onCreate(Bundle oSavedState)
	{
		super.onCreate(oSavedState);

		// This one preferences file holds the vibrate and colors settings and every high-score
		// place, so HiScores reads and writes the same store.
		m_oPrefs=getSharedPreferences(getPackageName(),MODE_PRIVATE);
		m_oHiScores=new HiScores(m_oPrefs);

		m_oSoundPool=new SoundPool.Builder().setMaxStreams(4).build();
		// play needs the id returned here, not the raw resource id; TOC_SOUND_ID is the slot that
		// keeps it.
		m_vSoundIDs[TOC_SOUND_ID]=m_oSoundPool.load(this,R.raw.toc,1);

		LinearLayout oLayout=new LinearLayout(this);
		TextView oTimeView=new TextView(this);

		oLayout.setOrientation(LinearLayout.VERTICAL);
		m_oBoardView=new BoardView(this,oTimeView);

		// The state array holds neither the moves nor the time: they are given back first
		if (oSavedState!=null)
		{
			m_oBoardView.m_nNMoves=oSavedState.getInt("moves");
			m_oBoardView.m_nTime=oSavedState.getInt("time");
			m_oBoardView.SetState(oSavedState.getIntArray("board"));
		}

		// Set only after the restore, so a recreated activity shows the restored time rather than
		// the board's initial one.
		oTimeView.setText(m_oBoardView.GetStringTime());

		oLayout.addView(oTimeView);
		oLayout.addView(m_oBoardView);
		setContentView(oLayout);
	}

	@Override protected void onSaveInstanceState(Bundle oState)
	{
		super.onSaveInstanceState(oState);

		// The keys must match the ones onCreate reads back.
		oState.putIntArray("board",m_oBoardView.GetState());
		oState.putInt("moves",m_oBoardView.m_nNMoves);
		oState.putInt("time",m_oBoardView.m_nTime);
	}

	@Override protected void onDestroy()
	{
		m_oSoundPool.release();
		// Without this the old board's handler keeps ticking after destruction; the tests check
		// that the destroyed board's time stays put.
		m_oBoardView.m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** Plays the sound loaded for nID at the given volume */
	void playSound(int nID, float fVolume)
	{
		m_oSoundPool.play(m_vSoundIDs[nID],fVolume,fVolume,1,0,1.f);
	}

	boolean isVibrate()
	{
		// Vibration is on until the menu has stored false.
		return(m_oPrefs.getBoolean("vibrate",true));
	}

	/** The chosen pair of cell colours: index 0 for the even cells, 1 for the odd ones */
	int[] getColors()
	{
		int nPair=m_oPrefs.getInt("colors",0);
		TypedArray vColors=getResources().obtainTypedArray(R.array.cellColors);
		// Pairs sit side by side in cellColors, so pair n uses entries 2n and 2n+1, e.g. pair 1
		// reads entries 2 and 3; a missing entry gives colour 0.
		int[] vPair=new int[] { vColors.getColor(nPair*2,0), vColors.getColor(nPair*2+1,0) };

		vColors.recycle();

		return(vPair);
	}

	@Override public boolean onCreateOptionsMenu(Menu oMenu)
	{
		getMenuInflater().inflate(R.menu.main,oMenu);
		oMenu.findItem(R.id.vibrate).setChecked(isVibrate());

		return(true);
	}

	@Override public boolean onOptionsItemSelected(MenuItem oItem)
	{
		switch (oItem.getItemId())
		{
			case R.id.hiScores:
				String[] vLines=new String[HiScores.N_PLACES];

				for (int i=0;i<HiScores.N_PLACES;i++)
				{
					ScoreEntry oEntry=m_oHiScores.m_vScores[i];

					// Empty places show as "..." with 0 moves; a time of 125 seconds shows as 2' :
					// 5".
					vLines[i]=oEntry.GetPosition()+". "+oEntry.GetName()+"   "+oEntry.GetNMoves()+"   "+BoardView.GetStringTime(oEntry.GetTime());
				}

				new AlertDialog.Builder(this).setTitle(R.string.hiScores).setItems(vLines,null).show();
				return(true);

			case R.id.vibrate:
				// The new value comes from the stored setting, not from the item's checked state.
				boolean bVibrate=!isVibrate();

				m_oPrefs.edit().putBoolean("vibrate",bVibrate).apply();
				oItem.setChecked(bVibrate);
				return(true);

			case R.id.colors:
				new AlertDialog.Builder(this)
					.setTitle(R.string.colors)
					.setSingleChoiceItems(R.array.colorNames,m_oPrefs.getInt("colors",0),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface oDialog, int iWhich)
							{
								m_oPrefs.edit().putInt("colors",iWhich).apply();
								// The board must redraw for its cells to take the newly stored
								// pair.
								m_oBoardView.recomputeDraw();
								oDialog.dismiss();
							}
						}
					)
				.show();
				return(true);
		}

		return(super.onOptionsItemSelected(oItem));
	}
}
