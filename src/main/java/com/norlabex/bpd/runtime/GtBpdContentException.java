package com.norlabex.bpd.runtime;

import java.util.Iterator;
import java.util.Stack;

/**
 * A subclass of Exception to indicate that a BPD model contained in the repository does not contain what is expected
 * (or, again, required)
 */
public class GtBpdContentException extends Exception {

    private static final long serialVersionUID = -7583327048542730120L;

    private final Stack location;

    /**
     * Used when no location is known. It yields "Not applicable" exactly once, then hasNext is
     * false, and remove does nothing.
     */
    static class NoLocation implements Iterator {
        int i = 0;

        public boolean hasNext() {
            return i == 0;
        }

        public Object next() {
            i++;
            return "Not applicable";
        }

        public void remove() {
        }
    }

    public GtBpdContentException(String s, Stack location) {
        super(s);
        // location may be null, in which case getLocation falls back to NoLocation.
        this.location = location;
    }

    /**
     * Return an Iterator which will give the location of this exception in the form of a Stack of Strings.
     * If no location is known, the iterator yields a single "Not applicable" entry.
     *
     * @return an Iterator which yields String descriptions of the location (isa stack trace but non-java!) of the
     *         exception
     */
    public Iterator getLocation() {
        // The Stack's iterator yields entries from the bottom of the stack to the top.
        if (location != null)
            return location.iterator();
        return new NoLocation();
    }


    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("\nAt Location:\n");
        Iterator iter = getLocation();
        while (iter.hasNext()) {
            // Every location entry must be a String, or this cast throws ClassCastException.
            sb.append((String)iter.next());
            sb.append('\n');
        }
        return sb.toString();
    }

}
