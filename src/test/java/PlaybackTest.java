/*
 * the viewer is driven through its buttons, time search, camera list, timeline and mouse, on the
 * test archive written by Viewer.archive into a temporary folder. Each test opens a Playback
 * through Viewer helpers and checks the source path of the image shown, the status labels, the
 * time field or the cursor. close runs after every test and stops any slide show or event search
 * before the window is disposed; tests that open a second window call it themselves first.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * the viewer's jobs, on an archive in a local folder
 */
class PlaybackTest {
    @TempDir
    File dir;
    Playback pb;

    @AfterEach
    void close() throws Exception {
        // pb stays null when a test fails before opening a window
        if (pb == null) return;
        // the play threads are ended and joined before dispose, so none touches a disposed window
        pb.stopThreads();
        Viewer.onEdt(pb::dispose);
    }

    static String said(CompletableFuture<Object> dialog) throws Exception {
        // waits at most 20 seconds for the dialog to be answered, then returns the text it showed
        return dialog.get(20, TimeUnit.SECONDS).toString();
    }

    static String status(Playback pb) throws Exception {
        // the empty task sent through Viewer.onEdt comes after updates already queued on the event
        // thread, which must land before the labels are read
        Viewer.onEdt(() -> { });
        String s = "";
        for (JLabel l : Viewer.components(pb.statusPanel, JLabel.class))
            s += (s.isEmpty() ? "" : " ") + l.getText();
        return s;
    }

    static String time(Playback pb) {
        return Viewer.component(pb.searchPanel, TimeField.class).getTime();
    }

    @Test
    void startShowsTheFirstImageAndListsTheCameras() throws Exception {
        File root = Viewer.archive(new File(dir, "archive"));
        pb = Viewer.start(dir, root.getPath());
        assertEquals("cam1/261208/09/14/00_00.jpg", Viewer.source(pb));
        assertNotNull(pb.getCurrentImage());
        JComboBox<?> cams = Viewer.component(pb.searchPanel, JComboBox.class);
        assertEquals(2, cams.getItemCount());
        assertEquals("cam2", cams.getItemAt(1));
        // the status shows the date folder 261208 as 12/08/26 and marks an image that is not an
        // event image as normal
        assertEquals("cam1 12/08/26 09:14:00 normal", status(pb));
    }

    @Test
    void cameraListSwitchesCameraAndIsHiddenWhenTheSetupNamesOne() throws Exception {
        File root = Viewer.archive(dir);
        // cam3 gets a date folder with no hour folders in it
        new File(root, "cam3/261211").mkdirs();
        pb = Viewer.open(root, "");
        JComboBox<?> cams = Viewer.component(pb.searchPanel, JComboBox.class);
        CompletableFuture<Object> warning = Viewer.answer("OK");
        Viewer.onEdt(() -> cams.setSelectedItem("cam2"));
        // switching to cam2 raises a warning holding "before the" and lands on cam2's first image
        assertTrue(said(warning).contains("before the"));
        assertEquals("cam2/261210/12/30/00_00.jpg", Viewer.source(pb));
        Viewer.onEdt(() -> cams.setSelectedItem("cam3")); // a date with no hours
        // a camera whose date has no hours must not leave the wait cursor behind
        assertEquals(Cursor.DEFAULT_CURSOR, pb.getCursor().getType());
        close();

        pb = Viewer.open(root, "cam2");
        assertEquals("cam2/261210/12/30/00_00.jpg", Viewer.source(pb));
        // when the setup names a camera, the window opens on it and the search panel has only one
        // combo box, the camera list being hidden
        assertEquals(1, Viewer.components(pb.searchPanel, JComboBox.class).size());
    }

    @Test
    void findShowsTheFirstImageAtOrAfterTheTime() throws Exception {
        pb = Viewer.open(Viewer.archive(dir), "");
        Viewer.find(pb, 10, 15, 30);
        assertEquals("cam1/261208/10/15/30e48.jpg", Viewer.source(pb));
        Viewer.find(pb, 10, 14, 25);
        // 10:14:25 has no image of its own, so find shows the next one, at 10:14:40
        assertEquals("cam1/261208/10/14/40_00.jpg", Viewer.source(pb));
        Viewer.find(pb, 9, 16, 0);
        // 09:16:00 is past the last minute folder of hour 09, so find moves on to the next hour's
        // first image and the time field follows it to 10:14:00
        assertEquals("cam1/261208/10/14/00_00.jpg", Viewer.source(pb));
        assertEquals("10:14:00", time(pb));
        Viewer.find(pb, 23, 0, 0);
        // 23:00:00 is past the date's last hour, so find moves to the next date, 261209, at
        // 08:00:00
        assertEquals("cam1/261209/08/00/00_00.jpg", Viewer.source(pb));
        close();

        CompletableFuture<Object> warning = Viewer.answer("OK");
        pb = Viewer.open(new File(dir, "missing"), "");
        assertTrue(said(warning).contains("No camera folders"));
        Viewer.find(pb, 10, 0, 0);
        // with no cameras found, find changes nothing and the cursor stays the default
        assertEquals(Cursor.DEFAULT_CURSOR, pb.getCursor().getType());
    }

    @Test
    void stepsAcrossMinuteHourAndDate() throws Exception {
        pb = Viewer.open(Viewer.archive(dir), "");
        Viewer.find(pb, 9, 14, 40);
        Viewer.press(pb, "step forward");
        // from the last image of minute 09:14 one step forward crosses into minute 09:15
        assertEquals("cam1/261208/09/15/00_00.jpg", Viewer.source(pb));
        Viewer.find(pb, 9, 15, 40);
        Viewer.press(pb, "step forward");
        // from the last image of hour 09 a step forward crosses to 10:14:00, and a step back
        // returns to 09:15:40
        assertEquals("cam1/261208/10/14/00_00.jpg", Viewer.source(pb));
        assertEquals("cam1 12/08/26 10:14:00 normal", status(pb));
        Viewer.press(pb, "step back");
        assertEquals("cam1/261208/09/15/40_00.jpg", Viewer.source(pb));
        Viewer.find(pb, 10, 15, 40);
        Viewer.press(pb, "step forward");
        // from the last image of the first date a step forward crosses to the next date's first
        // image
        assertEquals("cam1/261209/08/00/00_00.jpg", Viewer.source(pb));
        Viewer.press(pb, "step back");
        assertEquals("cam1/261208/10/15/40_00.jpg", Viewer.source(pb));
    }

    @Test
    void playsForwardAndInReverseToTheEndAndStops() throws Exception {
        pb = Viewer.open(Viewer.archive(dir), "");
        // forward play ends at the archive's last image and asks "Check for new images?", answered
        // No here
        CompletableFuture<Object> question = Viewer.answer("No");
        Viewer.press(pb, "play");
        assertTrue(said(question).contains("Check for new images?"));
        assertEquals("cam1/261209/08/00/30_00.jpg", Viewer.source(pb));
        CompletableFuture<Object> warning = Viewer.answer("OK");
        Viewer.press(pb, "reverse");
        // reverse play runs back to the first image and warns that there are no earlier images
        assertTrue(said(warning).contains("no earlier images"));
        assertEquals("cam1/261208/09/14/00_00.jpg", Viewer.source(pb));

        Viewer.onEdt(pb.searchPanel::changeParentEventType);
        // play and stop are clicked in one event-thread task, so stop lands before the slide show
        // can move out of minute 09:14, and afterwards nothing plays and stopped() holds
        Viewer.onEdt(() -> {
            Viewer.button(pb, "play").doClick();
            Viewer.button(pb, "stop").doClick();
        });
        assertFalse(pb.playing());
        assertTrue(pb.stopped());
        assertTrue(Viewer.source(pb).startsWith("cam1/261208/09/14/"));
    }

    @Test
    void goesToTheNextAndPreviousEvent() throws Exception {
        Viewer.archive(dir);
        // adds an image in minute 08:01 of the second date, so a previous-event search starts
        // there
        Viewer.jpeg(new File(dir, "cam1/261209/08/01/00_00.jpg"), 64, 48);
        new File(dir, "cam1/261209/08/e00").createNewFile(); // an event minute with no event images
        pb = Viewer.open(dir, "");
        Viewer.press(pb, "next event");
        // from the first image the next event is 30e48.jpg, and the status marks it as event
        assertEquals("cam1/261208/10/15/30e48.jpg", Viewer.source(pb));
        assertEquals("cam1 12/08/26 10:15:30 event", status(pb));
        CompletableFuture<Object> warning = Viewer.answer("OK");
        Viewer.press(pb, "previous event");
        // there is no event before the first one, so the warning shows and the image stays
        assertEquals("No earlier event images are available", said(warning));
        assertEquals("cam1/261208/10/15/30e48.jpg", Viewer.source(pb));

        // 23:00 jumps to the second date, from where 08:01:00 can be found
        Viewer.find(pb, 23, 0, 0);
        Viewer.find(pb, 8, 1, 0);
        assertEquals("cam1/261209/08/01/00_00.jpg", Viewer.source(pb));
        Viewer.press(pb, "previous event");
        // searching back from 08:01 passes the empty event minute e00 and reaches the last event
        // image of the first date, 31e50.jpg
        assertEquals("cam1/261208/10/15/31e50.jpg", Viewer.source(pb));
    }

    @Test
    void timelineCountsEventsPerHourAndAClickGoesThere() throws Exception {
        pb = Viewer.open(Viewer.archive(dir), "");
        TimelinePanel t = Viewer.component(pb.searchPanel, TimelinePanel.class);
        int[] counts = new int[24];
        counts[10] = 1;
        // the archive has event images only in hour 10, so the timeline holds 1 for hour 10 and 0
        // for every other hour
        assertArrayEquals(counts, t.cur_histo);
        // a point a tenth of an hour past the start of hour 10, 5 pixels into the graph, picks
        // hour 10, and the click shows that hour's first image, 10:14:00
        int x = (int) (t.GraphRect.x + t.hour_width * 10.1);
        Viewer.onEdt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0,
                x, t.GraphRect.y + 5, 1, false)));
        assertEquals("cam1/261208/10/14/00_00.jpg", Viewer.source(pb));
    }

    static void mouse(JComponent c, int id, int modifiers, int button, int x, int y) throws Exception {
        // builds the mouse event with a click count of 1 and sends it on the event thread
        Viewer.onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, x, y, 1, false, button)));
    }

    static void click(JComponent c, int modifiers, int button, int x, int y) throws Exception {
        // a press and release at one point make a click
        mouse(c, MouseEvent.MOUSE_PRESSED, modifiers, button, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, modifiers, button, x, y);
    }

    @Test
    void zoomsInAndOutAndPansWithTheMouse() throws Exception {
        pb = Viewer.open(Viewer.archive(dir), "");
        ImagesPanel ip = Viewer.component(pb.getContentPane(), ImagesPanel.class);
        long width = ip.offscrnW;
        // the middle of the image as drawn, its shift plus half its drawn size
        int x = ip.shiftx + ip.ipWidth / 2, y = ip.shifty + ip.ipHeight / 2;
        click(ip, 0, MouseEvent.BUTTON1, x, y);
        long zoomed = ip.offscrnW;
        // each plain left click zooms in further, widening the drawn image
        assertTrue(zoomed > width);
        click(ip, 0, MouseEvent.BUTTON1, x, y);
        assertTrue(ip.offscrnW > zoomed);
        long left = ip.offscrnX;
        mouse(ip, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1, x, y);
        // AWT reports a drag with the button held in the modifiers and NOBUTTON as its button
        mouse(ip, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON, x + 20, y);
        mouse(ip, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1, x + 20, y);
        // dragging 20 pixels right pans, so the drawn image's left edge moves
        assertNotEquals(left, ip.offscrnX);
        click(ip, InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1, x, y);
        // a shift-click zooms back out one step, to within a pixel of the first zoomed width
        assertEquals(zoomed, ip.offscrnW, 1);
        click(ip, 0, MouseEvent.BUTTON3, x, y);
        click(ip, 0, MouseEvent.BUTTON3, x, y);
        // after two right clicks the image is drawn at least as wide as at the start
        assertTrue(ip.offscrnW >= width);
    }
}
