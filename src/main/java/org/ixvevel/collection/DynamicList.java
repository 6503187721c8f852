package org.ixvevel.collection;

/**
 * Dynamic list. Automatically raises and/or shrinks capacity if neeeded.
 * There are several list utility classes that provide dynamic
 * automatic resizing (ArrayList, SortedLongList, ...).
 * However, this resizing often does not give full control about how the list will
 * be resized, how much overhead (=> unused elements) it may have etc.
 * Implementations of this class lay in the tension between correct, error free code
 * and performance.
 * <p>
 * <b>A list must always be consistent after returning from a method,</b> even if it
 * may be transiantly inconsistent during execution.
 */
public interface DynamicList {

    /**
     * The following constants define the way this list handles an index that
     * exceeds the list count, as returned by getIndexOutOfBoundsBehavior().
     * <p>
     * RETURN_NULL: null is returned in this case.
     */
    public static final int RETURN_NULL = 0;

    /**
     * The last value is returned in this case.
     */
    public static final int RETURN_LAST = 1;

    /**
     * A new empty Object of the kind that the list would usually return without
     * an error is returned in this case.
     */
    public static final int RETURN_EMPTY = 2;

    /**
     * An IndexOutOfBoundsException is thrown in this case.
     */
    public static final int THROW_EXCEPTION = 3;

    /**
     *  Make sure the list has minimum i capacity.
     */
    public int ensureCapacity(int i);

    /**
     *  Clear list.<br>
     */
    public void clear();

    /**
     *  Retrieve a deep copy of the list.
     */
    public DynamicList cloneList();

    /**
     *  Count elements contained in list.
     */
    public int count();

    /**
     *  Get current capacity of the list.
     */
    public int capacity();

    /**
     *  Set the delimiters for a list like "()" or "[]" to represent it in a string.
     */
    public void setListChars(String strOpen, String strDelimiter, String strClose);

    /**
     *  Get individual string representation of the list using the given
     *  brackets and delimiter.
     * <p>
     * Note: <b>Don't modify the list during iteration on multithreaded apps.</b>.
     * The list will likely have a wrong delimiter count, causing bugs.
     */
    public String toString(String strLeftBracket, String strDelimiter, String strRightBracket);

    /**
     *  Retrieve wether or not this implementation of the Interface raises its capacity
     * automatically.
     */
    public boolean isAutoResizing();

    /**
     *  Get the kind of behavior in case an index is parameterized that exceeds the list
     * count.
     *  @return One of the values defined as constants in this interface.
     */
    public int getIndexOutOfBoundsBehavior();

    /**
     *  Retrieve Object reference contained at index i.
     */
    public Object getObjectAt(int i);
}
