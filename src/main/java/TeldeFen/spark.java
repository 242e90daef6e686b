/*
 * MIDlet that connects a FolderBrowser and a PlayerCanvas to the display and handles their
 * commands. On first start it reads the last folder saved in record 1 of "FPLastOpenedDir" and
 * opens the browser there. openPlayer builds a player for the browser's selected path; the
 * player's Back command closes it and returns to the browser. pauseApp stops a player that is
 * showing.
 */
package TeldeFen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class spark extends MIDlet implements CommandListener 
{
	/**
	 * commandAction matches Play by its label and the others by identity, so the two "Back"
	 * commands stay separate objects that it tells apart.
	 */
	private Command playCommand = 
		new Command("Play", Command.SCREEN, 1);
	private Command backCommand = 
		new Command("Back", Command.BACK, 1);
	private Command playerBackCommand = 
		new Command("Back", Command.BACK, 1);		
	private Command exitCommand = 
		new Command("Exit", Command.EXIT, 2);
	   
    private Display display;

	private FolderBrowser browser;	
	private PlayerCanvas playerScreen;

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
    }
    
    /**
     * Acts only while a PlayerCanvas is showing: it stops playback, ignoring a MediaException,
     * marks the canvas paused and cancels its refresh task.
     */
    protected void pauseApp() 
	{
		Displayable current = display.getCurrent();

		if( current instanceof PlayerCanvas )
		{
			PlayerCanvas playerCanvas = (PlayerCanvas) current;
			
			try
			{
				playerCanvas.player.stop();
			} catch(MediaException ex)
			{
			}

			playerCanvas.paused = true;
			playerCanvas.refreshTask.cancel();
			playerCanvas.playerState = 5;						
		}
    }
             
    protected void startApp() 
	{
		// startApp also runs on resume after pauseApp; a non-null display means setup already ran,
		// so the existing screens are kept.
		if( display != null )
		{
			return;
		}

		//
		// first check if there is a saved folder to resume browsing from
		//
		String startPath = null;

		try 
		{
		    // Any failure leaves startPath null, and the browser then starts at the roots.
		    RecordStore rs = RecordStore.openRecordStore("FPLastOpenedDir",true);
		    if (rs.getNumRecords() > 0) {
			byte[] data = rs.getRecord(1); /* read first item */
			if (data != null)
			    startPath = new String(data);
		    }
		    rs.closeRecordStore();
		} 
		catch (RecordStoreFullException e) { } 
		catch (RecordStoreNotFoundException e) { } 
		catch (RecordStoreException e) { }
		catch (Exception e) { }
		
		// create the GUI 
		browser = new FolderBrowser( startPath );
		
	    display = Display.getDisplay(this);

		browser.addCommand(playCommand);
		browser.addCommand(backCommand);
	    browser.setCommandListener(this);
		browser.midlet = this;
		display.setCurrent( browser );
		// The browser uses display only for its alerts.
		browser.display = display; 
   } // public void startApp()	    

	public final void openPlayer(boolean shuffle)
	{
		String filename = browser.getSelectedPath();

		playerScreen = new PlayerCanvas( filename ); 
		playerScreen.addCommand(playerBackCommand);
		playerScreen.addCommand(exitCommand);		
		playerScreen.setCommandListener(this);
		display.setCurrent( playerScreen );
		playerScreen.display = display;
		playerScreen.shuffle = shuffle;
	}

    public void commandAction(Command c, Displayable s) 
	{  

		String label = c.getLabel();    

		// An .mp3 selection plays at once without shuffle; anything else opens the browser's menu
		// with the upper band highlighted.
		if (label.equals("Play") ) 
        	{ 			
				if( browser.getSelectedPath().toLowerCase().endsWith(".mp3") ) {
					
					openPlayer(false);	
				} else {
						browser.menuState = 1;
						browser.repaint();
				}		
	}

	if( c == playerBackCommand )
	{
	    if (playerScreen != null) {
		// Cancels the player's timer and closes the player before showing the browser again.
		playerScreen.timer.cancel();

		if (playerScreen.player != null)
		    playerScreen.player.close();
	    }

	    display.setCurrent( browser );
	}

	if ( c == backCommand ) 
	{
		// Back reuses keyPressed with key code -3, so its effect depends on the game action
		// getGameAction reports for that code.
		browser.keyPressed(-3);	    
	}

        if ( c == exitCommand ) 
        {
	    try
	    {
		destroyApp(false);
		notifyDestroyed();
	    } 
	    catch (MIDletStateChangeException ex) 
	    {
			ex.printStackTrace();
	    }
        }
        
    } // public void commandAction(Command c, Displayable s)


} // public class spark extends MIDlet implements CommandListener
