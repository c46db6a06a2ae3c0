import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
    Extends Swing.JPanel to display a loaded image, which user may
    pan (by dragging), and zoom (by left-clicking for
    zoom-in, shift+left click or right click for zoom out, or center-clicking
    to recenter the image on the clicked point.)

* @see JPanel
*/
public class ImagesPanel extends JPanel
    implements MouseListener, MouseMotionListener
{

    zoomThread zoomT = null;
    protected Cursor handCursor =
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) ;
    protected Cursor crossCursor =
        Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) ;

    protected void debug(String output) {
        if (Playback.DEBUG) System.out.println("ImagesPanel." + output);
    }

    Graphics2D myGraphics = null;

    long offscrnX,offscrnY;              //offset of the drawn image
    long offscrnW = 1,offscrnH = 1;      //... and it's effective dimensions

    double zoomFactor =
        Math.pow(2.0,0.25);              //ratio used to zoom images
    int shiftx = 0, shifty = 0;          //used if ipWidth&&ipHeight < thisWidth&&Height
    int ipWidth, ipHeight;               //dimensions of ImagePanel
    int oldx, oldy, clickx, clicky;      //last location for most recent drag or click
    Playback parent;                     //parent to which this Panel is added
    int thisWidth = 450;
    int thisHeight = 360;                //default panel size

    public ImagesPanel(int w, int h, Playback parentPB) {
        parent = parentPB;
        ipWidth = w; thisWidth = w;
        ipHeight = h; thisHeight = h;
        reset();
        setSize(ipWidth,ipHeight);
        addMouseListener(this);
        addMouseMotionListener(this);
        setBackground(new java.awt.Color(204,204,204));
    }

    /**
        Aligns panel so that it is rectangular with same width:height ratio as offscreen image
    */
    public synchronized void reaspect(int imgX,int imgY) {
        // Compares the two width:height ratios rounded to quarters, so small rounding differences
        // do not trigger a resize. For a 900x360 image on a 450x360 panel, the values are 8
        // against 4, so the panel is reshaped.
        boolean nonSquarePanel = (imgX > ipWidth) ?
            (Math.round(4.0*imgX/ipWidth) != Math.round(4.0*imgY/ipHeight)) :
            (Math.round(4.0*ipWidth/imgX) != Math.round(4.0*ipHeight/imgY));
        if (nonSquarePanel) {
            // Whichever dimension is relatively wider is fitted to the full panel size, and the
            // other is scaled down to match. For a 900x360 image on 450x360, the result is
            // 450x180.
            if (1.0*imgX/thisWidth > 1.0*imgY/thisHeight) {
                ipWidth = thisWidth;
                ipHeight = (int)Math.floor((double)ipWidth*imgY/imgX);
                if (ipHeight > thisHeight) ipHeight = thisHeight;
            } else {
                ipHeight = thisHeight;
                ipWidth = (int)Math.floor((double)ipHeight*imgX/imgY);
                if (ipWidth > thisWidth) ipWidth = thisWidth;
            }
            debug("re-aspect() to " + ipWidth + "x" + ipHeight + " to fit within " + thisWidth + "x" + thisHeight);
            // center image within panel
            shiftx = Math.round((thisWidth - ipWidth) / 2);
            shifty = Math.round((thisHeight - ipHeight) / 2);
            // Offsets computed for the old panel size are no longer valid, so the image goes back
            // to unzoomed.
            reset();
        }
    }

    /**
     * With no current image, only the background is painted.
     */
    public synchronized void paintComponent(Graphics g) {
        super.paintComponent(g);
        Image imageBufferCopy = parent.getCurrentImage();
        if (imageBufferCopy==null) return;
        if (g != null) {
            // Works on a copy, so the hints and clip set here never reach the caller's Graphics.
            myGraphics = (Graphics2D) g.create();
            myGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            myGraphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            myGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // restrict drawing to the image area of the panel
            myGraphics.setClip(shiftx,shifty, ipWidth, ipHeight);
            //"draw WxH image scaled into rectangle at X,Y of WxH", shifted within panel
            myGraphics.drawImage(imageBufferCopy,
                (int)(offscrnX + shiftx*ipWidth/offscrnW),
                (int)(offscrnY + shifty*ipHeight/offscrnH),
                (int)offscrnW, (int)offscrnH, this);
            // Releases the copy made by create().
            myGraphics.dispose();
        }
    }

    /**
        adjusts offscrnW, H, X and Y to prepare to zoom in/out of current image
        retains the original aspect ratio, and keeps the
        selected image position "centered" in the Panel
    */
    protected synchronized boolean refocus(int x, int y, double zoom) {
        // Saved so a refused zoom leaves the view unchanged.
        long tmpOffscrnX = offscrnX;
        long tmpOffscrnY = offscrnY;
        // Shifts the image so the chosen point moves to the panel centre.
        offscrnX -= x - ipWidth/2;
        offscrnY -= y - ipHeight/2;
        // Refuses any zoom that would make the image smaller than the panel. This keeps the edge
        // clamps in recenter() satisfiable.
        if (offscrnW*zoom < ipWidth || offscrnH*zoom < ipHeight) {
            debug("refocus(). unable to zoom out more");
            offscrnX = tmpOffscrnX;
            offscrnY = tmpOffscrnY;
            return false;
        }
        if (zoom != 1.0) {
            offscrnW = Math.round(offscrnW * zoom);
            offscrnH = Math.round(offscrnH * zoom);
            // Scales about the panel centre. With ipWidth 400, offscrnX 0 and zoom 2, the result
            // is -200, so the point at x=200 stays at x=200.
            offscrnX = Math.round(offscrnX * zoom - ((zoom-1.0)*ipWidth/2.0));
            offscrnY = Math.round(offscrnY * zoom - ((zoom-1.0)*ipHeight/2.0));
        } // else no zooming, only recentering
        // Clamps the new offsets to the panel and repaints.
        recenter(0,0);
        return true;
    }

    /**
     * Moves the image by (x,y), then pulls it back so it still covers the whole image area. The
     * offset term matches the one used in paintComponent(), so the clamp and the drawing agree.
     */
    protected synchronized void recenter(int x, int y) {
        offscrnX += x;
        offscrnY += y;
        // Check for out of bounds
        if (offscrnX + shiftx*ipWidth/offscrnW > shiftx)
            offscrnX = shiftx - shiftx*ipWidth/offscrnW;
        if (offscrnX + shiftx*ipWidth/offscrnW + offscrnW < shiftx + ipWidth)
            offscrnX = shiftx + ipWidth - shiftx*ipWidth/offscrnW - offscrnW;
        if (offscrnY + shifty*ipHeight/offscrnH > shifty)
            offscrnY = shifty - shifty*ipHeight/offscrnH;
        if (offscrnY + shifty*ipHeight/offscrnH + offscrnH < shifty + ipHeight)
            offscrnY = shifty + ipHeight - shifty*ipHeight/offscrnH - offscrnH;
        repaint();
    }

    /**
     * Shows the whole image at exactly the panel size. In that state the offset term in
     * paintComponent() reduces to shiftx.
     */
    public synchronized void reset() {
        offscrnW = ipWidth;
        offscrnH = ipHeight;
        offscrnX = 0;
        offscrnY = 0;
    }

    /**
     * Ends only a thread that is still running.
     */
    private void stopZoom() {
        if ( zoomT != null && zoomT.isAlive() ) {
            zoomT.end();
        }
    }
    private boolean isLeftMouseButton(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
            return true;
        else return false;
    }
    private boolean isCenterMouseButton(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK)
            return true;
        else return false;
    }
    private boolean isRightMouseButton(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
            return true;
        else return false;
    }
    private boolean isShiftedMouseButton(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK)
            return true;
        else
            return false;
    }
    public void mouseMoved(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {
        if ( isRightMouseButton(e) ) setCursor(crossCursor);
        else setCursor(handCursor);
    }
    /**
     * Each drag event adds the distance moved since the previous event. Moving the pointer 10
     * pixels right subtracts 10 from offscrnX.
     */
    public void mouseDragged(MouseEvent e) {
        // easier to work with coordinates that are relative to top-left of shifted image!
        int thisx=e.getX()-shiftx;
        int thisy=e.getY()-shifty;
        recenter(-thisx + oldx, -thisy + oldy);
        oldx = thisx; oldy = thisy;
    }
    public void mousePressed(MouseEvent e) {
        // easier to work with coordinates that are relative to top-left of shifted image!
        clickx = oldx = e.getX()-shiftx;
        clicky = oldy = e.getY()-shifty;
        // Presses outside the image area start no zoom, but oldx and oldy are still updated for
        // dragging.
        if (clickx<0 || clicky<0 || clickx>ipWidth || clicky>ipHeight) return;
        if ( isLeftMouseButton(e) ) {
            if ( isShiftedMouseButton(e) ) {
                // Any running zoom thread is stopped first, so only one ever drives refocus().
                stopZoom();
                zoomT = new zoomThread(this, 1/1.01);
                zoomT.start();
            } else {
                stopZoom();
                zoomT = new zoomThread(this, 1.01);
                zoomT.start();
            }
        }
        if ( isCenterMouseButton(e) ) setCursor(crossCursor);
        if ( isRightMouseButton(e) ) {
            stopZoom();
            zoomT = new zoomThread(this, 1/1.01);
            zoomT.start();
        }
    }
    public void mouseReleased(MouseEvent e) {
        // Matches the early return in mousePressed().
        if (clickx<0 || clicky<0 || clickx>ipWidth || clicky>ipHeight) {
            setCursor(handCursor); stopZoom(); return;
        }
        // easier to work with coordinates that are relative to top-left of shifted image!
        int thisx=e.getX()-shiftx;
        int thisy=e.getY()-shifty;
        // Movement of more than 3 pixels on either axis counts as a drag.
        if (Math.abs(thisx - clickx) > 3 || Math.abs(thisy - clicky) > 3) {
            setCursor(handCursor); stopZoom(); return; // was a drag not a click
        }
        if ( isLeftMouseButton(e) ) {
            // Makes a single zoom step only if the button was released before the zoom thread
            // began its repeated steps.
            if (zoomT == null || !zoomT.startedZooming)
                if ( isShiftedMouseButton(e) ) refocus(thisx, thisy, 1.0/zoomFactor);
                else refocus(thisx, thisy, zoomFactor);
        } else if ( isCenterMouseButton(e) )
            refocus(thisx, thisy, 1.0);
        else if ( isRightMouseButton(e) )
            if (zoomT == null || !zoomT.startedZooming)
                refocus(thisx, thisy, 1.0/zoomFactor);
        // Every release ends any continuous zoom.
        setCursor(handCursor);
        stopZoom();
    }
    public void mouseClicked(MouseEvent e) {}

    /**
        inner class that handles separate thread for continually zooming
    */
    static class zoomThread extends Thread {

        /**
         * Above 1 zooms in and below 1 zooms out. Zooming in never makes refocus() fail, so it
         * continues until the button is released.
         */
        private double factor = 1.0; // zoom ratio applied at each step
        private int sleeptime = 50;  // delay between zoom steps, in ms
        private volatile Thread blinker;
        public boolean startedZooming = false; // set once the initial delay has passed
        private final ImagesPanel panel;

        zoomThread (ImagesPanel panel) {this(panel, 1.01);}

        zoomThread (ImagesPanel panel, double f) {
            this.panel = panel;
            factor = f;  startedZooming = false;
        }

        public void end(){
            // Clearing blinker ends the loop, and the interrupt wakes a sleeping thread at once.
            this.interrupt();  blinker = null;
        }

        public void run() {
            Thread thisThread = Thread.currentThread();
            blinker = thisThread;
            // The 250 ms wait lets a short click be handled by mouseReleased() alone.
            try {sleep(250);
                startedZooming = true;
                while (blinker == thisThread) {
                    // refocus() is synchronized with painting and dragging, so each step sees
                    // consistent offsets.
                    if ( !panel.refocus( panel.ipWidth/2, panel.ipHeight/2, factor) ) {
                        // refocus failed and we're out of bounds, so die now
                        blinker=null; return;
                    }
                    // Steps every 50 ms, so each second multiplies the size by about 1.01^20,
                    // which is roughly 1.22.
                    Thread.yield();
                    sleep (sleeptime);
                }
            } catch (Exception e) {blinker=null;}
        }
    } //end of inner class zoomThread

}// end of class ImagesPanel
