/**
 * Static checks and parsers for directory and image names, where dates, hours and minutes are
 * directory names and images carry names such as "12e03.jpg". Each is-check returns false for null
 * or wrongly sized names and catches number parsing errors instead of throwing. A name counts as
 * an event name when its third character is e in either case. The trigger check, getSecond and
 * getSubSecond read fixed character positions before and after that character.
 */
public class DirFormat {
    public static boolean DEBUG = true;
    
    public static void debug(String s) {
        if (DEBUG) System.out.println(s);
    }
    
    /**
     * Any non-null name passes except the four listed ones, compared case-insensitively, so
     * ".AppleFileInfo" is rejected too.
     */
    public static boolean isCamFilename(String s){
        if(s == null)
            return false;
        String lower = s.toLowerCase();
        if(lower.equals(".applefileinfo"))
            return false;
        if(lower.equals("folder"))
            return false;
        if(lower.equals("thevolumesettingsfolder"))
            return false;
        return !lower.equals("os_private");
    }
    
    public static boolean isEventFilename(String s) {
        if(s == null)
            return false;
        if(s.length() < 3)
            return false;
        else
            return s.substring(2, 3).toLowerCase().equals("e");
    }
    
    
    /**
     * At least five characters are required so eventPosition can read indexes 3 and 4; the
     * two-digit number there must be 49 or 50, and non-digits give false through the catch.
     */
    public static boolean isEventTriggerFilename(String s) {
        if( s == null )
            return false;
        if(s.length() < 5)
            return false;
        if(!isEventFilename(s))
            return false;
        try{
            if(eventPosition(s) == 50)
                return true;
            return eventPosition(s) == 49;
        }
        catch(NumberFormatException e){
            return false;
        }
    }
    
    public static boolean isEventMinute(String s) {
        if(s == null)
            return false;
        if(s.length() != 3)
            return false;
        // This prefix check is case-sensitive, unlike isEventFilename; the last two characters
        // must parse to at most 60, so "e07" passes.
        if(!s.startsWith("e"))
            return false;
        try{
            return Integer.parseInt(s.substring(1)) <= 60;
        }
        catch(NumberFormatException e){
            return false;
        }
    }
    
    /**
     * Throws if the name is shorter than five characters or those two characters are not a number;
     * isEventTriggerFilename checks the length and catches the parse error.
     */
    public static int eventPosition(String s) {
        return (new Integer(s.substring(3, 5))).intValue();
    }
    
    public static int getSecond(String s) {
        if(s == null)
            return -1;
        if(s.length() < 3)
            return -1;
        else
            return (new Integer(s.substring(0, 2))).intValue();
    }
    
    /**
     * For "12e03.jpg" this reads "03" between index 3 and the first dot and returns 3; a name
     * without a dot makes substring throw.
     */
    public static int getSubSecond(String s) {
        if(s == null)
            return -1;
        if(s.length() < 3)
            return -1;
        else
            return (new Integer(s.substring(3, s.indexOf(".")))).intValue();
    }
    
    /**
     * Accepts exactly nine characters ending in .jpg whose first two characters parse to at most
     * 60, such as "12e03.jpg".
     */
    public static boolean isImageFilename(String s) {
        if(s == null)
            return false;
        if(s.length() != 9)
            return false;
        if(!s.toLowerCase().endsWith(".jpg"))
            return false;
        try {
            return Integer.parseInt(s.substring(0, 2)) <= 60;
        }
        catch(NumberFormatException e){
            return false;
        }
    }
    
    public static boolean isMinuteDir(String s){
        if(s == null)
            return false;
        if(s.length() != 2)
            return false;
        try{
            return Integer.parseInt(s) <= 59;
        }
        catch(NumberFormatException e){
            return false;
        }
    }
    
    public static boolean isHourDir(String s) {
        if(s == null)
            return false;
        if(s.length() != 2)
            return false;
        try{
            return Integer.parseInt(s) <= 23;
        }
        catch(NumberFormatException e){
            return false;
        }
    }
    
    /**
     * A name of six or more characters passes if it parses as a non-negative int; a number too
     * long for an int fails parsing and is reported through debug.
     */
    public static boolean isDateDir(String s) {
        if(s == null)
            return false;
        if(s.length() < 6) {
            debug("isDateDir():'" + s + "'" + " has " + s.length() + " digits");
            return false;
        }
        try{
            return Integer.parseInt(s) >= 0;
        }
        catch(NumberFormatException e){
            debug("isDateDir():" + s + " is not a number");
            return false;
        }
    }
}
