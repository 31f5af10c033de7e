package dorvebex.games.solitaires.FifteenPuzzle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Random;

/** The main drawing class.
 * It handles the logic too.
 */
public class BoardView
	extends View
	implements View.OnTouchListener
{
	/**
	 * Side length of the square board. The arrays below are allocated from its value at
	 * construction, so they are sized for 4.
	 */
	int				m_size				=4;			// size of the square matrix (size X size), default 4
	int				m_nLatoTot;
	Rect			m_oViewRect			=new Rect();
	/**
	 * Solved layout built by InitCorrectBoard: 1..size*size-1 in row-major order, with 0 (the
	 * blank) in the bottom-right cell.
	 */
	int[][]			m_vCorrectBoard		=new int[m_size][m_size];	// contains only the correct board final situation
	/**
	 * Indexed [row][column]; 0 marks the blank.
	 */
	int[][]			m_vBoard			=new int[m_size][m_size];			// contains the current board situation
	Point			m_oScreenBoardCoords	=new Point();	// the top-left coords where the board starts on the screen
	Point			m_oBoardEdgeSize	=new Point();			// the size of the edges of the rectangular game board
	int				m_nCellSize;								// size (pixels) of the square cell of the game board
	Paint			m_oNumberPaint		=new Paint();				// paint to write the numbers

	TextView		m_oTimeView;
	boolean			m_bIsPlaying		=false;
	boolean			m_bWinDialog		=false;
	long			m_StartTime			=SystemClock.uptimeMillis();

	Handler			m_Handler			=new Handler();
	boolean			m_bDialogShowed		=false;

	Bitmap m_oBackgroundBitmap=null;	// off line background
	Bitmap[] m_vCellBitmap=new Bitmap[2];	// off line cell drawings. DARK and LIGHT colors
	boolean	m_bToDraw=true;

	int		m_nTime				=0;
	int		m_nNMoves			=0;
	String	m_strName			="";

	/** Constructor without the time view */
	public BoardView(Context oContext)
	{
		this(oContext,null);
	}

	/** Constructor with the view that shows the elapsed time */
	public BoardView(Context oContext,TextView oTimeView)	// constructor
	{
		super(oContext);

		setOnTouchListener(this);

		m_oTimeView=oTimeView;

		InitCorrectBoard();
		InitBoard();

		m_oNumberPaint.setTextAlign(Paint.Align.CENTER);
		m_oNumberPaint.setAntiAlias(true);
	}

	/** This is called when you wins */
	private void Win()
	{
		// The flags are set before the dialog so that GetState, called while the dialog is open,
		// records the win and SetState can show it again.
		m_bWinDialog=true;
		m_bIsPlaying=false;
		m_Handler.removeCallbacks(m_UpdateTimeTask);

		final Dialog oDialog=new Dialog(getContext());

		oDialog.setContentView(R.layout.dialog_winner);
		// Not cancelable, so only the OK button closes it and the score is always submitted.
		oDialog.setCancelable(false);

		TextView tvTime =oDialog.findViewById(R.id.tvTime);
		TextView tvNMoves =oDialog.findViewById(R.id.tvNMoves);
		final EditText etName =oDialog.findViewById(R.id.etName);
		Button btnOk =oDialog.findViewById(R.id.btnOk);

		tvTime.setText(GetStringTime());
		tvNMoves.setText(String.valueOf(m_nNMoves));
		etName.setText(m_strName);

		btnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View oView)
			{
				Activity_Dorvebex15Puzzle activity15Puzzle=(Activity_Dorvebex15Puzzle)getContext();

				m_strName=etName.getText().toString();
				activity15Puzzle.m_oHiScores.Add(m_strName,m_nNMoves,m_nTime);
				m_bWinDialog=false;

				oDialog.dismiss();
			}
		});

		oDialog.show();
	}

	/////////////////////////////////////
	// Methods called by Init methods
	/////////////////////////////////////

	/** Do the move to the position passed in the parameter.
	*	Leave the board already moved if it is in the same line or column of the blank cell.
	*	No modification for the not allowed moves */
	protected boolean DoMove(Point oDest)
	{
		int i;
		// Found by scanning the tapped column first, then the tapped row. A tap that shares
		// neither with the blank leaves the board untouched and returns false.
		Point oBlank=null;

		/////////////////////////////////////////
		// cerca dove c'è il blank in questa colonna
		/////////////////////////////////////////

		for (i=0;i<m_size;i++)
			if (m_vBoard[i][oDest.x]==0)
				oBlank=new Point(oDest.x,i);

		if (oBlank!=null)
		{
			if (oBlank.y==oDest.y)	// se è nella stessa casella
				return(false);

			////////////////////
			// si muove
			////////////////////

			if (oBlank.y<oDest.y)	// shift degli elementi verso l'alto
			{
				// Tiles between the blank and the tap slide one step toward the blank. For
				// example, blank at row 0 and tap at row 2: row0=row1, row1=row2, then the tapped
				// cell becomes the blank.
				for (i=oBlank.y;i<oDest.y;i++)
					m_vBoard[i][oDest.x]=m_vBoard[i+1][oDest.x];
			}
			else	// shift degli elementi verso il basso
			{
				for (i=oBlank.y;i>oDest.y;i--)
					m_vBoard[i][oDest.x]=m_vBoard[i-1][oDest.x];
			}
		}
		else
		{
			/////////////////////////////////////////
			// cerca in questa riga
			/////////////////////////////////////////

			for (i=0;i<m_size;i++)
				if (m_vBoard[oDest.y][i]==0)
					oBlank=new Point(i,oDest.y);

			if (oBlank==null)	// cell not found
				return(false);

			if (oBlank.x==oDest.x)	// se è nella stessa casella
				return(false);

			////////////////////
			// si muove
			////////////////////

			if (oBlank.x<oDest.x)	// shift degli elementi verso sinistra
			{
				for (i=oBlank.x;i<oDest.x;i++)
					m_vBoard[oDest.y][i]=m_vBoard[oDest.y][i+1];
			}
			else	// shift degli elementi verso destra
			{
				for (i=oBlank.x;i>oDest.x;i--)
					m_vBoard[oDest.y][i]=m_vBoard[oDest.y][i-1];
			}
		}

		// The tapped cell always ends up holding the blank, and a multi-tile slide counts as a
		// single move.
		m_vBoard[oDest.y][oDest.x]=0;
		m_nNMoves++;

		vibrate(20L);
		((Activity_Dorvebex15Puzzle)getContext()).playSound(Activity_Dorvebex15Puzzle.TOC_SOUND_ID,1.0f);

		return(true);
	}

	/** Gets the coords of the board that is clicked.
	*	x, y screen coords passed; return the coords of the board */
	protected Point GetBoardCoords(Point oScreenCoord)
	{
		// Maps pixels to a cell by scaling with m_size and dividing by the board edge. With edge
		// 420, border 30 and size 4, x=135 gives (105*4)/420 = 1.
		Point oRetCoord=new Point(Math.floorDiv((oScreenCoord.x-m_oScreenBoardCoords.x)*m_size,m_oBoardEdgeSize.x),Math.floorDiv((oScreenCoord.y-m_oScreenBoardCoords.y)*m_size,m_oBoardEdgeSize.y));

		// Positions off the board's edges return null, and callers must check for it.
		if ((oRetCoord.x<0) || (oRetCoord.x>=m_size) || (oRetCoord.y<0) || (oRetCoord.y>=m_size))
			oRetCoord=null;

		return(oRetCoord);
	}

	///////////////////////////////
	// methods called by savers
	///////////////////////////////

	/** Returns the board and the size for the state saving.
	*	An int array of size: 1 + size*size + 1 + 1 + 1 */
	public int[] GetState()
	{
		// Layout for size 4 has 20 ints: [0] size, [1..16] board row-major, [17] playing, [18]
		// start time in seconds, [19] win dialog. SetState reads the same offsets.
		int[] vState=new int[1 + m_size*m_size + 1 + 1 + 1]; // 1 size + size*size board + 1 isPlaying + 1 start time + 1 winDialog
		int		x, y;

		vState[0]=m_size;

		for (y=0;y<m_size;y++)
			for (x=0;x<m_size;x++)
				vState[ 1+ m_size*y + x ]=m_vBoard[y][x];

		vState[ 1 + m_size*m_size ]=m_bIsPlaying ? 1 : 0;
		// Uptime is stored in whole seconds to fit an int, so sub-second precision is lost.
		vState[ 1 + m_size*m_size + 1 ]=(int)(m_StartTime/1000);
		vState[ 1 + m_size*m_size + 1 + 1 ]=m_bWinDialog ? 1 : 0;

		return(vState);
	}

	/** Returns the time y' : x" string */
	String GetStringTime()
	{
		return(GetStringTime(m_nTime));
	}

	/** Returns the y' : x" string of nTime seconds, also for the high scores */
	static String GetStringTime(int nTime)
	{
		// Example: nTime 125 gives the text 2' : 5".
		int nMinutes=nTime/60;
		int nSeconds=nTime%60;

		return(nMinutes+"\' : "+nSeconds+"\"");
	}

	////////////////////////////////////////
	// miscellaneous called methods
	////////////////////////////////////////

	/** Init the board matrix to the correct situation */
	protected void InitBoard()
	{
		int x, y;

		for (y=0;y<m_size;y++)
			for (x=0;x<m_size;x++)
				m_vBoard[y][x]=m_vCorrectBoard[y][x];
	}

	/** Create the final correct situation of the board */
	protected void InitCorrectBoard()
	{
		int x, y, k=1;

		for (y=0;y<m_size;y++)
			for (x=0;x<m_size;x++)
				m_vCorrectBoard[y][x]=k++;

		// The last cell is overwritten with 0, so the solved board ends with the blank in the
		// bottom-right.
		m_vCorrectBoard[m_size-1][m_size-1]=0;
	}

	/** Check if the matrix is in the final correct situation */
	protected boolean IsCorrectBoard()
	{
		for (int y=0;y<m_size;y++)
			for (int x=0;x<m_size;x++)
				if (m_vBoard[y][x]!=m_vCorrectBoard[y][x])
					return(false);

		return(true);
	}

	/** Start a new game */
	public void NewGame()	// restarts the game
	{
		ShuffleBoard();

		// Touches start moving tiles only once this flag is set.
		m_bIsPlaying=true;

		invalidate();

		m_nNMoves=0;
		m_nTime=0;
		m_StartTime=SystemClock.uptimeMillis();

		// The old callback is removed first so that only one timer loop runs; a delay of 0 updates
		// the display at once.
		m_Handler.removeCallbacks(m_UpdateTimeTask);
		m_Handler.postDelayed(m_UpdateTimeTask,0);
	}

	/** Setup the saved state of the board.
	*	A vState int array of size: 1 + size*size + 1 + 1 + 1 */
	public void SetState(int[] vState)
	{
		// The board is filled for the size read from the saved state, using the layout written by
		// GetState.
		m_size=vState[0];

		for (int y=0;y<m_size;y++)
			for (int x=0;x<m_size;x++)
				m_vBoard[y][x]=vState[1+m_size*y+x];

		m_bIsPlaying=(vState[ 1 + m_size*m_size ]==1);
		m_StartTime=(vState[ 1 + m_size*m_size + 1 ])*1000l;
		m_bWinDialog=(vState[ 1 + m_size*m_size + 1 + 1 ]!=0);

		// A saved win reopens the winner dialog instead of resuming the timer.
		if (m_bWinDialog)
			Win();
		else
		if (m_bIsPlaying)
		{
			m_Handler.removeCallbacks(m_UpdateTimeTask);
			m_Handler.postDelayed(m_UpdateTimeTask,0);
		}
	}

	/** Shuffle the board moving the blank randomly over the board, with a shuffling of 2048 moves.
	*	In order to have a real shuffle you have to do a lot of moves, and so 2048 moves for 4x4 board.
	*	I think that is a good amount for a game. */
	protected void ShuffleBoard()
	{
		// Shuffling starts from the solved board and makes only blank-slides, so every shuffled
		// position can be solved.
		InitBoard();

		Point oBlank=new Point(3,3);
		Point oNewBlank=new Point(3,3);
		Random oRand=new Random();

		for (int j=0;j<2048;j++)
		{
			int nRand=oRand.nextInt(m_size);

			if ((nRand==0) && (oBlank.y<3))			// gira giù
				oNewBlank.y=oBlank.y+1;
			else
			if ((nRand==1) && (oBlank.y>0))			// gira su
				oNewBlank.y=oBlank.y-1;
			else
			if ((nRand==2) && (oBlank.x<3))			// gira a destra
				oNewBlank.x=oBlank.x+1;
			else
			if ((nRand==3) && (oBlank.x>0))			// gira a sinistra
				oNewBlank.x=oBlank.x-1;

			// The blank swaps with its chosen neighbour. When no branch applies, oNewBlank still
			// equals oBlank and the blank stays where it is.
			m_vBoard[oBlank.y][oBlank.x]=m_vBoard[oNewBlank.y][oNewBlank.x];
			m_vBoard[oNewBlank.y][oNewBlank.x]=0;

			oBlank.set(oNewBlank);
		}
	}

	/////////////////////////////
	// the main drawing method
	/////////////////////////////

	/** Draws the number id centered at the point (x,y) with the known color.
	*	Adds a darker and a lighter color */
	void drawNumber(int nID, Canvas oCanvas, int iFace, float x, float y)
	{
		String oCell=String.valueOf(nID);
		float[] hsv=new float[3];

		Color.colorToHSV(iFace,hsv);

		// The shadow uses 70% of the face brightness; the highlight uses 130%, capped at 1.
		int iShadow=Color.HSVToColor(new float[] { hsv[0], hsv[1], hsv[2]*0.7f });
		int iLight=Color.HSVToColor(new float[] { hsv[0], hsv[1], Math.min(1.f,hsv[2]*1.3f) });

		m_oNumberPaint.setColor(iShadow);
		// Drawing the shadow, then the highlight, then the face gives an embossed look; the face
		// is drawn last so it stays on top.
		oCanvas.drawText(oCell,x-1.f,y-1.f,m_oNumberPaint);

		m_oNumberPaint.setColor(iLight);
		oCanvas.drawText(oCell,x+1.f,y+1.f,m_oNumberPaint);

		m_oNumberPaint.setColor(iFace);
		oCanvas.drawText(oCell,x,y,m_oNumberPaint);
	}

	protected void getHelp()
	{
		int vCopy[][]=new int[m_vBoard.length][m_vBoard[0].length];

		int		x, y;

		for (y=0;y<m_size;y++)
			for (x=0;x<m_size;x++)
				vCopy[y][x]=m_vBoard[y][x];


	}

	/** Do the real draw of the board */
	@Override protected void onDraw(Canvas oCanvas)
	{
		/////////////////////////////
		// off line draws
		////////////////////////////

		if (m_bToDraw)
			PrepareOffLineDraws();

		oCanvas.drawBitmap(m_oBackgroundBitmap,0,0,null);

		for (int y=0;y<m_size;y++)
			for (int x=0;x<m_size;x++)
			{
				if (m_vBoard[y][x]!=0)
				{
					int nCellY=y*m_nCellSize+m_oScreenBoardCoords.y;
					int nCellX=x*m_nCellSize+m_oScreenBoardCoords.x;
					// Adds the tile's row in the solved layout to its value, so the parity
					// alternates like a checkerboard. With size 4, tile 1 gives 1 (odd) and tile 5
					// gives 5+1=6 (even).
					int nRipByFour=m_vBoard[y][x]+(m_vBoard[y][x]-1)/m_size;

					/////////////////////////////////////
					// Draw the cell with the alternate colors
					/////////////////////////////////////

					if (nRipByFour%2==0)
						oCanvas.drawBitmap(m_vCellBitmap[0],nCellX,nCellY,null);
					else
						oCanvas.drawBitmap(m_vCellBitmap[1],nCellX,nCellY,null);

					// The baseline sits at 2/3 of the cell height so that text half the cell tall
					// looks vertically centred.
					drawNumber(m_vBoard[y][x],oCanvas,0xff666622,nCellX+(m_nCellSize/2),nCellY+((m_nCellSize*2)/3));
				}
			}
	}

	/** To get the size and set up all of the drawings
	*	TODO: FIND A WAY TO DISPROVE OF THE "WASTED TIME" POSSIBLE AVOIDING THE DOUBLE CALLING */
	@Override protected void onMeasure(int iWSpec, int iHSpec)
	{
		super.onMeasure(iWSpec,iHSpec);

		int w=View.MeasureSpec.getSize(iWSpec);
		int h=View.MeasureSpec.getSize(iHSpec);

		/////////////////////////////////////
		// whole views coords definition
		/////////////////////////////////////

		if (w<h)
			m_nLatoTot=w;
		else
			m_nLatoTot=h;

		/////////////////////////////
		// coordinates definition
		/////////////////////////////

		m_oScreenBoardCoords.set(m_nLatoTot/16, m_nLatoTot/16);				// 1/16 board border
		m_oBoardEdgeSize.set(m_nLatoTot-m_oScreenBoardCoords.x*2);

		setMeasuredDimension(m_nLatoTot,m_nLatoTot);

		// Example: side 480 gives a border of 30, an edge of 420 and a cell size of 105.
		m_nCellSize=m_oBoardEdgeSize.x/m_size;

		/////////////////////////////////////////////////////////////
		// off line drawings. Redo the offline draws
		/////////////////////////////////////////////////////////////

		m_bToDraw=true;
	}

	/////////////////////////////////////////
	// GUI methods, IDs and events handlers
	/////////////////////////////////////////

	/** Moves the touched cell while playing, otherwise asks to start a new game */
	public boolean onTouch(View oView, MotionEvent event)
	{
		// Only ACTION_DOWN acts. Returning true for every event keeps this view receiving the rest
		// of the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (m_bIsPlaying)
			{
				Point oBrdCoord=GetBoardCoords(new Point((int)event.getX(),(int)event.getY()));

				if (oBrdCoord!=null)
					if (DoMove(oBrdCoord))
					{
						invalidate();

						if (IsCorrectBoard())
							Win();
					}
			}
			else
			if (!m_bDialogShowed)
			{
				// Stops repeated taps from stacking several "start" dialogs; the flag is cleared
				// when OK is pressed or the dialog is cancelled.
				m_bDialogShowed=true;

				new AlertDialog.Builder(super.getContext())
					.setMessage(super.getContext().getString(R.string.startToPlay))
					.setPositiveButton("Ok",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface oDialog, int iWhich)
							{
								NewGame();
								m_bDialogShowed=false;
							}
						}
					)
					.setOnCancelListener(
						new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface oDialog)
							{
								m_bDialogShowed=false;
							}
						}
					)
				.create().show();
			}
		}

		return(true);
	}

	/** Off line draws.
	*
	*	Prepares the background bitmap, and also the cell bitmap (dark and light) */
	void PrepareOffLineDraws()
	{
		// Old bitmaps are released before new ones are allocated at the new size.
		try
		{
			/////////////////////////////////////
			// Delete old bitmaps if exist
			/////////////////////////////////////

			if (m_oBackgroundBitmap!=null)
					m_oBackgroundBitmap.recycle();

			if (m_vCellBitmap[0]!=null)
					m_vCellBitmap[0].recycle();

			if (m_vCellBitmap[1]!=null)
					m_vCellBitmap[1].recycle();
		}
		catch (Exception e)
		{
			// If recycling throws, the references are dropped so the bitmaps are recreated below.
			m_oBackgroundBitmap=null;
			m_vCellBitmap[0]=null;
			m_vCellBitmap[1]=null;
		}

		System.gc();

		///////////////////////////////
		// set the power paint
		///////////////////////////////

		m_oNumberPaint.setTextSize(m_nCellSize/2);

		// Eight corner radii, an x and y pair for each of the four corners, all equal to
		// cell/size. Example: 105/4 = 26 after integer division.
		float nVettRAgg[] =new float[] { m_nCellSize/m_size, m_nCellSize/m_size, m_nCellSize/m_size, m_nCellSize/m_size, m_nCellSize/m_size, m_nCellSize/m_size, m_nCellSize/m_size, m_nCellSize/m_size };

		RectF oBoardRect =new RectF(m_oScreenBoardCoords.x,m_oScreenBoardCoords.y,m_oScreenBoardCoords.x,m_oScreenBoardCoords.x);

		////////////////////////////
		// Recreate the byte map
		////////////////////////////

		m_oBackgroundBitmap=Bitmap.createBitmap(m_nLatoTot,m_nLatoTot,Bitmap.Config.ARGB_8888);
		m_vCellBitmap[0]=Bitmap.createBitmap(m_nCellSize,m_nCellSize,Bitmap.Config.ARGB_8888);
		m_vCellBitmap[1]=Bitmap.createBitmap(m_nCellSize,m_nCellSize,Bitmap.Config.ARGB_8888);

		Canvas oCanvas =new Canvas(m_oBackgroundBitmap);

		//////////////////////////////////////////////
		// draw the background board
		//////////////////////////////////////////////

		ShapeDrawable oDrawable =new ShapeDrawable(new RoundRectShape(nVettRAgg, oBoardRect, nVettRAgg));

		// Three layers form a bevel: dark offset 2px down-right, light offset 2px up-left, then
		// the face inset on top.
		oDrawable.getPaint().setColor(getResources().getColor(R.color.board_dark));
		oDrawable.setBounds(2,2,m_nLatoTot,m_nLatoTot);
		oDrawable.draw(oCanvas);

		oDrawable.getPaint().setColor(getResources().getColor(R.color.board_light));
		oDrawable.setBounds(0,0,m_nLatoTot-2,m_nLatoTot-2);
		oDrawable.draw(oCanvas);

		oDrawable.getPaint().setColor(getResources().getColor(R.color.board));
		oDrawable.setBounds(2,2,m_nLatoTot-2,m_nLatoTot-2);
		oDrawable.draw(oCanvas);

		////////////////////////////////////
		// draw the background blank board
		////////////////////////////////////

		oDrawable =new ShapeDrawable(new RoundRectShape(nVettRAgg, null, null));
		oDrawable.getPaint().setColor(getResources().getColor(R.color.board_dark));
		oDrawable.setBounds(m_oScreenBoardCoords.x-2,m_oScreenBoardCoords.y-2,m_oScreenBoardCoords.x+m_oBoardEdgeSize.x,m_oScreenBoardCoords.y+m_oBoardEdgeSize.y);
		oDrawable.draw(oCanvas);

		oDrawable.getPaint().setColor(getResources().getColor(R.color.board_light));
		oDrawable.setBounds(m_oScreenBoardCoords.x,m_oScreenBoardCoords.y,m_oScreenBoardCoords.x+m_oBoardEdgeSize.x+2,m_oScreenBoardCoords.y+m_oBoardEdgeSize.y+2);
		oDrawable.draw(oCanvas);

		oDrawable.getPaint().setColor(getResources().getColor(R.color.board));
		oDrawable.setBounds(m_oScreenBoardCoords.x,m_oScreenBoardCoords.y,m_oScreenBoardCoords.x+m_oBoardEdgeSize.x,m_oScreenBoardCoords.y+m_oBoardEdgeSize.y);
		oDrawable.draw(oCanvas);

		//////////////////////////////
		// Draw the cells dark/light
		//////////////////////////////

		oDrawable =new ShapeDrawable(new RoundRectShape(nVettRAgg, null, null));

		Rect oRect =new Rect();

		// At least two colours are expected: index 0 for the even-parity cell and index 1 for the
		// odd one.
		int vColors[]=((Activity_Dorvebex15Puzzle)getContext()).getColors();

		for (int i=0;i<2;i++)
		{
			oCanvas=new Canvas(m_vCellBitmap[i]);

			float[] hsv=new float[3];

			Color.colorToHSV(vColors[i],hsv);

			int iShadow=Color.HSVToColor(new float[] { hsv[0], hsv[1], hsv[2]*0.7f });
			int iLight=Color.HSVToColor(new float[] { hsv[0], hsv[1], Math.min(1.f,hsv[2]*1.3f) });

			oRect.set(2,2,m_nCellSize,m_nCellSize);
			oDrawable.setBounds(oRect);
			oDrawable.getPaint().setColor(iShadow);
			oDrawable.draw(oCanvas);

			oRect.set(0,0,m_nCellSize-2,m_nCellSize-2);
			oDrawable.setBounds(oRect);
			oDrawable.getPaint().setColor(iLight);
			oDrawable.draw(oCanvas);

			oRect.set(2,2,m_nCellSize-2,m_nCellSize-2);
			oDrawable.setBounds(oRect);
			oDrawable.getPaint().setColor(vColors[i]);
			oDrawable.draw(oCanvas);
		}

		// Cleared so onDraw reuses these bitmaps until the next measure or recomputeDraw.
		m_bToDraw=false;
	}

	/**
	 * Call after the colours change so the cell bitmaps are rebuilt with them.
	 */
	public void recomputeDraw()
	{
		m_bToDraw=true;
		invalidate();
	}

	/** the time handler */
	private Runnable m_UpdateTimeTask=new Runnable()
	{
		public void run()
		{
			// Adds the whole seconds since the reference point, then moves it on by those seconds,
			// so no interval is counted twice and the rest of a second is kept for the next tick.
			long nSeconds=(SystemClock.uptimeMillis()-m_StartTime)/1000;
			m_nTime+=nSeconds;
			m_StartTime+=nSeconds*1000;

			if (m_oTimeView!=null)
				m_oTimeView.setText(GetStringTime());

			// Reschedules itself every second until Win or the activity's onDestroy removes the callback.
			m_Handler.postDelayed(this,1000);
		}
	};

	void vibrate(long nTime)
	{
		// Vibration happens only when the activity's setting allows it; any failure is logged and
		// ignored.
		if (((Activity_Dorvebex15Puzzle)getContext()).isVibrate())
		{
			Vibrator vibrator;

			try
			{
				vibrator=(Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

				if (vibrator!=null)
					vibrator.vibrate(nTime);
			}
			catch (Exception e)
			{
				Log.e(BoardView.class.getSimpleName(),Arrays.toString(e.getStackTrace()));
			}
		}
	}
}
