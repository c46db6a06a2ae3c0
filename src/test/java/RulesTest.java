/*
 * the naming rules of the archive's folders and files, the index rules of Listing, and how a State
 * drops every entry that is not a camera, date, hour, minute or image from a folder built by hand
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * the rules the jobs rest on: archive names, listings and the state's filtering
 */
class RulesTest {

    @Test
    void dirFormatNameChecks() {
        // an event image has an e between the second and the sub-second, in either case
        assertTrue(DirFormat.isEventFilename("30e48.jpg") && DirFormat.isEventFilename("30E48.jpg"));
        assertFalse(DirFormat.isEventFilename("30_00.jpg") || DirFormat.isEventFilename("30") || DirFormat.isEventFilename(null));
        assertTrue(DirFormat.isEventTriggerFilename("30e49.jpg") && DirFormat.isEventTriggerFilename("31e50.jpg"));
        // 30e48.jpg is an event image yet not a trigger image, while 30e49.jpg and 31e50.jpg are
        // both; names without the e or with a letter among the digits fail
        assertFalse(DirFormat.isEventTriggerFilename("30e48.jpg") || DirFormat.isEventTriggerFilename("30_49.jpg")
                || DirFormat.isEventTriggerFilename("thevolumesettingsfolder") || DirFormat.isEventTriggerFilename("30e4x.jpg"));
        assertTrue(DirFormat.isEventMinute("e15"));
        // an event minute is e and two digits within a minute's range, so e61 and e1 fail, as do a
        // wrong first letter or letters for digits
        assertFalse(DirFormat.isEventMinute("e61") || DirFormat.isEventMinute("e1") || DirFormat.isEventMinute("x15")
                || DirFormat.isEventMinute("exx"));
        assertTrue(DirFormat.isImageFilename("30_00.jpg") && DirFormat.isImageFilename("30e48.JPG"));
        // an image name needs two digits of seconds within range and a jpg extension in either
        // case; 61_00, 3_00, gif and letters all fail
        assertFalse(DirFormat.isImageFilename("61_00.jpg") || DirFormat.isImageFilename("3_00.jpg")
                || DirFormat.isImageFilename("30_00.gif") || DirFormat.isImageFilename("xx_00.jpg"));
        assertTrue(DirFormat.isMinuteDir("59") && DirFormat.isHourDir("23") && DirFormat.isDateDir("261208"));
        // minutes run from 00 to 59 and hours from 00 to 23, each in two digits; a date is six
        // digits
        assertFalse(DirFormat.isMinuteDir("60") || DirFormat.isMinuteDir("5") || DirFormat.isHourDir("24")
                || DirFormat.isHourDir("ab") || DirFormat.isDateDir("26120") || DirFormat.isDateDir("26120a"));
        assertTrue(DirFormat.isCamFilename("cam1"));
        // hidden or system folder names, "Folder" and null are not cameras
        assertFalse(DirFormat.isCamFilename(".AppleFileInfo") || DirFormat.isCamFilename("Folder")
                || DirFormat.isCamFilename("OS_Private") || DirFormat.isCamFilename(null));
        assertEquals(30, DirFormat.getSecond("30e49.jpg"));
        // "30e49.jpg" splits into second 30 and sub-second 49
        assertEquals(49, DirFormat.getSubSecond("30e49.jpg"));
    }

    static Listing listing(String... items) {
        Listing l = new Listing();
        for (String s : items) l.add(s);
        return l;
    }

    @Test
    void listingIndexRules() {
        Listing l = listing("a", "b", "c");
        // out-of-range numbers clamp to the ends: 5 gives 2 and -3 gives 0; an unknown name, or
        // any index in an empty listing, gives -1; get(9) clamps the same way and returns the last
        // item
        assertEquals(2, l.setIndex(5));
        assertEquals(0, l.setIndex(-3));
        assertEquals(-1, l.setIndex("x"));
        assertEquals(-1, new Listing().setIndex(0));
        assertEquals("c", l.get(9));

        l.setIndex(2);
        // removing an item before the current one keeps the same item current: with c current in
        // a, b, c, removing a leaves c current at index 1
        l.remove(0);
        assertEquals("c", l.get());
        // removing the current item makes its neighbour current: b here, and in the next case b
        // after a is removed from a, b
        l.remove(1);
        assertEquals("b", l.get());
        l = listing("a", "b");
        l.setIndex(0);
        l.remove();
        assertEquals("b", l.get());

        l = listing("a", "b");
        l.setIndex(1);
        // increment at the last item and decrement at the first return false and leave the index
        // where it was
        assertFalse(l.increment());
        assertEquals(1, l.getIndex());
        l.setIndex(0);
        assertFalse(l.decrement());
        assertEquals(0, l.getIndex());
        assertTrue(l.increment());

        l = listing("i1", "i2", "a", "ib", "b");
        // index entries go: i1, i2 and ib are dropped, a and b kept
        l.removeIndexFiles();
        assertEquals("[a, b]", l.toString());
    }

    @Test
    void stateDropsWhatIsNotACameraDateHourMinuteOrImage(@TempDir File root) throws Exception {
        File minute = new File(root, "cam1/261208/10/15");
        for (String f : new String[] {"30E48.jpg", "30_00.jpg", "31_00.jpg"})
            Viewer.jpeg(new File(minute, f), 8, 8);
        new File(minute, ".DS_Store").createNewFile();
        new File(minute, "99").createNewFile();
        for (String d : new String[] {".AppleFileInfo", "cam1/2612", "cam1/notadate", "cam1/i261208",
                                      "cam1/261208/25", "cam1/261208/ab", "cam1/261208/10/61", "cam1/261208/10/xx"})
            new File(root, d).mkdirs();
        new File(root, "cam1/261208/10/e15").createNewFile();
        // beside one camera with a valid date, hour, minute and three images, the root gets names
        // that must all be dropped: hidden files, a bare file 99, malformed date, hour and minute
        // folders, plus an e15 event marker and an i_index file
        new File(root, "cam1/261208/10/i_index").createNewFile();

        Playback pb = new Playback();
        // an empty host makes Ftp read the local folder; the root needs the trailing slash because
        // Ftp appends relative paths to it directly
        pb.myFtp = new Ftp("", root.getPath() + "/", "", "");
        State s = new State(pb);
        assertTrue(s.getCams());
        assertEquals("[cam1]", s.cams.toString());
        s.setFirstCam();
        assertFalse(s.checkDatabase());
        s.updateDates(true);
        // only the valid names remain, and the marker e15 makes minute 15 an event minute
        assertEquals("[261208] [10] [15] [15]", s.dates + " " + s.hours + " " + s.minutes + " " + s.events);
        // of the minute's three images only 30E48.jpg and 31_00.jpg are listed; 30_00.jpg, which
        // shares second 30 with the event image, is left out
        assertEquals("[30E48.jpg, 31_00.jpg]", s.files.toString());
        pb.dispose();
    }
}
