import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

/**
 * holds state information about the display and helper functions
 */
public class State implements Cloneable {
    /**
     * reference to parent
     */
    Playback parent;
    /**
     * cam list
     */
    protected Listing cams=null;
    /**
     * date list
     */
    protected Listing dates=null;
    /**
     * hour list
     */
    protected Listing hours=null;
    /**
     * minute list
     */
    protected Listing minutes=null;
    /**
     * filename list
     */
    protected Listing files=null;
    /**
     * event minute list
     */
    protected Listing events=null;
    /**
     * time formatter, new SimpleDateFormat("HH:mm:ss")
     */
    protected SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm:ss");
    /**
     * do we start at beg of dates?
     */
    boolean fromBeginning=true;
    /**
     * cycle through images when we hit end of list?
     */
    boolean cycle=false;

    private void debug(String s) {
        // Prints only when parent.DEBUG is set.
        if (parent.DEBUG) System.out.println("State."+s);
    }

    /**
     * state constructor
     * @param x parent
     */
    public State(Playback x) {
        super();
        // events is the only listing created here. The others stay null until first loaded, and
        // the -1 returns and null checks below depend on that.
        events=new Listing(60);
        parent=x;
        fromBeginning=x.fromBeginning;
        cycle=x.cycle;
    }

    /**
     * make new copy of this state and returns it
     * @return new state
     */
    public Object clone() {
        // The new State takes fromBeginning and cycle from parent, not from this state. Each
        // non-null listing replaces the one the constructor gave the copy.
        State s=new State(parent);
        if (cams!=null) s.cams=(Listing)cams.clone();
        if (dates!=null) s.dates=(Listing)dates.clone();
        if (hours!=null) s.hours=(Listing)hours.clone();
        if (minutes!=null) s.minutes=(Listing)minutes.clone();
        if (files!=null) s.files=(Listing)files.clone();
        if (events!=null) s.events=(Listing)events.clone();
        return s;
    }

    /**
     * returns a string representation of this state
     * @return state string
     */
    public String toString() {
        // Only a missing camera is written as "". Other missing parts appear as "null" through
        // string concatenation.
        return (getCam()==null ? "":getCam())+":"+getDate()+":"+getHour()
            +":"+getMinute()+":"+getFile();
    }

    /**
     * clears this state (wipes out all lists except cam list)
     */
    public void clear() {
        debug("clearing state");
        // The camera listing is kept; everything from dates down is emptied.
        clearDates();
    }

    /**
     * sets current cam and clears dates if necessary
     * @param s cam name
     * @return index of that value
     */
    public int setCam(String s) {
        if (hasCams()==false) return -1;
        int j=cams.getIndex();
        int k=cams.setIndex(s);
        // Lower listings are dropped only when the camera index actually changes.
        if (j!=k) clearDates();
        return k;
    }

    /**
     * sets cam index to 0
     * @return index set, or -1 if there are no cams
     */
    public int setFirstCam() {
        if (hasCams()==false) return -1;
        int j=cams.getIndex();
        int k=cams.setIndex(0);
        // Dates are cleared whenever the previous index was not 0.
        if (j!=0) clearDates();
        return k;
    }

    /**
     * sets minute index and clears files if necessary
     * @param s minute index
     * @return 0 if OK, -1 if minute is less than smallest value, 1 is greater
     */
    public int setMinute(String s) {
        int j=minutes.getIndex();
        int k=minutes.setIndex(s);
        // files is cleared only when a listed minute was found and it differs from the current
        // one.
        if ((k>=0) & (j!=k))
            clearFiles();
        if (k>=0) return 0;
        // If s is not listed, it is compared as a string with the first listed minute. If it comes
        // before, index 0 is set and -1 returned; otherwise index 59 is requested and 1 returned.
        if (s.compareTo(minutes.get(0))<0) {
            setMinuteIndex(0);
            return -1;
        } else {
            setMinuteIndex(59);
            return 1;
        }
    }

    /**
     * sets single date index value in state
     * @param i index to set
     */
    public void setDateIndex(int i) {
        dates.setIndex(i);
    }

     /**
     * sets single date index value in state
     * @param s string value of date to list
     */
    public void setDateIndex(String s) {
        dates.setIndex(s);
    }

    /**
     * gets number of file names
     * @return number of file names
     */
    public int getNumFiles() {
        // -1 means the listing was never loaded, as opposed to 0 for a loaded but empty one.
        if (files==null) return -1;
        return (files.size());
    }

    /**
     * gets number of events
     * @return number of events
     */
    public int getNumEvents() {
        if (events==null) return -1;
        return (events.size());
    }

    /**
     * gets number of minutes
     * @return number of minutes
     */
    public int getNumMinutes() {
        if (minutes==null) return -1;
        return (minutes.size());
    }

    /**
     * gets number of hours
     * @return number of hours
     */
    public int getNumHours() {
        if (hours==null) return -1;
        return (hours.size());
    }

    /**
     * gets number of dates
     * @return number of dates
     */
    public int getNumDates() {
        if (dates==null) return -1;
        return (dates.size());
    }

    /**
     * gets current file index
     * @return current file index
     */
    public int getFileIndex() {
        if (files==null) return -1;
        return files.getIndex();
    }

    /**
     * gets current minute index
     * @return current minute index
     */
    public int getMinuteIndex() {
        if (minutes==null) return -1;
        return minutes.getIndex();
    }

    /**
     * gets current hour index
     * @return current hour index
     */
    public int getHourIndex() {
        if (hours==null) return -1;
        return hours.getIndex();
    }

    /**
     * gets current date index
     * @return current date index
     */
    public int getDateIndex() {
        if (dates==null) return -1;
        return dates.getIndex();
    }

    /**
     * gets current event index
     * @return current event index
     */
    public int getEventIndex() {
        if (events==null) return -1;
        return events.getIndex();
    }

    /**
     * gets name of current camera
     * @return name of current camera
     */
    public String getCam() {
        if (cams==null) return null;
        return cams.get();
    }

    /**
     * returns true if cams are not null and number of cams > zero
     * @return true if cams are not null and number of cams > zero
     */
    public boolean hasCams() {
        return (cams!=null && cams.size()>0);
    }

    /**
     * gets current date string (always in format YYMMDD)
     * @return date string
     */
    public String getDate() {
        if (dates==null) return null;
        return dates.get();
    }

    /**
     * gets current date string (converted to US format, MM/DD/YY)
     * @return date string
     */
    public String getUSDateStr() {
        String n=getDate();
        // Converts YYMMDD to MM/DD/YY; "240315" gives "03/15/24". A null date throws here.
        String year=n.substring(0,2);
        String mon=n.substring(2,4);
        String day=n.substring(4);
        return mon+"/"+day+"/"+year;
    }

    /**
     * gets current time string (format HH:mm:ss)
     * @return time string
     */
    public String getTime() {
        return getHour()+":"+getMinute()+":"+getSecond();
    }

    /**
     * gets current hour string
     * @return hour string
     */
    public String getHour() {
        if (hours==null) return null;
        return hours.get();
    }

    /**
     * gets first event
     * @return first event
     */
    public String getFirstEvent() {
        // getMinutes(0) reloads minutes for the current hour and rebuilds events as a side effect.
        if (events==null) getMinutes(0);
        return events.get(0);
    }

    /**
     * gets event string
     * @return event string
     */
    public String getEvent() {
        if (events==null) {
            return null;
        }
        return events.get();
    }

    /**
     * gets minute string (after minutes have been set in this state)
     * @return minute string
     */
    public String getMinute() {
        if (minutes==null) {
            return null;
        }
        return minutes.get();
    }

    /**
     * gets second string
     * @return second string
     */
    public String getSecond() {
        String name=getFile();
        // The first two characters of the filename are the second, and "00" is used when no
        // filename is available.
        if (name==null || name.length()<2)
            return "00";
        return name.substring(0,2);
    }

    /**
     * gets image filename string
     * @return image filename
     */
    public String getFile() {
        // Without files or a valid index, the first file is used. getFile(int) loads the listing
        // when the field is null.
        if (files==null || getFileIndex()<0) {
            return getFile(0);
        } else {
            return getFile(getFileIndex());
        }
    }

    /**
     * gets type of current image
     * @return "normal" or "event"
     */
    public String getTypeStr() {
        if (DirFormat.isEventFilename(getFile())) {
            return "event";
        } else {
            return "normal";
        }
    }

    /**
     * returns true if current filename is for an event
     * @return true if current filename is for an event
     */
    public boolean isEventFile() {
        return DirFormat.isEventFilename(getFile());
    }

    /**
     * gets full directory string of current image file
     * @return Full directory string of current image file
     */
    public String getSource() {
        // Returns null unless every level has a current entry.
        if (dates==null || dates.get()==null || hours==null ||
            hours.get()==null || minutes==null || minutes.get()==null ||
            files==null || files.get()==null) return null;
        return (getCam()==null ? "" :
            getCam()+"/"+dates.get()+"/"+hours.get()
            +"/"+minutes.get()+"/"+ getFile());
    }

    /**
     * gets camera directories, calls clearDates(), and filters out any
     * that are not valid camera directories matching DirFormat.isCamFilename
     * @see  DirFormat#isCamFilename(Object)
     * @see  #getDates()
     * @return true if valid cameras are found
     */
    public boolean getCams() {
        if (cams!=null) cams.clear();
        cams=null;
        // Any old camera listing is emptied and dropped before relisting. clearDates() follows
        // because the dates belong to the previous camera.
        cams=getFtpDir("",true,10);
        clearDates();
        if (hasCams()==false) return false;
        String s=null;
        for (int i=0; i<cams.size(); i++) {
            s=getCam(i);
            if (DirFormat.isCamFilename(s)==false) {
                debug("removing "+s);
                // i-- keeps the loop on the entry that moved into the removed slot. false is
                // returned as soon as no valid camera is left.
                cams.remove(i--);
                if (cams.size()==0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * replaces date listing with a copy of the given listing
     * @param x listing to use
     */
    public void setDates(Listing x) {
        clearDates();
        dates=null;
        dates=(Listing)x.clone();
    }

    /**
     * gets all date directories and sets index to first valid date
     * @see #clearDates()
     * @see #getHours()
     * @see Listing#removeIndexFiles()
     */
    public void getDates() {
        clearDates();
        // The current camera must be set. Only directories passing isDateDir are kept, and the
        // index starts at the first of them.
        dates=getFtpDir(cams.get()+"/",true,10);
        debug("dates: "+dates);
        if (dates==null) {
            debug("no dates in directory: "+cams.get());
            return;
        }
        dates.removeIndexFiles();
        if (dates.size() == 0) {
            return;
        }
        String s=null;
        for (int i=0; i<dates.size(); i++) {
            s=getDate(i);
            if (DirFormat.isDateDir(s)==false) {
                debug("removing "+s);
                dates.remove(i--);
                if (dates.size()==0) return;
            }
        }
        dates.setIndex(0);
    }

    /**
     * gets date list without changing state
     * @return list of dates
     */
    protected Listing getHistoDates() {
        // Same filtering as getDates(), but the result is returned instead of stored. null when
        // nothing valid remains.
        Listing ret=getFtpDir(cams.get()+"/",true,10);
        debug("dates: "+ret);
        if (ret==null) {
            debug("no dates in directory: "+cams.get());
            return null;
        }
        ret.removeIndexFiles();
        if (ret.size()==0) return null;
        String s=null;
        for (int i=0; i<ret.size(); i++) {
            s=ret.get(i);
            if (DirFormat.isDateDir(s)==false) {
                debug("removing "+s);
                ret.remove(i--);
                if (ret.size()==0) return null;
            }
        }
        ret.setIndex(0);
        return ret;
    }

    /**
     * gets hour directories and sets index to first valid
     * @return false if there is an error
     * @see #getHistoHours
     * @see #clearHours()
     * @see Listing#removeIndexFiles()
     */
    public boolean getHours() {
        debug("getHours()");
        clearHours();
        if (getDate()==null) return false;
        hours=getFtpDir(cams.get()+"/"+getDate()+"/",true,24);
        if (hours==null) return false;
        hours.removeIndexFiles();
        if (hours.size()==0) {
            return false;
        }
        String s;
        for (int i=0; i<hours.size(); i++) {
            s=getHour(i);
            if (DirFormat.isHourDir(s)==false) {
                debug("removing "+s);
                hours.remove(i--);
                if (hours.size()==0) return false;
            }
        }
        hours.setIndex(0);
        return true;
    }

    /**
     * gets hour listing without changing state
     * @param date date to use in format YYMMDD
     * @return hour listing
     */
    public Listing getHistoHours(String date) {
        // Like getHours(), but leaves this state's hours untouched. null when no valid hour
        // remains.
        Listing ret=getFtpDir(cams.get()+"/"+date+"/",true,24);
        if (ret==null) return null;
        ret.removeIndexFiles();
        if (ret.size()==0) return null;
        String s=null;
        for (int i=0; i<ret.size(); i++) {
            s=ret.get(i);
            if (DirFormat.isHourDir(s)==false) {
                debug("removing "+s);
                ret.remove(i--);
                if (ret.size()==0) return null;
            }
        }
        ret.setIndex(0);
        return ret;
    }

    /**
     * gets image file at given time at current state date
     * @param time time in format HH:mm:ss (or H:mm:ss)
     */
    public void getImageAt(String time) {
        debug("getImageAt("+time+")");
        // Threads are stopped before the listings change underneath them.
        parent.stopThreads();
        int dateInd=getDateIndex();
        int hourInd=getHourIndex();
        int minInd=getMinuteIndex();
        int fileInd=getFileIndex();
        debug("getImageAt(): start indices:"+dateInd+","+hourInd+","+minInd+","+fileInd);
        try {
            // Any failure here, such as an unparsable time, falls back to the saved indices so the
            // display does not stay half-moved.
            String formattedTime=fixTimeFormat(time);
            String hr=formattedTime.substring(0,2);
            String min=formattedTime.substring(3,5);
            String sec=formattedTime.substring(6,8);
            // updateMinute runs only when the hour matched exactly, and updateSecond only when the
            // minute matched too. Each returns true once it has settled on an image by itself.
            if (updateHour(hr)==false && updateMinute(min)==false)
                updateSecond(sec);
        } catch (Exception e) {
            debug("getImageAt("+time+"): exception "+e+"\n  going to original time");
            resetTo(dateInd, hourInd, minInd, fileInd);
        }
        parent.statusPanel.update(this);
        parent.searchPanel.update(this);
    }

    /**
     * restores the given date, hour, minute and file indices,
     * reloading lower listings from the first level that differs
     */
    public void resetTo(int dateInd, int hourInd, int minInd, int fileInd) {
        debug("resetTo("+dateInd+","+hourInd+","+minInd+","+fileInd+")");
        // Only the first level whose index differs is set, and every level below it is reloaded
        // from the saved indices. When all match, only the file index is set.
        if (getDateIndex()!=dateInd) {
            dates.setIndex(dateInd);
            updateHours(hourInd,minInd,fileInd);
        } else if (getHourIndex()!=hourInd) {
            hours.setIndex(hourInd);
            updateMinutes(minInd, fileInd);
        } else if (getMinuteIndex()!=minInd) {
            minutes.setIndex(minInd);
            getFilenames(fileInd);
        } else {
            files.setIndex(fileInd);
        }
    }

    /**
     * checks to make sure date, hour, minute, filename lists are full
     * @return true if valid lists were found
     */
    public boolean checkDatabase() {
        return checkDatabase(fromBeginning);
    }

    /**
     * checks to make sure date, hour, minute, filename lists are full
     * @param fromBeginning pass in on the day change to decide
     * whether to start with last hour or first hour in listing
    * @return true if valid lists were found
     */
    public boolean checkDatabase(boolean fromBeginning) {
        // Only the highest missing level is repaired per call. false is returned even after the
        // repair, so a caller wanting every list filled checks again.
        if (getDate()==null) {
            debug("checkDatabase():fixing bad date listing");
            updateDates(fromBeginning);
            return false;
        } else if (getHour()==null) {
            debug("checkDatabase():fixing bad hour listing");
            updateHours(fromBeginning);
            return false;
        } else if (getMinute()==null) {
            debug("checkDatabase():fixing bad minute listing");
            updateMinutes(fromBeginning);
            return false;
        } else if (getFile()==null) {
            debug("checkDatabase():fixing bad file listing");
            getFilenames(fromBeginning);
            return false;
        }
        return true;
    }

    /**
     * go backward in database to find a previous filename.
     * decrements the index in the database if it is not the first filename.
     * @param event get an event image?
     * @param warn display an error warning?
     * @return true if there was a previous image file
     * @see #updateDates(int, int, int, int)
     */
    public boolean decrementFile(boolean event, boolean warn) {
        boolean out=false;
        boolean result=false;
        int hr=getHourIndex();
        int min=getMinuteIndex();
        int file=getFileIndex();
        int date=getDateIndex();
        debug("decrementFile(): indices "+date+","+hr+","+min+","+file
             +" "+this);
        while (out==false) {
            // Each level is tried from files upward. A level that moves back reloads everything
            // below it positioned at its last entry. So stepping back from the first file of a
            // minute shows the last file of the previous minute. minutes, hours and dates must
            // already be loaded.
            if (files!=null && files.decrement()) {
                return true;
            } else if (minutes.decrement() && getFilenames(false)) {
                return true;
            } else if (hours.decrement() && updateMinutes(false)) {
                return true;
            } else if (dates.decrement()) {
                updateHours(false);
                if (files!=null) {
                    return true;
                }
            } else if (cycle) {
                debug("reached first file, cycling to last");
                updateDates(false);
                parent.addImage();
                return true;
            } else {
                // With warn set, the position is restored and false is returned at once. Without
                // it, the loop ends and the position is restored below.
                if (warn) {
                    String msg="There are no earlier ";
                    if (event) msg+="event ";
                    msg+="images available";
                    parent.showWarning((event ? "Earliest event" : "Earliest image"), msg);
                    debug("decrementFile(): unable to decrement, returning false");
                    resetTo(date, hr, min, file);
                    return false;
                }
                out=true;
            }
        }

        resetTo(date, hr, min, file);
        return result;
    }

    /**
     * advances to the next camera image file.
     * increments the index in the minute database if it is not the last minute.
     * @param event get an event image?
     * @return true if there was a next image file
     * @see #updateDates(int, int, int, int)
     */
    public boolean incrementFile(boolean event) {
        boolean out=false;
        boolean result=false;

        int hr=getHourIndex();
        int min=getMinuteIndex();
        int file=getFileIndex();
        int date=getDateIndex();
        debug("incrementFile(): indices "+date+","+hr+","+min+","+file
             +" "+this);
        while (out==false) {
            // Moving forward reloads lower levels from their first entry; the next hour starts at
            // minute index 0 and file index 0.
            if (files!=null && files.increment()) {
                return true;
            } else if (minutes.increment() && getFilenames(true)) {
                return true;
            } else if (hours.increment() && updateMinutes(0,0)) {
                return true;
            } else if (dates.increment()) {
                updateHours(0, 0, 0);
                if (files!=null) {
                    return true;
                }
            } else if (cycle) {
                debug("reached last file, going back to start");
                updateDates(true);
                return true;
            } else {
                String s=(event ? "Last event." : "Last image.");
                int ok=JOptionPane.showConfirmDialog(parent,
                     s+"\nCheck for new images?", "Image not available",
                     JOptionPane.YES_NO_OPTION,
                     JOptionPane.QUESTION_MESSAGE);
                // Yes re-reads the directories while keeping the saved position, and the loop then
                // tries to increment again, so images that arrived since are found. No leaves the
                // loop, and the saved position is restored.
                if (ok==JOptionPane.YES_OPTION) {
                    updateDates(date,hr,min,file);
                } else {
                    out=true;
                }
            }
        }
        resetTo(date, hr, min, file);
        return result;
    }

    /**
     * lists a remote directory
     * @param dir directory path
     * @param max expected number of entries
     * @return directory listing
     */
    private Listing getFtpDir(String dir, int max) {
        // max is the expected number of entries, passed through to myFtp.
        return parent.myFtp.getFtpDir(dir, max);
    }

    /**
     * lists a remote directory
     * @param dir directory path
     * @param dirsOnly list only the sub-directories
     * @param max expected number of entries
     * @return directory listing
     */
    private Listing getFtpDir(String dir, boolean dirsOnly, int max) {
        return parent.myFtp.getFtpDir(dir, dirsOnly, max);
    }

    /**
     * sets index in minutes listing, if it is different than current index
     * then call clearFiles()
     * @param i list index to use
     * @return index set in the minutes listing
     */
    private int setMinuteIndex(int i) {
        int j=minutes.getIndex();
        int k=minutes.setIndex(i);
        // Compares the previous index with the requested i, not with the index setIndex reports.
        if (j!=i) clearFiles();
        return k;
    }

    /**
     * clears events listing
     */
    private void clearEvents() {
        if (events!=null) events.clear();
    }

    /**
     * clears files listing
     */
    private void clearFiles() {
        if (files!=null) files.clear();
    }

    /**
     * clears minutes listing, then events and files
     */
    private void clearMinutes() {
        if (minutes!=null) minutes.clear();
        clearEvents();
        clearFiles();
    }

    /**
     * clears hours listing and calls clearMinutes()
     */
    private void clearHours() {
        if (hours!=null) hours.clear();
        clearMinutes();
    }

    /**
     * clears dates listing and calls clearHours()
     */
    private void clearDates() {
        // Clearing cascades downward: dates, hours, minutes, then events and files. The listing
        // objects are emptied, but the fields stay non-null, so null checks do not treat them as
        // unloaded.
        if (dates!=null) dates.clear();
        clearHours();
    }

    /**
     * gets filename at this index
     * @param ind listing index to fetch
     * @return file pointed to by ind, or null if there is an error
     */
    private String getFile(int ind) {
        if (files==null) getFilenames(ind);
        if (files!=null && files.size()>0) {
            String out=files.get(ind);
            if (out==null) debug("getFile(). error. index "+
                                 ind+" of "+files.size());
            return out;
        }
        debug("getFile(). unable to get file names");
        return null;
    }

    /**
     * gets year listed in current date (current century)
     * @return Year
     */
    private int getYear() {
        // Reads a two-digit year in the 2000s: "24" gives 2024.
        String y=getDate().substring(0,2);
        int x=(new Integer(y)).intValue();
        return x+2000;
    }

    /**
     * gets month listed in current date (zero bases)
     * @return Month
     */
    private int getMonth() {
        String m=getDate().substring(2,4);
        int x=(new Integer(m)).intValue();
        // Gives a zero-based month: "03" gives 2.
        return x-1;
    }

    /**
     * gets day listed in current date
     * @return Day
     */
    private int getDay() {
        String d=getDate().substring(4,6);
        return new Integer(d).intValue();
    }

    /**
     * gets camera directory name in cam listing
     * @param ind index
     * @return camera directory name
     */
    private String getCam(int ind) {
        return cams.get(ind);
    }

    /**
     * gets date directory name in date listing
     * @param ind index
     * @return date directory name
     */
    private String getDate(int ind) {
        return dates.get(ind);
    }

    /**
     * if hour list is null then call getHours(ind)
     * @param ind index
     * @return hour directory name
     */
    private String getHour(int ind) {
        // A null hour listing is loaded first, and the index is applied to the fresh listing.
        if (hours==null) getHours(ind);
        return hours.get(ind);
    }

    /**
     * if minute list is null then call getMinutes(ind)
     * @param ind index
     * @return minute directory name
     */
    private String getMinute(int ind) {
        if (minutes==null) getMinutes(ind);
        return minutes.get(ind);
    }

    /**
     * gets all hours, and sets index to given index, wrapper for getHours()
     * @param ind listing index
     * @return false if there is an error
     * @see     #getHours()
     */
    public boolean getHours(int ind) {
        debug("getHours("+ind+")");
        boolean ret=getHours();
        // The index is applied only after a successful load.
        if (ret) hours.setIndex(ind);
        return ret;
    }

    /**
     * gets all hours, and sets index to given values,
     * wrapper for getHours()
     * @param s hour directory name
     * @return false if there is an error
     * @see     #getHours()
     */
    private boolean getHours(String s) {
        debug("getHours("+s+")");
        boolean result=getHours();
        if (result==false) return result;
        int i=hours.setIndex(s);
        // An unknown hour falls back to the first one instead of failing.
        if (i<0) {
            debug("getHours(). WARNING: "+s+
                  " not found in hours, setting to first hour");
            hours.setIndex(0);
        }
        return true;
    }

    /**
     * gets minute directory names, moves event index entries into the
     * events listing and sets index to given value (clamped to the listing)
     * @param ind minute directory index
     * @return false if the minutes listing is empty
     */
    public boolean getMinutes(int ind) {
        debug("getMinutes("+ind+")");
        // clearMinutes also empties events, so events holds only the entries of the hour being
        // loaded.
        clearMinutes();
        if (getHour()==null) {
            debug("getMinutes() returning false, no valid hours");
            return false;
        }

        minutes=getFtpDir(cams.get()+"/"+getDate()+"/"
                               +getHour()+"/", 100);
        if (minutes == null || minutes.size()==0) {
            debug("getMinutes() returning false, no valid minutes");
            return false;
        }
        minutes.removeIndexFiles();
        String s=null;
        for (int i=0; i<minutes.size(); i++) {
            s=getMinute(i);
            // Entries starting with "e" are event index files. "e07" adds "07" to events and is
            // then removed from minutes. Names longer than three characters are dropped with a
            // warning.
            if ((s.substring(0,1)).equals("e")) {
                // remove events from minutes list
                if (s.length()>3) {
                    debug("getMinutes(). WARNING: invalid event "
                          +"index file: "+s);
                } else {
                    String t=s.substring(1,3);
                    events.add(t);
                }
                minutes.remove(i--);
                if (minutes.size() == 0)
                    return false;
            } else if (DirFormat.isMinuteDir(s)==false) {
                debug("removing "+s);
                minutes.remove(i--);
                if (minutes.size()==0) return false;
            }
        }
        // ind is clamped into the listing: a negative value gives 0, and anything past the end
        // gives the last minute.
        if (ind<0) minutes.setIndex(0);
        else if (ind>=minutes.size()) minutes.setIndex(minutes.size()-1);
        else minutes.setIndex(ind);
        return true;
    }

    /**
     * get event directory names
     * @param date date string to use
     * @param hour hour string to use
     * @return event directory names corresponding to the date:hour given
     */
    public Listing getHistoEvents(String date, String hour) {
        Listing events;
        events=getFtpDir(cams.get()+"/"+date+"/"
                               +hour+"/", 100);
        if (events == null || events.size()==0) {
            debug("getMinutes() returning false, no valid minutes");
            return null;
        }
        events.removeIndexFiles();
        for (int i=0; i<events.size(); i++) {
            // Only event minute entries are kept. The local listing shadows the events field,
            // which stays unchanged.
            if (!DirFormat.isEventMinute(events.get(i)))
                events.remove(i--);
        }
        return events;
    }

    /**
     * eliminates redundant filenames from list: non-event filenames that
     * share their first two characters with a preceding event filename
     * @param ret listing
     * @return listing with redundant entries removed
     **/
    private Listing pruneOverlappingFilenames(Listing ret) {
        if (ret.size()<=1) return ret;
        int i=0;
        String x1,x2;
        x1=ret.get(0);
        for (i=1; i<ret.size(); i++) {
            x2=ret.get(i);
            if (DirFormat.isEventFilename(x1)) {
                // A non-event name that directly follows an event name and shares its first two
                // characters (its second) is dropped. For example, an event name starting "17"
                // drops a plain "17..." right after it. Names shorter than two characters would
                // throw here.
                while (DirFormat.isEventFilename(x2)==false
                        && i<ret.size()
                        && x1.substring(0,2).equals(x2.substring(0,2))) {
                    debug("removing "+x2+" because of "+x1);
                    // After a removal i steps back onto the event entry, so x2 becomes that event
                    // name and the while loop ends. The for loop's increment then compares the
                    // entry that slid into the freed slot against the same event.
                    ret.remove(i--);
                    if(ret.size()==0) return ret;
                    x2=ret.get(i);
                }
            }
            x1=x2;
        }
        return ret;
    }

    /**
     * gets filename listing for the given date, hour and minute
     * @param date date string (YYMMDD)
     * @param hour hour string (HH)
     * @param minute minute string (mm)
     * @return filename listing
     */
    private Listing filenameListing(String date, String hour, String minute) {
        if (minute==null) {
            clearFiles();
            return null;
        }
        Listing ret=getFtpDir(cams.get()+"/"+date+"/"+hour+"/"+minute+"/",10);
        if (ret==null) {
            clearFiles();
            return null;
        }
        // An empty listing returns null without clearing files; both getFilenames overloads clear
        // them before calling.
        if (ret.size()==0) return null;
        for (int i=0; i<ret.size(); i++) {
            String x=ret.get(i);
            if (DirFormat.isImageFilename(x)==false) {
                String y;
                int ival=-1;
                try {
                    ival=Integer.parseInt(x);
                } catch (NumberFormatException e) { }
                // A numeric entry followed by a non-image entry is joined to it: "07" and "rest"
                // give "07rest". Because i steps back after the removal, the joined name is
                // checked on the next pass. A numeric entry in last place cannot be joined and is
                // simply dropped.
                if (ival>-1 && i<ret.size()-1) {
                    // a numeric fragment is joined with the following entry
                    y=ret.get(i+1);
                    if (DirFormat.isImageFilename(y)==false) {
                        String newf=x+y;
                        debug("removing "+x+" adding "+newf);
                        ret.set(i+1,newf);
                    }

                } else {
                    debug("removing "+x);
                }
                ret.remove(i--);
                if (ret.size()==0) {
                    debug("filenameListing(): no files left, returning");
                    return null;
                }
            }
        }
        return pruneOverlappingFilenames(ret);
    }

    /**
     * gets filename listing using current date, hour, minute states
     * @return filename listing for the current minute
     */
    private Listing filenameListing() {
        return filenameListing(getDate(), getHour(), getMinute());
    }

    /**
     * gets filename listing for the current minute and sets index
     * to given value
     * @param ind listing index
     * @return false if there is an error getting files or listing is empty
     */
    private boolean getFilenames(int ind) {
        clearFiles();
        files=filenameListing();
        if (files==null || files.size()==0) return false;
        // A negative ind gives 0; larger values are passed to setIndex unchanged.
        if (ind<0) files.setIndex(0);
        else files.setIndex(ind);
        return true;
    }

    /**
     * gets filename listing for the current minute and sets index
     * to the first or last file
     * @param frontOrEnd true for beg, false for end
     * @return false if there is an error getting files or listing is empty
     */
    private boolean getFilenames(boolean frontOrEnd) {
        clearFiles();
        files=filenameListing();
        if (files==null || files.size()==0) return false;
        if (frontOrEnd) files.setIndex(0);
        else files.setIndex(files.size()-1);
        return true;
    }

    /**
     * gets dates and then calls updateHours(boolean),
     * wrapper for getDates(), updateHours()
     * @param fromBeginning true to start at first date, false for last
     * @see #getDates()
     * @see #clearDates()
     * @see #updateHours(boolean)
     * @see SearchPanel#replaceDates(Listing, int)
     */
    protected void updateDates(boolean fromBeginning) {
        debug("updateDates("+fromBeginning+")");
        getDates();
        if (dates == null || getDateIndex()<0) {
            debug("updateDates(): returning, no valid dates");
            return;
        }
        if (!dates.isEmpty()) {
            if (fromBeginning)
                dates.setIndex(0);
            else
                dates.setIndex(dates.size()-1);
            // Keeps the search panel's date list in step with the reloaded one whenever the panel
            // exists.
            if (parent.searchPanel!=null) {
                parent.searchPanel.replaceDates(dates, getDateIndex());
            }
        }
        updateHours(fromBeginning);
    }

    /**
     * gets dates and then calls updateHours(int, int, int),
     * wrapper for getDates(), updateHours()
     * @param dateInd date index to set
     * @see #getDates()
     * @see #clearDates()
     * @see #updateHours(int, int, int)
     * @see SearchPanel#replaceDates(Listing, int)
     */
    protected void updateDates(int dateInd, int hrInd, int minInd, int fileInd) {
        debug("updateDates "+dateInd+","+hrInd+","+fileInd);
        // The old size is taken before getDates() replaces the listing. If the size has changed,
        // the search panel is passed the new listing with its last index.
        int os=dates==null ? -1 : dates.size();
        getDates();
        if (dates == null || getDateIndex()<0) {
            debug("updateDates(): returning, no valid dates");
            return;
        }
        // This overload calls parent.searchPanel without a null check, unlike
        // updateDates(boolean).
        if (dates.size()!=os)
            parent.searchPanel.setDate(dates, dates.size()-1);
        if (getDateIndex()!=dateInd) {
            if (dateInd < 0 || dateInd>=dates.size()) {
                debug("date index "+dateInd+" out of range");
                // An out-of-range index falls back to the last date.
                dates.setIndex(dates.size()-1);
            } else {
                dates.setIndex(dateInd);
            }
            parent.searchPanel.setDate(dates);
        }
        updateHours(hrInd, minInd, fileInd);
    }

    /**
     * gets minutes listing starting at the first or last minute and then
     * the filename listing starting at the first or last file
     * @param fromBeg true to start at the beginning, false for the end
     * @see #getMinutes(int)
     * @see #getFilenames(boolean)
     * @return true if successful
     */
    private boolean updateMinutes(boolean fromBeg) {
        debug("updateMinutes("+fromBeg+")");
        // 60 is past any minute index, and getMinutes clamps it to the last minute. For example,
        // 37 minute directories give index 36.
        boolean result=(fromBeg ? getMinutes(0) : getMinutes(60));
        if (result == false || getMinuteIndex()<0) {return false;}
        else return getFilenames(fromBeg);
    }

    /**
     * gets minute listing and then filename listing, using given indices, and
     * updating the database if necessary.
     * @param minInd minute index to set
     * @param fileInd file index to set
     * @return true if successful
     * @see #getMinutes(int)
     * @see #getFilenames(int)
     */
    private boolean updateMinutes(int minInd, int fileInd) {
        debug("updateMinutes "+minInd+","+fileInd);
        boolean result=getMinutes(minInd);
        if (result == false || getMinuteIndex()<0) {return false;}
        else return getFilenames(fileInd);
    }

    /**
     * gets hours listing and then minutes listing, and then filename listing,
     * updating the database if necessary.
     * @return true if successful
     * @param fromBeg true to start at the first hour, false for the last
     * @see #getHours()
     * @see #updateMinutes(boolean)
     * @see #getFilenames(boolean)
     * @see #getHours(int)
     * @see #getMinutes(int)
     * @see #getFilenames(int)
     */
    private boolean updateHours(boolean fromBeg) {
        debug("updateHours("+fromBeg+")");
        // 24 requests the last hour, as 60 does for minutes.
        boolean result = (fromBeg ? getHours(0) : getHours(24));
        if (result==false || getHourIndex()<0) {return false;}
        updateMinutes(fromBeg);
        // True means only that hours loaded; a failure in updateMinutes is not reported.
        return true;
    }

    /**
     * gets hours listing and then minutes listing, and then filename listing,
     * updating the database if necessary.
     * @return true if successful
     * @see #getHours(int)
     * @see #updateMinutes(int, int)
     */
    private boolean updateHours(int hrInd, int minInd, int fileInd) {
        debug("updateHours "+hrInd+","+minInd+","+fileInd);
        boolean result = getHours(hrInd);
        if (result==false || getHourIndex()<0) {return false;}
        return updateMinutes(minInd,fileInd);
    }

    /**
     * updates database to point to requested hour.
     * if the hour is after every listed hour, moves to the next date or the
     * last image; if no exact match, moves to the next greater hour.
     * @return false if the hour was found exactly and minutes still need
     * to be located
     */
    protected boolean updateHour(String hr) {
        int i;
        int comparison=0;
        for (i=0; i<hours.size(); i++) {
            comparison=hr.compareTo(getHour(i));
            // Hours are compared as strings, so they must be zero-padded two digits to sort by
            // time. The loop stops at the first hour not before hr. If there is none, comparison
            // stays positive and i equals hours.size(). With an empty listing, comparison stays 0
            // and the exact-match path runs with i=0.
            if (comparison<=0) break;
        }
        debug("updateHour(). index ="+i+" comparison="+comparison);
        if (comparison>0) {
            if (dates.increment()) {
                //this sets first hour
                updateHours(true);
            } else {
                // this sets last hour
                hours.setIndex(i);
                updateMinutes(false);
                parent.showWarning("Time Outside Range", "Requested time"
                                   +" is after the last available image.");
            }
            parent.addImage();
            return true;
        } else if (comparison<0) {
            if (getHourIndex()!=i) {
                hours.setIndex(i);
                updateMinutes(0, 0);
            } else {
                if (getMinuteIndex()<0) updateMinutes(0, 0);
                else if (getMinuteIndex()!=0) {
                    minutes.setIndex(0);
                    getFilenames(true);
                } else {
                    files.setIndex(0);
                }
            }
            // Landing on the first file of the first minute of the first hour means the request
            // came before the earliest image of that date.
            if (getHourIndex()==0 && getMinuteIndex()==0
                && getFileIndex()==0)
                    parent.showWarning("Time Outside Range",
                         "The requested time is before the"
                         +"\nearlest available image for the"
                         +"\nrequested date.");
            parent.addImage();
            return true;
        }
        // On an exact match, minutes are loaded from index 0 and false tells getImageAt to go on
        // to updateMinute.
        hours.setIndex(i);
        getMinutes(0);
        return false;
    }

    /**
     * updates database to point to requested minute.
     * if the minute is after every listed minute, moves on to the next hour;
     * if no exact match, moves to the next greater minute.
     * @return false if the minute was found exactly and the second still
     * needs to be located
     */
    private boolean updateMinute(String min) {
        int i;
        int comparison=0;
        debug("updateMinute("+min+")");
        for (i=0; i<minutes.size(); i++) {
            comparison=min.compareTo(getMinute(i));
            if (comparison<=0) break;
        }
        debug("updateMinute(): index ="+i+" comparison="+comparison);
        if (comparison>0) {
            String hr=getHour();
            int nextHour=25;
            try {
                nextHour=Integer.parseInt(hr)+1;
            } catch (NumberFormatException e) {
            }
            // The next hour is built as a two-digit string: "08" gives "09" and "23" gives "24".
            // "24" sorts after every listed hour, so updateHour moves to the next date. An
            // unparsable hour leaves 25, with the same effect.
            hr= nextHour < 10 ? "0"+nextHour : ""+nextHour;
            // An exact hour match returns false with minutes loaded from index 0. "00" then lands
            // on the first listed minute.
            if (!updateHour(hr)) updateMinute("00");
            return true;
         } else if (comparison<0) {
             if (getMinuteIndex()!=i) {
                 minutes.setIndex(i);
                 getFilenames(true);
             } else {
                 if (getFileIndex()<0) getFilenames(true);
                 else if (getFileIndex()!=0) {
                     files.setIndex(0);
                 }
             }
             parent.addImage();
             return true;
         } else if (comparison==0) {
             minutes.setIndex(i);
             // The while loop has an empty body. It calls remove() on minutes, then hours, then
             // dates, and retries getFilenames(true) after each removal. It stops once a minute
             // with files loads or all three remove() calls return null. The indented addImage
             // below runs once, after the loop ends.
             while(getFilenames(true)==false && (minutes.remove()!=null ||
                   hours.remove()!=null || dates.remove()!=null));
                 parent.addImage();
             return false;
         }
        return false;
    }

    /**
     * updates database to point to requested time by looking for
     * filename <= requested second.  if the requested second is greater
     * than everything in the database, then the next minute is looked up
     */
    protected boolean updateSecond(String sec) {
        int i;
        int comparison=0;
        debug("now looking for second:"+sec);
        for (i=0; i<files.size(); i++) {
            // The first two characters of a filename are its second, as in getSecond(). With an
            // empty files listing the loop never runs and comparison stays 0, which gives index 0.
            comparison=sec.compareTo(getFile(i).substring(0,2));
            if (comparison<=0) break;
        }
        debug("file index ="+i+" comparison="+comparison);
        if (comparison>0) {
            String min=getMinute();
            int nextMinute=25;
            try {
                nextMinute=Integer.parseInt(min)+1;
            } catch (NumberFormatException e) {
            }
            // The next minute is built as two digits: "59" gives "60", which sorts after every
            // minute, so updateMinute moves on to the next hour.
            min=(nextMinute < 10 ? "0"+nextMinute : ""+nextMinute);
            return updateMinute(min);
        }
        if (comparison<=0) {
            // The image already shown is the one in parent.currState, which need not be this
            // object. When all four indices match, addImage is skipped so the same image is not
            // loaded again.
            if (parent.currState.getFileIndex()==i
                && parent.currState.getMinuteIndex()==getMinuteIndex()
                && parent.currState.getHourIndex()==getHourIndex()
                && parent.currState.getDateIndex()==getDateIndex()) {
                debug("updateSecond(). already displaying correct image");
            } else {
                files.setIndex(i);
                parent.addImage();
            }
        }
        return true;
    }

    /**
     * normalizes a time string to HH:mm:ss
     * @param time desired time in format 0:0:0 or 01:02:03
     * or 13:0:0
     * @return correctly formatted time
     */
    private String fixTimeFormat(String time) {
        String ret=time;
        if (time.indexOf(":")<0) ret+=":00:00";
        else if (time.lastIndexOf(":")==time.indexOf(":")) ret+=":00";
        // A string with no colon gets ":00:00" and one with a single colon gets ":00". So "13"
        // gives "13:00:00", and "9:5" gives "9:5:00", which formats as "09:05:00". When parsing
        // fails, parse returns null and format throws, which getImageAt catches.
        return timeFormat.format(timeFormat.parse(ret, new ParsePosition(0)));
    }
}
