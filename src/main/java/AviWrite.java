import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;

/** Java applet to create an avi from jpegs
 * usage: AviWrite <output file> <jpeg files>
 */
public
class AviWrite {
    
    /**
     * Requires the output file plus at least one JPEG. The 640x480 passed to setVideo is replaced
     * by the size parsed from the first frame.
     */
    public static void main(String[] args) {
        if (args.length<2) {
            System.out.println("Java applet to create an avi from jpegs");
            System.out.println("usage: AviWrite <outfile> <jpeg files>");
            System.exit(0);
        }
        
        try {
            AviWrite avi = new AviWrite();
            avi.openFile(args[0]);
            avi.setVideo(640, 480, 30.0, "MJPG");
            
                for (int i = 1; i<args.length; i++) {
                    File f = new File(args[i]);
                    RandomAccessFile raf = new RandomAccessFile(f, "r");
                    byte[] buf = new byte[(int) raf.length()];
                    raf.read(buf);
                    
                    avi.writeFrame(buf);
                    raf.close();
                }
            avi.close();
        } catch (IOException e) {
            System.out.println("An error occured while writing the file: " + e);
            System.exit(1);
        }
    };
    
    
    private RandomAccessFile raFile;
    private File file;
    
    avi_t AVI;
    
    /////////////////////////////////////////////////////////////////////////////
    
    private static final boolean DEBUG = false;
    
    /**
     * The header is built in a buffer of exactly this size and written at offset 0 on close. Frame
     * data starts here, so the whole header must fit in these bytes.
     */
    private static final int HEADERBYTES = 2048;
    /**
     * Kept below 2^31 so the int file positions in AVI.pos never overflow.
     */
    private static final int AVI_MAX_LEN = 2000000000;
    private static final int AVIF_HASINDEX = 0x00000010; /* Index at end of file? */
    private static final int AVIF_MUSTUSEINDEX = 0x00000020;
    private static final int AVIF_ISINTERLEAVED = 0x00000100;
    private static final int AVIF_TRUSTCKTYPE = 0x00000800; /* Use CKType to find key frames? */
    private static final int AVIF_WASCAPTUREFILE = 0x00010000;
    private static final int AVIF_COPYRIGHTED = 0x00020000;
    
    
    /////////////////////////////////////////////////////////////////////////////
    
    private byte[] AVI_header = new byte[HEADERBYTES];
    
    private int headerPos; 	/* current write position in AVI_header */
    /* set once the first frame has been parsed for its size */
    private boolean first_frame;
    
    /////////////////////////////////////////////////////////////////////////////
    
    /**
     * constructor
     */
    public AviWrite() {
        AVI = new avi_t();
        
        AVI.width      = 0;
        AVI.height     = 0;
        AVI.fps        = 0.0;
        AVI.compressor = "";
        AVI.video_strn = 0;
        AVI.video_frames = 0;
        AVI.video_pos    = 0;
        AVI.pos          = 0;
        AVI.last_pos     = 0;
        AVI.last_len     = 0;
        AVI.must_use_index = 0;
        AVI.movi_start   = 0;
        
        first_frame = false;
    }
    
    
    
    /** set the avi data format
     * @param width width of the movie
     * @param height height of the movie
     * @param fps frame rate of the movie
     * @param compressor compression format
     */
    void setVideo(int width, int height, double fps, String compressor) {
        AVI.width = width;
        AVI.height = height;
        AVI.fps = fps;
        AVI.compressor = compressor;
    }
    
    
    /**
     * writes a 4 byte long in little endian format
     */
    void long2str(byte[] buf, int offset, int n) {
        // Little-endian byte order, e.g. 0x12345678 becomes 78 56 34 12. The unsigned shift makes
        // -1 come out as FF FF FF FF.
        buf[offset+0] = (byte) (n    & 0xff);
        buf[offset+1] = (byte) (n>>>8  & 0xff);
        buf[offset+2] = (byte) (n>>>16 & 0xff);
        buf[offset+3] = (byte) (n>>>24 & 0xff);
    }
    
    
    /**
     * writes fourcc code
     */
    void OUT4CC(String s) {
        // s needs at least 4 chars, and only the low 8 bits of each char are kept. headerPos
        // advances even when the bytes are dropped, so a header that overflows shows up later as a
        // non-positive junk size.
        if (headerPos<=HEADERBYTES-4) {
            AVI_header[headerPos+0] = (byte) s.charAt(0);
            AVI_header[headerPos+1] = (byte) s.charAt(1);
            AVI_header[headerPos+2] = (byte) s.charAt(2);
            AVI_header[headerPos+3] = (byte) s.charAt(3);
        }
        headerPos += 4;
    }
    
    
    /**
     * writes a long at current pos and increases pos
     */
    void OUTLONG(int n) {
        if (headerPos<=HEADERBYTES-4)
            long2str(AVI_header, headerPos, n);
        headerPos += 4;
    }
    
    
    /**
     * writes a short at current pos and increases pos
     */
    void OUTSHRT(short n) {
        if (headerPos<=HEADERBYTES-2) {
            AVI_header[headerPos+0] = (byte) (n    & 0xff);
            AVI_header[headerPos+1] = (byte) (n>>>8  & 0xff);
        }
        headerPos += 2;
    }
    
    
    /**
     * Adds a chunk to the list of index entries
     */
    int addIndexEntry(int keyframe, int pos, int len) {
        // Builds one 16-byte idx1 entry: chunk id, flags, the absolute file offset of the chunk
        // header, and the data length without padding. It always returns 0.
        byte[] buf = new byte [16];
        
        buf[0] = (byte) '0';
        buf[1] = (byte) '0';
        buf[2] = (byte) 'd';
        buf[3] = (byte) 'b';
        long2str(buf, 4, keyframe);
        long2str(buf, 8, pos);
        long2str(buf, 12, len);
        
        AVI.idx.add(buf);
        return 0;
    }
    
    /**
     * adds chunk to currently open file
     * @return 0 on success, -1 on error
     */
    int addChunk(byte[] buf) throws IOException {
        // The 8-byte chunk header holds the id and the unpadded size. A 1001-byte frame advances
        // AVI.pos by 8+1001+1 = 1010.
        writeString("00db"); // movi chunk
        writeInt(buf.length); // size
        
        raFile.write(buf);		// data
        AVI.pos += 8+buf.length;
        // pad chunks to an even length
        if ((buf.length&1)==1) {
            raFile.writeByte(0);
            AVI.pos++;
        }
        return 0;
    }
    
    
    /**
     * writes audio or video data to the avi file
     * @param buf data
     * @return 0 on success, -1 on error
     */
    int writeData(byte[] buf) throws IOException {
        // Counts this chunk's header and data, the 8-byte idx1 header and 16 bytes per index
        // entry, including the new one. This keeps the finished file under AVI_MAX_LEN. When the
        // limit is exceeded, nothing is written and the frame is dropped.
        if ((AVI.pos + 8 + buf.length + 8 + (AVI.idx.size()+1)*16) > AVI_MAX_LEN) {
            System.out.println("Exceeded max avi file length");
            return -1;
        }
        
        // 16 marks the entry as a keyframe
        if (addIndexEntry(16, this.AVI.pos, buf.length)   != 0) return -1;
        if (addChunk(buf) != 0) return -1;
        return 0;
    }
    
    
    
    /**
     * writes a frame to the avi file
     * @param buf mjpeg data
     * @return 0 on success, -1 on error
     */
    int writeFrame(byte[] buf) throws IOException {
        // Captured before writing so that last_pos is the start of this frame's chunk.
        int pos = this.AVI.pos;
        
        // A null or empty frame is skipped and still reports success. It is not counted.
        if (buf==null || buf.length==0) return 0;
        
        debug("writeFrame: "+buf.length+" bytes");
        
        // Only the first frame sets width and height. parseJpeg's result is ignored, so on failure
        // the setVideo values stay. Later frames are not checked for size.
        if (!first_frame) {
            first_frame = true;
            parseJpeg(buf);
            debug("writeFrame: new width "+this.AVI.width
                    +" height "+this.AVI.height);
        }
        
        // fix class identifier of jfif marker
        buf[6] = 'A';
        // These writes change the caller's array in place, and buf must be at least 10 bytes long.
        buf[7] = 'V';
        buf[8] = 'I';
        buf[9] = '1';
        
        /* Write the data and update the AVIOLDINDEX */
        if ((writeData(buf)) != 0) return -1;
        // Updated only after a successful write. A dropped frame leaves the previous values.
        this.AVI.last_pos = pos;
        this.AVI.last_len = buf.length;
        this.AVI.video_frames++;
        return 0;
    }
    
    
    
    /**
     * opens avi file and reserves the header bytes at the beginning
     */
    void openFile(String filename) throws IOException{
        // Truncates any existing file, then seeks past the reserved header. The header is filled
        // in by closeOutputFile.
        file = new File(filename);
        
        // create empty file
        raFile = new RandomAccessFile(file, "rw");
        raFile.setLength(0);
        
        // 2kb header size
        raFile.seek(HEADERBYTES);
        this.AVI.pos = HEADERBYTES;
    }
    
    
    /**
     * The index is written first because the RIFF size needs the final file length in AVI.pos. The
     * header is then built in memory and written over the reserved first HEADERBYTES bytes.
     */
    int closeOutputFile() throws IOException{
        int movi_len;
        int njunk;
        int hasIndex;
        
        // Always 1, so the index flag is always set.
        hasIndex = 1;
        
        // length of movi list
        movi_len = AVI.pos - HEADERBYTES +4;
        
        
        // write out index list
        writeString("idx1");
        // idx1 size is the entry count times 16 bytes, e.g. 300 frames give 4800.
        writeInt(AVI.idx.size() * 16);
        AVI.pos += 8;
        
        Enumeration it = AVI.idx.elements();
        while (it.hasMoreElements()) {
            raFile.write((byte[]) it.nextElement(), 0, 16);
            AVI.pos += 16;
        }
        
        // compute microseconds per frame
        int stream_us_per_frame;
        // An fps below 0.001 is treated as zero to avoid a near-infinite division. 30 fps gives
        // (int)(33333.3+0.5) = 33333, and 29.97 gives 33367.
        if (AVI.fps<0.001) stream_us_per_frame = 0;
        else stream_us_per_frame = (int) (1000000.0/AVI.fps+0.5);
        
        ///////////// write headers into a separate buffer ///////////
        
        headerPos = 0;
        
        // RIFF AVI LIST
        OUT4CC ("RIFF");
        // AVI.pos is now the total file length. The RIFF size leaves out the 8-byte "RIFF"+size
        // prefix.
        OUTLONG(AVI.pos - 8);
        OUT4CC ("AVI ");
        
        // hdrl list (header list)
        OUT4CC ("LIST");
        OUTLONG(0); // size, replace later
        // Offset just past the size field. The size is patched later to span from "hdrl" to the
        // end of strf.
        int hdrllist = headerPos;
        OUT4CC ("hdrl");
        
        // avih (Main AVI Header) chunk
        OUT4CC ("avih");
        // 56 bytes = the 14 longs written below up to the reserved fields.
        OUTLONG(56);                  // # of bytes to follow
        OUTLONG(stream_us_per_frame);	 // Microseconds per frame
        OUTLONG(10000000);
        OUTLONG(0);
        
        // dwFlags (see top of source file for values)
        int flags = AVIF_WASCAPTUREFILE;
        if (hasIndex==1) flags|= AVIF_HASINDEX;
        if (hasIndex==1 && AVI.must_use_index==1) flags|= AVIF_MUSTUSEINDEX;
        OUTLONG(flags);
        
        // # of video frames
        OUTLONG(AVI.video_frames);
        OUTLONG(0);
        OUTLONG(1);                    // # of streams
        OUTLONG(0);                    // suggested buffer size
        
        OUTLONG(AVI.width);            // width, height
        OUTLONG(AVI.height);
        OUTLONG(0);
        OUTLONG(0);
        OUTLONG(0);                   // reserved
        OUTLONG(0);
        
        // strl list
        OUT4CC ("LIST");
        OUTLONG(0);                    // size, replace later
        int strllist = headerPos;
        OUT4CC ("strl");
        
        // strh (stream header) chunk
        OUT4CC ("strh");
        // 64 bytes = the 16 four-byte fields written below.
        OUTLONG(64);                  // # of bytes to follow
        
        OUT4CC ("vids");               // Type
        // compressor must be exactly a 4-character code, or the handler field is wrong or short.
        OUT4CC(AVI.compressor);     // Handler
        OUTLONG(0);                    // Flags
        OUTLONG(0);                    // Reserved, MS says: wPriority, wLanguage
        OUTLONG(0);			    	// InitialFrames
        // Rate/Scale gives the frame rate, e.g. 1000000/33333 ≈ 30.0 fps.
        OUTLONG(stream_us_per_frame);  // Scale
        OUTLONG(1000000);				// Rate
        OUTLONG(0);                    // Start
        OUTLONG(AVI.video_frames);	  		    // Length
        OUTLONG(0);               		// SuggestedBufferSize
        OUTLONG(-1);                   // Quality
        OUTLONG(0);               		// SampleSize
        OUTLONG(0);
        OUTLONG(0);
        OUTLONG(0); 					// Frame
        OUTLONG(0); 					// Frame
        
        OUT4CC ("strf");              // BITMAPINFO
        // 40 bytes = nine longs plus two shorts.
        OUTLONG(40);                   // # of bytes to follow
        OUTLONG(40);   						// Size
        OUTLONG(AVI.width);            // Width
        OUTLONG(AVI.height);				// Height
        OUTSHRT((short) 1);                  // Planes
        OUTSHRT((short) 24);                 // Count
        OUT4CC(AVI.compressor);                 // Compression
        // width*height, e.g. 640*480 = 307200.
        OUTLONG(AVI.width*AVI.height);	    // SizeImage
        OUTLONG(0);					        // XPelsPerMeter
        OUTLONG(0);                           // YPelsPerMeter
        OUTLONG(0);                           // ClrUsed: Number of colors used
        OUTLONG(0);                           // ClrImportant: Number of colors important
        
        // fix size of strl_list
        long2str(AVI_header, strllist-4, headerPos-strllist);
        // fix size of hdrl_list
        long2str(AVI_header, hdrllist-4, headerPos-hdrllist);
        
        
        // Write out junk chunks to align the movi list to HEADERBYTES
        njunk = HEADERBYTES - headerPos - 8 -12;
        // The 8 is the JUNK chunk header and the 12 is "LIST", size, "movi". This makes the movi
        // tag end exactly at HEADERBYTES, where the first frame chunk was written. The usual
        // header is 220 bytes, giving njunk = 2048-220-20 = 1808. A non-positive value is only
        // reported, and writing continues.
        if (njunk<=0) {
            System.out.println("AVI_close_output_file: # of header bytes too small");
        }
        
        OUT4CC("JUNK");
        OUTLONG(njunk);
        // The junk payload is left as the zero bytes the buffer was created with.
        headerPos += njunk;
        
        // generate list header
        OUT4CC("LIST");
        // movi_len was taken before the index was appended. It is the frame chunks plus 4 for the
        // "movi" tag.
        OUTLONG(movi_len);
        OUT4CC("movi");
        
        ///////////////////////////////////////////////////////////
        
        
        // go to beginning of file and write avi header
        raFile.seek(0);
        raFile.write(AVI_header, 0, HEADERBYTES);
        return 0;
    }
    
    
    
    /**
     * Must be called once, after the last frame, since it finalizes the index and header.
     */
    void close() throws IOException {
        // write out index and header
        closeOutputFile();
        // close file
        raFile.close();
    }
    
    
    
    /**
     * file io to write a string
     */
    final void writeString(String s) throws IOException {
        // Only ASCII tags are passed here, so UTF-8 yields one byte per character.
        byte[] bytes = s.getBytes("UTF-8");
        raFile.write(bytes);
    }
    
    
    /**
     * writes a 32 bit little endian int to the file
     */
    final void writeInt(int n) throws IOException {
        raFile.write(n & 0xff);
        raFile.write(n>>>8 & 0xff);
        raFile.write(n>>>16 & 0xff);
        raFile.write(n>>>24 & 0xff);
    }
    
    
    protected static void debug(String s) {
        if (DEBUG)
            System.out.println(s);
    }
    
    
    /**
     * reads a big endian 16 bit value
     */
    short readShort(byte[] buf, int offset) {
        // Big-endian, e.g. bytes 01 E0 give 480. The result is cast to a signed short.
        return (short) (((unsignedByte(buf[offset])<<8)+unsignedByte(buf[offset+1])));
    }
    
    
    /**
     * converts a byte to its unsigned int value
     */
    int unsignedByte(byte b) {
        if (b<0) return b+256;
        else return b;
    }
    
    
    
    /**
     * process jpeg headers and set some variables
     */
    int parseJpeg(byte[] buf) {
        // Each segment after SOI is 0xFF, a marker byte, then a big-endian length that counts
        // itself. Skipping by that length lands on the next marker. Only 0xC0 is treated as the
        // frame header.
        int MARKER_SOI = 0xD8;
        int MARKER_SOF = 0xC0;
        
        
        int i = 0;
        
        // walk the markers until the SOF marker 0xFF C0
        while (true) {
            if (unsignedByte(buf[i])!=0xFF) {
                debug("parseJpeg: invalid marker");
                return -1;
            } else if (unsignedByte(buf[i+1])==MARKER_SOI) {
                i+=2;
            } else if (unsignedByte(buf[i+1])==MARKER_SOF) {
                // read height and width of jfif image
                i+=2;
                // After the marker and the 2-byte length comes one precision byte, so height is at
                // +3 and width at +5.
                AVI.height = readShort(buf,i+3);
                AVI.width  = readShort(buf,i+5);
                return 0;
            } else {
                i+=2;
                i+=readShort(buf,i);
            }
        }
    }
    
}
