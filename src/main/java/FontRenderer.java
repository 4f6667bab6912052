/*
 * Draws bitmap-font text on a MIDP Graphics one glyph at a time, by clipping to a single glyph
 * cell of a sprite sheet. It also measures and word-wraps text using a per-glyph width table. All
 * font state is static and shared by every instance: the two sprite sheets, the width table, the
 * line height and the clip size. That state is loaded by the first constructor call, reloaded by
 * setClipSize when the size changes, and dropped by release. Text usually passes through
 * mapCharacters first; wrapText then splits the mapped text into lines for drawLines, while
 * drawText maps and draws in one step.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer
{ 

	static
	{
		new Random();
	}
	
	/**
	 * Full-screen clip that every draw call restores when it finishes; both values are 0 until
	 * setClipSize is called.
	 */
	private static int clipWidth;
	private static int clipHeight;
	
	/**
	 * initFont always sets this to 16, so the draw methods use a shift of 4 and each glyph cell on
	 * the sheets is 16 by 16 px.
	 */
	private static int lineHeight;
	
	/**
	 * Added to the running width in wrapLine and in the word-cut test; the constructor sets it to
	 * 0.
	 */
	private int wrapIndent;
	private int lineCount;
	/**
	 * The public constructor resets this to 0 after the private one runs, so instances made here
	 * start wrapped lines at the indent alone.
	 */
	private int wrapPadding = 2;
	private int scrollOffset = 0;
	
	private int tempCount;
	
	private boolean wrapEnabled = true;
	
	private boolean shadowEnabled = true;

	private static boolean initialized = false;
	
	/**
	 * Width in pixels of each glyph, indexed by character code minus 32; its 160 entries cover
	 * codes 32 to 191, and any other code indexes out of range.
	 */
	private static byte[] charWidths;
	/**
	 * Holds the last string passed through measureWidth or measureRawWidth.
	 */
	private String text = null;

	/**
	 * Sheet drawn when colorVariant is 0; darkSprites is drawn for any other value.
	 */
	private static Image lightSprites;
	private static Image darkSprites;
	
	private static Image placeholderImage;

    public FontRenderer()
    {
       this(0, 0, 0);
       
       wrapPadding = 0;
    }
    
    /**
     * The arguments are ignored. Loads the shared font only if it has not been loaded yet, or has
     * been released since.
     */
    private FontRenderer(int i, int j, int k)
    {
       if(!initialized) {
    	   initFont();
       }
       wrapIndent = 0;

       lineCount = 0;
       tempCount = 0;

    }

    /**
     * Stores the size that every draw call restores as its clip. A changed size reloads both
     * sheets and the width table; the same size again does nothing.
     */
    public static void setClipSize(int width, int height)
    {
       if(width != clipWidth || height != clipHeight)
       {
          clipWidth = width;
          clipHeight = height;

          initFont();
       }
    } 
    
    public final int getLineHeight()
    {
       // On a 128 px wide screen the reported spacing is 2 px more than the cell, 18 instead of
       // 16; measureLinesHeight and drawLines do not add these 2 px.
       if(clipWidth == 128)
          return lineHeight + 2;
       else
          return lineHeight;
    }

    public final int measureLinesHeight(String lines[])
    {
       return lines.length * lineHeight;
    }
    
    public final void drawText(Graphics graphics, int x, int y, String pText, int colorVariant)
    {
       int i = x;
       int j = y;

       // The glyph cell is 1 << shift px wide: 8 px for an 8 px line height, otherwise 16 px.
       byte shift = (lineHeight == 8) ? (byte)3 : (byte)4;

       // A code outside the width table throws at charWidths and leaves the loop, so drawing stops
       // silently at the first such character, for example the 12001 marker.
       try
       {
    	   pText = mapCharacters(pText);
          
    	   for(int i2 = 0; i2 < pText.length(); i2++)
    	   {
    		   char c = pText.charAt(i2);
    		   // Glyph index on the sheet: 'A' (65) gives 33, which is in column 33 % 16 = 1 and
    		   // row 33 >> 4 = 2.
    		   int cIndex = c - 32;
    		   
    		   // Clipping to this glyph's cell and drawing the whole sheet shifted back by the
    		   // cell's offset shows only this glyph at (i, j). For 'A' the sheet is drawn at (i -
    		   // 16, j - 32); anchor 20 is TOP | LEFT.
    		   graphics.setClip(i, j, charWidths[cIndex], lineHeight);
    		   if(colorVariant == 0)
        		   graphics.drawImage(lightSprites, i - (cIndex % 16 << shift), j - (cIndex >> 4 << shift), 20);
    		   else
        		   graphics.drawImage(darkSprites, i - (cIndex % 16 << shift), j - (cIndex >> 4 << shift), 20);
    		   i += charWidths[cIndex];
    	   }
       }
       catch(ArrayIndexOutOfBoundsException _ex) { }
       
       // Runs after both normal and early exit, so later drawing is not confined to the last
       // glyph's cell.
       graphics.setClip(0, 0, clipWidth, clipHeight);
    }

    /**
     * Draws like drawText but without mapCharacters, so the string must already hold glyph codes;
     * an out-of-range code stops drawing and logs a message.
     */
    public final void drawRawText(Graphics graphics, int x, int y, String text, int colorVariant)
    {
       int i = x;
       int j = y;

       byte shift = (lineHeight == 8) ? (byte)3 : (byte)4;

       try
       {
          for(int i2 = 0; i2 < text.length(); i2++)
          {
        	  char c = text.charAt(i2);
            int cIndex = c - 32;
            
            graphics.setClip(i, j, charWidths[cIndex], lineHeight);
    		if(colorVariant == 0)
    			graphics.drawImage(lightSprites, i - (cIndex % 16 << shift), j - (cIndex >> 4 << shift), 20);
    		else
    			graphics.drawImage(darkSprites, i - (cIndex % 16 << shift), j - (cIndex >> 4 << shift), 20);
            i += charWidths[cIndex];
          }
       }
       catch(ArrayIndexOutOfBoundsException _ex) 
       {
          System.out.println("Excepion: drawButtonOnGraphics");
       }
       
       graphics.setClip(0, 0, clipWidth, clipHeight);
    }

    /**
     * Maps the text once, then runs wrapLine twice over the same offsets. The first run sizes the
     * array, and the second fills it with one string per line.
     */
    public final String[] wrapText(String text, int width)
    {
       int count = 0;
       String line = null;       
       text = mapCharacters(text);
       
       int j = 0;
       int i;
       
       // first pass counts the lines
       for(; j < text.length(); j += line.length())
       {
          // Each call returns a prefix of the remaining text. Its length counts the character
          // standing in for a line-break marker, so j moves past the marker.
          line = wrapLine(text.substring(j, text.length()), width, count == 0);
          count++;
       }
       
       String results[] = new String[count];

       i = 0;       
       
       // The same calls on the same input repeat the first pass's split exactly, which is why count
       // is the right array length.
       for(int r = 0; r < count; r++)
       {
          results[r] = wrapLine(text.substring(i, text.length()), width, r == 0);
          i += results[r].length();
       }

       return results;
    }
   
   /**
    * Draws each string on its own row, lineHeight apart, with each row restarting at x. There is
    * no catch, so a code outside 32 to 191 throws to the caller and leaves the clip on that
    * glyph's cell.
    */
   public final void drawLines(Graphics graphics, String lines[], int x, int y, int colorVariant)
   {
      int posX = x;
      int posY = y;
      
      int j1 = lines.length;
      
      byte shift = (lineHeight == 8) ? (byte)3 : (byte)4;
      
      for(int row = 0; row < j1; row++)
      {
         posX = x;

         for(int i2 = 0; i2 < lines[row].length(); i2++)
         {
            char c = lines[row].charAt(i2);
            int cIndex = c - 32;

            graphics.setClip(posX, posY, charWidths[cIndex], lineHeight);
    		if(colorVariant == 0)
    			graphics.drawImage(lightSprites, posX - (cIndex % 16 << shift), posY - (cIndex >> 4 << shift), 20);
    		else
    			graphics.drawImage(darkSprites, posX - (cIndex % 16 << shift), posY - (cIndex >> 4 << shift), 20);
            posX += charWidths[cIndex];
         }
         
         posY += lineHeight;
      }
      
      graphics.setClip(0, 0, clipWidth, clipHeight);
   }

    private String wrapLine(String str, int width, boolean firstLine)
    {
       // The running width starts at indent plus padding, and the line is full once adding the
       // next word would reach width - 4.
       int lineWidth = (wrapIndent + wrapPadding);
       
       int pos = 0;
       int wordWidth = 0;
       
       int indentPad = 0;
       int end = 0;

       String word = "";
       StringBuffer buffer = new StringBuffer();
       
       // indentPad is 0 either way, so the first line is measured like every other line.
       if(firstLine)
          indentPad = 4 - 4;

       // The pending word, of width wordWidth, is committed at the top of the next pass
       // only if this test holds with its width added. Otherwise the loop ends and that word
       // starts the next line.
       while(lineWidth + wordWidth + indentPad < width - 4 && pos < str.length())
       {     		  
    	  int lineBreakIndex;
    	  int spaceIndex;

    	  // Commits the word found on the previous pass; on the first pass there is none yet.
    	  if(word.length() > 0)
    	  {
    		  buffer.append(word);
    		  pos += word.length();
    		  lineWidth += wordWidth;
    		  wordWidth = 0;
    		  
    		  // A word that ended at a line break closes the line as soon as it has been added.
    		  if(end == 1)
    			  return buffer.toString();
    	  }

    	  spaceIndex = str.indexOf(" ", pos);
    	  
    	  // 12001 is the line break marker produced by mapCharacters
          if((lineBreakIndex = str.indexOf(12001, pos)) != -1 && (lineBreakIndex < spaceIndex || spaceIndex == -1))
          {
             // The marker comes before the next space, so the word runs up to the marker, and its
             // width leaves the marker out.
             end = 1;
             for(int k2 = pos; k2 < lineBreakIndex; k2++)
            	 wordWidth += charWidths[str.charAt(k2) - 32];
             
             // The added space has the same length as the marker, so committing this word moves
             // pos past the marker. The returned line's length therefore still matches the source
             // text, while the marker itself is never output.
             word = new StringBuffer().append(str.substring(pos, lineBreakIndex)).append(" ").toString();
          }
          else if(spaceIndex != -1)
          {
    		// The word keeps its trailing space, both in its text and in its width.
    		for(int n = pos; n < spaceIndex + 1; n++)        	  
    		   wordWidth += charWidths[str.charAt(n) - 32]; 
    		
             word = str.substring(pos, spaceIndex + 1);  
           }
           else
           {
    		 // With no space or marker left, the rest of the string is one word.
    		 for(int n = pos; n < str.length(); n++)
    			 wordWidth += charWidths[str.charAt(n) - 32];
    		 
             word = str.substring(pos, str.length());
           }
              
          // the word does not fit: cut it where the width runs out
          if(wordWidth + 4 + wrapIndent > width - 4 - indentPad)
          {		  
        	 int n = 0;
        	 wordWidth = 0;
        	 byte charWidth;
        	 
			 // Example: with width 40, wrapIndent 0 and 6-px glyphs, the loop stops at 36 px after
			 // the 6th char, and n - 1 keeps 5 chars (30 px). The word's total width already
			 // exceeds the limit, so the loop stops before the end of the word.
			 do
			 {
				 charWidth = charWidths[word.charAt(n) - 32];
				 wordWidth += charWidth;
				 
				 n++;
				 
			 } while(wordWidth + wrapIndent + 4 < width - 4 - indentPad);
			 
			 // Here the first character alone is too wide. The method returns the line built so
			 // far, or that single character, so that wrapText still moves forward.
			 if(n == 1)
				 return (buffer.length() > 0) ? buffer.toString() : word.substring(0, 1);
						 
			 // Keeps the characters before the one that crossed the limit and removes that
			 // character's width. The cut piece is then committed on the next pass only if it
			 // fits.
			 word = word.substring(0, n - 1);
			 wordWidth -= charWidth;
		 }
      }
   
      // Reached when the next word does not fit or the text is used up; the word that was not
      // committed starts the next line.
      return buffer.toString();
    }

    /**
     * "A" maps to "A " and measures 6 + 3 = 9 px, trailing space included. Like drawText, it stops
     * at the first code outside the table, such as the 12001 newline marker. The mapped string is
     * kept in the text field.
     */
    public final int measureWidth(String text)
    {
       int i = 0;
       this.text = mapCharacters(text);
       this.text.trim();
         
       try
       {
       for(int i2 = 0; i2 < this.text.length(); i2++)
          i += charWidths[this.text.charAt(i2) - 32];
       }
       catch(ArrayIndexOutOfBoundsException _ex) { }
       
       return i;
    }
    
    /**
     * Sums widths without mapping and without a catch, so the text must already hold glyph codes,
     * and any code outside 32 to 191 throws to the caller.
     */
    public final int measureRawWidth(String text)
    {
       int i = 0;
       this.text = text;
       this.text.trim();

       for(int i2 = 0; i2 < this.text.length(); i2++)
          i += charWidths[this.text.charAt(i2) - 32];
       
       return i;
    }

    /**
     * Load failures are only logged, leaving the sheets null or unchanged; the widths and line
     * height are set anyway, and the font is marked as loaded.
     */
    private static void initFont()
    {
		try
		{
			lightSprites = Utils.loadImage("/GOF/data/interface/fonts/font700_eu.png");
			darkSprites = Utils.loadImage("/GOF/data/interface/fonts/font700_eu_1.png");
		}
		catch(Exception _ex)
		{
			System.out.println("Exception: initFont");
		}
       
       lineHeight = 16;
      
       // 160 entries, one per glyph from code 32 upward.
       charWidths = new byte[0xa0];
       charWidths[0] = 3;
       charWidths[1] = 5;
       charWidths[2] = 7;
       charWidths[3] = 7;
       charWidths[4] = 6;
       charWidths[5] = 7;
       charWidths[6] = 6;
       charWidths[7] = 4;
       charWidths[8] = 4;
       charWidths[9] = 4;
       charWidths[10] = 6;
       charWidths[11] = 6;
       charWidths[12] = 4;
       charWidths[13] = 6;
       charWidths[14] = 4;
       charWidths[15] = 6;
       charWidths[16] = 7;
       charWidths[17] = 6;
       charWidths[18] = 7;
       charWidths[19] = 7;
       charWidths[20] = 7;
       charWidths[21] = 7;
       charWidths[22] = 6;
       charWidths[23] = 6;
       charWidths[24] = 6;
       charWidths[25] = 6;
       charWidths[26] = 4;
       charWidths[27] = 4;
       charWidths[28] = 5;
       charWidths[29] = 6;
       charWidths[30] = 6;
       charWidths[31] = 6;
       charWidths[32] = 7;
       charWidths[33] = 6;
       charWidths[34] = 6;
       charWidths[35] = 6;
       charWidths[36] = 6;
       charWidths[37] = 6;
       charWidths[38] = 6;
       charWidths[39] = 6;
       charWidths[40] = 6;
       charWidths[41] = 4;
       charWidths[42] = 6;
       charWidths[43] = 6;
       charWidths[44] = 6;
       charWidths[45] = 6;
       charWidths[46] = 6;
       charWidths[47] = 6;
       charWidths[48] = 6;
       charWidths[49] = 6;
       charWidths[50] = 6;
       charWidths[51] = 6;
       charWidths[52] = 6;
       charWidths[53] = 6;
       charWidths[54] = 6;
       charWidths[55] = 6;
       charWidths[56] = 6;
       charWidths[57] = 6;
       charWidths[58] = 5;
       charWidths[59] = 5;
       charWidths[60] = 6;
       charWidths[61] = 5;
       charWidths[62] = 6;
       charWidths[63] = 7;
       charWidths[64] = 4;
       charWidths[65] = 6;
       charWidths[66] = 6;
       charWidths[67] = 6;
       charWidths[68] = 6;
       charWidths[69] = 6;
       charWidths[70] = 5;
       charWidths[71] = 6;
       charWidths[72] = 5;
       charWidths[73] = 3;
       charWidths[74] = 5;
       charWidths[75] = 5;
       charWidths[76] = 3;
       charWidths[77] = 6;
       charWidths[78] = 5;
       charWidths[79] = 6;
       charWidths[80] = 6;
       charWidths[81] = 6;
       charWidths[82] = 6;
       charWidths[83] = 6;
       charWidths[84] = 5;
       charWidths[85] = 5;
       charWidths[86] = 6;
       charWidths[87] = 6;
       charWidths[88] = 5;
       charWidths[89] = 5;
       charWidths[90] = 5;
       charWidths[91] = 4;
       charWidths[92] = 4;
       charWidths[93] = 4;
       charWidths[94] = 5;
       charWidths[95] = 4;
       charWidths[96] = 6;
       charWidths[97] = 7;
       charWidths[98] = 7;
       charWidths[99] = 6;
       charWidths[100] = 6;
       charWidths[101] = 6;
       charWidths[102] = 6;
       charWidths[103] = 6;
       charWidths[104] = 6;
       charWidths[105] = 6;
       charWidths[106] = 6;
       charWidths[107] = 6;
       charWidths[108] = 6;
       charWidths[109] = 5;
       charWidths[110] = 4;
       charWidths[111] = 4;
       charWidths[112] = 4;
       charWidths[113] = 6;
       charWidths[114] = 6;
       charWidths[115] = 6;
       charWidths[116] = 6;
       charWidths[117] = 6;
       charWidths[118] = 6;
       charWidths[119] = 6;
       charWidths[120] = 6;
       charWidths[121] = 6;
       charWidths[122] = 5;
       charWidths[123] = 6;
       charWidths[124] = 6;
       charWidths[125] = 6;
       charWidths[126] = 6;
       charWidths[127] = 6;
       charWidths[128] = 6;
       charWidths[129] = 6;
       charWidths[130] = 6;
       charWidths[131] = 6;
       charWidths[132] = 5;
       charWidths[133] = 4;
       charWidths[134] = 4;
       charWidths[135] = 4;
       charWidths[136] = 5;
       charWidths[137] = 6;
       charWidths[138] = 6;
       charWidths[139] = 6;
       charWidths[140] = 6;
       charWidths[141] = 5;
       charWidths[142] = 5;
       charWidths[143] = 5;
       charWidths[144] = 5;
       charWidths[145] = 10;
       charWidths[146] = 10;
       charWidths[147] = 6;
       charWidths[148] = 6;
       charWidths[149] = 6;
       charWidths[150] = 6;
       charWidths[151] = 4;
       charWidths[152] = 3;
       charWidths[153] = 10;
       charWidths[154] = 10;
       charWidths[155] = 12;
       charWidths[156] = 6;
       charWidths[157] = 6;
       charWidths[158] = 6;
       charWidths[159] = 6;
       
       initialized = true;
    }
    
    // Maps characters outside printable ASCII to glyph indices of the font; a newline becomes 12001.
    public final String mapCharacters(String text)
    {
        StringBuffer buffer = new StringBuffer("");
  
        int j = 0;
        
        // The added space gives the scan below a final character to stop at, and it ends up as the
        // trailing space of the result.
        text = new StringBuffer().append(text).append(" ").toString();
        
        // Example: "Hi\n" becomes "Hi\n " with the added space. The first run stops at the newline
        // and writes "Hi" plus char 12001. The second run covers only the final space, which falls
        // to the default and stays a space, so the result has length 4.
        do
        {
           int start = j;
           
           // Advances over characters 32 to 127 and stops at the first other character or at the
           // last index; start to j is the run copied unchanged.
           for(; j + 1 < text.length() && !(text.charAt(j) < ' ' || text.charAt(j) > '\177'); j++);
           
           if(start == 0 && j == text.length())
              return text;
           
    	   int j3 = 0;

    	   // Each range case shifts the code into the glyph table, for example 199 - 63 = 136 and
    	   // 252 - 76 = 176. Every result here except the line-break marker lies within 32 to 191,
    	   // and unlisted characters become a space.
    	   switch(text.charAt(j))
           {
              case 191: case 192: case 193: case 194: 
                 j3 = text.charAt(j) - 60;
              break;
              
              case 199: case 200: case 201: case 202: 
              case 203: case 204: case 205: case 206: 
              case 207:
                 j3 = text.charAt(j) - 63;
              break;

              case 209: case 210: case 211: case 212: 
                 j3 = text.charAt(j) - 64;
              break;
      
              case 217: case 218: case 219: case 220: 
                 j3 = text.charAt(j) - 67;
              break;
        
              case 223: case 224: case 225: case 226: 
                 j3 = text.charAt(j) - 69;
              break;
        
              case 231: case 232: case 233: case 234: 
              case 235: case 236: case 237: case 238: 
              case 239:
                 j3 = text.charAt(j) - 72;
              break;
        
              case 241: case 242: case 243: case 244: 
                 j3 = text.charAt(j) - 73;
              break;

              case 249: case 250: case 251: case 252: 
                 j3 = text.charAt(j) - 76;
              break;
              
              case 10:
                 j3 = 12001;
              break;
        
              case 161:
                 j3 = 128;
              break;
        
              case 171:
                 j3 = 129;
              break;
        
              case 187:
                 j3 = 130;
              break;
              
              case 169:
                 j3 = 185;
              break;
              
              case 174:
                 j3 = 186;
              break;
              
              case 196:
                 j3 = 135;
              break;
      
              case 195:
                 j3 = 188;
              break;
              
              case 228:
                 j3 = 158;
              break;
              
              case 246:
                 j3 = 172;
              break;
              
              case 213:
                 j3 = 190;
              break;

              case 245:
                 j3 = 191;
              break;

              case 214:
                 j3 = 149;
              break;
              
              case 227:
                 j3 = 189;
              break;
              
              case 180:
                 j3 = 39;
              break;
              
              case 339:
                 j3 = 177;
              break;
              
              case 338:
                 j3 = 178;
              break;
              
              case 305:
                 j3 = 184;
              break;
              
              case 304:
                 j3 = 183;
              break;
              
              case 286:
                 j3 = 179;
              break;
              
              case 287:
                 j3 = 180;
              break;
              
              case 350:
                 j3 = 181;
              break;
              
              case 351:
                 j3 = 182;
              break;

              case 153:
              case 8482:
                 j3 = 187;
              break;

              default:
                 j3 = 32;
           }

           // Appends the unchanged run followed by the mapped form of the character that ended it.
           buffer.append(new StringBuffer().append(text.substring(start, j)).append(String.valueOf((char)j3)).toString());
           // Steps over the mapped character, so the next run starts just after it.
           j++;
           
        } while(j < text.length());
        
        return buffer.toString();
    }
   
   /**
    * Drops the shared sheets and width table and clears the loaded flag, so the next constructor
    * call loads the font again.
    */
   public static void release()
   {
      initialized = false;
      
      if(lightSprites != null) {
    	  lightSprites = null;
      }
      if(darkSprites != null) {
    	  darkSprites = null;
      }
      if(charWidths != null) {
    	  charWidths = null;
      }
   }
}
