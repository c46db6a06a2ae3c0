import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * main window of the viewer of an IQrecorder image archive, and its start
 */
public class Playback extends JFrame implements ActionListener {
    public static boolean DEBUG = false;
    /**
     * start at the first date (else the last)?
     */
    boolean fromBeginning = true;
    /**
     * cycle through images when we hit end of list?
     */
    boolean cycle = false;
    /**
     * true when the setup names a camera: the camera picker is hidden
     */
    boolean iqers = false;

    State currState = null;
    SearchPanel searchPanel = null;
    StatusPanel statusPanel = null;
    Ftp myFtp = null;

    Color bkgdColor = Color.white;
    Color labelColor = new Color(0, 51, 102);
    Font bigFont = new Font("Helvetica", Font.PLAIN, 14);
    Font bigBoldFont = new Font("Helvetica", Font.BOLD, 14);
    Font warningFont = new Font("Helvetica", Font.BOLD, 18);

    private ImagesPanel imagesPanel = null;
    private Image currentImage = null;
    private SlideShowThread slideShow = null;
    private EventSearchThread eventSearch = null;
    private Thread eventThread = null;
    /**
     * true while nothing plays: stop was pressed, or the slide show or
     * event search has ended
     */
    private boolean stopPressed = true;
    /**
     * play and step show only the images of events?
     */
    private boolean eventsOnly = false;

    private static void debug(String s) {
        if (DEBUG) System.out.println("Playback." + s);
    }

    public Playback() {
        super("IQrecorder Playback");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(950, 560);
    }

    /**
     * asks where the archive is, then opens it
     */
    public static void main(String[] args) {
        Playback pb = new Playback();
        SetUp setUp = SetUp.getInstance(pb);
        setUp.setVisible(true);
        if (setUp.getPath().length() == 0) System.exit(0);
        pb.open(new Ftp(setUp.getHost(), setUp.getPath(), setUp.getUsername(),
                        setUp.getPassword()), setUp.getCamera());
    }

    /**
     * lays out the window, lists the cameras and shows the first image
     * @param ftp lister of the archive
     * @param camera camera named in the setup, or empty
     */
    void open(Ftp ftp, String camera) {
        iqers = camera.length() > 0;
        myFtp = ftp;
        currState = new State(this);
        getContentPane().setBackground(bkgdColor);
        imagesPanel = new ImagesPanel(450, 360, this);
        imagesPanel.setPreferredSize(new Dimension(450, 360));
        searchPanel = new SearchPanel(this);
        statusPanel = new StatusPanel(bigFont, labelColor, iqers);
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.setBackground(bkgdColor);
        String[] labels = {"reverse", "step back", "stop", "step forward", "play",
                           "previous event", "next event"};
        for (String label : labels) {
            JButton b = new JButton(label);
            b.addActionListener(this);
            buttons.add(b);
        }
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(statusPanel, BorderLayout.NORTH);
        bottom.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(imagesPanel, BorderLayout.WEST);
        getContentPane().add(searchPanel, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        setVisible(true);

        if (!currState.getCams()) {
            showWarning("No cameras", "No camera folders were found in the archive"
                        + (myFtp.lastError == null ? "" : "\n" + myFtp.lastError));
            return;
        }
        if (!iqers || currState.setCam(camera) < 0) currState.setFirstCam();
        searchPanel.setCamNames(currState.cams);
        currState.updateDates(fromBeginning);
        addImage();
    }

    /**
     * handles the play, step, stop and event buttons
     */
    public void actionPerformed(ActionEvent e) {
        String com = e.getActionCommand();
        debug("actionPerformed(" + com + ")");
        stopThreads();
        if (com.equals("stop") || currState.getSource() == null) return;
        if (com.equals("play") || com.equals("reverse")) {
            setStopPressed(false);
            slideShow = new SlideShowThread(this, com.equals("play") ? 50 : -50);
            slideShow.start();
        } else if (com.endsWith("event")) {
            setStopPressed(false);
            searchPanel.setWorking(true);
            useWaitCursor();
            eventSearch = new EventSearchThread(this, com.equals("next event"), currState);
            eventThread = new Thread(eventSearch);
            eventThread.start();
        } else if (com.equals("step forward") ? next() : prev()) {
            addImage();
        }
    }

    /**
     * shows the image of the current state, and updates the panels
     * @return false if there is no image
     */
    public boolean addImage() {
        String source = currState.getSource();
        debug("addImage() " + source);
        byte[] bytes = (source == null ? null : myFtp.getImage(source));
        if (bytes == null) return false;
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            debug("addImage(). " + e);
        }
        if (img == null) return false;
        currentImage = img;
        imagesPanel.reaspect(img.getWidth(), img.getHeight());
        imagesPanel.repaint();
        statusPanel.update(currState);
        searchPanel.update(currState);
        return true;
    }

    public Image getCurrentImage() {
        return currentImage;
    }

    /**
     * moves the current state one image forward
     * @return false at the last image
     */
    public boolean next() {
        boolean found = currState.incrementFile(eventsOnly);
        while (found && eventsOnly && !currState.isEventFile())
            found = currState.incrementFile(true);
        return found;
    }

    /**
     * moves the current state one image back
     * @return false at the first image
     */
    public boolean prev() {
        boolean found = currState.decrementFile(eventsOnly, true);
        while (found && eventsOnly && !currState.isEventFile())
            found = currState.decrementFile(true, true);
        return found;
    }

    /**
     * ends the slide show and the event search, waiting a little for them
     */
    public void stopThreads() {
        if (slideShow != null) slideShow.end();
        if (eventSearch != null) eventSearch.end();
        join(slideShow);
        join(eventThread);
        slideShow = null;
        eventSearch = null;
        stopPressed = true;
    }

    private void join(Thread t) {
        if (t == null || t == Thread.currentThread()) return;
        try {
            t.join(2000);
        } catch (InterruptedException e) {
        }
    }

    public boolean stopped() {
        return stopPressed;
    }

    public boolean playing() {
        return slideShow != null && slideShow.isAlive();
    }

    public void setStopPressed(boolean pressed) {
        stopPressed = pressed;
    }

    /**
     * the slide show reached the first or last image
     */
    public void setStopPressedFromSlide() {
        setStopPressed(true);
    }

    /**
     * the event search ended without showing an event
     */
    public void setStopPressedFromEvent() {
        setStopPressed(true);
        searchPanel.setWorking(false);
        useDefCursor();
    }

    /**
     * the event search ended showing an event
     */
    public void eventSearchStop() {
        setStopPressedFromEvent();
    }

    public void showWarning(String title, String msg) {
        JOptionPane.showMessageDialog(this, msg, title, JOptionPane.WARNING_MESSAGE);
    }

    public void useWaitCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void useDefCursor() {
        setCursor(Cursor.getDefaultCursor());
    }

    public void setCurrState(State s) {
        currState = s;
    }

    public String getCam() {
        return currState.getCam();
    }

    public ImageIcon getImageIcon(String name) {
        return new ImageIcon(Playback.class.getResource(name));
    }

    public void setImageTypeEventsOnly() {
        eventsOnly = true;
    }

    public void setImageTypeAll() {
        eventsOnly = false;
    }
}
