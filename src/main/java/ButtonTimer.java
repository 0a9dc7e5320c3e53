// Class for generating events for button pushes that allows the button
// to generate a button push event when the button is held.  Once the button
// has been held for m_DelayInterval, the button will begin generating
// button pushes every m_RepeatInterval milliseconds.

public class ButtonTimer extends Thread
{
    // amount of time we will wait from the beginning of the press
    // before generating the next button push event (in milliseconds).
    private final long m_DelayInterval = 500;

    // amount of time between generating button push events from the
    // time the delay interval has gone by (in milliseconds).
    private final long m_RepeatInterval = 50;

    // button we will generate the event for
    private ImageButton m_Button;

    // flag to tell whether the thread is running
    private boolean m_bRunning = true;

    // constructor; starts the timer thread for the given button
    public ButtonTimer(ImageButton Button)
    {
	m_Button = Button;

	// Starting here means construction itself begins timing the press, so the timer is created
	// when the button goes down.
	start();
    }

    // indicate whether the thread has been quit or not.
    public synchronized boolean Running()
    {
	return(m_bRunning);
    }

    // this will cause the thread to stop running once a push under way is done.
    public synchronized void quit()
    {
	m_bRunning = false;

	interrupt();
    }

    // this runs until running is set to false, notifying the button of 
    // every press, waiting for intervals
    public void run()
    {
	try
	{
	    // The first repeat comes only after the 500 ms delay. Holding for one second then gives
	    // events at about 500, 550, ... 1000 ms, roughly eleven.
	    Thread.sleep(m_DelayInterval);

	    // Running() is synchronized so the flag cleared by quit() is seen here.
	    while(Running())
	    {
		m_Button.event();

		Thread.sleep(m_RepeatInterval);
	    }
	}

	catch(InterruptedException e) { }
    }
}
