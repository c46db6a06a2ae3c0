import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * lists the folders of the image archive and reads its images, either
 * in a local folder (empty host) or on an FTP server
 */
public class Ftp {
    private final String host;
    private final String path;
    private final String username;
    private final String password;
    /**
     * port of the FTP server
     */
    int port = FTP.DEFAULT_PORT;
    /**
     * the one connection to the FTP server, made again when dropped
     */
    private FTPClient client = null;
    /**
     * where failures are reported
     */
    Appender log = new StandardOutputAppender();
    /**
     * the last failure, to be shown to the user
     */
    String lastError = null;

    private void debug(String s) {
        if (Playback.DEBUG) System.out.println("Ftp."+s);
    }

    /**
     * @param host FTP server, empty for a local folder
     * @param path archive root, ending in "/"
     * @param username FTP user
     * @param password FTP password
     */
    public Ftp(String host, String path, String username, String password) {
        this.host=host;
        this.path=path;
        this.username=username;
        this.password=password;
    }

    /**
     * lists every entry of a folder of the archive
     * @param dir folder, relative to the archive root
     * @param max expected number of entries
     * @return sorted listing, or null if the folder can't be read
     */
    public Listing getFtpDir(String dir, int max) {
        return getFtpDir(dir, false, max);
    }

    /**
     * lists a folder of the archive
     * @param dir folder, relative to the archive root
     * @param dirsOnly list only the sub-folders
     * @param max expected number of entries
     * @return sorted listing, or null if the folder can't be read
     */
    public synchronized Listing getFtpDir(String dir, boolean dirsOnly, int max) {
        debug("getFtpDir("+dir+","+dirsOnly+")");
        ArrayList<String> names=new ArrayList<String>();
        if (host.length()==0) {
            File[] files=new File(path+dir).listFiles();
            if (files==null) {
                fail("cannot read folder "+path+dir);
                return null;
            }
            for (File f : files)
                if (!dirsOnly || f.isDirectory()) names.add(f.getName());
        } else {
            if (!connected()) return null;
            try {
                FTPFile[] files=client.listFiles(path+dir);
                if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                    fail("cannot list "+path+dir+": "+client.getReplyString());
                    return null;
                }
                for (FTPFile f : files) {
                    if (f==null || f.getName().equals(".") || f.getName().equals("..")) continue;
                    if (!dirsOnly || f.isDirectory()) names.add(f.getName());
                }
            } catch (IOException e) {
                fail("cannot list "+path+dir+": "+e);
                return null;
            }
        }
        Collections.sort(names);
        Listing ret=new Listing(max);
        for (String n : names) ret.add(n);
        return ret;
    }

    /**
     * reads an image of the archive
     * @param name file, relative to the archive root
     * @return the file's bytes, or null if it can't be read
     */
    public synchronized byte[] getImage(String name) {
        debug("getImage("+name+")");
        try {
            if (host.length()==0) {
                FileInputStream in=new FileInputStream(path+name);
                try {
                    return in.readAllBytes();
                } finally {
                    in.close();
                }
            }
            if (!connected()) return null;
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            if (client.retrieveFile(path+name, out)) return out.toByteArray();
            fail("cannot read "+path+name+": "+client.getReplyString());
        } catch (IOException e) {
            fail("cannot read "+path+name+": "+e);
        }
        return null;
    }

    /**
     * makes sure the FTP connection is up and logged in, making it again
     * when the server has dropped it
     * @return true if connected
     */
    private boolean connected() {
        try {
            if (client!=null && client.isConnected() && client.sendNoOp()) return true;
        } catch (IOException e) {
            debug("connected(). connection dropped: "+e);
        }
        disconnect();
        client=new FTPClient();
        try {
            client.connect(host, port);
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                fail("server "+host+" refused the connection: "+client.getReplyString());
            } else if (!client.login(username, password)) {
                fail("login refused for user "+username+" on "+host);
            } else {
                client.enterLocalPassiveMode();
                client.setFileType(FTP.BINARY_FILE_TYPE);
                return true;
            }
        } catch (IOException e) {
            fail("cannot connect to "+host+": "+e);
        }
        disconnect();
        return false;
    }

    private void disconnect() {
        if (client==null) return;
        try {
            if (client.isConnected()) client.disconnect();
        } catch (IOException e) {
        }
        client=null;
    }

    /**
     * reports a failure to the log
     */
    private void fail(String msg) {
        lastError=msg;
        log.log("Ftp."+msg);
        log.close();
    }
}
