/*
 * Shows a white status bar with the camera name on the left and the date, time and type on the
 * right, refreshed from a State through update. Each setter ignores null, stores the new string in
 * a field and then applies it to its label, either at once when already on the Swing event
 * dispatch thread or later through a reused Runnable queued with invokeLater. Because the queued
 * Runnable reads the field when it runs, several quick updates from another thread all show the
 * most recent value rather than each intermediate one.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * status bar
 *
 */

class StatusPanel extends JPanel {

    /**
     * Placeholder texts shown until the first update supplies real values.
     */
    private String timeString = "00:00:00";
    private String dateString = "00/00/00";
    private String typeString = "normal";
    private String camString = "";
    private JLabel camDisplay = new JLabel("");
    private JLabel typeDisplay = new JLabel("");
    private JLabel dateDisplay = new JLabel(dateString);
    private JLabel timeDisplay = new JLabel(timeString);
    private Color bkgdColor = Color.white;
    private Color color;
    private boolean showCamName;

    public StatusPanel(Font displayFont, Color color, boolean hideCamName) {
        // Two equal columns: the camera panel on the left and the date, time and type panel on the
        // right.
        super(new GridLayout(1, 2));
        setBackground(bkgdColor);
        this.color = color;

        // The camera name is still stored when hidden; setCamAction only decides whether to
        // display it.
        showCamName = !hideCamName;
        camDisplay.setFont(displayFont);
        camDisplay.setForeground(color);
        dateDisplay.setFont(displayFont);
        dateDisplay.setForeground(color);
        timeDisplay.setFont(displayFont);
        timeDisplay.setForeground(color);
        // The type label gets only its font here because setTypeAction picks its colour on every
        // change.
        typeDisplay.setFont(displayFont);

        JPanel camPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        camPanel.setBackground(bkgdColor);
        camPanel.add(camDisplay);

        JPanel dateTimePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        dateTimePanel.setBackground(bkgdColor);
        dateTimePanel.add(dateDisplay);
        dateTimePanel.add(timeDisplay);
        dateTimePanel.add(typeDisplay);

        add(camPanel);
        add(dateTimePanel);
    }

    private void setCam(String string) {
        if (string == null) {
            return;
        }
        camString = string;
        if (SwingUtilities.isEventDispatchThread()) {
            setCamAction();
        } else {
            SwingUtilities.invokeLater(doSetCam);
        }
    }

    /**
     * State must be non-null; any getter returning null leaves that label unchanged.
     */
    public void update(State state) {
        setCam(state.getCam());
        setType(state.getTypeStr());
        setDate(state.getUSDateStr());
        setTime(state.getTime());
    }

    private void setTypeAction() {
        // Only the exact, case-sensitive text "event" is drawn in red; every other type uses the
        // panel's text colour.
        if (typeString.equals("event")) {
            typeDisplay.setForeground(Color.red);
        } else {
            typeDisplay.setForeground(color);
        }
        typeDisplay.setText(typeString);
    }

    private void setDateAction() {
        dateDisplay.setText(dateString);
    }

    private void setTimeAction() {
        timeDisplay.setText(timeString);
    }

    private void setCamAction() {
        if (showCamName) {
            camDisplay.setText(camString);
        } else {
            camDisplay.setText("");
        }
    }

    /**
     * One Runnable per label is created once and reused for every queued update instead of
     * allocating a new one each time.
     */
    private final Runnable doSetType =
            new Runnable() {

                public void run() {
                    setTypeAction();
                }
            };

    private final Runnable doSetTime =
            new Runnable() {

                public void run() {
                    setTimeAction();
                }
            };

    private final Runnable doSetDate =
            new Runnable() {

                public void run() {
                    setDateAction();
                }
            };

    private final Runnable doSetCam =
            new Runnable() {

                public void run() {
                    setCamAction();
                }
            };

    private void setType(String string) {
        if (string == null) {
            return;
        }
        typeString = string;
        // Updating directly on the event dispatch thread avoids queuing and shows the change
        // immediately; other threads must not touch Swing labels, so they hand the work to
        // invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            setTypeAction();
        } else {
            SwingUtilities.invokeLater(doSetType);
        }
    }

    private void setDate(String string) {
        if (string == null) {
            return;
        }
        dateString = string;
        if (SwingUtilities.isEventDispatchThread()) {
            setDateAction();
        } else {
            SwingUtilities.invokeLater(doSetDate);
        }
    }

    private void setTime(String string) {
        if (string == null) {
            return;
        }
        timeString = string;
        if (SwingUtilities.isEventDispatchThread()) {
            setTimeAction();
        } else {
            SwingUtilities.invokeLater(doSetTime);
        }
    }
}
