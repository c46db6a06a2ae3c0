/*
 * Finds the next or previous event image in the viewer's current State and moves to it, running
 * once on its own thread. run locks the State and calls incrementEvent or decrementEvent, then
 * either adds the found image through the parent or hands back the snapshot taken in the
 * constructor, and always reports to the parent at the end. Both searches step through the files
 * of the current minute, then jump to later or earlier event minutes of the hour, then to the
 * neighbouring hour and date. At the end of the data they either wrap around or stop. Cancellation
 * works by end() clearing blinker, which the searches poll between steps.
 */
import javax.swing.JOptionPane;

/** Thread to load images with events for review
 *
 */
public class EventSearchThread implements Runnable {
    Playback parent;
    
    /**
     * Snapshot of the state when the search began, handed back to the parent whenever the search
     * fails, is cancelled or throws.
     */
    protected State origState;
    
    //indicates that search will move forward through images
    protected boolean forward = true;
    /**
     * Copied from the parent at construction; when true, reaching the end of the data wraps to the
     * other end instead of asking the user or showing a warning.
     */
    protected boolean cycle = false;
    protected boolean DEBUG = true;
    
    /**
     * Set to the running thread by run and cleared by end or stopThread; it is volatile so a clear
     * from another thread is seen by the polling loops, and null means stop.
     */
    protected volatile Thread blinker;
    
    
    //////////////////////////////////////////////////////////////////////
    
    
    public void debug(String s) {
        if (DEBUG)
            System.out.println("EventSearchThread."+s);
    }
    
    
    /**
     * Keeps a clone of origState rather than the caller's reference, for resetState to hand back
     * later.
     */
    EventSearchThread(Playback parent,
            boolean forward,
            State origState) {
        this.parent = parent;
        this.cycle = parent.cycle;
        this.DEBUG = Playback.DEBUG;
        this.origState = (State) origState.clone();
        this.forward = forward;
    }
    
    
    /**
     * Interrupts before clearing, so a blocked thread can wake and the search loops see stopped()
     * at their next check.
     */
    public void end() {
        if (blinker!=null) blinker.interrupt();
        blinker = null;
    }
    
    
    /**
     * true is passed only when an image was found and added, which tells the parent to update the
     * slideshow; otherwise the parent is told that stop was pressed.
     */
    private void stopThread(boolean updateSlideshowIfStopped) {
        blinker = null;
        if (updateSlideshowIfStopped)
            parent.eventSearchStop();
        else
            parent.setStopPressedFromEvent();
    }
    
    
    private boolean stopped() {
        return blinker==null;
    }
    
    
    /**
     * Compares references, so the snapshot is handed over unless it is already the current state;
     * always returns true.
     */
    private boolean resetState() {
        if (origState!=currState())
            parent.setCurrState(origState);
        return true;
    }
    
    
    private State currState() { return parent.currState; }
    private boolean addImage() { return parent.addImage(); }
    
    private String currentFile() { return currState().getFile(); }
    private int getNumFiles() { return currState().getNumFiles(); }
    private int getNumMinutes() { return currState().getNumMinutes(); }
    private int getNumHours()   { return currState().getNumHours(); }
    private int getNumDates() { return currState().getNumDates(); }
    
    private int getNumEvents() { return currState().getNumEvents(); }
    
    /**
     * Steps one file in the search direction; prevFile steps the opposite way.
     */
    private boolean nextFile()  {
        return forward?
            currState().incrementFile(true):
            currState().decrementFile(true,true);
    }
    
    private boolean prevFile() {
        return !forward?
            currState().incrementFile(true):
            currState().decrementFile(true,true);
    }
    
    private boolean earlierFile() {
        return currState().decrementFile(true,true);
    }
    
    private boolean laterFile() {
        return currState().incrementFile(true);
    }
    
    private boolean nextEvent()   {
        return forward?
            incrementEvent():decrementEvent();
    }
    
    
    /**
     * True when the current file name has e as its third character.
     */
    private boolean atEvent()   {
        return DirFormat.isEventFilename(currentFile());
    }
    
    
    private boolean atTrigger() {
        return DirFormat.isEventTriggerFilename(currentFile());
    }
    
    
    /** Move to next trigger image in currState.
     * @param forward whether to go forward or backward
     */
    private boolean moveToNextTrigger(boolean forward) {
        // Steps one file at a time until a trigger image is reached or a step fails; the result is
        // true only when it ends on an event image.
        debug("moveToNextTrigger("+forward+")");
        boolean match = forward?
            laterFile():earlierFile();
        while (match && !atTrigger())
            match = forward?
                laterFile():earlierFile();
        
        return atEvent()?match:false;
    }
    
    
    /** Move to next trigger image in currState in chosen direction
     */
    private boolean moveToNextTrigger() {
        return moveToNextTrigger(forward);
    }
    
    /* run() used for threaded mode
     */
    public void run(){
        // Records the running thread, so stopped() stays false until end or stopThread clears it.
        blinker = Thread.currentThread();
        boolean updateSlideshowIfStopped = false;
        if (currState()==null) {
            debug("run(): stopping thread: no first image");
            stopThread(false);
            return;
        }
        // The lock is on the State object that is current at entry; the search changes that object
        // in place while holding the lock.
        synchronized (currState()) {
            try {
                if (forward?incrementEvent():decrementEvent()) {
                    // A match found after cancellation is discarded and the snapshot is handed
                    // back.
                    if (!stopped()) {
                        addImage();
                        updateSlideshowIfStopped = true;
                    } else {
                        resetState();
                    }
                } else {
                    resetState();
                }
            } catch (Exception exc) {
                // Any exception restores the snapshot; the finally block still notifies the
                // parent.
                debug("run(): stopping event search: "+exc);
                exc.printStackTrace();
                resetState();
            } finally {
                stopThread(updateSlideshowIfStopped);
            }
        }
    }
    
    
    
    
    
    /* incrementEvent()
     * Searches forward for the next image that belongs to an event.
     * When the last available image is reached, the search either wraps
     * around to the start (cycle) or asks the user whether to check for
     * new images.
     *
     * @return true if an event image was found
     */
    private boolean incrementEvent() {
        debug("incrementEvent("+currState()+")");
        boolean firstHour = true;
        int n = JOptionPane.YES_OPTION;
        while (n==JOptionPane.YES_OPTION && !stopped()) {
            debug("incrementEvent():start of loop");
            // The minute before this pass, used below to find the next event minute of the hour.
            String minute = currState().getMinute();
            currState().checkDatabase(true);
            if (stopped()) return false;
            debug("incrementEvent(): index = "+currState().getFileIndex());
            if (currState().getFileIndex()>=0) { //not going to before first image
                // On the first pass, skip the rest of the event the search started in, so the same
                // event is not found again.
                if (firstHour) {
                    if (atEvent()) {
                        while (currState().files.increment() && atEvent())
                            ;
                    }
                }
                if (!atEvent()) {
                    while (currState().files.increment()) {
                        if (atEvent()) {
                            debug("incrementEvent(): event at "+currState());
                            return true;
                        }
                    }
                } else {
                    // On later passes, after a jump to an event minute, being on an event image is
                    // already a match; on the first pass it means the skip ran off the end of the
                    // minute, so the hour is searched instead.
                    if (!firstHour)
                        return true;
                }
            }
            
            firstHour = false;
            debug("incrementEvent():checking hour "+currState().getHour()+
                " after minute "+minute);
            if (getNumEvents()<=0) {
                debug("  no events in this hour");
            } else {
                debug("  events in: "+currState().events);
                String currEvent = currState().getFirstEvent();
                currState().events.setIndex(0);
                
                // The increment runs before the comparison, so currEvent still holds the previous
                // entry when compared. For minute "12" and events "05","12","30", currEvent
                // becomes "12", then "30", then the increment fails; "12" < "30", so minute "30"
                // is set.
                while (currState().events.increment() &&
                    minute.compareTo(currEvent)>=0)
                    currEvent = currState().getEvent();
                
                if (minute.compareTo(currEvent)<0) {
                    debug("incrementEvent():event found in minute "+currEvent);
                    currState().setMinute(currEvent);
                    // firstHour is now false, so the next pass accepts the first event image of
                    // that minute.
                    continue;//start of loop, state is set to image at this time
                }
            }
            
            
            debug("incrementEvent():failed to find event in date "+
                currState().getDate()+" hour "+currState().getHour());
            
            // Next hour: its minutes are loaded from index 0, and the minute is read again at the
            // top of the loop.
            if (currState().hours.increment()) {
                //continue on loop to check next hour
                if (!stopped()) {
                    currState().getMinutes(0);
                    if (stopped()) return false;
                }
                debug("incrementEvent():next hour loaded, back to start of loop");
                
            } else if (currState().dates.increment()) {
                //continue on loop to check next date
                if (!stopped()) {
                    // Next date: hours and then minutes are loaded from index 0, with a
                    // cancellation check after each load.
                    currState().getHours(0);
                    if (stopped()) return false;
                    currState().getMinutes(0);
                    if (stopped()) return false;
                }
                debug("incrementEvent(): next date loaded, back to start of loop");
            } else {
                //End check of last hour has occurred
                if (!cycle) {
                    //see if there is new data
                    n = JOptionPane.showConfirmDialog(parent,
                        "Last event.\nCheck for new images?","Last Event",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                    // Any answer but Yes ends the loop and returns false; Yes reloads the dates at
                    // the current date, hour, minute and file indexes and searches again.
                    if (n==JOptionPane.YES_OPTION) {
                        if (stopped()) return false;//escape if required
                        
                        State s = currState();
                        int hour = s.getHourIndex();
                        int min = s.getMinuteIndex();
                        int file = s.getFileIndex();
                        int date = s.getDateIndex();
                        currState().updateDates(date,hour,min,file);
                    }
                    debug("incrementEvent():new ftp data loaded, back to start of loop");
                } else {//recycle
                    debug("incrementEvent():reached last file, going to start");
                    if (stopped()) return false;//escape if required
                    // Wraps to the start of the data; if that image is not an event, the loop
                    // carries on from there.
                    currState().updateDates(true);
                    if (stopped()) return false;//escape if required
                    if (atEvent())
                        return true;
                }
            }
        }
        // Reached when the user does not answer Yes or the search was stopped.
        return false;
    }
    
    
    
    
    
    
    
    
    
    
    /* decrementEvent()
     * Searches backward for the previous event and moves to its
     * trigger image.
     *
     * @return true if an event image was found
     */
    private boolean decrementEvent() {
        debug("decrementEvent("+currState()+")");
        boolean firstHour = true;
        // Unlike incrementEvent, minute is kept across passes and changes only when the hour, date
        // or event minute changes.
        String minute = currState().getMinute();
        while (!stopped()) {
            
            
            currState().checkDatabase(false);
            if (stopped()) return false;
            if (currState().getFileIndex()>=0) { //not going to before first image
                if (firstHour) {
                    // First pass: step back past the event the search started in.
                    if (atEvent()) {
                        while (currState().files.decrement() && atEvent())
                            ;
                    }
                }
                // Scans back for an event image, then keeps stepping back within that event to its
                // trigger image; the result is false if that walk leaves the event images or
                // cannot step further.
                if (!atTrigger()) {
                    while (currState().files.decrement()) {
                        if (atEvent()) {
                            debug("decrementEvent(): event at "+currState());
                            //search earlier until the trigger image
                            debug("decrementEvent():now going to trigger image");
                            boolean triggerFound = true;
                            while (triggerFound && atEvent() && !atTrigger()) {
                                triggerFound = currState().decrementFile(true,true);
                            }
                            if (!atEvent())
                                return false;
                            return triggerFound;
                        }
                    }
                } else {
                    // On later passes, landing on a trigger image is a match.
                    if (!firstHour)
                        return true;
                }
            }
            
            
            firstHour = false;
            
            debug("decrementEvent():checking hour "+currState().getHour()+
                " before minute "+minute);
            
            if (getNumEvents()<=0) {
                debug("decrementEvent():no events in this hour");
            } else {
                debug("decrementEvent():events in: "+currState().events);
                // Starts from the last event minute and moves back while minute <= currEvent. For
                // minute "30" and events "05","12","30", currEvent goes from "30" to "12"; "30" <=
                // "12" fails, and "30" > "12", so minute "12" is set.
                currState().events.setLastIndex();
                String currEvent = currState().getEvent();
                while (currState().events.decrement() &&
                    minute.compareTo(currEvent)<=0)
                    
                    currEvent = currState().getEvent();
                if (minute.compareTo(currEvent)>0) {
                    debug("decrementEvent(): event in minute "+currEvent);
                    currState().setMinute(currEvent);
                    // Keeps the comparison minute in step with the new position for the next pass.
                    minute = currEvent;
                    continue;//go back to start of loop, state header now at this event
                }
            }
            
            
            debug("decrementEvent():failed to find event in date "+
                currState().getDate()+" hour "+currState().getHour());
            
            //check previous hour
            //continue on loop to prev hour need to also set minutes
            if (currState().hours.decrement()) {
                debug("hours decremented to "+currState().getHour());
                if (!stopped()) {
                    // Loads the minutes of the previous hour and reads the minute again, so the
                    // next pass searches that hour.
                    currState().getMinutes(61);
                    minute = currState().getMinute();
                    if (stopped()) return false;
                }
                debug("decrementEvent():prev hour loaded, back to start of loop");
                
            } else if (currState().dates.decrement()) {
                //continue on loop to prev date need to also set hours and minutes
                if (!stopped()) {
                    // Previous date: loads its hours and then its minutes, and reads the minute
                    // again afterwards.
                    currState().getHours(25);
                    if (stopped()) return false;
                    currState().getMinutes(61);
                    if (stopped()) return false;
                    minute = currState().getMinute();
                }
                debug("decrementEvent():prev date loaded, back to start of loop");
            } else { //reached startDate
                //End check of first hour
                if (!cycle) {
                    //no previous data to reload
                    parent.showWarning("Earliest Event", "No earlier event images are available");
                    // Without cycle, reaching the start of the data ends the search after the
                    // warning.
                    return false;
                } else {
                    debug("decrementEvent():reached first file, going to last file");
                    if (stopped()) return false;//escape if required
                    // Wraps to the end of the data; if the image there is not an event, the loop
                    // keeps searching back.
                    currState().updateDates(false);
                    if (stopped()) return false;
                    if (atEvent()) {
                        debug("decrementEvent(): event at "+currState());
                        return true;
                    }
                }
            }
        }
        // Reached only when the search was stopped.
        return false;
    }
    
    
}
