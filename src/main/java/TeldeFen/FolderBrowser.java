/*
 * Shows a scrollable list of file system roots on a Canvas, then the subfolders and .mp3 files of
 * each folder, and lets the user walk through them with keys or taps. changeDirectory is the only
 * place that rebuilds the parallel vectors entryNames and entryTypes from pathParts, and it saves
 * each folder URL to the record store "FPLastOpenedDir", which the constructor uses to resume.
 * Each key or tap changes the selection, folder or menu state and then asks for a repaint. paint
 * renders the list off-screen through renderScreen and, after a folder change, slides it over the
 * previous image across several repaints. A two-band popup hands the chosen mode to
 * midlet.openPlayer.
 */
package TeldeFen;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class FolderBrowser extends Canvas
{
    private Enumeration rootEntries;	

    /**
     * Scratch loop counter shared by renderScreen, changeDirectory and getSelectedPath; it carries
     * nothing between calls.
     */
    private int rowIndex;
    /**
     * Display names of the listed entries, matched to entryTypes by index: folders (each ending in
     * "/") come before .mp3 files, and at the top level these are the roots.
     */
    private Vector entryNames;
    /**
     * Long per entry: 0 for a root or folder that can be entered, 1 for an .mp3 file.
     */
    private Vector entryTypes;
    private Vector pathParts;
    	
    /**
     * Index into entryNames of the highlighted row; keyPressed keeps it between topIndex and
     * topIndex + visibleRows - 1.
     */
    private int selectedIndex = 0;				
    /**
     * Selection at the moment a folder was last entered; LEFT restores it, clamped, after going
     * back up.
     */
    private int previousIndex = 0;				

    private int visibleRows;
    /**
     * Pixel height of one row, stretched by renderScreen so that visibleRows rows fill the screen
     * height.
     */
    private int rowHeight;
    private int topIndex = 0;					

    private int screenWidth;
    private int screenHeight;

    /**
     * Set by drawSlide on the frame where the slide reaches offset 0; the next paint clears it
     * together with animating.
     */
    private boolean animationDone = false;		
    private boolean animating = false;			
    /**
     * drawSlide compares this with ==, which matches because it is only ever assigned string
     * literals, and Java interns those.
     */
    private String slideDirection = "right";		

    private String errorMessage = "";

    public Display display;
    public spark midlet;
    
    /**
     * Pixels still to slide; 0 means no slide is running.
     */
    private int slideOffset = 0;			
    /**
     * 0 hides the popup menu; 1 and 2 show it with the upper or the lower band highlighted.
     */
    public int menuState = 0;					
    private Image currentImage;				
    private Image previousImage;


    /**
     * Rebuilds pathParts from a saved folder URL so browsing resumes there. A null path leaves
     * pathParts empty, so the roots are listed. Any exception is swallowed.
     */
    public FolderBrowser( final String startPath )
    {
		  pathParts = new Vector();
			
		  try
		  { 			
			if( startPath == null )
			{
				// folder is not set yet, this is first run
				return;
			}					
				
			// open the folder passed as argument 				   
			FileConnection fc = (FileConnection) Connector.open( startPath, Connector.READ );		

			// parse the path
			if( fc.exists() )
			{
				// check for "file://"
				String relativePath;
				if( startPath.startsWith("file://") )
		
				{
					
					relativePath = startPath.substring( 8 );


				} 
				else 
				{
					
					relativePath = startPath;    
					
				}

				char chars[] = relativePath.toCharArray();
				StringBuffer sb = new StringBuffer("");

				// Splits on '/' and keeps each non-empty segment with its slash, so "E:/Music/"
				// gives ["E:/", "Music/"]; repeated slashes add no empty parts, and text after the
				// last slash is not added.
				for( int charIndex = 0; charIndex < chars.length; charIndex++)
				{
				    if ( chars[charIndex] == '/' )
				    {
						if ( sb.length() > 0 )
						{
							pathParts.addElement( sb.toString() + "/" );
						}
						sb = new StringBuffer();					
				    } 
				    else 
				    {
						sb.append(chars[charIndex]);
				    }
				}    

				// check if path is a file or folder
				String entryName;
				// changeDirectory appends its argument again, so the last part is taken off first
				// to avoid a duplicate.
				entryName = (String) pathParts.lastElement();
				pathParts.removeElementAt( pathParts.size() - 1 );
				if( fc.isDirectory() == true )
				{
					changeDirectory( entryName );
				}
			}        
	    	    	 fc.close();
		  } catch( Exception ex) {

		  
		  }		
    
	} // public FolderBrowser( final String startPath )


	/**
	 * Runs the slide as a chain of repaints and draws the popup menu last, on top of whatever was
	 * drawn.
	 */
	public final void paint( Graphics g )
	{  
		
		// if the components are not off-screen yet 
		// then do this BEFORE the animation is set up and displayed
		if( slideOffset == 0)
		{ 
			// if animation is not done, then draw it
			if( animationDone == false )
			{				
				if ( currentImage != null )
				{
					// Must come before renderScreen, which overwrites currentImage, so that the
					// outgoing screen is kept for the slide.
					previousImage = currentImage;
				}				
	
				currentImage = renderScreen();
				
				// animate only when changing folders
				if ( animating == true )
				{
					// The two screens start a full width apart; with a 240-pixel screen the
					// offsets run 240, 200, 160, 120, 80, 40, 0, which is seven frames.
					slideOffset = screenWidth;
					drawSlide( currentImage, previousImage, g, slideOffset );												
				} 
				else 
				{
					g.drawImage(currentImage, 0, 0, Graphics.TOP | Graphics.LEFT) ;
				}
			} 
			else 
			{
				// Reached on the repaint after the last slide frame; only the flags are reset
				// here, and the next paint renders normally.
				animationDone = false;
				animating = false;
			} 
		} 
		else 
		{ 
			// advance the slide animation
			slideOffset -= 40;
			drawSlide( currentImage, previousImage, g, slideOffset );

			// A width that is not a multiple of 40 overshoots: 176 gives 136, 96, 56, 16, -24.
			// drawSlide draws -24 as 0, and this line resets the field.
			if( slideOffset < 0 )
			{
				slideOffset = 0;
			}				
		}				
	
		// the menu

		if(menuState > 0)

		{

			// draw a shadow
			g.setColor( 0x000000 );  // black shadow
			// The box is half the width wide and 0.3 of the width tall, both taken from the width,
			// and centred; a 240x320 screen gives a 120x72 box at (60, 124), with the shadow 5
			// pixels down and to the right.
			g.fillRoundRect( ((int) ((screenWidth - (0.5 * screenWidth)) /2))+5, ((int) ((screenHeight - (0.3 * screenWidth)) /2))+5,(int) ( 0.5 * screenWidth),(int) ( 0.3 * screenWidth),15,15 );

			// filling

			g.setColor(0x3333aa);



			g.fillRoundRect(((int) ((screenWidth - (0.5 * screenWidth)) /2)), ((int) ((screenHeight - (0.3 * screenWidth)) /2)), (int) (0.5 * screenWidth), (int) (0.3 * screenWidth), 15, 15);

			// add a border

			g.setColor(0xaaaa66);
			g.drawRoundRect((int)((screenWidth - (0.5*screenWidth))/2), (int)((screenHeight - (0.3*screenWidth)) / 2), (int) (0.5*screenWidth), (int) (0.3 * screenWidth), 15, 15);



			// first selection
			
			if( menuState == 1 )
				g.setColor( 0xffff00 );  // yellow highlight
			else 
				g.setColor( 0x3333aa ); // background otherwise

			// Upper band, from 6 pixels inside the top of the box down half the box height; on
			// 240x320 that is y 130 to 166.
			g.fillRect((int) ((screenWidth - (0.5*screenWidth))/2)+6,(int) ((screenHeight - (0.3*screenWidth))/2)+6,(int) (0.5*screenWidth) -12,(int) (0.3*screenWidth)/2);

			

			// second selection

			if( menuState == 2 )
				g.setColor( 0xffff00 );  // yellow highlight
			else 
				g.setColor( 0x3333aa ); // background otherwise

			// Lower band, from the vertical centre of the screen and 6 pixels shorter than half
			// the box; on 240x320 that is y 160 to 190. menuState 2 highlights it, and FIRE then
			// passes shuffle as true.
			g.fillRect(((int) ((screenWidth - (0.5 * screenWidth)) / 2))+6, screenHeight/2, (int)(0.5*screenWidth)-12, ((int) ((0.3*screenWidth)/2))-6);

			// the fonts

			g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
			
			
			// two options

			// Type 1. One by One

			if (menuState == 2)
				g.setColor(0xffffff)  ;// White highlight
			else
				g.setColor(0x000000); // Black

			g.drawString("One by One",screenWidth/2, (screenHeight/2)-6, Graphics.HCENTER|Graphics.BOTTOM);
		

			// Type 2. Random


			if ( menuState == 1 )

				g.setColor( 0xffffff );  // white highlight
			else 
				g.setColor( 0x000000 ); // black otherwise

			g.drawString("Random", screenWidth/2, (int)(screenHeight + (0.3 * screenWidth))/2 - 6, Graphics.HCENTER|Graphics.BOTTOM);

		}	

		
	} // public final void paint( ... )


	/**
	 * Paints the list into a new screen-sized image, stores it in currentImage and returns it. At
	 * the top level it relists the roots from FileSystemRegistry on every call.
	 */
	private Image renderScreen()
	{

		// initialize the folder navigator when application is started
			if( pathParts.size() == 0 )
			{

				rootEntries = FileSystemRegistry.listRoots();
				entryNames = new Vector();
				entryTypes = new Vector();
	
				while( rootEntries.hasMoreElements() )
				{
					String rootEntry = rootEntries.nextElement().toString();
							
					entryNames.addElement( rootEntry );
					// Roots get type 0 so they show ">" and can be entered like folders.
					entryTypes.addElement( new Long( 0 ) );

				}

			}		
		
			try
			{
			   

				// create an image item
				screenWidth = this.getWidth();
				screenHeight = this.getHeight();

				Font f = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ); 
				rowHeight = f.getHeight();
				
				currentImage = Image.createImage( screenWidth, screenHeight );
				Graphics img = currentImage.getGraphics();

				// set background color to white
				img.setColor( 0xffffff );
				img.fillRect(0, 0, screenWidth, screenHeight);

				// how many rows of text can be displayed
				visibleRows = (int)Math.floor( (double)screenHeight / (rowHeight+8) );

				// visibleRows is floor(height / (font height + 8)), capped at the entry count, and
				// rowHeight becomes height / visibleRows; a 320-pixel screen with a 20-pixel font
				// gives 11 rows, but 4 entries give 4 rows of 80 pixels.
				if( visibleRows > entryNames.size() )
				{
					visibleRows = entryNames.size();
				}

				// An empty folder gives 0 rows, and setting rowHeight to 0 avoids dividing by
				// zero.
				if( visibleRows == 0) // make the row height equal, in case not enough items are shown
				{
					rowHeight = 0;
				} else 
				{
					rowHeight = screenHeight / visibleRows;
				}  

				img.setFont( f );
				
				// Draws from topIndex while rowIndex - topIndex <= visibleRows, which is up to
				// visibleRows + 1 rows; each label sits 4 pixels above the middle of its row.
				for( rowIndex = topIndex; rowIndex < entryNames.size() && rowIndex - topIndex <= visibleRows; rowIndex = rowIndex + 1 ) 
				{				    

				    img.setColor( 0xeeeeee );  // draw separator
		 
				    img.drawLine(0, (rowIndex - topIndex + 1) * rowHeight, screenWidth, (rowIndex - topIndex + 1) * rowHeight);
				    img.setColor( 0x000000 );  // black text

					// display form of the name
					String label = TextUtil.convertTitle( (String) entryNames.elementAt(rowIndex) );
				    img.drawString(label, 9, (rowIndex - topIndex + 1) * rowHeight - (rowHeight / 2) - 4, Graphics.LEFT | Graphics.TOP);				
				} 				

				// The selected row is covered by a blue bar and its label is redrawn in white on
				// top of it.
				if( entryNames.size() > 0 )
				{
					img.setColor( 0x6666ff );  // blue highlight
					img.fillRect(0, (selectedIndex - topIndex) * rowHeight, screenWidth, rowHeight);
					img.setColor( 0xffffff );  // white text
				
					// display form of the name
					String label = TextUtil.convertTitle( (String) entryNames.elementAt(selectedIndex) );			
					img.drawString( label, 9, (selectedIndex - topIndex + 1 )*rowHeight - (rowHeight / 2) - 4, Graphics.LEFT | Graphics.TOP  );
				
					if( ((Long)entryTypes.elementAt(selectedIndex)).longValue() == 0  )
					{
						img.drawString( ">", screenWidth - 9, (selectedIndex - topIndex + 1 )*rowHeight - (rowHeight / 2) - 4, Graphics.LEFT | Graphics.TOP  );			
					}
				} else {
					img.setColor( 0x888888 );  // darker gray text
					img.drawString( "[empty]", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE );
				} 				
			} 			
			catch( Exception ex )
			{
				errorMessage = "formImage: " + ex.getMessage();
				display.setCurrent( new Alert( errorMessage ), this );
			}
	
			return currentImage;
	}    
	
	
	/**
	 * Draws one slide frame, with a as the new screen and b as the previous one, slideOffset
	 * pixels apart so that together they cover the width. "left" brings a in from the right edge;
	 * any other value brings it in from the left. At offset 0 it marks the slide done. It always
	 * asks for another repaint, which drives paint's next frame.
	 */
	private void drawSlide( Image a, Image b, Graphics g, int slideOffset )
	{			
		// The clamp applies only to this local copy; paint clamps the field separately.
		if( slideOffset < 0)
		{
			slideOffset = 0; 
		}	
			
		try
		{
			if( slideDirection == "left" )
			{
				g.drawImage( a, slideOffset, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage( b, slideOffset - screenWidth, 0, Graphics.TOP | Graphics.LEFT);
			} 
			else 
			{
				g.drawImage(a, slideOffset * -1, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(b, screenWidth - slideOffset, 0, Graphics.TOP | Graphics.LEFT);
			}
		} catch( Exception ex)
		{
			errorMessage = "animation: " + ex.getMessage();
			display.setCurrent( new Alert( errorMessage ), this );
		}		

		if( slideOffset == 0 )
		{
			animationDone = true; // set flag, so animation is done
		}
			
		this.repaint();
	}
	
	
   	/**
   	 * With the menu open, a release inside the box opens the player, with shuffle when below the
   	 * vertical centre, and closes the menu; releases outside the box are ignored. Otherwise only a
   	 * release inside the highlighted row does anything, and only on a folder, so a tap never moves
   	 * the selection.
   	 */
   	protected final void pointerReleased(int x, int y)
   	{
   		if(menuState > 0)
	   	{
			if(y < (screenHeight-(0.3*screenWidth))/2 || y > (screenHeight+(0.3*screenWidth))/2 ||  x < (screenWidth-(0.5*screenWidth))/2 || x > (screenWidth+(0.5*screenWidth))/2 )
	   			return ;
	   		else {

				midlet.openPlayer(y > screenHeight / 2);
				
				menuState = 0 ;

				}

		} else {
			
			if( entryNames.size() > 0 ) 
			{
				if( y < (selectedIndex - topIndex) * rowHeight || y> (selectedIndex - topIndex+1) * rowHeight )
				{
					return;
				}	
				
				
				// if it is a folder, then enter the folder
				if( ((Long) entryTypes.elementAt(selectedIndex)).longValue() == 0 ) 
				{
					previousIndex = selectedIndex;
					
					changeDirectory( (String) entryNames.elementAt(selectedIndex) );			

					// Set after changeDirectory so the repaint below renders the new folder and
					// slides it in from the right.
					animating = true;
					slideDirection = "left";						
					
				} 
			}
		
		}
    		this.repaint();		
		
	}
 // protected final void pointerReleased(int x,int y)
 			 

    protected final void keyPressed(int keyCode)
    {    
	    // Whether or not the key is handled, the method ends with a repaint.
	    switch( getGameAction(keyCode) )
    	{
		  	// Inside the page the selection moves up. From the first entry it wraps to the last
		  	// and scrolls to the last page, so 15 entries with 11 rows give selectedIndex 14 and
		  	// topIndex 4. At the top of a scrolled page the page moves up one row. With the menu
		  	// open, UP and DOWN both toggle menuState between 1 and 2.
		  	case Canvas.UP:
		  	
		  		if( menuState == 0 ) {
		  	

	    			if( selectedIndex > topIndex )
	    			{
	    				selectedIndex--;
	   
	    			} 
	    			else 

	    			{
	    				if( selectedIndex == 0 && topIndex == 0 )
	    				{	    	
	    					selectedIndex = entryNames.size() - 1;
	    					if( entryNames.size() > visibleRows )
		    				{
		    					topIndex = entryNames.size()- visibleRows;
		    				}
	    				} 
	    				else 
	    				{
	    					if( topIndex > 0 && selectedIndex == topIndex )
		    				{
	    						topIndex--;	
	    						selectedIndex--;
	    					}
	    				}	    			
	    			}
		  	} else 

		  		if(menuState == 1)

		  		menuState = 2 ;
		  		else

		  		menuState = 1 ;
		   		
		    	break;		

		  	// Goes up one folder unless already at the roots, and slides in either case.
		  	// previousIndex is then clamped to the new list: past the end it becomes the last
		  	// index, and an empty list gives -1, which is raised to 0.
		  	case Canvas.LEFT:

		  		if( menuState == 0 )
		  		{
		  			// go up one folder
		  			if( pathParts.size() > 0 )
		  			{
		  				changeDirectory( ".." );
		  			}

		  			animating = true;
		  			slideDirection = "right";

		  			// restore the previously selected entry
		  			if( previousIndex > entryNames.size() - 1 )
		  				selectedIndex = entryNames.size() - 1;
		  			else
		  				selectedIndex = previousIndex;

		  			if( selectedIndex < 0 )
		  				selectedIndex = 0;
		  		}
		  		break;
	    
		  	// Moves down within the page. On the last entry it wraps to the first and resets the
		  	// page. On the last row of the page it scrolls one, so with 11 rows, topIndex 0 and
		  	// selectedIndex 10 become topIndex 1 and selectedIndex 11.
		  	case Canvas.DOWN:
			
		  		if( menuState == 0 ) {

	    			if( selectedIndex < ( topIndex + visibleRows - 1 ) && selectedIndex < entryNames.size() - 1)	    				
	    			{
	    				selectedIndex++;
	    			} 
	    			else 
	    			{
	    				if( selectedIndex == entryNames.size() - 1 )
	    				{
	    					selectedIndex = 0;
	    					topIndex = 0;
	    				} else if( selectedIndex == visibleRows + topIndex - 1 )
	    				{
	    						topIndex = topIndex + 1;
	    						selectedIndex++;
	    				}
	    			}
		  		} else
			
	
			if( menuState == 1 )

		  			menuState = 2 ;

		  		else
		 
		  		menuState = 1 ;
		    	break;			    	
	    
		     
	    	// With the menu open, menuState 2 opens the player with shuffle and 1 without, and the
	    	// menu closes; otherwise FIRE enters a selected folder and does nothing on a file.
	    	case Canvas.FIRE:   	    		    	

	    		if(menuState > 0)
	    		{
		    		midlet.openPlayer(menuState == 2);
		    		menuState = 0 ;
		    	} 
		    	else
		    	{ if( entryNames.size() > 0 ) {
   							// if it is a folder, then enter the folder
							if( ((Long) entryTypes.elementAt(selectedIndex)).longValue() == 0 )							
							{
								previousIndex = selectedIndex;
								
								changeDirectory( (String)entryNames.elementAt( selectedIndex ));		
																				
								animating = true;
								slideDirection = "left";
							} 
		    		}
		    	}
	    	break;	    
    	}

    	// re-render the display
    	this.repaint(); 		   

    } // protected final void keyPressed( int keyCode )



  
    /**
     * Applies one step to pathParts, rebuilds the folder URL and refills both entry vectors with
     * the selection at the top. At the roots it relists them and returns without touching the
     * record store. Otherwise it saves the URL as the only record of "FPLastOpenedDir" and lists
     * the folder in two passes, so folders come before .mp3 files.
     */
    private void changeDirectory( String selectedEntry )
    {

        FileConnection fc = null;
        Enumeration fileEnum = null;
        String newPath;
    
        // add the entry clicked to the end of the path, or go up one level for ".."
        
        if ( selectedEntry != ".." )    
        {	
        	// The != test only routes the ".." literal from keyPressed to the else branch, since
        	// equal literals are interned; names read from the file system are other String
        	// objects.
        	pathParts.addElement( selectedEntry );
        } 
        else 
        {
        	// remove last element
        	pathParts.removeElementAt( pathParts.size() - 1 );
        }

        // reconstruct a file path		
		newPath = "file:///";

		for ( rowIndex = 0; rowIndex < pathParts.size(); rowIndex = rowIndex + 1 ) {
		    newPath += (String) pathParts.elementAt( rowIndex );
		}
	          
		if ( pathParts.size() == 0 ) {
		    // back at the roots: list them, from the top
		    entryNames = new Vector();
		    entryTypes = new Vector();
		    for ( rootEntries = FileSystemRegistry.listRoots(); rootEntries.hasMoreElements(); ) {
		        entryNames.addElement( rootEntries.nextElement().toString() );
		        entryTypes.addElement( new Long( 0 ) );
		    }
		    selectedIndex = 0;
		    topIndex = 0;
		    return;
		} 

        // If opening fails, an alert is shown and fc and fileEnum stay null.
        try { 		    
            // Open directory
                  
            fc = (FileConnection) Connector.open(newPath, Connector.READ);

            fileEnum = fc.list("*", false);
        } catch (Exception ex) {
            display.setCurrent(new Alert("Error reading parent dir"), this);
        }

   	try
    	{
	    /* store last opened directory */
	    RecordStore rs = RecordStore.openRecordStore("FPLastOpenedDir", true);
	    byte[] recBytes = newPath.getBytes(); /* RMS needs byte[] */

	    // A new store numbers its first record 1, so the first call adds record 1 and later calls
	    // overwrite it; startApp in spark reads it back.
	    if (rs.getNumRecords() == 0)
		rs.addRecord(recBytes, 0, recBytes.length);
	    else
		rs.setRecord(1, recBytes, 0, recBytes.length); /* first (and only) record */
	    rs.closeRecordStore();
        }
	catch(Exception ex)
	{
	    ex.printStackTrace();  
	}

	
	    
    	entryNames = new Vector();
		entryTypes = new Vector();
   		
   		try
   		{
			
			// First pass keeps only names ending in "/"; the slash is stripped for
			// TextUtil.convertFileName, put back afterwards, and the entry gets type 0.
			if(fileEnum != null)
			{
			
				while(fileEnum.hasMoreElements())
				{
					String nameDecoded = "";
	
					int type = 0;  // 0 = file, 1 = folder
	
					String entryName = ((String) fileEnum.nextElement());
	
						
					if( entryName.endsWith("/") == true )				
					{
						entryName = entryName.substring( 0, entryName.length() - 1 );
						type = 1;
					}
					
					nameDecoded = TextUtil.convertFileName( entryName );
	
					
					if( type == 1 )
						nameDecoded += "/";
	
					if( type == 1 )
					{
						entryNames.addElement( nameDecoded );
						entryTypes.addElement(new Long(0));
						
					} 
					
				}
		    } 

			try
			{
				// Second pass lists the folder again and keeps slash-free names ending in ".mp3"
				// or ".MP3", unconverted and with type 1; a listing error leaves only the folders.
				Enumeration entries = fc.list("*", false);
	
				while( entries.hasMoreElements() )
				{
					String fileName = (String)entries.nextElement();
				
					int slashPos  = fileName.indexOf("/");

					if( (slashPos < 0) & (fileName.endsWith(".mp3") | fileName.endsWith(".MP3")) )
						
					{
						entryNames.addElement( fileName );
						entryTypes.addElement(new Long(1));
					} 
				} 			
			
			} catch(Exception ex) {
			
			}

	    	// When the folder could not be opened, fc is null here, so the outer catch shows a
	    	// "chdir" alert and the selection indices are left as they were.
	    	fc.close();

			selectedIndex = 0;
			topIndex = 0;
		} catch(Exception ex)
		{
			errorMessage = "chdir: " + ex.getMessage();

			display.setCurrent( new Alert( errorMessage ), this );
		}
			

    } // private void changeDirectory()
	
	
	public final String getSelectedPath()
	{
		String selectedFile = "file:///";
	       
		for( rowIndex = 0; rowIndex < pathParts.size(); rowIndex++)
		{
		    selectedFile = selectedFile + (String) pathParts.elementAt(rowIndex); 
		}
		// plus the selected entry
		String selectedEntry = (String) entryNames.elementAt( selectedIndex );

	
		
		selectedFile = selectedFile + selectedEntry;
		
		
		

		return selectedFile;
	    
	} // public final String getSelectedPath()	


}
