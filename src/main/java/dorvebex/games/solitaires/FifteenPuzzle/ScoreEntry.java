package dorvebex.games.solitaires.FifteenPuzzle;

/**	Contains the score informations of a player.
*
*	Information inside: position, name, NMoves, and Time */
public class ScoreEntry
{
	/**
	 * A player's name, rank, move count and time, used for the high-score list.
	 */
	String	m_sName;
	int		m_nPosition	=0;
	int		m_nNMoves	=0;
	int		m_nTime		=0;

	///////////
	//constructors
	///////////

	ScoreEntry()
	{
		// Empty entries show "..." as the name, with zeros for the numbers.
		m_sName="...";
	}

	ScoreEntry(int nPosition, String sName, int nNMoves, int nTime)
	{
		m_nPosition=nPosition;
		m_sName=sName;
		m_nNMoves=nNMoves;
		m_nTime=nTime;
	}
	
	////////////////
	// public methods
	///////////////////
	
	public int GetNMoves()	{ return(m_nNMoves); }
	public String GetName(){ return(m_sName); }
	public int GetPosition(){ return(m_nPosition); }
	public int GetTime()	{ return(m_nTime); }
	
	public void SetNMoves(int nNMoves)	{ m_nNMoves=nNMoves; }
	public void SetName(String sName)	{ m_sName=sName; }
	public void SetTime(int nTime)		{ m_nTime=nTime; }
}
