import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility class for handling the various text layout / formatting
 * activities in a document.
 */
public final class TextLayout {
	public Font normalFont; // font used for measuring and drawing text
	public Font boldFont; // font used for ~b tags
	public Image charImage; // character image font; widths are then length * charWidth
	public static StringBuffer scratchBuffer; // a temporary buffer
	public int charWidth; // width of individual characters

	public boolean interpretTags = true; // flag indicating if formatting tags are interpreted when lines are drawn
	public boolean centered; // flag indicating if lines of text should be centered horizontally

	public Vector lines; // vector containing all the lines in a document
	public Vector lineTags;

	public int lineSpacing; // line spacing used
	
	public int linesPerPage; // no of lines that should be drawn at a time



	public int baseOffsetY; // vertical offset added to lines drawn in a full page

    public Vector colorStack; // color in effect for each drawn line
    public int lastColor;

 public StringBuffer lineBuffer = new StringBuffer();
 public StringBuffer indexBuffer = new StringBuffer();	
 public StringBuffer widthBuffer = new StringBuffer();
 public StringBuffer tempBuffer = new StringBuffer();
 public String currentLine;	
  
 public Image[] images;
 public Vector imageHeights;
 public Vector imageFlags;
 public int maxWidth;
 public boolean imagePending = false;
 
  /**
   * Default constructor.
   * Custom character images and custom fonts are not used by default.
   */
   public TextLayout()
   {
   charImage = null;
   normalFont = null;
   interpretTags = true;  
                    
   // Initialize the vector holding the strings used for drawing
   lines = new Vector();

   lineTags = new Vector();
   colorStack = new Vector();
   imageHeights = new Vector();
   imageFlags = new Vector();
   
   // Initialize the global buffer
   scratchBuffer = new StringBuffer();

   Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL);
   }
  
  /** 
   * Set a custom font for use by the text layout. Any
   * character image font is cleared.
   */
   public final void setFont(Font customFont)
   {
   	this.charImage = null;
   	this.normalFont = customFont;
   }
   
  
  /**
   * Returns the width in pixels of a string as rendered by the
   * font used for the text layout. The font is given priority over
   * the character image font; if neither is set, -1 is returned.
   */
   private int measureWidth(String str)
   {
   return (normalFont != null) ? normalFont.stringWidth(str) :
            (charImage != null) ? str.length() * charWidth : -1;
   }
   
  
  /*
   * Clears the current data in the buffers used
   * by the text layout.
   */
   public final void clear()
   {
     scratchBuffer.setLength(0);
     colorStack.setSize(0);

	 lines.setSize(0);
     lineTags.setSize(0);
     lineBuffer.setLength(0);	    
     indexBuffer.setLength(0);
     widthBuffer.setLength(0);
     tempBuffer.setLength(0);
   }
   
  
  /**
   * Parse a numeric argument from a concatenated string
   * of tokens. Each token is expected to be preceded by a
   * single space.
   * @param tokens the string containing the tokens from which to parse arguments from
   * @param which token index from which to parse the argument
   * @return integer integer-valued parameter
   */
   private static int parseTagNumber(String tokens, int which)
   {
   // tokens must start with a space, as wrapText writes them. Example: " 3 5 7" gives 3 for which
   // 0 and 7 for which 2.
   int start = 0, end = 0, i = 0, num = 0;
                        
   // Parse through the string of tokens till the argument
   // that we are looking for
   while (i <= which)
       {
       start = tokens.indexOf(" ", end);
       end = tokens.indexOf(" ", start +1);
       i++;
       }
   // The last token has no space after it
   if (end != -1)
       num = Integer.parseInt(tokens.substring(start + 1, end));
   else
       num = Integer.parseInt(tokens.substring(start + 1, tokens.length()));

   return num;
   
   }
   
  /**
   * Draw a string of text on the screen with a line below it.
   * @param str string to be drawn on-screen
   * @param x x-coordinate of the string
   * @param y y-coordinate of the string
   * @param adjust divisor of the font height giving the line's offset below y; 1 for ~u, 2 for ~l
   * @param g graphic context in which to draw
   */
   private void drawUnderlined(String str, int x, int y, 
                        int adjust, Graphics g)
   {
      drawText(str, x, y, g);
      g.drawLine(x, y + normalFont.getHeight() / adjust, 
       x + measureWidth(str), y + normalFont.getHeight() / adjust);
   }

  
  /**
   * Draw the text on a graphics context. No processing is done here.
   * @param str string to be drawn
   * @param x x-coordinate of string
   * @param y y-coordinate of string
   * @param g graphics context to draw on
   */
   private static void drawText(String str, int x, int y, Graphics g)
   {
   g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
   }
   
  
  /*
   * Removes the ~p image tags (7 characters each) from a line.
   */
   private String stripImageTags(String line)
   {
   // Every '~' must be followed by a character. Seven characters are dropped from each "~p"; other
   // tags are kept.
   int i = 0, last = 0, next = 0;

   tempBuffer.setLength(0);

   while (line.indexOf('~', i) != -1)
       {
       next = line.indexOf('~', i);
       char tok = line.charAt(next + 1);
       i = next + 1;
       switch (tok)
           {
           case 'p':
               tempBuffer.append(
                       line.substring(last, next));
               last =  next + 7;
               break;
           }
       }
   if (last < line.length())
       {
	       tempBuffer.append(
	           line.substring(last, line.length()));
       }

	  
   return tempBuffer.toString();
   
  }
   
 /**
  * Wraps str into the shared lines vector, measuring width without tag characters. The last two
  * elements are space-prefixed number strings: spaces between words, then tag widths, one number
  * per line entry. lines, indexBuffer and widthBuffer are not reset here, so call clear() before
  * wrapping new text.
  */
 public final Vector wrapText(String str, int maxW)
 {
  // normalFont must be set; a character image font alone is not enough here.
  int fntHeight = normalFont.getHeight();
  maxWidth = maxW;
  int index = 0;
  int tagW = 0;
  int last = 0, splitPos = 0, i = 0;
  int prevSplitPos = 0, numSpaces = 0, oldWidth = 0, oldNumSpaces = 0;
  int breakPos = 0, numLinesForImage = 0;

  int len = str.length();
	 
   /* Tags take up space. Measure their 
    * space usage. 
    */
  int boldW    = measureWidth("~b");
  int uline    = measureWidth("~u");
  int normal   = measureWidth("~d");	    
  int lineTagW = measureWidth("~l");
  int colorW   = measureWidth("~c");
  measureWidth("~p");

  lineBuffer.setLength(0);


  // Empty text adds only the two number strings.
  if (len == 0) {
	  lines.addElement(indexBuffer.toString());
	  lines.addElement(widthBuffer.toString());
	  return lines;
  }

  boolean newlineGiven = false;
  
  // Each pass appends the next word with the space or newline after it. splitPos is that
  // separator, or the end of the text.
  while (i < len)
     {
	 	char tok = 0;
      int nlIndex = str.indexOf('\n', i);
      int spaceIndex = str.indexOf(' ', i);

      if (nlIndex == -1 && spaceIndex == -1)
          {
          splitPos = len;
          }
      else if (nlIndex != -1 && spaceIndex != -1)
          {
          if (nlIndex < spaceIndex)
              {
              splitPos = nlIndex;
              newlineGiven = true;
              }
          if (nlIndex > spaceIndex)
              {
              splitPos = spaceIndex;
              numSpaces++;
              }
          }
      
      if (nlIndex != -1 && spaceIndex == -1)
      	{
      splitPos = nlIndex;
      newlineGiven = true;
      	}

      if (nlIndex == -1 && spaceIndex != -1)
      	{
      splitPos = spaceIndex;
      numSpaces++;
      	}
      
      /* Append the text up to the split position */
      if (nlIndex == -1 && spaceIndex == -1)
          {
          lineBuffer.append(str.substring(last, splitPos));
          }
      else
          {
          lineBuffer.append(str.substring(last, splitPos + 1));
          }
      
      // Tag widths are recomputed over the whole buffered line on every pass, so tagW always
      // matches lineBuffer.
      tagW = 0;
      int tagIteratorPosition = 0;
      String strEncode = null;
      int tagIndex = 0;
      
      //compute the width taken up by tags
      while (lineBuffer.toString().indexOf("~", tagIteratorPosition) != -1)
      {
          tagIndex = lineBuffer.toString().indexOf("~", tagIteratorPosition);
          tok = lineBuffer.toString().charAt(tagIndex + 1);
          if (tagIndex != -1)
          {
         switch (tok)
         {
         case 'c':
             // A colour tag carries an 8-character argument after "~c", so "~c(000000)" counts as
             // ten characters of width that are not shown.
             tagW += colorW + measureWidth(lineBuffer.toString().substring(tagIndex + 2, tagIndex + 10));
           break;
           

         case 'b':
         tagW += boldW;
         break;

         case 'u':
         tagW += uline;
         break;
				  
         case 'd':
         tagW += normal;
         break;

		 case 'l':
		 tagW += lineTagW;
		 break;
		 
         case 'p':
         
         newlineGiven = false;
         imagePending = false;
         	strEncode = lineBuffer.toString();
         	// The image index is the three digits at offsets 3 to 5 from the '~'; the whole tag is
         	// 7 characters long.
         	index = Integer.parseInt(strEncode.substring(
         			tagIndex + 3, tagIndex + 3 + 3));
         	if (images [index]!= null) {
         		
         		
         		breakPos = images[index].getHeight();
         		if (breakPos <= 0) {
         			breakPos = 1;
         		}
         		// An image tag that opens the line is drawn on that line, so it needs height /
         		// fontHeight blank lines. After text it is drawn one line lower and needs one
         		// more. Example: a 40 px image with a 12 px font reserves 3 lines, or 4.
         		if (tagIndex == 0 || tagIndex == 1 && strEncode.charAt(0) == ' ') {
         			numLinesForImage = breakPos / fntHeight;
         		} 
         		else {
         			numLinesForImage = breakPos / fntHeight + 1;
         		}
         		
		        	// an image forces a line break
		        	newlineGiven = true;
		        	imagePending = true;
         		
         	} 
	         else {
				// A missing image has its tag removed, so it takes no width and is never drawn.
				strEncode = stripImageTags(lineBuffer.toString());
				lineBuffer.setLength(0);
				lineBuffer.append(strEncode);
				
	         }
         	
        	break;

			
         	}

          tagIteratorPosition = tagIndex+1;
          }
      }

      	

      //reduce by extra spaces in tags
      
      if ( (measureWidth(lineBuffer.toString()) - tagW) > maxWidth 
      	&& (numSpaces == 0 || numSpaces == 1)) {
      	// Reached when one word is wider than maxWidth and cannot be split at a space. It is
      	// emitted as its own line even though it overflows.
      	String lineString = lineBuffer.toString();
      	char lastChar = lineString.charAt(lineString.length() - 1);
      	if (lastChar == ' ') {
            numSpaces--;
      		}	
      		if (numSpaces == 0) {
      			
      	        lines.addElement(lineBuffer.toString());
		        indexBuffer.append(" ").append(Integer.toString(oldNumSpaces));     
				widthBuffer.append(" ").append(Integer.toString(oldWidth));
	            if (imagePending) {
		        	imageFlags.addElement(Integer.toString(1));
		        	imageHeights.addElement(Integer.toString(breakPos));
		        	for (int k = 0 ; k < numLinesForImage ; k++) {
		        		lines.addElement("");
	            	   indexBuffer.append(" ").append(Integer.toString(0));     
		               widthBuffer.append(" ").append(Integer.toString(0));
		        	}
		        } else {
			        imageFlags.addElement(Integer.toString(0));
			        imageHeights.addElement(Integer.toString(0));
		        }
		        
		        imagePending = false;
		        breakPos = 0;
		        lineBuffer.setLength(0);
				numSpaces = 0;
	        
      	}
      }
      
      // The buffer still fits, so it becomes the candidate line and splitPos becomes the point to
      // fall back to.
      if ((measureWidth(lineBuffer.toString()) - tagW) <= maxWidth)
      {
           currentLine = lineBuffer.toString();
           oldNumSpaces = numSpaces;
           oldWidth = tagW;
           
           // A leading space left from the previous break is dropped. Neither it nor a trailing
           // space counts in the line's space number.
           if (currentLine.length() > 1 && currentLine.charAt(0) == ' ')
           	{
	      currentLine = currentLine.substring(1,currentLine.length());
	      oldNumSpaces--;
           	}
           if (currentLine.length() != 0 && currentLine.charAt(currentLine.length() - 1) == ' ')
           	{
	      oldNumSpaces--;
           	}
           
           // A newline closes the line at once, and its last character, the newline itself, is
           // removed.
           if (newlineGiven) {
           	
           	if (currentLine.length() -1 == 0) {
           		currentLine = " ";
           	}
        	// strip the last character of the line
           	currentLine = currentLine.substring(0,currentLine.length()-1);
           	lines.addElement(currentLine);
           	if (imagePending) {
	        	imageFlags.addElement(Integer.toString(1));
	        	imageHeights.addElement(Integer.toString(breakPos));
	        	for (int k = 0 ; k < numLinesForImage ; k++) {
	        		lines.addElement("");
      	           indexBuffer.append(" ").append(Integer.toString(0));     
		           widthBuffer.append(" ").append(Integer.toString(0));
	        		
	        	}
	        } else {
		        imageFlags.addElement(Integer.toString(0));
		        imageHeights.addElement(Integer.toString(0));
	        }
	        imagePending = false;
	        breakPos = 0;
           	
			indexBuffer.append(" ").append(Integer.toString(0));     
			widthBuffer.append(" ").append(Integer.toString(0));
			newlineGiven = false;
           	
			lineBuffer.setLength(0);
			numSpaces = 0;
           
			
           }
           
           prevSplitPos = splitPos;
           last = splitPos + 1;
           i = splitPos + 1;
           
      }
      else
      {         
      	

      	
           // The buffer no longer fits, so the last candidate that did fit is emitted, and the
           // word that overflowed starts the next line.
           lines.addElement(currentLine);
          indexBuffer.append(" ").append(Integer.toString(oldNumSpaces));     
		    widthBuffer.append(" ").append(Integer.toString(oldWidth));
		    if (imagePending) {
		        	imageFlags.addElement(Integer.toString(1));
		        	imageHeights.addElement(Integer.toString(breakPos));
		        	for (int k = 0 ; k < numLinesForImage ; k++) {
		        		lines.addElement("");
      	           indexBuffer.append(" ").append(Integer.toString(0));     
		              widthBuffer.append(" ").append(Integer.toString(0));
		        	}
		        } else {
			        imageFlags.addElement(Integer.toString(0));
			        imageHeights.addElement(Integer.toString(0));
		        }
		        imagePending = false;
		        breakPos = 0;
           	
           lineBuffer.setLength(0);
		    numSpaces = 0;        
          
           // continue after the last split that still fitted
           last = prevSplitPos + 1;
           i = prevSplitPos + 1;
           
      }

      
     } // end of while

  // Text left after the last split is emitted here as the final line.
  if (currentLine.length() > 0 && lineBuffer.length() > 0)
     {
     lines.addElement(currentLine);
     if (currentLine.length() != 0 && currentLine.charAt(currentLine.length() - 1) == ' ') {
     	numSpaces--;
     }
      indexBuffer.append(" ").append(Integer.toString(numSpaces));     
		    widthBuffer.append(" ").append(Integer.toString(tagW));
	if (imagePending) {
		for (int k = 0 ; k < numLinesForImage ; k++) {
             lines.addElement("");
      	    indexBuffer.append(" ").append(Integer.toString(0));     
		    widthBuffer.append(" ").append(Integer.toString(0));
		}
	    imageFlags.addElement(Integer.toString(1));
	    imageHeights.addElement(Integer.toString(breakPos));
	    
	} else {
		imageFlags.addElement(Integer.toString(0));
		imageHeights.addElement(Integer.toString(0));
	}
	    imagePending = false;
		   
		    
            
     lineBuffer.setLength(0);
}

// These two strings must stay last. drawPage drops them from the line count and reads the final
// one as tag widths for centring.
lines.addElement(indexBuffer.toString());
lines.addElement(widthBuffer.toString());
   
     return lines;
  }
  
  /**
   * Breaks str at any character, not only at spaces, once the measured width less tag width
   * exceeds maxW. Newlines become spaces, and lines that are only white space are dropped. The
   * result has no trailing number strings.
   */
  public final Vector wrapLinesSimple(String str, int maxW)
  {
  int i = 0;
  int tagWidth = 0;
  boolean flag = false;
  int len = str.length();
  Vector data = new Vector();
  String indexes = null, widths = null;
  StringBuffer line = new StringBuffer();
  StringBuffer tempLine = new StringBuffer();	
   
  while (i < len)
     {
     char ch = str.charAt(i);
     if (ch == '~')		// Check if we have encountered tag-based formatting
         {
         // The colour tag is counted at its full ten characters, matching the ~c measurement in
         // wrapText.
         if (str.charAt(i + 1) == 'c')
         tagWidth += measureWidth("~c(000000)");
         if (str.charAt(i + 1) == 'd')
         tagWidth += measureWidth("~d");
         if (str.charAt(i + 1) == 'u')
         tagWidth += measureWidth("~u");
		 if (str.charAt(i + 1) == 'l')
         tagWidth += measureWidth("~l");
         if (str.charAt(i + 1) == 'b')
         tagWidth += measureWidth("~b");
         if (str.charAt(i + 1) == 'p')
         tagWidth += measureWidth("~p");				
         }

     i++;
     line.append(ch);
     if (ch == '\n')
         {
         flag = true;		// Mark this as new line
         }
    if ((measureWidth(line.toString()) - tagWidth) <= maxW)
        {
        if (ch == '\n')
            ch = ' ';
        tempLine.append(ch);

		 if (flag)
             {
             if (tempLine.toString().trim().length() == 0)
                 {
                 line.setLength(0);	
                 tempLine.setLength(0);
                 flag = false;
                 continue;
                 }

             data.addElement(tempLine.toString());
             indexes = indexes + " " + 0;
             widths = widths + " " + Integer.toString(tagWidth);
             tagWidth = 0; //reset tag width

			 line.setLength(0);	
             tempLine.setLength(0);
             flag = false;
             }
        }
      else
        {
        data.addElement(tempLine.toString());
		indexes = indexes + " " + 0;
        widths = widths + " " + Integer.toString(tagWidth);
        tagWidth = 0; //reset tag width
       
		  line.setLength(0);	
          tempLine.setLength(0);		        
          --i; // Reprocess the character that did not fit
         }
     }

      data.addElement(tempLine.toString());

     return data;

  }
  
  /*
   * Draws one line, interpreting its formatting tags.
   */
  private void drawFormattedLine(String str, int x, int y, int offset, int which, int offset2, Graphics g)
  {
  // colorStack holds the colour in effect at the start of each line, indexed by which + offset2,
  // so a ~c carries on to later lines. An entry is added only when the stack size equals that
  // index, so lines are first drawn in order.
  int tokenX = 0; 
   int tokenY = y, start = 0, end = 0;
  char tok = ' ';
  int currentColor = g.getColor();
  g.getFont();
  String line2 = null;
   
  this.currentLine = str;

  // Empty lines still record a colour so the stack index stays in step.
  if (this.currentLine.length() == 0)
	   {
		   if (colorStack.size() == which + offset2) {
		       colorStack.addElement(Integer.toString(lastColor));
		   }
		   return;
	   }
  
  start  = this.currentLine.indexOf("~");
  end    = this.currentLine.indexOf("~", start + 1);
  
  // The first line drawn seeds the stack with the current graphics colour.
  if (colorStack.size() == 0) {
      colorStack.addElement(Integer.toString(currentColor));
      lastColor = currentColor;
  }

  
   if (colorStack.size() == which + offset2) {
       colorStack.addElement(Integer.toString(lastColor));
    }
  
   if (colorStack.size() >= which + offset2) {
       g.setColor(Integer.parseInt(
               colorStack.elementAt(which + offset2).toString()));
   }

  
  if (start == -1)
      { 
      start = 0;
      // No tags present: draw the whole line
      drawText(str, x + tokenX, tokenY, g);
      }
  else
      {
      if (end == -1)
          end = this.currentLine.length();

      line2 = this.currentLine.substring(0, start);
      // Check which token we are drawing
      tok = this.currentLine.charAt(start + 1);
      tokenX = measureWidth(line2);
      drawText(line2, x, tokenY, g);
      }
      
      
     // Each segment runs from just after its tag to the next '~' or the end of the line.
     while (start != - 1)
  {
  
       switch (tok)
         {
  		case 'b':
        line2 = this.currentLine.substring(start + 2, end);              
        boldFont = Font.getFont(Font.FACE_SYSTEM,
          Font.STYLE_BOLD,
          Font.SIZE_SMALL);

        // Bold stays set until a ~d tag or the end of drawPage.
        g.setFont(boldFont);

        drawText(line2, x + tokenX, tokenY, g);

        	tokenX += boldFont.stringWidth(line2);
       break;

        case 'u':
        line2 = this.currentLine.substring(start + 2, end);
        drawUnderlined(line2, x + tokenX, tokenY, 1, g);
        tokenX += measureWidth(line2);                          
        break;

		case 'l':
        line2 = this.currentLine.substring(start+2, end);                              
        drawUnderlined(line2, x + tokenX, tokenY, 2, g);
        
		tokenX += measureWidth(line2);
        break;
		
        case 'd':                                  
        line2 = this.currentLine.substring(start + 2, end);
        g.setColor(currentColor);                                   
        g.setFont(normalFont);
       drawText(line2, x + tokenX, tokenY, g);
       tokenX += measureWidth(line2);
       lastColor = currentColor;
                                          
        break;

        case 'c':
        line2 = this.currentLine.substring(start + 2, end);
        // Example: "~c(FF0000)red" sets colour 0xFF0000 and draws "red"; the text starts ten
        // characters after the '~'.
        int color = Integer.parseInt(line2.substring(1,7),16);
        line2  = this.currentLine.substring(start + 10, end);
        g.setColor(color);
        drawText(line2, x + tokenX , tokenY, g);

        tokenX += measureWidth(line2);
        lastColor = color;
         
        break;

        case 'p':
        line2 = this.currentLine.substring(start + 3, start + 3 + 3);
        int index = Integer.parseInt(line2);
        if (images[index] == null) {
        	break;
        }
       int imageXPos = 0;
       if (start == 0) {
	        // Images are centred within the maxWidth of the last wrapText call: maxWidth 120 and a
	        // 40 px image give x + 40. After text they drop one font height, matching the extra
	        // blank line reserved.
	        imageXPos = (maxWidth >> 1) - (images[index].getWidth() >>  1);
	        g.drawImage(images[index] , x + imageXPos, tokenY , 0);
        } else {	
	        imageXPos = (maxWidth >> 1) - (images[index].getWidth() >>  1);
	        g.drawImage(images[index] , x + imageXPos, tokenY + normalFont.getHeight() , 0);
        }
         
        break;

         } // end of switch
        // We need to check for the next occurence and then proceed
    start = this.currentLine.indexOf("~", start + 1);
         
    // When no '~' is left, start is -1 and this reads character 0, which exists because empty
    // lines returned earlier.
    tok = this.currentLine.charAt(start + 1); // Character following the tilde
         
    end = this.currentLine.indexOf("~", start + 1);
                        
    if (end == -1)
        end = this.currentLine.length();
         
    }
   
  // The colour in effect on entry is restored for the caller.
  g.setColor(currentColor);
  
  if(colorStack.size() == which + offset2) {
      colorStack.addElement(Integer.toString(lastColor));
  }
  }

    /**
     * pageIndex is the index of the first line to draw, not a page number.
     */
    public final void drawPage(Vector lines, int pageIndex,  int ulx, int uly, 
              int width, int height, Graphics g) {

		int normalFontHeight = normalFont.getHeight();
		// Example: height 100, font height 14 and lineSpacing 6 fit 5 lines.
		linesPerPage = height / (normalFontHeight + lineSpacing);

		int numLines = lines.size();
		if (!AdMidlet.simpleWrapping) {
			numLines -= 2;
		}

		
		int offsetX = 0;
		int start = pageIndex;

		String states = lines.elementAt(lines.size() - 1).toString();

		if (numLines >= linesPerPage) {
			for (int i = 0; i < linesPerPage && i + start < numLines; i++) {
				if (centered) {
					// Adding back the tag width centres only the visible text. Example: width 100
					// and a line measuring 60, of which 10 is tag characters, give offsetX 50 and
					// a shift of 25.
					offsetX = width - measureWidth(lines.elementAt(
							start + i).toString())
							+ parseTagNumber(states, start + i);
				} else {
					offsetX = 0;
				}	  
			
				
			if (interpretTags) {
				drawFormattedLine(lines.elementAt(start + i).toString(), ulx
						+ offsetX / 2, uly + baseOffsetY, i - start, i, start, g);
			} else if (!interpretTags) {
				drawText(lines.elementAt(start + i).toString(), ulx + offsetX
						/ 2, uly, g);
			}
			uly += (normalFontHeight + lineSpacing);
		}
	} else {
		for (int i = 0; i < numLines; i++) {
			if (centered) {
				offsetX = width - measureWidth(lines.elementAt(i).toString())
						+ parseTagNumber(states, i);
			} else {
				offsetX = 0;
			}

			if (interpretTags) {
				drawFormattedLine(lines.elementAt(start + i).toString(), ulx
						+ offsetX / 2, uly, i - start, i, start, g);
			} else if (!interpretTags) {
				drawText(lines.elementAt(start + i).toString(), ulx + offsetX / 2, uly, g);
			}
			uly += (normalFontHeight + lineSpacing);
		}		
	}
	// Restores the normal font after a ~b line.
	g.setFont(normalFont);		
}		
}
