/**
 * slide show thread
 *
 */

public class SlideShowThread extends Thread {

    /**
     * Delay in milliseconds between slide steps; the constructor always stores it as a
     * non-negative value.
     */
    int sleeptime;
    boolean reverse = false;
    /**
     * Only the thread recorded here keeps looping in run, so setting it to null from end or an
     * error path stops the loop after the current pass.
     */
    private volatile Thread blinker;
    Playback parent = null;
    /**
     * While true, run blocks in wait() on this object at the top of each pass; resuming needs the
     * flag cleared plus a notify on this object, or an interrupt, which ends the show.
     */
    boolean pleaseWait = false;

    private void debug(String msg) {
        if (Playback.DEBUG) {
            System.out.println("SlideShowThread." + msg);
        }
    }

    SlideShowThread(Playback parent) {
        this(parent, 50);
    }

    /**
     * The sign picks the direction: for example -200 gives reverse = true and a 200 ms delay.
     */
    SlideShowThread(Playback parent, int sleeptime) {
        this.parent = parent;
        if (sleeptime < 0) {
            this.reverse = true;
        }
        this.sleeptime = (sleeptime < 0 ? -sleeptime : sleeptime);
    }

    public boolean stopped() {
        return (blinker == null);
    }

    public void end() {
        // The interrupt breaks a pending wait or sleep, whose exception ends run through its catch
        // block.
        interrupt();
        blinker = null;
    }

    public void run() {
        Thread thisThread = Thread.currentThread();
        blinker = thisThread;
        while (blinker == thisThread) {
            synchronized (this) {
                while (pleaseWait) {
                    try {
                        wait();
                    } catch (Exception e) {
                        debug("run(). stopping play. exception in SlideShow while waiting: " + e);
                        e.printStackTrace();
                        blinker = null;
                        pleaseWait = false;
                        return;
                    }
                }
            }
            try {
                if (parent.currState != null) {
                    boolean cont = (reverse) ? parent.prev() : parent.next();
                    // make sure we are at the most recent position
                    if (reverse) {
                        parent.currState.checkDatabase(true);
                    }
                    if (!cont) {
                        parent.setStopPressedFromSlide(); // reached end or beginning
                        return;
                    } else if (!parent.addImage()) {
                        debug("run(). reached invalid state, (" + parent.currState + ") backing up");
                        // back up to last valid state
                        if (reverse) {
                            parent.next();
                        } else {
                            parent.prev();
                        }
                        parent.setStopPressedFromSlide();
                        return;
                    }
                } else {
                    debug("run(). stopping thread: no first image");
                    blinker = null;
                    return;
                }
                Thread.yield();
                Thread.sleep(sleeptime);
            } catch (Exception e) {
                debug("run(). stopping play. exception in SlideShow: " + e);
                e.printStackTrace();
                blinker = null;
                return;
            }
        }
    }
}
