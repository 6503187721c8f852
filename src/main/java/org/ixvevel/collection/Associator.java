package org.ixvevel.collection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  This class associates pairs of objects such that one key can hold more than
 * one associated value.
 *
 */
public class Associator implements DynamicList {
    /**
     *  Contains all key items linked to a {@link java.util.Vector Vector}
     * containing the dependent items.
     */
    private Hashtable relationalData_ = new Hashtable();

    /**
     *  If true, all associations will be made in both directions. That is, for
     * the association (a,b) a is mapped to b, and <b>as well as</b> b is mapped
     * to a.<br>
     */
    private boolean bidirectional_ = false;

    /**
     *  Behaviour for out of range indices; not used by this class.
     */
    private int indexOutOfBoundsBehavior_ = RETURN_NULL;

    /**
     *  Associates the parameterized item key with the item newValue
     *  (a <i>value</i>)
     */
    public void associate(Object key, Object newValue) {
        // Stores key to value first; with bidirectional set the reverse pair is added too, so
        // associate(a, a) stores a only once under a, because pAssociate skips values already
        // present.
        pAssociate(key, newValue);
        if (bidirectional_) {
            // Because newValue becomes a key here, in bidirectional mode every value must also be
            // usable as a Hashtable key; a null value throws before the reverse pair is stored,
            // while the forward pair is already in place.
            pAssociate(newValue, key);
        }
    }

    /**
     *  UNIMPLEMENTED.
     */
    public int capacity() {
        return 0;
    }

    /**
     *  UNIMPLEMENTED.
     */
    public void clear() {
    }

    /**
     *  UNIMPLEMENTED.
     */
    public DynamicList cloneList() {
        return null;
    }

    /**
     *  UNIMPLEMENTED.
     */
    public int count() {
        return 0;
    }

    /**
     *  UNIMPLEMENTED.
     */
    public int ensureCapacity(int i) {
        return 0;
    }

    /**
     *  Destructor
     */
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     *  Gets the associations attribute of the Associator object
     *
     * @param  key  Return all associations for the parameterized object
     * @return      The objects associated with the key.<br>
     *      The result is never null, but the java.util.Vector may be empty.
     */
    public Vector getAssociations(Object key) {
        Vector returnValue = null;

        // Hashtable rejects null keys, so a null key throws here rather than yielding an empty
        // result.
        if (relationalData_.containsKey(key)) {
            returnValue = (Vector) relationalData_.get(key);
        }

        // Unknown keys get a fresh empty Vector that is not stored, so adding to it does not
        // create an association; for a known key the stored Vector itself is returned and changes
        // to it alter this Associator.
        if (returnValue == null) {
            returnValue = new Vector();
        }

        return returnValue;
    }

    /**
     *  UNIMPLEMENTED.
     */
    public int getIndexOutOfBoundsBehavior() {
        return 0;
    }

    /**
     *  UNIMPLEMENTED.
     */
    public Object getObjectAt(int i) {
        return null;
    }

    /**
     *  UNIMPLEMENTED.
     */
    public boolean isAutoResizing() {
        return false;
    }

    /**
     *  Main Method
     */
    public static void main(String[] args) {
        System.out.println("Testing Associator ...");

        int errorCount = 0;

        System.out.println("initializing ...");

        Associator a = new Associator(false);
        int initialCount = 1000;

        long startTime = System.currentTimeMillis();

        for (int index = 0; index < initialCount; index++) {
            Integer key = new Integer(index);
            Integer value = new Integer(index + initialCount);
            a.associate(key, value);
            // With bidirectional off, associating a key with itself yields the two-element list
            // [key + 1000, key] that the check below reads by index 0 and 1, since Vector keeps
            // insertion order.
            a.associate(key, key);
        }
        long timeUsed = System.currentTimeMillis() - startTime;
        System.out.println(
                "Needed " + timeUsed + " ms to create " + initialCount * 2 + " entries.");
        double timePerOp = (double) timeUsed / (initialCount * 2);
        System.out.println("That is " + timePerOp + " ms per operation.");
        System.out.println();

        System.out.println("Checking consistency ...");
        startTime = System.currentTimeMillis();

        for (int index = 0; index < initialCount; index++) {
            Integer key = new Integer(index);
            Integer value = new Integer(index + initialCount);

            Vector associations = a.getAssociations(key);

            Integer a1 = (Integer) associations.get(0);
            Integer a2 = (Integer) associations.get(1);

            if (!value.equals(a1)) {
                System.err.println("Error! association not found!");
                ++errorCount;
            }

            if (!key.equals(a2)) {
                System.err.println("Error! association not found!");
                ++errorCount;
            }

            // Removing only the first pair must leave exactly one association, the self-link.
            a.remove(key, value);

            associations = a.getAssociations(key);

            if (associations.size() > 1) {
                System.err.println(
                        "Error! count does not match aftrer removing assotiation for "
                         + key + "!");
                System.err.println("Associations : " + associations.toString());
                ++errorCount;
            }
        }

        timeUsed = System.currentTimeMillis() - startTime;
        System.out.println(
                "Needed " + timeUsed + " ms to check " + initialCount + " entries.");
        System.out.println();

        System.out.println(a);
        System.out.println();
        System.out.println("" + errorCount + " errors found.");
    }

    /**
     *  Initializes the bidirectional_ member variable with the default value
     */
    public Associator() {
        // Intinetionally left blank
    }

    /**
     *  Initializes the bidirectional_ member variable with the specified value
     *
     * @param  bidirectional  The new bidirectional value
     */
    public Associator(boolean bidirectional) {
        bidirectional_ = bidirectional;
    }

    /**
     *  Associates the parameterized item key with the item newValue in a
     *  directed way. That is, there exists a map m(key) = newValue, but not
     *  necessarily a map m(newValue) = key.<br>
     *  This method is used by {@link #associate Associate()} for both directions
     * if requiered. A value is stored only once per key.
     */
    private void pAssociate(Object key, Object newValue) {
        Vector v = null;

        // A key seen for the first time gets its own Vector, so every stored key maps to a
        // non-null Vector.
        if (relationalData_.containsKey(key)) {
            v = (Vector) relationalData_.get(key);
        }
        else {
            v = new Vector();
            relationalData_.put(key, v);
        }

        // Vector.contains uses equals, so equal but distinct objects count as duplicates and only
        // the first one is kept.
        if (!v.contains(newValue)) {
            v.add(newValue);
        }
    }

    /**
     *  Remove associations where key is first and value second of the pair
     *  (key,value)
     *
     * @return        true if the association had been removed.
     * @see           #remove(Object, Object)
     */
    private boolean pRemove(Object key, Object value) {
        boolean returnValue = false;

        if (relationalData_.containsKey(key)) {
            Vector v = (Vector) relationalData_.get(key);
            if (v.contains(value)) {
                returnValue = true;

                // Emptied Vectors stay in the table, so a key whose values were all removed still
                // appears in toString as mapping to an empty list.
                v.remove(value);
            }
        }

        return returnValue;
    }

    /**
     *  Removes any association between the items key and value.<br>
     *  If this class was constructed with the
     *  <i>bidirectional</i> flag set, only one call of this method is
     * required to remove any associations <b>between</b> these two objects.
     *
     * @return        true if association(s) had been removed.
     */
    public boolean remove(Object key, Object value) {
        boolean returnValue = false;

        returnValue = pRemove(key, value);

        if (bidirectional_) {
            // Both directions are attempted even when the first one removed something; the result
            // is true if either removal succeeded.
            returnValue = pRemove(value, key) || returnValue;
        }

        return returnValue;
    }

    /**
     *  UNIMPLEMENTED.
     */
    public void setListChars(String strOpen, String strSeparator, String strClose) {
    }

    /**
     *  @return    A string in the form { (key0=> {val0,val1,...,valN}),
     * (key1=> { ...} ),..., (keyM => {...}) }
     */
    public String toString() {
        StringBuffer returnValue = new StringBuffer();

        returnValue.append('{');

        Enumeration keys = relationalData_.keys();
        boolean alreadyAddedSomething = false;

        while (keys.hasMoreElements()) {

            if (alreadyAddedSomething) {
                returnValue.append(" , ");
            }

            returnValue.append('(');

            Object key = keys.nextElement();

            returnValue.append(key);

            // A '<' before "=>" renders "<=>" and marks the association as two-way.
            if (bidirectional_) {
                returnValue.append('<');
            }
            returnValue.append("=>");

            Object associations = relationalData_.get(key);

            returnValue.append(associations);

            returnValue.append(')');

            alreadyAddedSomething = true;
        }
        returnValue.append('}');

        return returnValue.toString();
    }

    /**
     *  UNIMPLEMENTED.
     */
    public String toString(
            String strOpen,
            String strSeparator,
            String strClose) {
        return null;
    }
}
