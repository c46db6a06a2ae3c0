/*
 * Builds a modal setup dialog where the user either picks a local folder of camera images or
 * enters FTP host, path, username, password and camera name, and keeps one shared instance per
 * process. getInstance returns the cached instance, otherwise one deserialized from the file named
 * by FILENAME, otherwise a newly built dialog. Submitting or choosing a folder hides the dialog
 * and serializes the whole dialog, field contents included, back to that file, so the next run
 * restores the same values; cancel exits the program. Callers read the chosen settings through
 * getHost, getPath, getUsername, getPassword and getCamera.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Set up dialog
 *
 */

public class SetUp extends JDialog implements ActionListener, Serializable {

    /**
     * Cached shared instance; being static it is not part of the serialized dialog, and only
     * getInstance sets it.
     */
    protected static transient SetUp lastSetUp = null;

    /**
     * Remote settings fields read back by the getters; their text is what save writes out and
     * readFromFile restores.
     */
    JTextField hostTF = new JTextField(20);
    JTextField pathTF = new JTextField(35);
    JTextField userTF = new JTextField(10);
    JPasswordField passTF = new JPasswordField(10);
    JTextField camTF = new JTextField(10);
    /**
     * Local archive folder; getPath uses it only when pathTF is empty.
     */
    JTextField localPathTF = new JTextField(35);

    Font titleFont = new Font("Helvetica", Font.BOLD, 14);
    Font buttonFont = new Font("Helvetica", Font.BOLD, 12);
    Font tfFont = new Font("Helvetica", Font.PLAIN, 12);
    Font labelFont = new Font("Helvetica", Font.BOLD, 12);
    Font iconFont = new Font("Helvetica", Font.BOLD, 8);

    int HEIGHT = 450;
    /**
     * Golden-ratio width: (int)(450 * 1.618) = 728 pixels; cancelAndOkButtonPanel also uses WIDTH
     * to push its buttons to the right.
     */
    int WIDTH = (int) (HEIGHT * 1.618);

    /**
     * Relative name, so the setup file is read and written in the process's current working
     * directory.
     */
    protected static String FILENAME = ".iqlib";

    /**
     * Resolves the instance lazily: the cached one first, then one read from FILENAME, and only if
     * that read yields null a new dialog built for frame. The assignment inside the condition
     * caches the deserialized dialog; synchronized keeps two concurrent callers from each building
     * one.
     */
    public static synchronized SetUp getInstance(JFrame frame) {
        if ((lastSetUp == null) && ((lastSetUp = (SetUp) readFromFile(FILENAME)) == null)) {
            return lastSetUp = new SetUp(frame);
        } else {
            return lastSetUp;
        }
    }

    /**
     * Modal, so a caller's setVisible(true) blocks until actionPerformed hides the dialog or
     * exits. Sections stack top to bottom in a vertical BoxLayout: help button, local heading,
     * local path row, its submit, remote heading, remote fields, then cancel and submit.
     */
    private SetUp(JFrame frame) {
        super(frame, "IQrecorder Login", true);

        Container cp = getContentPane();
        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));

        // passTF and camTF keep the default font.
        hostTF.setFont(tfFont);
        pathTF.setFont(tfFont);
        localPathTF.setFont(tfFont);
        userTF.setFont(tfFont);

        cp.add(helpButtonPanel());
        cp.add(leftLabelPanel("View IQrecorder Images on this PC"));
        cp.add(localSetupPanel());
        cp.add(okButtonPanel());
        cp.add(leftLabelPanel("View IQrecorder Images on an FTP Server"));
        cp.add(remoteSetupPanel());
        cp.add(cancelAndOkButtonPanel());

        this.setSize(WIDTH, HEIGHT);
    }

    /**
     * A single small '?' button anchored to the right edge; its 'help' command opens the help
     * message in actionPerformed.
     */
    private JPanel helpButtonPanel() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;
        c.gridwidth = 1;
        JPanel panel = new JPanel(gridbag);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 20, 2, 20);
        c.anchor = GridBagConstraints.EAST;
        JButton button = new JButton("?");
        button.setFont(iconFont);
        button.setDefaultCapable(true);
        gridbag.setConstraints(button, c);
        button.setActionCommand("help");
        button.addActionListener(this);
        panel.add(button);

        return panel;
    }

    private JPanel leftLabelPanel(String label) {
        // Bold heading held flush left by the FlowLayout.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel jlabel = new JLabel(label);
        jlabel.setFont(titleFont);
        panel.add(jlabel);
        return panel;
    }

    /**
     * One row: the label and the text field each span three grid cells, and the browse button
     * takes the REMAINDER, which ends the row.
     */
    private JPanel localSetupPanel() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;
        JPanel panel = new JPanel(gridbag);
        panel.setLayout(gridbag);

        JLabel label = new JLabel("path");
        label.setFont(labelFont);
        c.gridwidth = 3;
        c.insets = new Insets(2, 20, 2, 10);
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(label, c);
        panel.add(label);

        // Only the text field stretches horizontally; fill is reset to NONE before the button so
        // the button keeps its natural size.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 10, 2, 10);
        gridbag.setConstraints(localPathTF, c);
        panel.add(localPathTF);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2, 10, 2, 20);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        JButton button = new JButton("browse");
        button.setFont(buttonFont);
        button.setDefaultCapable(true);
        gridbag.setConstraints(button, c);
        button.setActionCommand("browse");
        button.addActionListener(this);
        panel.add(button);

        return panel;
    }

    /**
     * Five label/field rows: each label spans one cell and each field takes the REMAINDER, which
     * closes the row, so the next label starts a new one. Only the first row has a top inset of
     * 20, separating it from the heading above.
     */
    private JPanel remoteSetupPanel() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;
        JPanel panel = new JPanel(gridbag);
        panel.setLayout(gridbag);

        JLabel label = new JLabel("host");
        label.setFont(labelFont);
        c.gridwidth = 1;
        c.insets = new Insets(20, 20, 2, 2);
        gridbag.setConstraints(label, c);
        panel.add(label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(20, 0, 2, 20);
        gridbag.setConstraints(hostTF, c);
        panel.add(hostTF);

        label = new JLabel("path");
        label.setFont(labelFont);
        c.gridwidth = 1;
        c.insets = new Insets(2, 20, 2, 2);
        gridbag.setConstraints(label, c);
        panel.add(label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 0, 2, 20);
        gridbag.setConstraints(pathTF, c);
        panel.add(pathTF);

        label = new JLabel("username");
        label.setFont(labelFont);
        c.gridwidth = 1;
        c.insets = new Insets(2, 20, 2, 2);
        gridbag.setConstraints(label, c);
        panel.add(label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 0, 2, 20);
        gridbag.setConstraints(userTF, c);
        panel.add(userTF);

        label = new JLabel("password");
        label.setFont(labelFont);
        c.gridwidth = 1;
        c.insets = new Insets(2, 20, 2, 2);
        gridbag.setConstraints(label, c);
        panel.add(label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 0, 2, 20);
        // Enter in the password or camera field fires 'password' or 'camera'; actionPerformed
        // matches neither, so these are only printed.
        passTF.setActionCommand("password");
        passTF.addActionListener(this);
        gridbag.setConstraints(passTF, c);
        panel.add(passTF);

        label = new JLabel("camera name");
        label.setFont(labelFont);
        c.gridwidth = 1;
        c.insets = new Insets(2, 20, 2, 2);
        gridbag.setConstraints(label, c);
        panel.add(label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 0, 2, 20);
        camTF.setActionCommand("camera");
        camTF.addActionListener(this);
        gridbag.setConstraints(camTF, c);
        panel.add(camTF);

        return panel;
    }

    /**
     * Submit button under the local path row; it sends the same 'OK' command as the lower submit.
     */
    private JPanel okButtonPanel() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;
        c.gridwidth = 1;
        JPanel panel = new JPanel(gridbag);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 20, 2, 20);
        c.anchor = GridBagConstraints.EAST;
        JButton button = new JButton("submit");
        button.setFont(buttonFont);
        button.setDefaultCapable(true);
        // Becomes the Enter default here, but cancelAndOkButtonPanel runs later in the constructor
        // and replaces it with the lower submit.
        this.getRootPane().setDefaultButton(button);
        gridbag.setConstraints(button, c);
        button.setActionCommand("OK");
        button.addActionListener(this);
        panel.add(button);

        return panel;
    }

    private JPanel cancelAndOkButtonPanel() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1.0;
        c.gridwidth = 1;
        JPanel panel = new JPanel(gridbag);

        c.anchor = GridBagConstraints.EAST;
        // Left inset 728 - 40 - 200 = 488 pixels pushes cancel toward the right edge, beside
        // submit.
        c.insets = new Insets(2, WIDTH - 40 - 200, 2, 20);
        JButton button = new JButton("cancel");
        button.setFont(buttonFont);
        button.setDefaultCapable(true);
        gridbag.setConstraints(button, c);
        button.setActionCommand("cancel");
        button.addActionListener(this);
        panel.add(button);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 20, 2, 20);
        button = new JButton("submit");
        button.setFont(buttonFont);
        button.setDefaultCapable(true);
        // Last default-button call in the constructor, so Enter triggers this submit.
        this.getRootPane().setDefaultButton(button);
        gridbag.setConstraints(button, c);
        button.setActionCommand("OK");
        button.addActionListener(this);
        panel.add(button);

        return panel;
    }

    /**
     * Dispatches on the command string set on each button or field; commands matching no branch
     * only get printed.
     */
    public void actionPerformed(ActionEvent e) {
        String com = e.getActionCommand();
        System.out.println("action: " + com);
        if (com.equals("OK")) {
            // Only the path is checked: getPath is empty just when both the remote and the local
            // path are blank, and every other field may be left empty.
            if (getPath().length() > 0) {
                // Hiding first releases the caller blocked on the modal dialog; save then writes
                // the current field values.
                setVisible(false);
                save();
            } else {
                JOptionPane.showMessageDialog(this, "Please fill in all fields");
            }
        } else if (com.equals("browse")) {
            // Directory chooser opened without a parent; on any result other than APPROVE_OPTION
            // nothing changes and the dialog stays open.
            JFileChooser fc = new JFileChooser();
            fc.setFileFilter(new DirFilter(this));
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnVal = fc.showOpenDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                System.out.println("choose: " + f);
                localPathTF.setText(f.toString());
                // Clearing the remote fields makes getPath fall back to the chosen local folder
                // and keeps earlier FTP values, password included, out of the saved setup.
                pathTF.setText("");
                hostTF.setText("");
                userTF.setText("");
                passTF.setText("");
                camTF.setText("");
                setVisible(false);
                save();
            }
        } else if (com.equals("help")) {
            String msg = "If your IQrecorder images are on this computer, fill in "
                    + "the `path' to your archive and press `submit'.\n"
                    + "You may press `browse' to look through your computer's file system for the archive.\n"
                    + "Note that the `path' you enter is the directory (i.e. folder) containing the directories named after\n"
                    + "your cameras, not the camera directories themselves or the images within them.\n\n"
                    + "If your IQrecorder images are on another computer or on a file server, fill "
                    + "in the text fields in the second section.\n"
                    + "You should fill in the same values as in the IQrecorder setup web pages on your camera(s).\n";
            JOptionPane.showMessageDialog(this, msg, "Setup Help", JOptionPane.INFORMATION_MESSAGE);
        } else if (com.equals("cancel")) {
            // Ends the whole process with status 0 without saving.
            System.exit(0);
        }
    }

    public String getHost() {
        return hostTF.getText();
    }

    /**
     * Prefers the remote path and falls back to the local one; a non-empty result always ends with
     * '/', e.g. 'cams' becomes 'cams/' while 'cams/' is unchanged. Returns empty when both fields
     * are empty.
     */
    public String getPath() {
        String s = pathTF.getText();
        if (s.length() == 0) {
            s = localPathTF.getText();
        }
        if (s.length() == 0) {
            return "";
        }
        if (!s.endsWith("/")) {
            s += "/";
        }
        return s;
    }

    public String getUsername() {
        return userTF.getText();
    }

    /**
     * Rebuilds the password text from the field's char array; an empty field gives an empty
     * string.
     */
    public String getPassword() {
        char[] pwd = passTF.getPassword();
        String s = "";
        for (char aPwd : pwd) {
            s += "" + aPwd;
        }
        return s;
    }

    public String getCamera() {
        return camTF.getText();
    }

    /**
     * Chooser filter that lists only directories, matching the DIRECTORIES_ONLY selection mode set
     * in actionPerformed.
     */
    public static class DirFilter extends FileFilter {

        private final SetUp setUp;

        public DirFilter(SetUp setUp) {
            super();
            this.setUp = setUp;
        }

        public boolean accept(File f) {
            return f.isDirectory();
        }

        public String getDescription() {
            return "Folders and Directories";
        }
    }

    /**
     * Deserializes one object from filename and returns null instead of throwing when the static
     * FILENAME is null, the file is missing, no bytes follow the stream header, the class can't be
     * found or any other IO error occurs. Errors are only printed, and both streams are closed in
     * finally with close failures ignored.
     */
    protected static Object readFromFile(String filename) {
        if (SetUp.FILENAME == null) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream in = null;
        Object o = null;
        try {
            fis = new FileInputStream(filename);
            in = new ObjectInputStream(fis);
            // The ObjectInputStream constructor has already consumed the stream header, so a zero
            // here is taken as nothing left to read.
            if (fis.available() > 0) {
                o = in.readObject();
            } else {
                o = null;
            }
        } catch (FileNotFoundException fnfe) {
            System.out.println("Couldn't read " + SetUp.FILENAME);
            o = null;
        } catch (java.lang.ClassNotFoundException cnfe) {
            System.out.println("ClassNotFoundException: " + cnfe.getMessage());
            o = null;
        } catch (IOException ioe) {
            System.out.println("IOException: " + ioe.getMessage());
            o = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                }
            }
        }
        return o;
    }

    /**
     * Serializes this dialog, field contents included, to FILENAME, replacing any earlier file.
     * Failures are printed, not thrown, so callers carry on as if saved.
     */
    public void save() {
        if (SetUp.FILENAME == null) {
            System.out.println("Not saving setup: null filename");
            return;
        } else {
            System.out.println("Writing setup info to " + SetUp.FILENAME);
        }
        FileOutputStream out = null;
        ObjectOutputStream p = null;
        try {
            out = new FileOutputStream(SetUp.FILENAME);
            // the setup holds the FTP password: only its owner may read it
            File f = new File(SetUp.FILENAME);
            // Read access is first removed for everyone, then granted to the owner alone; the
            // reverse order would leave the file unreadable even to its owner.
            f.setReadable(false, false);
            f.setReadable(true, true);
            p = new ObjectOutputStream(out);
            p.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace(System.out);
            System.out.println("Writing prefs failed: " + e.getMessage());
        } finally {
            // Flushes and closes the object stream, then the file stream, each ignoring close
            // errors; this runs only when the object stream was created.
            if (p != null) {
                try {
                    p.flush();
                } catch (IOException ioe) {
                }
                try {
                    p.close();
                } catch (IOException ioe) {
                }
                try {
                    out.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Saves again when the dialog is garbage collected, then runs the superclass finalizer even if
     * saving throws.
     */
    protected void finalize() throws Throwable {
        try {
            save();
        } finally {
            super.finalize();
        }
    }

}
