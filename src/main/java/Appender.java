/** Interface to a simple logging engine.
 */
public
interface Appender {
    static final String cvsId = "@(#)$Id: Appender.java,v 1.2 2004/07/23 22:57:48 builder Exp $";
    
    /** Add a text line to the log.
     * @param s string to add
     */
    public void log(String s);
    
    /** Add an exception to the log.
     */
    public void log(Throwable e);
    
    /** Close the log.
     */
    public void close();
}
