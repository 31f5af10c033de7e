package dorvebex.games.solitaires.FifteenPuzzle;

import android.content.SharedPreferences;

/**	The ten ranked places of the high scores: fewer moves first, then less time.
*
*	The places are kept in the SharedPreferences given to the constructor. */
public class HiScores
{
	static final int	N_PLACES	=10;

	SharedPreferences	m_oPrefs;
	ScoreEntry[]		m_vScores	=new ScoreEntry[N_PLACES];

	HiScores(SharedPreferences oPrefs)
	{
		m_oPrefs=oPrefs;

		// A place never written reads as "..." with zero moves, which marks it as empty.
		for (int i=0;i<N_PLACES;i++)
			m_vScores[i]=new ScoreEntry(i+1,oPrefs.getString("name"+i,"..."),oPrefs.getInt("moves"+i,0),oPrefs.getInt("time"+i,0));
	}

	/** Puts the score in the first place it beats, pushing the ones below down.
	*	An empty place (zero moves) is beaten by every score; a score that beats none is not added */
	public void Add(String sName, int nNMoves, int nTime)
	{
		int i=0;

		// On equal moves and equal time the older score stays ahead.
		while ((i<N_PLACES) && (m_vScores[i].GetNMoves()!=0) && ((m_vScores[i].GetNMoves()<nNMoves) || ((m_vScores[i].GetNMoves()==nNMoves) && (m_vScores[i].GetTime()<=nTime))))
			i++;

		if (i==N_PLACES)
			return;

		// Walks from the bottom up so no entry is overwritten before it is copied; the last entry
		// falls off.
		for (int j=N_PLACES-1;j>i;j--)
		{
			m_vScores[j]=m_vScores[j-1];
			m_vScores[j].m_nPosition=j+1;
		}

		m_vScores[i]=new ScoreEntry(i+1,sName,nNMoves,nTime);

		SharedPreferences.Editor oEditor=m_oPrefs.edit();

		for (int j=i;j<N_PLACES;j++)
			oEditor.putString("name"+j,m_vScores[j].GetName()).putInt("moves"+j,m_vScores[j].GetNMoves()).putInt("time"+j,m_vScores[j].GetTime());

		oEditor.apply();
	}
}
