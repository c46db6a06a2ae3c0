/*
 * checks the file AviWrite.main writes from two generated 64x48 JPEGs by reading fixed offsets in
 * little-endian order, the byte order of RIFF files
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AviWriteTest {

    /**
     * reads the four bytes at an offset as text, so chunk tags such as "RIFF" or "movi" can be
     * compared as strings
     */
    static String fourcc(ByteBuffer b, int at) {
        return new String(new byte[] {b.get(at), b.get(at + 1), b.get(at + 2), b.get(at + 3)});
    }

    @Test
    void writesAnMjpegAviOfTheJpegs(@TempDir File dir) throws Exception {
        File a = new File(dir, "a.jpg"), b = new File(dir, "b.jpg"), avi = new File(dir, "out.avi");
        Viewer.jpeg(a, 64, 48);
        Viewer.jpeg(b, 64, 48);
        AviWrite.main(new String[] {avi.getPath(), a.getPath(), b.getPath()});
        ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(avi.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", fourcc(h, 0));
        // the RIFF size field counts everything after its own 8 bytes of tag and size, so it
        // equals the file length minus 8
        assertEquals(h.limit() - 8, h.getInt(4));
        assertEquals("AVI ", fourcc(h, 8));
        // the header holds the frame count, 2 for the two JPEGs, then the width 64 and height 48
        // given to Viewer.jpeg
        assertEquals(2, h.getInt(48));
        assertEquals(64, h.getInt(64));
        assertEquals(48, h.getInt(68));
        assertEquals("movi", fourcc(h, 2044));
        assertEquals("00db", fourcc(h, 2048));
        // the first frame chunk carries exactly the bytes of a.jpg, so its size field equals that
        // file's length
        assertEquals(a.length(), h.getInt(2052));
        // the index closes the file: an 8-byte chunk header and one 16-byte entry per frame, so
        // with two frames it starts 40 bytes before the end
        assertEquals("idx1", fourcc(h, h.limit() - 8 - 2 * 16));
    }
}
