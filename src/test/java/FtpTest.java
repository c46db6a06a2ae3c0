/*
 * the Ftp class is tested against an in-memory FTP server serving a copy of the test archive under
 * /archive, and against a local folder. Each test copies the archive built by Viewer.archive into
 * a fake file system, starts the server on a free port and reads that port back before building
 * any Ftp. System.out is sent into a buffer for the length of each test and restored after it, so
 * the failure reports Ftp writes there can be checked by their text.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * the archive lister, on an FTP server on loopback serving the test archive,
 * and on a local folder
 */
class FtpTest {
    @TempDir
    File dir;
    File root;
    FakeFtpServer server;
    /**
     * 0 lets the server pick a free port; serve replaces it with the real one, which the restarted
     * server in the first test reuses
     */
    int port = 0;
    /**
     * kept so stop can put the real standard output back
     */
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeEach
    void serve() throws Exception {
        // Files.walk visits each folder before what it holds, so directory entries are added ahead
        // of the files inside them
        root = Viewer.archive(new File(dir, "archive"));
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            // the cast turns the stream's iterator into an Iterable so for-each can walk it, and
            // the enclosing try closes the stream's open folder handles
            for (Path p : (Iterable<Path>) paths::iterator) {
                // root itself becomes "/archive" and, for example, root/cam1/261208 becomes
                // "/archive/cam1/261208", matching the path "/archive/" that the ftp helper gives
                // Ftp
                String name = "/archive" + (p.equals(root.toPath()) ? "" : "/" + root.toPath().relativize(p));
                if (Files.isDirectory(p)) {
                    fs.add(new DirectoryEntry(name));
                } else {
                    FileEntry f = new FileEntry(name);
                    f.setContents(Files.readAllBytes(p));
                    fs.add(f);
                }
            }
        }
        server = new FakeFtpServer();
        server.setFileSystem(fs);
        // a Unix system name makes the client parse directory listings in Unix form
        server.setSystemName("UNIX");
        server.addUserAccount(new UserAccount("iq", "secret", "/"));
        server.setServerControlPort(port);
        server.start();
        port = server.getServerControlPort();
        // autoflush makes each line reach the buffer at once, so asserts right after a call see it
        System.setOut(new PrintStream(log, true));
    }

    @AfterEach
    void stop() {
        System.setOut(out);
        server.stop();
    }

    /**
     * only the password varies, so tests can make the login succeed or fail; the port must be set
     * before the first call, since Ftp connects lazily
     */
    Ftp ftp(String password) {
        Ftp f = new Ftp("localhost", "/archive/", "iq", password);
        f.port = port;
        return f;
    }

    @Test
    void listsFoldersAndEntriesReadsImagesAndConnectsAgainWhenDropped() throws Exception {
        Ftp f = ftp("secret");
        // with dirsOnly the hour folder lists only the minute folders 14 and 15, while the full
        // listing also has the files e15 and i15, each sorted by name
        assertEquals("[cam1, cam2]", f.getFtpDir("", true, 10).toString());
        assertEquals("[14, 15]", f.getFtpDir("cam1/261208/10/", true, 100).toString());
        assertEquals("[14, 15, e15, i15]", f.getFtpDir("cam1/261208/10/", 100).toString());
        assertArrayEquals(Files.readAllBytes(new File(root, "cam1/261208/10/15/30e48.jpg").toPath()),
                f.getImage("cam1/261208/10/15/30e48.jpg"));
        // no such image is in the archive, so getImage returns null and logs the path it tried
        assertNull(f.getImage("cam1/261208/10/15/59_00.jpg"));
        assertTrue(log.toString().contains("Ftp.cannot read /archive/cam1/261208/10/15/59_00.jpg"));

        // replacing the server with a new one on the same port and file system drops the old
        // connection, so the last listing only succeeds if the same Ftp detects the dead link and
        // logs in again
        server.stop();
        FakeFtpServer again = new FakeFtpServer();
        again.setFileSystem(server.getFileSystem());
        again.setSystemName("UNIX");
        again.addUserAccount(new UserAccount("iq", "secret", "/"));
        again.setServerControlPort(port);
        again.start();
        server = again;
        assertEquals("[cam1, cam2]", f.getFtpDir("", true, 10).toString());
    }

    @Test
    void refusedLoginIsLoggedAndShownAndListsNothing() throws Exception {
        Playback pb = new Playback();
        // the answer is set up before open, which raises the warning itself
        CompletableFuture<Object> warning = Viewer.answer("OK");
        pb.open(ftp("wrong"), "");
        // open appends Ftp.lastError to its "No cameras" warning, so the refused login shows up in
        // the dialog as well as in the log
        assertTrue(warning.get(20, TimeUnit.SECONDS).toString().contains("login refused for user iq"));
        assertTrue(log.toString().contains("Ftp.login refused for user iq on localhost"));
        Viewer.onEdt(pb::dispose);
    }

    @Test
    void viewerBrowsesTheFtpArchiveAsALocalOne() throws Exception {
        Playback pb = new Playback();
        pb.open(ftp("secret"), "");
        assertEquals(2, Viewer.component(pb.searchPanel, JComboBox.class).getItemCount());
        // the first image shown is the first of the first camera's first date; stepping forward
        // goes to the image 20 seconds later in that minute
        assertEquals("cam1/261208/09/14/00_00.jpg", Viewer.source(pb));
        Viewer.press(pb, "step forward");
        assertEquals("cam1/261208/09/14/20_00.jpg", Viewer.source(pb));
        Viewer.find(pb, 10, 15, 30);
        assertEquals("cam1/261208/10/15/30e48.jpg", Viewer.source(pb));
        Viewer.onEdt(pb::dispose);
    }

    @Test
    void localFolderThatCannotBeReadIsLogged() {
        Ftp f = new Ftp("", new File(dir, "missing").getPath() + "/", "", "");
        assertNull(f.getFtpDir("", true, 10));
        // with an empty host the folder is read from disk; a missing folder gives no listing and
        // the log names the full path, root plus the empty dir
        assertTrue(log.toString().contains("Ftp.cannot read folder " + dir + "/missing/"));
    }
}
