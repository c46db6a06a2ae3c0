import java.util.ArrayList;
import java.util.Collections;

/**
    Cloneable collection for Strings searchable as ordered items (identified by index)
*/
class Listing implements Cloneable {
    /**
     * Holds only Strings put in by add() and set(), which sort() and the toString() calls rely on.
     */
    private ArrayList myList = null;
    //"index" is the index marker of the current item of interest within "myList"
    private int index = -1;

    /**
        Constructor; capacity argument used as the initial capacity of the ArrayList
    */
    public Listing(int capacity) {
        myList = new ArrayList(capacity);
    }

    /**
        Constructor; call Constructor(int) with a default capacity of 10
    */
    public Listing() { this(10); }

    /**
        A convenience routine -- for Listings containing Comparable objects -- to put list elements into "natural order".
        For filenames, the natural order is the order specified by the String.compareTo(String) method.
    */
    public void sort() {
        Collections.sort( myList );
    }

    /**
        Sets a current index to a given filename, if it exists in this collection, else -1 is returned
        @return the <code>int</code> of item location (i.e. the index marker) or -1 if current list is a null reference or empty
    */
    public int setIndex(String f) {
        // Returns -1 when the name is absent, because indexOf() returns -1.
        if (myList != null && myList.size() > 0) index = indexOf(f);
        else index = -1;
        return index;
    }

    /**
        Sets a current index to a given element location, if it exists in this collection, else -1 is returned
        @return the <code>int</code> of item location (i.e. the index marker) or -1 if current list is a null reference or empty;
        if "thisIndex" >= size-1, "thisIndex" is set equal to size-1, and not the next positive integer after size-1
    */
    public int setIndex(int thisIndex) {
        int tmp=size();
        if (myList != null && tmp > 0) {
            // Clamps into the range 0 to size-1. With 5 items, 9 becomes 4 and -3 becomes 0.
            if (thisIndex >= tmp-1) index = tmp-1;
            else if (thisIndex < 0) index = 0;
            else index = thisIndex;
        } else index = -1;
        return index;
    }

    /**
        Sets current index to last file (i.e. last in storage, not necessarily last chronologically)
        @return the <code>int</code> of the current index
    */
    public int setLastIndex() {
        int tmp=size();
        if (myList != null && tmp > 0) index = tmp-1;
        else index = -1;
        return index;
    }

    /**
        Resets current index to next previous file
        @return a <code>boolean</code> true if list index was decremented
    */
    public boolean decrement() {
        // Stops at 0. On an empty list this leaves index at 0, not -1.
        if (--index < 0) {index=0; return false;}
        return true;
    }

    /**
        Resets current index to next later file
        @return a <code>boolean</code> true if list index was incremented
    */
    public boolean increment() {
        // Stops at the last item. On an empty list, index goes back to -1.
        if (++index >= size()) {--index; return false;}
        return true;
    }

    /**
        Returns the current index
        @return the <code>int</code> of current field location (i.e. the index marker)
    */
    public int getIndex() { return index; }

    /**
        Immediately cancels the current Listing, leaving this reference reset to empty
    */
    public void clear() { index=-1; if (myList != null) myList.clear(); }

    /**
        Appends the specified String to the end of this list.
        @return the <code>boolean</code> that reflects success for this operation
        @see ArrayList#add(Object)
    */
    public boolean add(String f) {
        if (myList==null) myList = new ArrayList();
        return myList.add(f);
    }

    /**
        Removes the element at the specified field location
        @return the <code>String</code> that is being removed
        @see ArrayList#remove(int)
    */
    public String remove(int thisLoc) {
        if (myList==null) return null;
        if (size() == 0) return null;
        // Keeps index on the same element when an earlier one is removed. With index 3, remove(1)
        // makes it 2. Removing the current last item moves index to the new last one, or to -1 if
        // the list becomes empty.
        if (index > thisLoc) --index;
        else if (index == thisLoc && thisLoc == size()-1) --index;
        // An out-of-range thisLoc makes ArrayList throw IndexOutOfBoundsException.
        return (myList.remove(thisLoc)).toString();
    }

    /**
        Removes the element at the current index
        @return the <code>String</code> that is being removed
        @see ArrayList#remove(int)
    */
    public String remove() {
        return remove( getIndex() );
    }

    /**
        Returns true if this list contains no elements.
    */
    public boolean isEmpty() {
        if (myList==null) return true;
        else return myList.isEmpty();
    }

    /**
        Returns the location within this list of the specified String
        @return the <code>int</code> index of the specified String
    */
    public int indexOf(String f) {
        return myList.indexOf(f);
    }

    /**
        Returns true if this list contains the specified String
        @return the <code>boolean</code> result of whether the "f" is in the Listing
    */
    public boolean contains(String f) {
        return myList.contains(f);
    }

    /**
        Returns the element at the specified field location
        @return the <code>String</code> element at index=<code>int</code>
        @see ArrayList#get(int)
    */
    public String get(int i) {
        if (myList==null) return null;
        if (myList.size() == 0) return null;
        // Out-of-range indexes are clamped rather than throwing. With 3 items, get(7) returns item
        // 2 and get(-1) returns item 0.
        if (i > size()-1) i = size()-1;
        if (i < 0) i = 0;
        return (myList.get(i)).toString();
    }
    
    /**
        Returns the element at the current field location
        @return the <code>String</code> element at index=<code>int</code>
        @see ArrayList#get(int)
    */
    public String get() {
        return get( getIndex() );
    }

    /**
        Replaces the String at the specified field location with a new String
        @return the <code>String</code> that was replaced
        @see ArrayList#set(int,Object)
    */
    public String set(int i, String f) {
        if (myList==null) myList = new ArrayList();
        // ArrayList.set() replaces an existing slot only, so i must already be within size.
        return (myList.set(i,f)).toString();
    }

    /**
        Returns the count of files belonging to this file collection
        @return the <code>int</code> size of the current list
    */
    public int size() {
        if (myList==null) return 0;
        else return myList.size();
    }

    /**
        Removes all elements in the Listing that start with "i",
        stepping forward from the first element to the last
    */
    public void removeIndexFiles() {
        if ( size() == 0 ) return;
        for (int i=0; i < size(); i++) {
            if ( ((myList.get(i)).toString()).startsWith("i") ) {
                // Steps i back so the element shifted into this slot is checked next. For
                // ["ia","ib","c"], "ib" is examined after "ia" is removed.
                myList.remove( i-- );
                if ( size() == 0 ) return;
            }
        }
    }

    /**
        Prints out the list items (<code>toString</code>) in order of position
    */
    public String toString() {
        return myList.toString();
    }

    /**
        Creates and returns a copy of this Listing
        @return the <code>Object</code> that is this copy of the Listing
        @see ArrayList#clone()
        @see Object#clone()
    */
    public Object clone() {
        Listing that = new Listing(this.myList.size());
        that.index = this.index;
        // ArrayList.clone() copies the list but shares the String elements, which cannot be
        // changed. Adding to or removing from the copy does not affect this Listing.
        if (this.myList != null) that.myList = (ArrayList)this.myList.clone();
        return that;
    }
}
