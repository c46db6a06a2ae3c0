/*
 * Tests the setup dialog. A submit with fields left unfilled is refused with a message and writes
 * no setup file. After the fields are filled, a submit writes the file with owner-only read and
 * write permissions, and a new instance loaded from it returns the entered values.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetUpTest {

    @Test
    void refusesSubmitWithoutPathAndSavesWhatWasEntered(@TempDir File dir) throws Exception {
        SetUp.FILENAME = new File(dir, ".iqlib").getPath();
        SetUp.lastSetUp = null;
        SetUp setUp = SetUp.getInstance(null);
        // The answering thread starts before the click, because the refusal dialog may block the
        // event thread until its OK is pressed.
        CompletableFuture<Object> refusal = Viewer.answer("OK");
        Viewer.onEdt(() -> Viewer.button(setUp, "submit").doClick());
        assertEquals("Please fill in all fields", refusal.get(20, TimeUnit.SECONDS));
        assertFalse(new File(SetUp.FILENAME).exists());

        Viewer.onEdt(() -> {
            setUp.hostTF.setText("camserver");
            setUp.pathTF.setText("archive");
            setUp.userTF.setText("iq");
            setUp.passTF.setText("secret");
            setUp.camTF.setText("cam2");
            Viewer.button(setUp, "submit").doClick();
        });
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(SetUp.FILENAME).toPath())));
        // Clearing lastSetUp makes getInstance return a different instance, read back from the
        // saved file, as assertNotSame checks.
        SetUp.lastSetUp = null;
        SetUp saved = SetUp.getInstance(null);
        assertNotSame(setUp, saved);
        // The path comes back with a trailing slash, so "archive" is read as "archive/".
        assertEquals("camserver archive/ iq secret cam2", saved.getHost() + " " + saved.getPath() + " "
                + saved.getUsername() + " " + saved.getPassword() + " " + saved.getCamera());
    }
}
