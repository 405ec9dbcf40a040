/*
 * Runs the single game screen: it draws a square board of empty cells and numbered blocks from a
 * Level, fills an OperationContainer with the level's operation letters, and tracks each level's
 * best result. A Client on its own thread carries server messages. update() runs every 100 ms on
 * the Handler, pops one '#'-separated task from queue, sends a keep-alive roughly every three
 * seconds, and starts a new Client when the network is back. Levels, credentials and score persist
 * in the "GAME" SharedPreferences: onStop writes them and init/loadLevels read them back, so init
 * must run before anything that touches pref, editor, background or bgWidth.
 */
package com.calbenix.calcugame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

public class MainActivity extends Activity implements View.OnClickListener{
	 
	/**
	 * Side length in cells of the board on screen, set by runLevel(Level) from the level's
	 * gamesize and held statically.
	 */
	public static int fieldSize;
	/**
	 * Numberblock views currently on the board. Each rebuild clears it first, and gameover() reads
	 * its first element as the level's result.
	 */
	public static LinkedList<Numberblock> numberList = new LinkedList<Numberblock>();

	/**
	 * Drives the update() polling loop and the one delayed restart click after the first board
	 * build; onDestroy removes its pending callbacks.
	 */
	Handler handler = new Handler();

	private InterstitialAd mInterstitialAd;

	Client client;

	/**
	 * Target number of unplayed levels (yourHighScore still Long.MIN_VALUE) to keep in levels; the
	 * keep-alive step requests getRandomLevel until the count is reached.
	 */
	int levelpreload = 10;
	/**
	 * Bound for random block values in createNewLevel. (int)(random*50) gives 0..49, values 25..49
	 * map to 0..-24, so the result lies in -24..24 and 0 comes up twice as often as any other
	 * value.
	 */
	int numberCeil = 25;

	/**
	 * Cleared after each keep-alive is sent; if it is still false at the next three-second check,
	 * the connection is treated as dead.
	 */
	boolean stillConnected;
	/**
	 * Lets runLevel(Level) schedule a programmatic restart click only after the very first board
	 * build.
	 */
	boolean firstrun = true;

	//client responses
	boolean showPoints = true;
	/**
	 * Pending '#'-separated tasks. update() handles at most one per tick, and the first field
	 * selects the case.
	 */
	LinkedList<String> queue = new LinkedList<String>();
	/**
	 * Integer.MIN_VALUE means unknown; displayScore shows nothing until both points and rank are
	 * known.
	 */
	int playerPoints = Integer.MIN_VALUE;
	int playerRank = Integer.MIN_VALUE;
	/**
	 * Signed changes shown next to rank and points, as a green up arrow when positive and a red
	 * down arrow when negative.
	 */
	int playerPointsDiff = 0;
	int playerRankDiff = 0;
	/**
	 * Rough milliseconds since the last keep-alive, raised by 100 per tick. It starts at 2000, so
	 * the 3000 threshold is first passed on the eleventh tick, about one second after start.
	 */
	long sinceLastRequest = 2000;

	//player + settings
	boolean operatenormal = true;
	/**
	 * Display density; sizes written as 40*massstab, 80*massstab and so on turn density units into
	 * pixels.
	 */
	private float massstab;
	/**
	 * Board frame that holds the empty cells and Numberblock views; it is emptied before each
	 * rebuild.
	 */
	public static FrameLayout background;
	/**
	 * Board side in pixels, screenwidth-20, set in init.
	 */
	int bgWidth;
	/**
	 * Cell side in pixels, (bgWidth-55)/fieldSize. With screenwidth 1080, bgWidth is 1060 and a
	 * 4-cell board gives 1005/4 = 251, so the last cell ends at 20+3*256+251 = 1039.
	 */
	int blocksize;
	public OperationContainer operations;
	int screenwidth;
	int screenheight;

	/**
	 * False between onPause and onResume; reconnect attempts are made only while it is true.
	 */
	boolean activityVisible = true;
	boolean loginActive = false;

	//##################################################
	//Title
	TableLayout score;
	TextView highScore;
	ImageButton restart;

	//Footer
	LinearLayout scoreList;
	LinearLayout levelList;

	/**
	 * Playable levels. When logged in, runLevel() takes the first one; otherwise it cycles through
	 * them.
	 */
	public LinkedList<Level> levels = new LinkedList<Level>();
	/**
	 * Solved levels as "id#score" strings, newest last. They block re-adding the same id and fill
	 * the played-levels list.
	 */
	LinkedList<String> levelsSolved = new LinkedList<String>();
	Level activelevel;
	Boolean serverConnected = false;
	Boolean playOffline = false;

	AdRequest adRequest;
	/**
	 * Credentials restored from preferences or typed in the dialog; password holds the hex digest
	 * from hashpassword, never the typed text.
	 */
	String playerID;
	String playerName;
	String password;
	/**
	 * Cleared in this class when a keep-alive goes unanswered or in onPause. Submitting a solution
	 * requires it.
	 */
	boolean loggedIn = false;

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	private AdView adView;
	//##################################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//###########################################
		//connect to Server
		//###########################################
		client = new Client(this);
		// The Client thread starts before init(); update(), which reads pref, is started only
		// after init, so server tasks are not handled before preferences exist.
		new Thread(client).start();
		//###########################################

		init();

		// Needs pref, created in init().
		loadLevels();

		// runLevel() takes levels.getFirst(), which throws on an empty list, so when nothing is
		// stored a level is requested from the server instead.
		if(levels.size()>0)
			runLevel();
		else
			client.sendMessage("getRandomLevel");
		
		// Starts the self-rescheduling 100 ms loop.
		try {
			update();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		MobileAds.initialize(this,
				new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {
					}
				});

		// One interstitial is loaded now and another after each close, so one can be ready when
		// the next button is pressed.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});

		// Shared request object for every banner added to the score and level lists.
		adRequest = new AdRequest.Builder().build();

	}

	/**
	 * One polling tick: advance the counter by 100, handle at most one queued task, then run
	 * either the keep-alive step or the reconnect step, fix the next-button icon, and re-post
	 * itself 100 ms later.
	 */
	private void update() throws NumberFormatException {

		sinceLastRequest += 100;

		//###########################################
		//get task
		//###########################################
		if(queue.size() > 0)
		{
			// task[0] is the command and the following fields are its arguments, in an order that
			// depends on the command.
			String task[] = queue.pop().split("#");

			System.out.println("Task: " + task[0]);



			switch(task[0])
			{

				case "serverConnected":
					// Drops every further pending "serverConnected" entry so a burst of connect
					// notices leads to a single login attempt; i-- keeps the index on the element
					// that moved into the removed slot.
					for (int i = 0; i < queue.size(); i++) {
						if(queue.get(i).contains("serverConnected")) {
							queue.remove(i);
							i--;
						}
					}

					// Empty strings are the defaults when nothing was stored.
					playerID = pref.getString("playerID", "");
					playerName = pref.getString("playerName", "");
					password = pref.getString("playerPW", "");

					// Stored credentials lead to a getPlayer request by ID; otherwise the
					// login/registration dialog opens with no error line.
					if (playerName != "" && password != "") {
								client.sendMessage("getPlayer#" + playerID + "#" + password);

					}
					else
						//register / login
						enterplayerName("");
					break;

				case "loggedIn":
					// If the active level's id is not yet among the solved "id#score" entries, the
					// next button switches to the submit icon, so the next press uploads the score
					// instead of moving on.
					boolean alreadyplayed = false;
					for (int i = 0; i < levelsSolved.size(); i++) {
						if(Integer.valueOf(levelsSolved.get(i).split("#")[0]) == activelevel.getId())
							alreadyplayed = true;
					}
					if (!alreadyplayed)
						findViewById(R.id.bTNext).setBackgroundResource(R.drawable.sendin);

					client.sendMessage("getPlayed#" + playerID);

					break;

				// Reopens the dialog with the name-taken message.
				case "loginerror":					//login already exists
					enterplayerName(getString(R.string.usernameNotAvailable));
					break;

				case "runLevel":					//add level to levellist and prepare it
					// With arguments, the board is rebuilt for activelevel using fresh operations,
					// and the top three for that level are requested. Without arguments, play
					// moves to the next level through runLevel().
					if (task.length > 1) {
						findViewById(R.id.bTNext).setBackgroundResource(R.drawable.next);
						findViewById(R.id.tbLevelScores).setVisibility(View.GONE);

						numberList.clear();
						((FrameLayout)findViewById(R.id.fLOperations)).removeAllViews();
						operations = new OperationContainer(this);
						((FrameLayout)findViewById(R.id.fLOperations)).addView(operations);
						background.removeAllViews();
						runLevel(activelevel);
						// Runs the back button's click handler, which in onClick hides the
						// top-score and settings panels.
						findViewById(R.id.bTBack).callOnClick();

						client.sendMessage("getTopThreeScores#" + activelevel.getId());

						break;
					}
					else
						runLevel();
					break;

				case "updateRank":
					displayScore();
					break;

				case "showTopThreePlayers":
					// Payload pairs are points then name. For example,
					// "showTopThreePlayers#120#A#95#B" has length 5, so bars 1 and 2 are added and
					// the third check (length > 5) fails.
					scoreList.addView(new Scorebar(this, 0, getString(R.string.top_players), 0, massstab));
					if (task.length > 1)
						scoreList.addView(new Scorebar(this, 1, task[2], Integer.valueOf(task[1]), massstab));
					if (task.length > 3)
						scoreList.addView(new Scorebar(this, 2, task[4], Integer.valueOf(task[3]), massstab));
					if (task.length > 5)
						scoreList.addView(new Scorebar(this, 3, task[6], Integer.valueOf(task[5]), massstab));
					Scorebar showMore = new Scorebar(this, Integer.MIN_VALUE, getString(R.string.show_more), Integer.MIN_VALUE, massstab);
					scoreList.addView(showMore);
					// Opens the full list: it requests the top ten and a five-player window
					// starting two ranks above the player. Rank 7 asks from 5, rank 2 from 1, and
					// rank 1 from 1.
					showMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							findViewById(R.id.fLTopScoreList).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.lLscoreList)).removeAllViews();
							client.sendMessage("getTopTenPlayers");

							if (playerRank - 2 > 0)
								client.sendMessage("getFivePlayersFrom#" + (playerRank - 2));
							else if (playerRank - 1 > 0)
								client.sendMessage("getFivePlayersFrom#" + (playerRank - 1));
							else
								client.sendMessage("getFivePlayersFrom#" + playerRank);
						}
					});

					// A new banner is appended after the bars each time this task is handled.
					adView = new AdView(this);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
					scoreList.addView(adView);
					adView.loadAd(adRequest);

					break;

				case "showTopTenPlayers":
					// Same layout as the top three, with up to ten points/name pairs ranked 1..10.
					scoreList.addView(new Scorebar(this, 0, getString(R.string.top_players), 0, massstab));
					if (task.length > 1)
						scoreList.addView(new Scorebar(this, 1, task[2], Integer.valueOf(task[1]), massstab));
					if (task.length > 3)
						scoreList.addView(new Scorebar(this, 2, task[4], Integer.valueOf(task[3]), massstab));
					if (task.length > 5)
						scoreList.addView(new Scorebar(this, 3, task[6], Integer.valueOf(task[5]), massstab));
					if (task.length > 7)
						scoreList.addView(new Scorebar(this, 4, task[8], Integer.valueOf(task[7]), massstab));
					if (task.length > 9)
						scoreList.addView(new Scorebar(this, 5, task[10], Integer.valueOf(task[9]), massstab));
					if (task.length > 11)
						scoreList.addView(new Scorebar(this, 6, task[12], Integer.valueOf(task[11]), massstab));
					if (task.length > 13)
						scoreList.addView(new Scorebar(this, 7, task[14], Integer.valueOf(task[13]), massstab));
					if (task.length > 15)
						scoreList.addView(new Scorebar(this, 8, task[16], Integer.valueOf(task[15]), massstab));
					if (task.length > 17)
						scoreList.addView(new Scorebar(this, 9, task[18], Integer.valueOf(task[17]), massstab));
					if (task.length > 19)
						scoreList.addView(new Scorebar(this, 10, task[20], Integer.valueOf(task[19]), massstab));

					adView = new AdView(this);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
					scoreList.addView(adView);
					adView.loadAd(adRequest);

					break;

				case "showFivePlayers":
					// Unlike the top lists, these pairs are name then points. Ranks are numbered
					// to match the request window: from playerRank-2 normally, and from 1 when the
					// player is rank 1 or 2. With any other rank value only the header bar is
					// added.
					scoreList.addView(new Scorebar(this, 0, getString(R.string.you), 0, massstab));
					if(playerRank >2)
					{
						if (task.length > 1)
							scoreList.addView(new Scorebar(this, playerRank-2, task[1], Integer.valueOf(task[2]), massstab));
						if (task.length > 3)
							scoreList.addView(new Scorebar(this, playerRank-1, task[3], Integer.valueOf(task[4]), massstab));
						if (task.length > 5)
							scoreList.addView(new Scorebar(this, playerRank, task[5], Integer.valueOf(task[6]), massstab));
						if (task.length > 7)
							scoreList.addView(new Scorebar(this, playerRank+1, task[7], Integer.valueOf(task[8]), massstab));
						if (task.length > 9)
							scoreList.addView(new Scorebar(this, playerRank+2, task[9], Integer.valueOf(task[10]), massstab));
					}
					else if(playerRank ==2)
					{
						if (task.length > 1)
							scoreList.addView(new Scorebar(this, playerRank-1, task[1], Integer.valueOf(task[2]), massstab));
						if (task.length > 3)
							scoreList.addView(new Scorebar(this, playerRank, task[3], Integer.valueOf(task[4]), massstab));
						if (task.length > 5)
							scoreList.addView(new Scorebar(this, playerRank+1, task[5], Integer.valueOf(task[6]), massstab));
						if (task.length > 7)
							scoreList.addView(new Scorebar(this, playerRank+2, task[7], Integer.valueOf(task[8]), massstab));
						if (task.length > 9)
							scoreList.addView(new Scorebar(this, playerRank+3, task[9], Integer.valueOf(task[10]), massstab));
					}
					else if(playerRank ==1)
					{
						if (task.length > 1)
							scoreList.addView(new Scorebar(this, playerRank, task[1], Integer.valueOf(task[2]), massstab));
						if (task.length > 3)
							scoreList.addView(new Scorebar(this, playerRank+1, task[3], Integer.valueOf(task[4]), massstab));
						if (task.length > 5)
							scoreList.addView(new Scorebar(this, playerRank+2, task[5], Integer.valueOf(task[6]), massstab));
						if (task.length > 7)
							scoreList.addView(new Scorebar(this, playerRank+3, task[7], Integer.valueOf(task[8]), massstab));
						if (task.length > 9)
							scoreList.addView(new Scorebar(this, playerRank+4, task[9], Integer.valueOf(task[10]), massstab));
					}
					break;

				case "showScores":

					TextView level = (TextView) findViewById(R.id.tVScore1); //Punkte, wenn gelöst

					findViewById(R.id.tbLevelScoresFirst).setBackgroundColor(getResources().getColor(R.color.colorAccent));
					level.setText(task[1]);

					if(task.length>2) {
						findViewById(R.id.tbLevelScoresSecond).setVisibility(View.VISIBLE);
						level = (TextView) findViewById(R.id.tVScore2); //Punkte, wenn gelöst
						level.setText(task[2]);
					}
					else
						findViewById(R.id.tbLevelScoresSecond).setVisibility(View.GONE);
					if(task.length>3) {
						findViewById(R.id.tbLevelScoresThird).setVisibility(View.VISIBLE);
						level = (TextView) findViewById(R.id.tVScore3); //Punkte, wenn gelöst
						level.setText(task[3]);
					}
					else
						findViewById(R.id.tbLevelScoresThird).setVisibility(View.GONE);
					findViewById(R.id.tbLevelScores).setVisibility(View.VISIBLE);

					// The first row turns gold when playerPointsDiff equals three times the active
					// level's command count, e.g. 12 for four commands.
					if (playerPointsDiff == (activelevel.commands.size() * 3))
						findViewById(R.id.tbLevelScoresFirst).setBackgroundColor(Color.rgb(255, 215, 0));

					if (operations.operations.size() > 0)
					{	int freeHeight = (int) (screenheight-screenwidth-(massstab*200));System.out.println(freeHeight);
						if(freeHeight<(massstab*80))
						{
							findViewById(R.id.tbLevelScoresSecond).setVisibility(View.GONE);
							findViewById(R.id.tbLevelScoresThird).setVisibility(View.GONE);
						}
						else if(freeHeight<(massstab*160))
						{
							findViewById(R.id.tbLevelScoresThird).setVisibility(View.GONE);
						}
					}

					break;

				default:
					break;
			}
		}
		//###########################################

		//###########################################
		//send active message
		//###########################################
		if(sinceLastRequest > 3000 && loggedIn)
		{
			sinceLastRequest = 0;

			//Verbindung aktiv
			if(stillConnected)
			{
				client.sendMessage("activeConnection");
				stillConnected = false;
			}
			//Verbindung tot
			else
			{
				loggedIn = false;
				serverConnected = false;

			}
			try {
				//count unplayed levels loaded and dont exceed max
				int levelcount = 0;
				// Counts levels that were never played. With levelpreload 10 and 7 such levels,
				// three getRandomLevel requests follow.
				for(int i=0; i<levels.size(); i++)
				{
					if(levels.get(i).yourHighScore == Long.MIN_VALUE)
						levelcount++;
				}
				// loggedIn is checked again because the dead-connection branch above may have just
				// cleared it.
				if(levelcount<levelpreload && loggedIn)
				{
					//more levels needed
					for(; levelcount<levelpreload; levelcount++)
						client.sendMessage("getRandomLevel");
				}
			} catch (IndexOutOfBoundsException e) {
				System.out.println(e);
			}			

		}
		//reconnect when server not connected
		else if(sinceLastRequest > 3000 && !serverConnected && activityVisible && !stillConnected)
		{
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if ((mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED)
					|| (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED))
			{
				// Reconnect
				if (client != null && client.socket != null) {
						try {
							client.socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						client = new Client(this);
						new Thread(client).start();
				}

			}
		}
		//###########################################

		if (!loggedIn &&
				((findViewById(R.id.bTNext).getBackground().getConstantState() ==
						getResources().getDrawable(R.drawable.sendin).getConstantState()
				)
				))
			findViewById(R.id.bTNext).setBackgroundResource(R.drawable.next);

		// Re-posting here keeps the loop alive for as long as the handler's callbacks are not
		// removed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					update();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

	//loads prev created levels
	private void loadLevels() {
		// "LevelsSaved" holds ids each prefixed by '#', e.g. "#1#-3". split gives ["", "1", "-3"],
		// so the loop starts at index 1 to skip the empty first element.
		String bufferLevels = pref.getString("LevelsSaved", "");
		String[] levelIDs = bufferLevels.split("#");

		for(int i=1; i<levelIDs.length; i++)
		{
			String buffer = pref.getString("Level"+levelIDs[i],"");
			if (buffer.length()!=0)
			{
				// Fields follow saveLevel's parameter order: id, high score, size, values,
				// commands. Missing or empty entries are skipped.
				String[] inf = buffer.split("#");
				//(String id, String highScore, String size, String values, String commands, boolean newLevel, boolean setActive)
				saveLevel(inf[0], inf[1], inf[2], inf[3], inf[4], false, false);
			}
		}
	}

	/**
	 * Builds a Level from its string fields and either appends it to levels or makes it the active
	 * level. Non-numeric id, size, high score or block values throw NumberFormatException to the
	 * caller.
	 */
	public void saveLevel(String id, String highScore, String size, String values, String commands, boolean newLevel, boolean setActive)
	{
		//check if level is already added
		if (!setActive)
		{
			for(int i=0; i<levels.size(); i++)
			{
				if (Integer.valueOf(id) == levels.get(i).getId())
				{
					//level already added
					if (loggedIn)
						createNewLevel();
					return;
				}
			}

			for (int i=0; i<levelsSolved.size(); i++)
			{
				String[] solved = levelsSolved.get(i).split("#");
				if (Integer.valueOf(id).equals(Integer.valueOf(solved[0])))
				{
					//level already added
					if (loggedIn)
						createNewLevel();
					return;
				}
			}
		}

		//create level
		Level level = new Level(Integer.valueOf(id), Integer.valueOf(size));
		level.yourHighScore = Long.valueOf(highScore);
		// values is comma-separated and row-major over gamesize*gamesize cells, with "-" for an
		// empty cell. Index j maps to (j/gamesize, j%gamesize), so j=6 on a 4-wide board is (1,2).
		String val[] = values.split(",");

		//add blocks
		for(int j=0; j<val.length; j++)
		{
			if(val[j].compareTo("-") != 0)
			{
				//block exists
				level.addBlock(this, j/level.gamesize, j%level.gamesize, Integer.valueOf(val[j]), blocksize);
			}
		}

		//add commands
		for (int j=0; j<commands.length(); j++)
			level.addCommand(String.valueOf(commands.charAt(j)));

		//save new level
		level.newLevel = newLevel;
		// Negative ids, which createNewLevel hands out locally, are never added to levels;
		// activated levels are not added either.
		if(level.getId() >= 0 && !setActive)
			levels.add(level);

		//set active level
		if(setActive)
			activelevel = level;
	}

	/**
	 * Generates a random 4x4 level and uploads it; it is not added to levels here. The id comes
	 * from the stored "LocalID" counter, which starts at -1 and is lowered by one per call, so
	 * successive local ids are -1, -2, and so on.
	 */
	private void createNewLevel() {
		int levelsize = 4;
		// Computed locally; the blocksize field is left as it is.
		int blocksize = (bgWidth-55)/levelsize;
		int localid = pref.getInt("LocalID", -1);
		Level level = new Level(localid, levelsize);
		editor.putInt("LocalID", pref.getInt("LocalID", -1)-1);
		editor.commit();
		int blocks = 0;

		Double rnd = Math.random();

		// Block-count odds: 10% four, 30% five, 30% six, 20% seven, 5% eight, 3% nine, 2% ten.
		if(rnd<0.1)
			blocks = 4;
		else if(rnd<0.4)
			blocks = 5;
		else if(rnd<0.7)
			blocks = 6;
		else if(rnd<0.9)
			blocks = 7;
		else if(rnd<0.95)
			blocks = 8;
		else if(rnd<0.98)
			blocks = 9;
		else blocks = 10;

		if(blocks<4) return;

		//Blöcke hinzufügen
		for(int i=0; i<blocks; i++)
		{
			//value between -(numberCeil-1) and numberCeil-1
			int value = (int) (Math.random()*2*numberCeil);
			if(value >= numberCeil)
				value = (value-numberCeil)*(-1);

			Numberblock block = new Numberblock(this, (int) (Math.random()*levelsize), (int) (Math.random()*levelsize), value, blocksize);
			boolean add = true;

			//Position bereits belegt?
			for (int j=0; j<level.levelBlocks.size(); j++)
			{
				if(block.getxPos() == level.levelBlocks.get(j).getxPos() &&
						block.getyPos() == level.levelBlocks.get(j).getyPos())
				{
					add = false;
				}
			}

			// An occupied position undoes the increment so another position is drawn. At most ten
			// blocks on sixteen cells leaves free cells for every draw.
			if (add)
				level.addBlock(block);
			else i--;
		}

		//Operationen hinzufügen
		for(int i=0; i<blocks-1; i++)
		{
			String operation = "";
			int operationIndex = (int) (Math.random()*4);

			switch(operationIndex)
			{
				case 0:
					operation = "A";
					break;

				case 1:
					operation = "S";
					break;

				case 2:
					operation = "M";
					break;

				case 3:
					operation = "D";
					break;

				default:
					break;
			}

			level.addCommand(operation);
		}


		uploadlevel(level);

	}

	//###########################################
	//init
	//###########################################
	private void init()
	{
		//###########################################
		//get device values
		//###########################################
		Display display = getWindowManager().getDefaultDisplay();
		// Width and height in pixels, used for the board side and the free-height checks.
		screenwidth = display.getWidth();
		screenheight = display.getHeight();
		massstab = this.getResources().getDisplayMetrics().density;
		//###########################################

		//###########################################
		//spielfeld
		//###########################################
		score = (TableLayout) findViewById(R.id.tbScore);

		// 40x40 density units for the options button and 40 units of height for the score table;
		// the plain margins are in pixels.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int) (40*massstab), (int) (40*massstab));
		lParams.setMargins(10, 10, 0, 0);
		findViewById(R.id.bTOptions).setLayoutParams(lParams);

		lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40*massstab));
		lParams.setMargins(5, 10, 10, 0);
		score.setLayoutParams(lParams);

		// Hidden until displayScore has both rank and points.
		score.setVisibility(View.INVISIBLE);

		//###########################################
		//load saved player values
		//###########################################
		pref = getSharedPreferences("GAME", MODE_PRIVATE);
		editor = pref.edit();
		// Restores the values onStop wrote, with Integer.MIN_VALUE when none exist.
		playerPoints = pref.getInt("points", Integer.MIN_VALUE);
		playerRank = pref.getInt("rank", Integer.MIN_VALUE);
		editor.commit();

		if(playerPoints != Integer.MIN_VALUE)
			displayScore();

		//Operationcontainer erzeugen und hinzufügen
		operations = new OperationContainer(this);
		((FrameLayout)findViewById(R.id.fLOperations)).addView(operations);

		//spielfeld festlegen
		background = (FrameLayout) findViewById(R.id.fLgamebg);
		background.setBackgroundResource(R.drawable.playgroundbg);

		// Square board whose side is the screen width less 20 px of margin.
		lParams = new LinearLayout.LayoutParams (screenwidth-20, screenwidth-20);
		lParams.setMargins(10, 20, 10, 0);

		//Breite des Spielfelds bestimmen
		bgWidth = lParams.width;

		background.setLayoutParams(lParams);

		//Restart erzeugen
		restart = (ImageButton) findViewById(R.id.bTRestart);
		restart.setOnClickListener(this);

		//Spielevent highscore setzen
		highScore = (TextView) findViewById(R.id.tVHighScore);
		//###########################################



		//Platz zwischen DAU und Trennstrich
		int size = ((int) ((screenheight-screenwidth)-(300*massstab)))/4;
		if(size>50*massstab)
			size = (int) (50*massstab);

		//Höhe von einzelnen Score-Leisten auswählen
		TableRow row = (TableRow) findViewById(R.id.tRtitle);
		TableRow row1 = (TableRow) findViewById(R.id.tbLevelScoresFirst);
		TableRow row2 = (TableRow) findViewById(R.id.tbLevelScoresSecond);
		TableRow row3 = (TableRow) findViewById(R.id.tbLevelScoresThird);

		lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
		lParams.bottomMargin = (int) (5*massstab);

		//Höhe direkt setzen
		row.setLayoutParams(lParams);
		row1.setLayoutParams(lParams);
		row2.setLayoutParams(lParams);
		row3.setLayoutParams(lParams);

		findViewById(R.id.tbLevelScores).setVisibility(View.GONE);

		scoreList = (LinearLayout) findViewById(R.id.lLscoreList);

		levelList = (LinearLayout) findViewById(R.id.lLlevelList);

		//###########################################
		//alle settings
		//###########################################

		//###########################################
		//Rechenrichtung switch
		//###########################################
		operatenormal = pref.getBoolean("OperateNormal", true);
		Switch operationOrder = (Switch) findViewById(R.id.sWOperationType);
		operationOrder.setChecked(operatenormal);
		// The calculation-order switch is persisted right away and mirrored in operatenormal.
		operationOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked)
				{
					editor.putBoolean("OperateNormal", true);
					editor.commit();
					operatenormal = true;
				}
				else
				{
					editor.putBoolean("OperateNormal", false);
					editor.commit();
					operatenormal = false;
				}

			}
		});

		// First launch adds a fixed tutorial level, id 1, with five blocks and four commands. It
		// is stored as "Level1" with "LevelsSaved" set to "#1". On this same start, loadLevels
		// then finds id 1 already in levels and skips it.
		boolean firstLaunch = pref.getBoolean("Firsstart", true);
		if(firstLaunch)
		{
			TextView tutorial = (TextView) findViewById(R.id.tVtutorial);
			tutorial.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tutorial.getLayoutParams();
			params.height = screenwidth-10;
			tutorial.setLayoutParams(params);

			Level tutorialLevel = new Level(1, 4);

			// Set here because the tutorial blocks are built before any runLevel call sets
			// blocksize.
			blocksize = (bgWidth-55)/4;

			tutorialLevel.addBlock(this, 1, 2, 3L, blocksize);
			tutorialLevel.addBlock(this, 3, 3, 5L, blocksize);
			tutorialLevel.addBlock(this, 0, 1, 10L, blocksize);
			tutorialLevel.addBlock(this, 3, 2, 7L, blocksize);
			tutorialLevel.addBlock(this, 0, 3, 23L, blocksize);
			tutorialLevel.addCommand("A");
			tutorialLevel.addCommand("M");
			tutorialLevel.addCommand("S");
			tutorialLevel.addCommand("D");
			levels.add(tutorialLevel);

			activelevel = tutorialLevel;
			editor.putBoolean("Firsstart", false);
			editor.putString("Level"+activelevel.getId(), activelevel.toString());
			editor.putString("LevelsSaved", "#"+activelevel.getId());
			editor.commit();
		}
	}
	//###########################################

	public void displayScore()
	{
		// Nothing is shown until rank and points are both known. A diff keeps its own sign, so a
		// rank diff of -3 shows as a red down arrow followed by "-3".
		if (playerRank != Integer.MIN_VALUE && playerPoints != Integer.MIN_VALUE)
		{
			score.setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.tVName)).setText(playerName);

			if(playerRankDiff > 0)
			{
				String html = playerRank+". <font color='green'>\u2191" + playerRankDiff + "</font>";
				// On Android N and above, fromHtml needs a mode flag; older versions use the
				// one-argument form.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					((TextView) findViewById(R.id.tVRank)).setText(Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
				else
					((TextView) findViewById(R.id.tVRank)).setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
			}
			else if(playerRankDiff < 0)
			{
				String html = playerRank+". <font color='red'>\u2193" + playerRankDiff + "</font>";
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					((TextView) findViewById(R.id.tVRank)).setText(Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
				else
					((TextView) findViewById(R.id.tVRank)).setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
			}
			else
			{
				String html = playerRank+".";
				((TextView) findViewById(R.id.tVRank)).setText(html);
			}

			if(playerPointsDiff > 0)
			{
				String html = playerPoints+" <font color='green'>\u2191" + playerPointsDiff + "</font>";
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					((TextView) findViewById(R.id.tVPoints)).setText(Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
				else
					((TextView) findViewById(R.id.tVPoints)).setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
			}
			else if(playerPointsDiff < 0)
			{
				String html = playerPoints+" <font color='red'>\u2193" + playerPointsDiff + "</font>";
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					((TextView) findViewById(R.id.tVPoints)).setText(Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
				else
					((TextView) findViewById(R.id.tVPoints)).setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
			}
			else
			{
				String html = String.valueOf(playerPoints);
				((TextView) findViewById(R.id.tVPoints)).setText(html);
			}
		}
	}

	/**
	 * Sends "createLevel#" followed by the level's string form, with playerID appended directly
	 * after it.
	 */
	public void uploadlevel(Level level)
	{
		client.sendMessage("createLevel#"+level.toString()+playerID);
	}

	/**
	 * Shows the login/registration dialog, with message as an error line unless it is empty. Both
	 * buttons apply the same checks in order; the first failure reopens the dialog with its
	 * message, and the current dialog is dismissed either way.
	 */
	private void enterplayerName(String message)
	{
		loginActive = true;

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_prompt_user, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		final EditText userAnswer = (EditText) promptsView.findViewById(R.id.username);
		final EditText eTpassword = (EditText) promptsView.findViewById(R.id.password);
		final TextView errorMessage = (TextView) promptsView.findViewById(R.id.tVErrorMessage);
		if(message.equals(""))
		{
			errorMessage.setVisibility(View.GONE);
		}
		else
		{
			errorMessage.setText(message);
			errorMessage.setVisibility(View.VISIBLE);
		}
		alertDialogBuilder.setTitle(getString(R.string.whats_ur_username));
		alertDialogBuilder.setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				errorMessage.setVisibility(View.GONE);
				playerName = String.valueOf(userAnswer.getText());
				// The hash is computed before validation, but the six-character minimum is checked
				// on the raw password text.
				password = hashpassword(String.valueOf(eTpassword.getText()));

				if(playerName.length()>25)
					enterplayerName(getString(R.string.only25chars));
				else if(playerName.compareTo("ERROR") == 0 || playerName.compareTo("None") == 0)
					enterplayerName(getString(R.string.notavailable));
				else if(playerName.compareTo("")==0)
					enterplayerName(getString(R.string.notempty));
				else if(playerName.contains("#"))
					enterplayerName(getString(R.string.nothashtag));
				else if(playerName.contains(" "))
					enterplayerName(getString(R.string.notspace));
				else if(String.valueOf(eTpassword.getText()).length() < 6)
					enterplayerName(getString(R.string.atleast6chars));
				else
				{
					// Credentials are saved before any server answer, so the next connect logs in
					// with them.
					editor.putString("playerName", playerName);
					editor.putString("playerPW", password);
					editor.commit();
					client.sendMessage("getPlayerID#"+playerName+"#"+password);
				}

				dialogInterface.dismiss();
			}
		});


		alertDialogBuilder.setNegativeButton(getString(R.string.register), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				errorMessage.setVisibility(View.GONE);
				playerName = String.valueOf(userAnswer.getText());
				password = hashpassword(String.valueOf(eTpassword.getText()));

				if(playerName.length()>25)
					enterplayerName(getString(R.string.only25chars));
				else if(playerName.compareTo("ERROR") == 0 || playerName.compareTo("None") == 0)
					enterplayerName(getString(R.string.notavailable));
				else if(playerName.compareTo("")==0)
					enterplayerName(getString(R.string.notempty));
				else if(playerName.contains("#"))
					enterplayerName(getString(R.string.nothashtag));
				else if(playerName.contains(" "))
					enterplayerName(getString(R.string.notspace));
				else if(String.valueOf(eTpassword.getText()).length() < 6)
					enterplayerName(getString(R.string.atleast6chars));
				else
				{
					editor.putString("playerName", playerName);
					editor.putString("playerPW", password);
					editor.commit();
					// Registration sends createPlayer followed by a getPlayerID request that
					// carries only the name.
					client.sendMessage("createPlayer#" + playerName + "#" + password);
					client.sendMessage("getPlayerID#"+playerName);
				}

				dialogInterface.dismiss();
			}
		});

		AlertDialog dialog = alertDialogBuilder.create();

		dialog.show();

		// Cancelling reopens the dialog with the need-to-login message, so it cannot be left
		// without submitting.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				enterplayerName(getString(R.string.needtologin));

			}
		});
	}

	/**
	 * Logged in, this plays the first level in the list and shows the submit icon. Otherwise it
	 * advances to the level after the active one, wrapping around. indexOf returns -1 for a null
	 * or removed active level, and -1+1 = 0 selects the first level.
	 */
	private void runLevel()
	{
		if (loggedIn) {
			findViewById(R.id.bTNext).setBackgroundResource(R.drawable.sendin);
			activelevel = levels.getFirst();
		}
		else {
			if(levels.indexOf(activelevel)+1 < levels.size())
				activelevel = levels.get(levels.indexOf(activelevel)+1);
			else
				activelevel = levels.getFirst();
		}


		findViewById(R.id.tbLevelScores).setVisibility(View.GONE);

		runLevel(activelevel);
	}

	/**
	 * Callers must clear background, numberList and the operation container first, as every caller
	 * here does; otherwise the grid and blocks would stack.
	 */
	private void runLevel(Level level)
	{
		//Spielfeld aufbauen
		fieldSize = level.gamesize;
		blocksize = (bgWidth-55)/fieldSize;
		for(int x = 0; x<fieldSize; x++)
		{
			for (int y = 0; y<fieldSize; y++)
			{
				//create emtpy field
				FrameLayout e = new FrameLayout(this);
				e.setBackgroundResource(R.drawable.emptyfield);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(blocksize, blocksize);
				// Cells sit 20 px in from the board edge, with a 5 px gap between them.
				params.setMargins(20+(x*(5+blocksize)),20+(y*(5+blocksize)), 0, 0);
				e.setLayoutParams(params);
				background.addView(e);
			}
		}

		for(int i=0; i<level.levelBlocks.size(); i++)
		{
			// New Numberblock views are built from the level's stored positions and numbers, so
			// the Level's own block objects are never added to the board.
			Numberblock block = new Numberblock(this, level.levelBlocks.get(i).getxPos(), level.levelBlocks.get(i).getyPos(), level.levelBlocks.get(i).getNumber(), blocksize);
			background.addView(block);
			numberList.add(block);
		}

		if (level.yourHighScore != Long.MIN_VALUE)
			highScore.setText(Long.toString(level.yourHighScore));
		else
			highScore.setText("-");

		for(int i=0; i<level.commands.size(); i++)
		{
			operations.addOperation(level.commands.get(i));
		}

		level.played = true;

		// Only after the first build, a restart click is posted 50 ms later and redraws the same
		// level.
		if(firstrun)
		{
			firstrun = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.bTRestart).performClick();
				}
			}, 50);
		}
	}

	public String popOperation() {

		return operations.popOperation();
	}

	/**
	 * Unplayed levels hold Long.MIN_VALUE, so any first result becomes the high score. An empty
	 * numberList makes getFirst throw.
	 */
	public void gameover() {

		if (activelevel.yourHighScore < numberList.getFirst().number)
		{
			activelevel.yourHighScore = numberList.getFirst().number;
			highScore.setText(Long.toString(activelevel.yourHighScore));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.bTBack:
				findViewById(R.id.fLTopScoreList).setVisibility(View.GONE);
				findViewById(R.id.lLSettings).setVisibility(View.GONE);
				findViewById(R.id.lLscoreList).setVisibility(View.VISIBLE);
				break;

			case R.id.bTLists:
				findViewById(R.id.lLlisttype).setVisibility(View.VISIBLE);
				findViewById(R.id.lLSettings).setVisibility(View.GONE);
				findViewById(R.id.lLscoreList).setVisibility(View.VISIBLE);
				findViewById(R.id.lLlevelList).setVisibility(View.VISIBLE);
				break;

			case R.id.bTNext:
				// Submitting needs a login and the submit icon. Only a level whose id is not 0 and
				// that has a score is sent and moved to the solved list; its stored preference
				// entry is removed.
				if (loggedIn && v.getBackground().getConstantState() == getResources().getDrawable(R.drawable.sendin).getConstantState())
				{
					if(activelevel.getId() != 0 && activelevel.yourHighScore > Long.MIN_VALUE)
					{
						client.sendMessage("addLevelSolution#" + activelevel.getId() + "#" + playerID + "#" + activelevel.yourHighScore);
						client.sendMessage("getTopThreeScores#" + activelevel.getId());

						levels.remove(activelevel);
						levelsSolved.add(String.valueOf(activelevel.getId()) + "#" + String.valueOf(activelevel.yourHighScore));
						editor.remove("Level" + activelevel.getId());
						editor.commit();

						displayScore();

						v.setBackgroundResource(R.drawable.next);
					}
				}
				else {
					//ADS
					if (mInterstitialAd.isLoaded() && Math.random() < 0.2) {

						mInterstitialAd.show();
					} else {
						Log.d("TAG", "The interstitial wasn't loaded yet.");
					}

					numberList.clear();
					((FrameLayout) findViewById(R.id.fLOperations)).removeAllViews();
					operations = new OperationContainer(this);
					((FrameLayout) findViewById(R.id.fLOperations)).addView(operations);
					background.removeAllViews();
					runLevel();
				}
				break;

			case R.id.bTOptions:
				findViewById(R.id.fLTopScoreList).setVisibility(View.VISIBLE);
				findViewById(R.id.lLlisttype).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.lLscoreList)).removeAllViews();
				client.sendMessage("getTopThreePlayers");

				// Same five-player window offsets as the show-more bar.
				if (playerRank - 2 > 0)
					client.sendMessage("getFivePlayersFrom#" + (playerRank - 2));
				else if (playerRank - 1 > 0)
					client.sendMessage("getFivePlayersFrom#" + (playerRank - 1));
				else
					client.sendMessage("getFivePlayersFrom#" + playerRank);

				levelList.removeAllViews();
				int i = 0;
				// The first five solved levels are listed, then a banner, then entries up to the
				// twentieth. ++i in the constructor numbers them 1..n, and tapping one requests
				// that level by id.
				while (i < 5 && i < levelsSolved.size())
				{
					final String[] inf = levelsSolved.get(i).split("#");
					final int levelId = Integer.valueOf(inf[0]);
					Scorebar score = new Scorebar(this, ++i, inf[1], -1, massstab);
					score.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							client.sendMessage("getLevel#" + levelId);
						}
					});

					levelList.addView(score);
				}

				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
				levelList.addView(adView);
				adView.loadAd(adRequest);

				while (i < 20 && i < levelsSolved.size())
				{
					final String[] inf = levelsSolved.get(i).split("#");
					final int levelId = Integer.valueOf(inf[0]);
					Scorebar score = new Scorebar(this, ++i, inf[1], -1, massstab);
					score.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							client.sendMessage("getLevel#" + levelId);
						}
					});

					levelList.addView(score);
				}
				break;

			case R.id.bTPlayedLevels:
				showPoints = false;

				findViewById(R.id.bTPoints).setBackgroundColor(getResources().getColor(R.color.colorAccent));
				findViewById(R.id.bTPlayedLevels).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				findViewById(R.id.sVPoints).setVisibility(View.GONE);
				findViewById(R.id.sVLevels).setVisibility(View.VISIBLE);
				break;

			case R.id.bTPoints:
				showPoints = true;

				findViewById(R.id.bTPoints).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				findViewById(R.id.bTPlayedLevels).setBackgroundColor(getResources().getColor(R.color.colorAccent));
				findViewById(R.id.sVPoints).setVisibility(View.VISIBLE);
				findViewById(R.id.sVLevels).setVisibility(View.GONE);
				break;

			case R.id.bTRestart:
				// Rebuilds the active level from its stored definition, then hides score rows by
				// free height with the same thresholds as showScores.
				numberList.clear();
				((FrameLayout) findViewById(R.id.fLOperations)).removeAllViews();
				operations = new OperationContainer(this);
				((FrameLayout) findViewById(R.id.fLOperations)).addView(operations);
				background.removeAllViews();
				runLevel(activelevel);
				int freeHeight = (int) (screenheight - screenwidth - (massstab * 200));
				System.out.println(freeHeight);
				if (freeHeight < (massstab * 80)) {
					findViewById(R.id.tbLevelScoresSecond).setVisibility(View.GONE);
					findViewById(R.id.tbLevelScoresThird).setVisibility(View.GONE);
				} else if (freeHeight < (massstab * 160)) {
					findViewById(R.id.tbLevelScoresThird).setVisibility(View.GONE);
				}
				break;

			case R.id.bTSettings:
				findViewById(R.id.lLlisttype).setVisibility(View.GONE);
				findViewById(R.id.lLSettings).setVisibility(View.VISIBLE);
				findViewById(R.id.lLscoreList).setVisibility(View.GONE);
				findViewById(R.id.lLlevelList).setVisibility(View.GONE);
				break;

			case R.id.tVtutorial:
				findViewById(R.id.tVtutorial).setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	/**
	 * Returns the MD5 digest of the password's default-charset bytes as 32 lowercase hex digits,
	 * or null if MD5 is unavailable.
	 */
	private String hashpassword(String password)
	{
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(password.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (int i=0; i<messageDigest.length; i++)
				hexString.append(Integer.toString((0xFF & messageDigest[i]) + 0x100, 16).substring(1));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The socket is closed only when connected, but client is dropped either way so onResume
		// starts a new one.
		if(serverConnected)
		{
			try {
				client.socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			loggedIn = false;
			serverConnected = false;
			client = null;
		} else
			client = null;
		
		activityVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (client == null)
		{
			client = new Client(this);
			new Thread(client).start();
		}

		activityVisible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		//levels löschen
		editor.putString("LevelsSaved", "");
		editor.commit();
		
		for(int i=0; i<levels.size(); i++)
			levels.get(i).save(this);

		//player daten speichern
		editor.putInt("points", playerPoints);
		editor.putInt("rank", playerRank);

		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the update loop and any pending restart click from running after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}


}
