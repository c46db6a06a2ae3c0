import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//=========================================================================

public class SearchPanel extends JPanel implements ActionListener,
		ItemListener {
	private JComboBox typeCB, dateCB, camNameCB;

	private TimeField timeField;

	private JButton findButton = null;

	private ItemListener dateIL = null;

	private JLabel workingWarning;

	private JPanel warningArea;

	private Color workWarnFG;

	private TimelinePanel timeline = null;

	final private boolean warningIsGif = false;

	private ImageIcon workingIcon, notWorkingIcon;

	private Listing dates = null;

	private final Playback parent;

	private final boolean show_panels = false; // control panels not visible

	public void debug(String msg) {
		if (Playback.DEBUG)
			System.out.println("SearchPanel." + msg);

	}

	private void log(String msg) {
		System.out.println("SearchPanel." + msg);
	}

	public SearchPanel(Playback parent) {

		this.parent = parent;

		timeField = new TimeField();

		camNameCB = new JComboBox();

		camNameCB.setPreferredSize(new Dimension(120, 20));

		camNameCB.addItemListener(this);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); // arrange from top
		// down

		setBackground(this.parent.bkgdColor);

		// Four rows of label and control pairs; the find button sits beside an empty label.
		JPanel p = new JPanel(new GridLayout(4, 2, 2, 5));

		p.setBackground(this.parent.bkgdColor);

		JLabel label = new JLabel("camera: ", JLabel.RIGHT);
		label.setFont(this.parent.bigBoldFont);
		label.setForeground(this.parent.labelColor);

		if (!this.parent.iqers) { // camera picker is hidden for iqers
			p.add(label);
			p.add(camNameCB);
		}

		label = new JLabel("date: ", JLabel.RIGHT);
		label.setFont(this.parent.bigBoldFont);
		label.setForeground(this.parent.labelColor);
		p.add(label);

		typeCB = new JComboBox(new String[] { "all", "events only" }); // not shown
		dateCB = new JComboBox();
		dateCB.addItemListener(this);
		p.add(dateCB);

		label = new JLabel("time: ", JLabel.RIGHT);
		label.setFont(this.parent.bigBoldFont);
		label.setForeground(this.parent.labelColor);
		p.add(label);
		timeField.setFont(this.parent.bigFont);
		p.add(timeField);
		ImageIcon myIcon = this.parent.getImageIcon("find.gif");
		findButton = new JButton(myIcon);
		findButton.setContentAreaFilled(false);
		findButton.setBorderPainted(false);
		findButton.addActionListener(this);
		findButton.setBorder(null);
		findButton.setToolTipText("Find image at this date and time");

		p.add(new JLabel(""));
		p.add(findButton);

		add(Box.createRigidArea(new Dimension(10, 25)));

		JPanel q = new JPanel();
		q.add(p);

		q.setBackground(this.parent.bkgdColor);

		add(q);

		workingWarning = new JLabel("SEARCHING", JLabel.LEFT);

		workingWarning.setFont(this.parent.warningFont);

		warningArea = new JPanel();
		warningArea.setBackground(this.parent.bkgdColor);
		warningArea.add(workingWarning);
		workWarnFG = warningArea.getForeground();
		// Text drawn in the background color hides the warning while keeping its space in the
		// layout.
		workingWarning.setForeground(this.parent.bkgdColor);

		Dimension d = workingWarning.getPreferredSize();
		// Same width as the timeline below, so both line up; a parent 1000 wide gives 549.
		warningArea.setMaximumSize(new Dimension(this.parent.getWidth()
				- 450 - 1, d.height));

		add(warningArea);

		timeline = new TimelinePanel(this.parent, 
				this, this.parent.getWidth() - 450 - 1, 150,
				this.parent.bkgdColor);

		add(timeline);

		add(Box.createRigidArea(new Dimension(10, 25)));
	}

	public void setWorking(boolean on) {
		if (workingWarning == null)
			return;

		if (on) {
			if (findButton != null)
				findButton.disable();
			workingWarning.setForeground(workWarnFG);
			// paintImmediately draws at once, so the warning shows even while the event thread is
			// busy with the search.
			paintWarning();
		} else {
			if (findButton != null)
				findButton.enable();
			workingWarning.setForeground(this.parent.bkgdColor);
		}
	}

	public void setWorking(boolean on, String msg) {
		workingWarning.setText(msg);
		setWorking(on);
	}

	// implement ActionListener method: handle find button.
	public void actionPerformed(ActionEvent e) {

		debug("actionPerformed(" + e + ")");

		doAction(UStoDateDir((String) dateCB.getItemAt(dateCB
				.getSelectedIndex())));

	}

	private void doAction(final String initDate) {

		this.parent.useWaitCursor();

		// Playback is stopped before the search so running threads do not move the image while a
		// new time is looked up.
		this.parent.setStopPressed(false); // selecting a time does not abort

		this.parent.stopThreads();

		//
		// if camera name changed, make sure parent knows this
		//
		String newCam = (String) camNameCB.getSelectedItem();
		if (newCam != this.parent.getCam()) {
			debug("changing to " + newCam);
			this.parent.currState.setCam(newCam);
		}

		// The directory listing is fetched only when no dates are held; otherwise the cached
		// listing is reused.
		if (dates == null || dates.size() <= 0) {
			debug("doAction(). updating dates");
			dates = this.parent.myFtp.getFtpDir(newCam + "/", true, 10);
			if (dates == null) {
				debug("no dates in directory: " + newCam);
				this.parent.useDefCursor();
				return;
			}
		}

		// Dates must be set before setDateIndex, which looks up initDate in this listing.
		this.parent.currState.setDates(dates);

		debug("doAction(). setting date to " + initDate);

		// setting time below should do the rest

		this.parent.currState.setDateIndex(initDate); // get the index in new
		// Listing

		if (!this.parent.currState.getHours()) {
			// remove this date and retry.

			dates.setIndex(this.parent.currState.getDateIndex());
			// Each retry removes the date whose hours could not be loaded, so the recursion ends
			// once the listing is empty or removal returns null.
			if (dates.remove() == null || dates.isEmpty()) { // nothing left to try on, so return
				this.parent.useDefCursor();
				return;
			}

			replaceDates(dates);
			// Retries the same requested date against the shortened listing; the date index is
			// looked up again on the next pass.
			doAction(initDate);

		} else {

			debug("doAction(). setting time " + timeField.getTime());

			this.parent.currState.getImageAt(timeField.getTime());

			this.parent.useDefCursor();
		}

		DoHistogram();

	}

	// itemStateChanged: handle date and cam popups
	public void itemStateChanged(ItemEvent e) {

		Object source = e.getSource();

		// A combo box fires DESELECTED for the old item and SELECTED for the new one; only the
		// second is handled, so each change acts once.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;

		if (source == camNameCB) {

			String nextCam = (String) e.getItem();

			debug("camNameIL changing to " + nextCam);

			//
			// I'll try to keep the current date as my selection
			//

			String currDate = UStoDateDir((String) dateCB.getItemAt(dateCB
					.getSelectedIndex()));

			// if new cam is invalid, it has no valid dates.

			dates = this.parent.myFtp.getFtpDir(nextCam + "/", true, 10);

			if (dates == null) {
				debug("no dates in directory: " + nextCam);
				return;
			}

			dates.removeIndexFiles();

			debug("dates: " + dates);

			clearDateCB(); // updating the list in middle of update will crash
			// us

			if (dates.size() > 0) {
				// Shows the new camera's dates with the first one selected; doAction below then
				// looks up the previously chosen date in the new listing.
				replaceDates(dates, 0);
			}

			doAction(currDate); // this will cause cam image to start
		} else if (source == typeCB) {
			changeParentEventType();
		} else if (source == dateCB) {

			debug("new date selected: " + e.getItem()
					+ " updating = " + datesUpdating);

			// datesUpdating is true while the list is being refilled, so selections fired by
			// removeAllItems, addItem or setSelectedIndex do not start a search.
			if (!datesUpdating && this.parent.stopped()) {

				debug("parent stopped, doing find");
				firstTimeset = false; // allow a forced reload of the
										// timeline
				doAction(UStoDateDir((String) e.getItem()));
			}
		}
	}

	private boolean datesUpdating = false;

	private void clearDateCB() {
		datesUpdating = true;
		if (dateIL != null)
			dateCB.removeItemListener(dateIL);
		dateCB.removeAllItems();
		if (dateIL != null)
			dateCB.addItemListener(dateIL);
		datesUpdating = false;
	}

	private void paintWarning() {
		debug("paintWarning()");
		warningArea.paintImmediately(workingWarning.getBounds());
	}

	//
	// public methods to set time & date based on external data
	//

	// set time manually
	public void setTime(int hour, int minute, int second) {

		debug("setTime(" + hour + "," + minute + "," + second + ")");

		timeField.setTime(hour, minute, second);
		setTimelineTime();
	}

	// date stuff:

	private String lastCam = new String();

	private String lastDate = new String();

	private boolean firstTimeset = false;

	// set current dates. dates are the display dates, formatted as
	// "mm/dd/yy",
	// and the corresponding entry in the listing.files contains the date in
	// "yymmdd"
	// format.

	// set dates & time from log data

	public void update(State s) {
		debug("update");
		setDate(s.dates);

		// If any of hour, minute or second is not numeric the time is left as it was; the date has
		// already been set above.
		try {
			setTime(Integer.parseInt(s.getHour()), Integer.parseInt(s
					.getMinute()), Integer.parseInt(s.getSecond()));
		} catch (NumberFormatException e) {
		}

	}

	// set a new set of dates. date is the index of the date to select.

	public void setDate(Listing d, int date) {
		debug("setDate(). " + d + ":" + date);

		debug("setDate() dates=" + dates);

		if (d == null)
			return;

		// A listing of the same size is treated as the same dates and only moves the selection.
		if (dates == null || d.size() != dates.size()) {
			replaceDates(d, date);
		} else {
			setDateIndex(date);
		}

		DoHistogram();
	}

	public void setDate(Listing d) {
		setDate(d, d.getIndex());
	}

	public void replaceDates(Listing d, int newDate) {
		debug("replaceDates. " + d + ":" + newDate);
		datesUpdating = true;
		if (dates != d) {
			if (dates != null) {
				dates.clear();
				dates = null;
			}

			if (d != null && d.size() > 0) {
				// A clone is kept so later changes to this panel's listing stay apart from the
				// caller's object.
				dates = (Listing) d.clone();
			}
		}

		if (dateIL != null)
			dateCB.removeItemListener(dateIL);
		dateCB.removeAllItems();

		if (d != null && d.size() > 0) {
			String item = null;

			for (int x = 0; x < d.size(); x++) {
				item = d.get(x);

				// Only entries accepted by DirFormat.isDateDir are listed, so combo box positions
				// match listing positions only when every entry is a date directory.
				if (DirFormat.isDateDir(item)) {
					dateCB.addItem(toUSDate(item));
				}
			}

			setDateIndex(newDate);

			if (dateIL != null)
				dateCB.addItemListener(dateIL);
		} else {
			datesUpdating = false;
			return;
		}

		datesUpdating = false;
	}

	public void replaceDates(Listing d) {
		replaceDates(d, d.getIndex());
	}

	// setCamNames -- given a Listing, supply the list of camera names to the
	// CB and select the listing's current index.

	public void setCamNames(Listing cams) {
		if (cams != null && cams.size() > 0) {
			// The listener is detached while refilling so that adding and selecting names does not
			// run the camera change handler, which fetches a directory listing.
			camNameCB.removeItemListener(this);
			camNameCB.removeAllItems();

			for (int i = 0; i < cams.size(); i++)
				camNameCB.addItem(cams.get(i));

			camNameCB.setSelectedIndex(cams.getIndex());

			camNameCB.addItemListener(this);

			DoHistogram(); // shouldn't need to execute this here, as setting
			// the
			// index should do it.
		}
	}

	// setDateIndex -- select the date at index and display it. Date display
	// will show string at index of dateCB.

	private void setDateIndex(int index) {
		datesUpdating = true;
		// Negative indexes select the first date; indexes past the end leave the selection
		// unchanged.
		if (index < 0)
			index = 0;

		if (index < dateCB.getItemCount()) {
			if (index != dateCB.getSelectedIndex()) {
				debug("setDateIndex: new date index " + index);
			}
			dateCB.setSelectedIndex(index);
			dateCB.repaint();
		}
		datesUpdating = false;
	}

	// toUSDate: convert a Eurotime date directory to a US format date. If dir
	// is null or shorter than 6 characters, return null.

	private String toUSDate(String dir) {
		if (dir == null)
			return null;

		if (dir.length() < 6)
			return null; // invalid length

		// Directory names are "yymmdd" and become "mm/dd/yy".
		String mo = dir.substring(2, 4);
		String day = dir.substring(4, 6);
		String year = dir.substring(0, 2);
		return mo + "/" + day + "/" + year;
	}

	// UStoDateDir -- convert a US date to a Eurotime directory. Null is
	// invalid and returns special string "<null>".

	private String UStoDateDir(String usdate) {

		if (usdate == null)
			return "<null>";

		// Reverses toUSDate: "mm/dd/yy" becomes "yymmdd".
		String dir = usdate.substring(6, 8);

		dir += usdate.substring(0, 2);

		dir += usdate.substring(3, 5);

		return dir;
	}

	// draw a histogram of events per hour for the current camera and date.

	public void DoHistogram() {
		int[] data = new int[24];

		String curCam = (String) camNameCB.getSelectedItem();

		String curDate = (String) dateCB.getSelectedItem();

		if (curCam == null || curDate == null) {
			debug("DoHistogram: null entry");
			return;
		}

		// lastCam and lastDate start empty, so the first call with a camera and a date always
		// draws.
		if ((curCam != null && curCam.equals(lastCam))
				&& (curDate != null && curDate.equals(lastDate))) {
			debug("DoHistogram: no change");
			return; // no change
		}

		debug("DoHisto: curCam " + curCam + " lastCam " + lastCam + " curDate "
				+ curDate + " lastDate " + lastDate);

		lastCam = curCam;
		lastDate = curDate;

		debug("DoHisto: lastCam to " + lastCam + " lastDate to " + lastDate);

		debug("create histogram");
		for (int i = 0; i < 24; ++i)
			data[i] = 0;

		if (timeline != null)
			timeline.startUpdate();

		String date = parent.currState.getDate();

		Listing l = parent.currState.getHistoHours(date);
		if (l == null) {
			debug("no entries for " + date);

		} else {
			debug("entries for " + date + ": " + l);

			String hour;

			int imgHour;
			int size = l.size();

			for (int i = 0; i < size; ++i) {
				hour = l.get(i);

				Listing eventsL = parent.currState
						.getHistoEvents(date, hour);
				if (eventsL != null && eventsL.size() > 0) {

					debug("\tevents for " + date + "/" + hour + ": "
							+ eventsL);

					// Hour names must be numeric, otherwise parseInt throws; hours outside 0 to 23
					// are ignored.
					imgHour = Integer.parseInt(hour);

					if (imgHour >= 0 && imgHour < 24) {
						// Each bar holds the number of event entries for that hour; hours with
						// none stay 0.
						data[imgHour] = eventsL.size();
					}
				}
			}
		}

		if (timeline != null) {
			timeline.setHistogram(data, (String) dateCB.getSelectedItem());
			setTimelineTime();
		}
	}

	private void setTimelineTime() {
		if (timeline != null) {
			timeline.setTime(timeField.getHourInt(),
					timeField.getMinuteInt(), timeField.getSecondInt());
			if (!firstTimeset) {
				log("firstTimeset");
				firstTimeset = true;
			}
		}
	}

	// gotoTime -- allow setting time manually.

	public void gotoTime(int hour, int min) {
		//
		// this is a bit tricky: really want to get image at specified time.
		// can't set time and getImageAt, because that's handled in the
		// ViewListener in another thread, so the setTime and the getImageAt
		// won't
		// happen in the same order as they're written. must sync. so for now, I
		// just
		// do a forcible stop && set time, then call the search routine
		// directly
		//
		if (this.parent.playing()) {
			this.parent.setStopPressed(false); // selecting a time does not
												// abort
			this.parent.stopThreads();
			try {
				// Gives the stopped threads time to finish before the time is set; an interrupt
				// just ends the wait early.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}

		setTime(hour, min, 0);

		doAction(UStoDateDir((String) dateCB.getItemAt(dateCB.getSelectedIndex())));

	}

	// if type changes in timeline, need to tell the parent.

	public void changeParentEventType() {

		String type = (String) typeCB.getSelectedItem();

		// Type changes are passed on only after the timeline has been given a time once.
		if (firstTimeset) {
			if (type == "events only") {
				log("changed to events only");
				this.parent.setImageTypeEventsOnly();
			} else {
				log("changed to all");
				this.parent.setImageTypeAll();
			}
		} else {
			log("event type to " + type + " but !firstTimeset");
		}
	}

}
