/*
 * Swing panel of three spinners for picking a time of day, each stepping its own hour, minute or
 * second field of a Date and showing only that field. setTime loads all three from one date, and
 * the getters read each part back through a Calendar, returning ints or two-digit strings that
 * getTime joins with colons.
 */
import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * time setting data selection field
 *
 */

class TimeField extends JPanel {

    JSpinner hSpinner;
    JSpinner mSpinner;
    JSpinner sSpinner;

    public TimeField() {
        Date date = new GregorianCalendar().getTime();
        // Each spinner has its own unbounded model starting at the current time; stepping past 23
        // or 59 rolls into the next day or hour, but each getter reads only its own field, so
        // results stay in range.
        hSpinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.HOUR_OF_DAY));
        mSpinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.MINUTE));
        sSpinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.SECOND));
        hSpinner.setEditor(new JSpinner.DateEditor(hSpinner, "HH"));
        hSpinner.setAlignmentX(JSpinner.LEFT_ALIGNMENT);
        mSpinner.setEditor(new JSpinner.DateEditor(mSpinner, "mm"));
        sSpinner.setEditor(new JSpinner.DateEditor(sSpinner, "ss"));
        sSpinner.setAlignmentX(JSpinner.RIGHT_ALIGNMENT);
        // Index 0, then appended at 1, then index 2 keep the order hour, minute, second in the
        // panel's default flow layout.
        add(hSpinner, 0);
        add(mSpinner);
        add(sSpinner, 2);
        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder());
    }

    public void setTime(int hour, int minute, int second) {
        // Starts from now, so the date and milliseconds come from the current moment and only
        // hour, minute and second are replaced; the lenient calendar normalizes out-of-range
        // values, e.g. minute 75 becomes minute 15 of the next hour.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        Date date = calendar.getTime();
        hSpinner.setValue(date);
        mSpinner.setValue(date);
        sSpinner.setValue(date);
    }

    /**
     * @return time as String "<hour>:<min>:<sec>", each part zero-padded to two digits,
     * such that 0<=hour<=23, 0<=min<=59, and 0<=sec<=59
     */
    public String getTime() {
        return new StringBuffer().append(getHour()).append(":").append(getMinute()).append(":").append(getSecond()).
                toString();
    }

    public int getHourInt() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime((Date) hSpinner.getValue());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinuteInt() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime((Date) mSpinner.getValue());
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecondInt() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime((Date) sSpinner.getValue());
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Zero-pads to two digits: 7 gives '07', while 12 stays '12'.
     */
    public String getHour() {
        int hint = getHourInt();
        if (hint < 10) {
            return "0" + hint;
        } else {
            return "" + hint;
        }
    }

    public String getMinute() {
        int mint = getMinuteInt();
        if (mint < 10) {
            return "0" + mint;
        } else {
            return "" + mint;
        }
    }

    public String getSecond() {
        int sint = getSecondInt();
        if (sint < 10) {
            return "0" + sint;
        } else {
            return "" + sint;
        }
    }
}
