import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * test helper: writes archives, starts the viewer as its main does,
 * presses its buttons and answers its dialogs
 */
class Viewer {

    static void jpeg(File f, int w, int h) throws Exception {
        // ImageIO.write does not create folders, so the parent path is made first.
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /**
     * cam1: 261208 hours 09 and 10 (an event in 10:15) and 261209 08:00;
     * cam2: 261210 12:30
     */
    static File archive(File root) throws Exception {
        for (String hm : new String[] {"09/14", "09/15", "10/14"})
            for (String s : new String[] {"00_00", "20_00", "40_00"})
                jpeg(new File(root, "cam1/261208/" + hm + "/" + s + ".jpg"), 64, 48);
        for (String s : new String[] {"00_00", "20_00", "30e48", "30e49", "31e50", "31e51", "40_00"})
            jpeg(new File(root, "cam1/261208/10/15/" + s + ".jpg"), 64, 48);
        new File(root, "cam1/261208/10/e15").createNewFile();
        new File(root, "cam1/261208/10/i15").createNewFile();
        jpeg(new File(root, "cam1/261209/08/00/00_00.jpg"), 64, 48);
        jpeg(new File(root, "cam1/261209/08/00/30_00.jpg"), 64, 48);
        jpeg(new File(root, "cam2/261210/12/30/00_00.jpg"), 64, 48);
        return root;
    }

    /**
     * runs Playback.main with its setup file in dir, submits path as the
     * local archive and returns the window
     */
    static Playback start(File dir, String path) throws Exception {
        SetUp.FILENAME = new File(dir, ".iqlib").getPath();
        SetUp.lastSetUp = null;
        // main runs on its own thread so that this one can fill in the setup window meanwhile.
        // join gives main up to 20 s to return.
        Thread main = new Thread(() -> Playback.main(new String[0]));
        main.start();
        SetUp setUp = waitFor(() -> SetUp.lastSetUp != null && SetUp.lastSetUp.isShowing() ? SetUp.lastSetUp : null);
        onEdt(() -> {
            setUp.localPathTF.setText(path);
            button(setUp, "submit").doClick();
        });
        main.join(20000);
        Playback pb = null;
        // The viewer window is found among all frames, since main does not return it.
        for (Frame f : Frame.getFrames())
            if (f instanceof Playback && f.isShowing()) pb = (Playback) f;
        return pb;
    }

    /**
     * opens the archive in a new window as main does once the setup is done
     */
    static Playback open(File root, String camera) {
        Playback pb = new Playback();
        // Like the other archive paths, this one ends in a slash, and the empty host means a local
        // folder.
        pb.open(new Ftp("", root.getPath() + "/", "", ""), camera);
        return pb;
    }

    static String source(Playback pb) {
        return pb.currState.getSource();
    }

    /**
     * presses the viewer's button and waits for a slide show or event search
     * to end
     */
    static void press(Container c, String text) throws Exception {
        onEdt(() -> button(c, text).doClick());
        // Only the viewer window has a show or search to wait for. Other containers return at
        // once.
        if (c instanceof Playback) waitFor(() -> ((Playback) c).stopped() ? true : null);
    }

    /**
     * finds at a time with the search panel's time field and find button
     */
    static void find(Playback pb, int h, int m, int s) throws Exception {
        onEdt(() -> {
            component(pb.searchPanel, TimeField.class).setTime(h, m, s);
            for (AbstractButton b : components(pb.searchPanel, AbstractButton.class))
                if ("Find image at this date and time".equals(b.getToolTipText())) b.doClick();
        });
    }

    /**
     * answers the next message dialog with the button of that text
     * @return the dialog's message
     */
    static CompletableFuture<Object> answer(String text) {
        // Call this before the action that shows the dialog. The thread polls until a showing
        // JDialog holds a JOptionPane.
        CompletableFuture<Object> message = new CompletableFuture<Object>();
        new Thread(() -> {
            JOptionPane pane = waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && component(w, JOptionPane.class) != null)
                        return component(w, JOptionPane.class);
                return null;
            });
            // The message is taken before the button is pressed. The press is queued on the event
            // thread and not waited for.
            message.complete(pane.getMessage());
            SwingUtilities.invokeLater(() -> button(pane, text).doClick());
        }).start();
        return message;
    }

    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : components(c, AbstractButton.class))
            if (text.equals(b.getText())) return b;
        return null;
    }

    static <T> T component(Container c, Class<T> type) {
        java.util.List<T> all = components(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * This is depth-first over all descendants. component() takes the first match in that order,
     * or null.
     */
    static <T> java.util.List<T> components(Container c, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) found.add(type.cast(k));
            if (k instanceof Container) found.addAll(components((Container) k, type));
        }
        return found;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T waitFor(Supplier<T> s) {
        // 400 polls 50 ms apart give up after about 20 s. An interrupt ends the wait early with
        // the same failure.
        for (int i = 0; i < 400; i++) {
            T v = s.get();
            if (v != null) return v;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("timed out");
    }
}
