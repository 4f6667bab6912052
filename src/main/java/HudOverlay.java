/*
 * Static HUD drawing helpers. loadImages must run first: it loads the digit, rank badge,
 * speedometer and lap images and fills lapTime. The draw methods place everything through
 * AnchoredPainter. They switch on GameState.displayMode, using screenWidth for mode 0 and
 * screenHeight otherwise. drawRankings ranks four drivers by points summed over the current group
 * of tracks. drawRankingHud takes their positions from the stored index tables instead.
 */
import javax.microedition.lcdui.Image;

public final class HudOverlay {
	
	public static void loadImages() 
	{
		mphDigits = new Image[10];
		rankBadges = new Image[4];
		int i = 0;
		// Any load failure is only printed. Images loaded up to that point stay set, the rest stay
		// null, and computeLapTime is skipped.
		try 
		{
			for(; i < mphDigits.length; i++)
			{
				mphDigits[i] = ImageLoader.load((new StringBuffer()).append("/BurningTires/content/interface/mph/").append(i).append("_mph.png").toString());
			}

			for(int j = 0; j < rankBadges.length; j++)
			{
				rankBadges[j] = ImageLoader.load((new StringBuffer()).append("/BurningTires/content/interface/rank/rank_").append(j + 1).append(".png").toString());
			}

			speedometerBackground = ImageLoader.load("/BurningTires/content/interface/anzeige_mph.png");
			lapsImage = ImageLoader.load("/BurningTires/content/interface/laps.png");
			computeLapTime();
		}
		catch(Exception exception)
		{
			System.out.println(exception.toString());
		}
	}

	public static void computeLapTime() 
	{
		// Splits the stored milliseconds into minutes (mod 100), seconds and hundredths. For
		// 83456: 1 minute, 83 - 60 = 23 seconds, (83456 - 60000 - 23000) / 10 = 45.
		long time = GameState.lapTimes[GameState.trackIndex];
		lapTime = new int[3];
		lapTime[0] = (int)(time / 60000L) % 100;
		lapTime[1] = (int)time / 1000 - lapTime[0] * 60;
		lapTime[2] = (int)((time - lapTime[0] * 60000 - lapTime[1] * 1000) / 10L);
	}

	private static void drawRankEntry(byte rank, String name, byte points, byte slot) 
	{
		int j = 0;
		int offset;

		// The fixed sample string sets a shared column width, so every entry starts at the same x.
		// Mode 1 also shifts the rows by the current line state.
		switch (GameState.displayMode) 
		{
		case 0:
			offset = (GameState.screenWidth - Console.getTextWidth("5. ORANGE BLITZ")) / 2;
			break;

		case 1:
			j = -Console.getLineState(1);
			offset = (GameState.screenHeight - Console.getTextWidth("5. ORANGE BLITZ")) / 2;
			break;

		default:
			offset = (GameState.screenHeight - Console.getTextWidth("5. ORANGE BLITZ")) / 2;
			break;
		}
		// Each row is 10 + j + (offset - 1) times a row factor. With getCurrentOffset 9, slot 0
		// puts the name at y 26 and the points at 34. Slot 1 puts its name at 42.
		AnchoredPainter.drawAnchoredString((new StringBuffer()).append(rank + 1).append(". ").toString(), offset, 10 + j + (Console.getCurrentOffset() - 1) * ((slot << 1) + 2), 5591040);
		AnchoredPainter.drawAnchoredString(name, offset + Console.getTextWidth("5. "), 10 + j + (Console.getCurrentOffset() - 1) * ((slot << 1) + 2), 5591040);
		AnchoredPainter.drawAnchoredString((new StringBuffer()).append(points).append(" ").append(GameState.strings.getString(61)).toString(), offset + Console.getTextWidth("5. "), 10 + j + (Console.getCurrentOffset() - 1) * ((slot << 1) + 3), 5591040);
	}

	public static void drawRankings() 
	{
		String label;

		switch (GameState.trackGroup) 
		{
		case 3:
			label = GameState.strings.getString(49);
			break;
		case 4:
			label = GameState.strings.getString(50);
			break;
		case 5:
			label = GameState.strings.getString(51);
			break;
		default:
			label = GameState.strings.getString(52);
			break;
		}

		String racemode;

		// Tracks 2, 5, 8 and 11, the third of each group, get string 59; all others get 60.
		if((GameState.trackIndex + 1) % 3 == 0) 
		{
			racemode = GameState.strings.getString(59);
		} else 
		{
			racemode = GameState.strings.getString(60);
		}

		byte   points0       = 0;
		byte   points1       = 0;
		byte   points2       = 0;
		byte   points3       = 0;
		byte   rankName0     = 0;
		byte   rankName1     = 0;
		byte   rankName2     = 0;
		byte   rankName3     = 0;
		byte   particiapants = 0;

		// Counts how many tracks of the current group of three have been driven, so track 5 sums
		// tracks 5, 4 and 3. Any index above 11 leaves the count at 0 and all sums 0.
		switch (GameState.trackIndex) {
		case 0:
		case 3:
		case 6:
		case 9:
			particiapants = 1;
			break;

		case 1:
		case 4:
		case 7:
		case 10:
			particiapants = 2;
			break;

		case 2:
		case 5:
		case 8:
		case 11:
			particiapants = 3;
			break;
		}

		for(byte k = 0; k < particiapants; k++) 
		{
			points0 += GameState.points[GameState.playerIndices[GameState.trackIndex - k]];
			// Each rival's track indices sit in its own block of 12 in rivalIndices, at offsets 0,
			// 12 and 24.
			points1 += GameState.points[GameState.rivalIndices [GameState.trackIndex - k]];
			points2 += GameState.points[GameState.rivalIndices [(GameState.trackIndex - k) + 12]];
			points3 += GameState.points[GameState.rivalIndices [(GameState.trackIndex - k) + 24]];
		}

		// Each rank is the number of drivers with strictly more points, so ties share a rank.
		// Points 10, 10, 8, 6 give ranks 0, 0, 2, 3.
		if(points1 > points0) 
		{
			rankName0++;
		}
		if(points2 > points0) 
		{
			rankName0++;
		}
		if(points3 > points0) 
		{
			rankName0++;
		}
		if(points0 > points1) 
		{
			rankName1++;
		}
		if(points2 > points1) 
		{
			rankName1++;
		}
		if(points3 > points1) 
		{
			rankName1++;
		}
		if(points0 > points2) 
		{
			rankName2++;
		}
		if(points1 > points2) 
		{
			rankName2++;
		}
		if(points3 > points2) 
		{
			rankName2++;
		}
		if(points0 > points3) 
		{
			rankName3++;
		}
		if(points1 > points3) 
		{
			rankName3++;
		}
		if(points2 > points3) 
		{
			rankName3++;
		}

		int textOffset = 0;

		// The box is as wide as the wider of the race mode text and the sample entry, centred,
		// with 10 px of margin.
		int width = Console.getTextWidth(racemode) > Console.getTextWidth("5. ORANGE BLITZ") ? Console.getTextWidth(racemode) : Console.getTextWidth("5. ORANGE BLITZ");

		int margin;

		switch (GameState.displayMode)
		{
		case 0:
			margin = (GameState.screenWidth - width) / 2 - 10;
			break;

		case 1:
			textOffset = -Console.getLineState(1) + 4;
			margin = (GameState.screenHeight - width) / 2 - 10;
			break;

		default:
			margin = (GameState.screenHeight - width) / 2 - 10;
			break;
		}

		// Draws an outer filled round rect, an inner darker one and a black outline, then a white
		// separator under the two title lines.
		GameState.graphics.setColor(8026746);
		AnchoredPainter.fillAnchoredRoundRect(margin, 5, margin, 105, 5, 5, 5592678);
		GameState.graphics.setColor(4473924);
		AnchoredPainter.fillAnchoredRoundRect(margin + 2, 6, margin + 1, 102, 5, 5, 5592678);
		GameState.graphics.setColor(0);
		AnchoredPainter.drawAnchoredRoundRect(margin, 5, margin, 105, 5, 5, 5592678);
		GameState.graphics.setColor(16777215);
		AnchoredPainter.drawAnchoredRect(0, 16 + Console.getLineState(1), margin + 4, 0, 7829094);
		Console.selectIndex(1);

		AnchoredPainter.drawAnchoredString(label, 0, textOffset + 4, 7827456);
		AnchoredPainter.drawAnchoredString(racemode, 0, textOffset + 12, 7827456);
		byte slot = 0;

		// Drivers are drawn in rank order. Tied drivers share a pos but each takes the next slot,
		// so rows never overlap. Every rank is 0..3, so all four are drawn.
		for(byte pos = 0; pos < 4; pos++) 
		{
			if(pos == rankName0) 
			{
				// The player row uses index 2; rival rows use index 1.
				Console.selectIndex(2);
				drawRankEntry(pos, GameState.rankNames[GameState.rankNameIds[0]], points0, slot);
				slot++;
			}
			if(pos == rankName1) 
			{
				Console.selectIndex(1);
				drawRankEntry(pos, GameState.rankNames[GameState.rankNameIds[1]], points1, slot);
				slot++;
			}
			if(pos == rankName2) 
			{
				Console.selectIndex(1);
				drawRankEntry(pos, GameState.rankNames[GameState.rankNameIds[2]], points2, slot);
				slot++;
			}
			if(pos == rankName3) 
			{
				Console.selectIndex(1);
				drawRankEntry(pos, GameState.rankNames[GameState.rankNameIds[3]], points3, slot);
				slot++;
			}
		}
	}

	public static void drawRankingHud() 
	{
		String label; 
		String endOfChampionship; 
		int margin;

		label = LevelLoader.trackName;
		endOfChampionship = GameState.strings.getString(58);

		int textOffset = 0;

		int width = Console.getTextWidth(endOfChampionship) > Console.getTextWidth("5. ORANGE BLITZ") ? Console.getTextWidth(endOfChampionship) : Console.getTextWidth("5. ORANGE BLITZ");

		switch (GameState.displayMode) 
		{
		case 0:
			margin = (GameState.screenWidth - width) / 2 - 10;
			break;

		case 1:
			textOffset = -Console.getLineState(1) + 4;
			margin = (GameState.screenHeight - width) / 2 - 10;
			break;

		default:
			margin = (GameState.screenHeight - width) / 2 - 10;
			break;
		}
		GameState.graphics.setColor(8026746);
		AnchoredPainter.fillAnchoredRoundRect(margin, 5, margin, 105, 5, 5, 5592678);
		GameState.graphics.setColor(4473924);
		AnchoredPainter.fillAnchoredRoundRect(margin + 2, 6, margin + 1, 102, 5, 5, 5592678);
		GameState.graphics.setColor(0);
		AnchoredPainter.drawAnchoredRoundRect(margin, 5, margin, 105, 5, 5, 5592678);
		GameState.graphics.setColor(16777215);
		AnchoredPainter.drawAnchoredRect(0, 16 + Console.getLineState(1), margin + 4, 0, 7829094);
		Console.selectIndex(1);

		AnchoredPainter.drawAnchoredString(label, 0, textOffset + 4, 7827456);
		AnchoredPainter.drawAnchoredString(endOfChampionship, 0, textOffset + 12, 7827456);
		byte slot = 0;

		for(byte pos = 0; pos < 4; pos++) 
		{
			// Uses each driver's stored position for the current track directly, not a points
			// comparison. Points are cast to byte.
			if(pos == GameState.playerIndices[GameState.trackIndex]) 
			{
				Console.selectIndex(2);
				drawRankEntry(pos, GameState.rankNames[GameState.rankNameIds[0]], (byte)GameState.points[GameState.playerIndices[GameState.trackIndex]], slot);
				slot++;
			}
			if(pos == GameState.rivalIndices[GameState.trackIndex]) 
			{
				Console.selectIndex(1);
				drawRankEntry(pos, GameState.rankNames[GameState.rankNameIds[1]], (byte)GameState.points[GameState.rivalIndices[GameState.trackIndex]], slot);
				slot++;
			}
			if(pos == GameState.rivalIndices[GameState.trackIndex + 12]) 
			{
				Console.selectIndex(1);
				drawRankEntry(pos, GameState.rankNames[GameState.rankNameIds[2]], (byte)GameState.points[GameState.rivalIndices[GameState.trackIndex + 12]], slot);
				slot++;
			}
			if(pos == GameState.rivalIndices[GameState.trackIndex + 24]) 
			{
				Console.selectIndex(1);
				drawRankEntry(pos, GameState.rankNames[GameState.rankNameIds[3]], (byte)GameState.points[GameState.rivalIndices[GameState.trackIndex + 24]], slot);
				slot++;
			}
		}
	}

	public static void drawSpeed(int value, int x) 
	{
		// Draws the last three digits right to left. 1234 becomes 234, drawn as 2, 3 and 4 beneath
		// the dial, which is drawn last.
		int i = value % 1000;
		AnchoredPainter.drawAnchoredImage(mphDigits[i / 100], 2 * mphDigits[0].getWidth() - 12, speedometerBackground.getHeight(), 11182080);
		AnchoredPainter.drawAnchoredImage(mphDigits[i % 100 / 10], mphDigits[0].getWidth() - 7, speedometerBackground.getHeight(), 11182080);
		AnchoredPainter.drawAnchoredImage(mphDigits[i % 10], -2, speedometerBackground.getHeight(), 11182080);
		AnchoredPainter.drawAnchoredImage(speedometerBackground, 0, 0, 11182080);
	}

	public static void drawLap(int lap, int num) 
	{
		// Both numbers use only their last digit and share the mph digit images: lap at x 0, num
		// at x 30.
		int i = lap % 10;
		int y = num % 10;
		AnchoredPainter.drawAnchoredImage(lapsImage, 0, 7, 10063872);
		AnchoredPainter.drawAnchoredImage(mphDigits[y], 30, 17, 10063872);
		AnchoredPainter.drawAnchoredImage(mphDigits[i], 0, 17, 10063872);
	}

	/**
	 * rank must be 0..3. Modes 1 and 2 use MIDP transforms 5 (rotate 90) and 6 (rotate 270) with
	 * anchor 20 (TOP|LEFT), placing the badge at the right or bottom edge. Other modes draw
	 * nothing.
	 */
	public static void drawRankBadge(int rank) 
	{
		switch (GameState.displayMode) 
		{
		case 0:
			GameState.graphics.drawImage(rankBadges[rank], 0, 0, 0);
			break;

		case 1:
			GameState.graphics.drawRegion(rankBadges[rank], 0, 0, rankBadges[rank].getWidth(), rankBadges[rank].getHeight(), 5, GameState.screenWidth - rankBadges[rank].getHeight() - 5, 0, 20);
			break;

		case 2:
			GameState.graphics.drawRegion(rankBadges[rank], 0, 0, rankBadges[rank].getWidth(), rankBadges[rank].getHeight(), 6, 0, GameState.screenHeight - rankBadges[rank].getWidth(), 20);
			break;
		}
	}

	private static Image   speedometerBackground;
	private static Image[] mphDigits;
	private static Image   lapsImage;         
	/**
	 * Minutes, seconds and hundredths set by computeLapTime.
	 */
	public  static int[]   lapTime;           
	private static Image[] rankBadges;        
}
