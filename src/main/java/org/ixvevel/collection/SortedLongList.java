package org.ixvevel.collection;

import java.util.Arrays;

/**
 * List of primitive long values.
 *
 * This list is kept in ascending order without duplicates; appended values are
 * sorted in lazily when the list is accessed.
 */
public class SortedLongList implements DynamicList {
    //	Inner state
    private long[] data_ = null;
    private int count_ = 0;
    private int raise_ = -1;
    private String openListChar_ = "(";
    private String listSeparatorChar_ = ",";
    private String closeListChar_ = ")";

    private boolean dirty_ = false;

    //	Inner constants
    /**
     * Initial capacity of list after created without default initial capacity member variables.
     */
    public static final int INITIAL_CAPACITY = 15;

    /**
     * constructor
     */
    public SortedLongList() {
        data_ = new long[INITIAL_CAPACITY];
        raise_ = INITIAL_CAPACITY;
    }

    /**
     * constructor
     *
     * @param iCapacity Initial capacity, also used as capacity to raise when more space is needed.
     */
    public SortedLongList(int iCapacity) {
        data_ = new long[iCapacity];
        raise_ = iCapacity;
    }

    /**
     * constructor
     *
     * @param iInitialCapacity Initial capacity of list.
     * @param iCapacity        Capacity to raise when more space is needed.
     */
    public SortedLongList(int iInitialCapacity, int iCapacity) {
        data_ = new long[iInitialCapacity];
        raise_ = iCapacity;
    }

    /**
     * Copy another list's data to this list's data.
     *
     * @param values list containing the values that will be added to this list.
     * @see #remove(long)
     * @see #contains(long)
     */
    public void append(SortedLongList values) {
        if (values == null || values.count_ <= 0) {
            //	List is empty - so this method's done.
            return;
        }

        // Locks the source list while copying so its contents cannot change mid-copy; this lock
        // is taken on values before this list's own.
        synchronized (values) {
            synchronized (this) {
                pEnsureCapacity(values.count_ + count_);

                System.arraycopy(values.data_, 0, data_, count_, values.count_);

                count_ += values.count_;

                // Appended values are unsorted and may repeat; the dirty flag defers sorting and
                // duplicate removal to the next reading access.
                dirty_ = true;
            }
        }
    }

    /**
     * Appends an item to the list. The capacity is raised if necessary.
     * The list is sorted and freed of duplicates on the next access.
     *
     * @param value Value to append.
     * @see #ensureCapacity(int)
     * @see #contains(long)
     */
    public void append(long value) {
        synchronized (this) {
            if (data_.length == count_) {
                // Grows by raise_ slots at a time; with the default constructor a full 15-slot
                // array grows to 30. A growth step below 1, as from new SortedLongList(0), grows by
                // one slot.
                pEnsureCapacity(count_ + Math.max(raise_, 1));
            }

            data_[count_] = value;

            count_ += 1;

            dirty_ = true;
        }
    }

    /**
     * Get current capacity of the list.
     */
    public int capacity() {
        return data_.length;
    }

    /**
     * Clear the list.
     */
    public void clear() {
        synchronized (this) {
            count_ = 0;
            // Capacity is kept; only the count is reset, and the old values stay in the array
            // until overwritten.
            dirty_ = false;
        }
    }

    /**
     * Retrieve a deep copy of the list.
     *
     * @see #contains(long)
     * @see #createCut(SortedLongList, SortedLongList)
     */
    public DynamicList cloneList() {
        SortedLongList returnValue = null;

        synchronized (this) {
            // The copy gets the same capacity and growth step, and keeps the dirty state, so an
            // unsorted source gives an unsorted copy that sorts itself on first access.
            returnValue = new SortedLongList(data_.length, raise_);

            if (count_ > 0) {
                System.arraycopy(data_, 0, returnValue.data_, 0, count_);
            }

            returnValue.count_ = count_;
            returnValue.dirty_ = dirty_;

            returnValue.openListChar_ = openListChar_;
            returnValue.listSeparatorChar_ = listSeparatorChar_;
            returnValue.closeListChar_ = closeListChar_;
        }

        return returnValue;
    }

    /**
     * Retrieve wether or not the parameterized value is contained in the list.
     *
     * @param iSearchVal Parameterized value to search for.
     * @return true if the value is contained in the list.
     * @see #append(long)
     * @see #toString(String, String, String)
     */
    public boolean contains(long iSearchVal) {
        boolean returnValue = false;

        if (count_ > 0) {
            // The binary search below needs a sorted list without duplicates, so pending appends
            // are sorted in first.
            pReensureConsistency();
            synchronized (this) {
                int lowerIndex = 0;
                int higherIndex = count_ - 1;

                // Both ends are checked first, lists with one or two elements skip the loop.
                returnValue = (iSearchVal == data_[lowerIndex] || iSearchVal == data_[higherIndex]);

                // Keeps data_[lowerIndex] < search value < data_[higherIndex] as long as neither
                // end matches; the loop stops when the two ends are adjacent. For example
                // [1,3,5,7] searching 5: mid 1 gives low 1, mid 2 hits 5.
                while (!returnValue && lowerIndex + 1 < higherIndex) {
                    int midIndex = (higherIndex + lowerIndex) / 2;
                    if (iSearchVal > data_[midIndex]) {
                        lowerIndex = midIndex;
                    } else {
                        higherIndex = midIndex;
                    }

                    returnValue = (iSearchVal == data_[lowerIndex] || iSearchVal == data_[higherIndex]);
                }
            }
        }

        return returnValue;
    }

    /**
     * Count the number of elements contained in the list.
     *
     * @return Number of elements contained by list.
     */
    public int count() {
        pReensureConsistency();

        return count_;
    }

    /**
     * Create cut with elements found in both this and anotherList.
     *
     * @param anotherList         List to cut with.
     * @param listToPutResultInto List receiving the result; a new list is created if null.
     * @return The list containing the common elements.
     * @see #contains(long)
     */
    public SortedLongList createCut(SortedLongList anotherList, SortedLongList listToPutResultInto) {
        SortedLongList returnValue = listToPutResultInto;

        if (returnValue == null) {
            returnValue = new SortedLongList();
        }

        pReensureConsistency();

        synchronized (this) {
            // anotherList.count() sorts the other list too, so both lists are consistent before
            // their sizes are compared.
            if (count_ > 0 && anotherList.count() > 0) {
                SortedLongList smallerList = null;
                SortedLongList largerList = null;

                // Walks the larger list and binary-searches the smaller one, costing about n log m
                // with m the smaller size.
                if (anotherList.count() < this.count()) {
                    smallerList = anotherList;
                    largerList = this;
                } else {
                    smallerList = this;
                    largerList = anotherList;
                }

                for (int index = largerList.count() - 1; index > -1; --index) {
                    long value = largerList.getLongAt(index);

                    if (smallerList.contains(value)) {
                        // Values come in descending order; the result list is dirty afterwards and
                        // gets sorted on its next access. With a supplied result list, its
                        // existing values are kept and merged in.
                        returnValue.append(value);
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Make sure that the list does have at least the specified capacity.
     *
     * @param iCapacity Parameterrized capacity.
     * @return Current capacity after the call.
     */
    public int ensureCapacity(int iCapacity) {
        pReensureConsistency();

        pEnsureCapacity(iCapacity);

        return data_.length;
    }

    public boolean equals(Object other) {
        return super.equals(other);
    }

    /**
     * Destructor
     */
    protected void finalize() throws Throwable {
        super.finalize();

        data_ = null;
        count_ = 0;
    }

    /**
     * Get the kind of behavior in case an index is parameterized that exceeds the list count.
     *
     * @return Always THROW_EXCEPTION.
     */
    public int getIndexOutOfBoundsBehavior() {
        return DynamicList.THROW_EXCEPTION;
    }

    /**
     * Retrieve element at index. Raise exception if index is out of range.
     *
     * @param index The zero-based index of the entry to hit.
     * @return The value at the given index.
     */
    public long getLongAt(int index) {
        pReensureConsistency();
        if (index >= 0 && index < count_) {
            return data_[index];
        }

        throw new IndexOutOfBoundsException("Index is " + index);
    }

    /**
     * Get maximum value stored in this list.
     *
     * @return Maximum of all values contained in this list.
     * @see #getObjectAt(int)
     */
    public long getMax() {
        // count_ is read without sorting first, so a dirty list that still holds duplicates
        // reports them in this check, but at least one element is always there.
        if (count_ < 1) {
            throw new IllegalStateException(
                    "No elements in list, therefore I cannot say whats the maximum value.");
        }

        long returnValue = Long.MIN_VALUE;

        // A dirty list is scanned linearly instead of sorted, leaving it unsorted; a clean list
        // holds its maximum in the last slot.
        if (dirty_) {
            synchronized (this) {
                for (int index = 0; index < count_; ++index) {
                    returnValue = Math.max(returnValue, data_[index]);
                }

                return returnValue;
            }
        }

        returnValue = data_[count_ - 1];

        return returnValue;
    }

    /**
     * Get minimum value stored in this list.
     *
     * @return Minimum of all values contained in this list.
     * @see #getObjectAt(int)
     */
    public long getMin() {
        if (count_ < 1) {
            throw new IllegalStateException(
                    "No elements in list, therefore I cannot say whats the minimum value.");
        }

        long returnValue = Long.MAX_VALUE;

        // Like getMax, a dirty list is scanned rather than sorted; a clean one holds its minimum
        // in slot 0.
        if (dirty_) {
            synchronized (this) {
                for (int index = 0; index < count_; ++index) {
                    returnValue = Math.min(returnValue, data_[index]);
                }

                return returnValue;
            }
        }

        returnValue = data_[0];

        return returnValue;
    }

    /**
     * Retrieve element at index as Long. Raise exception if index is out of range.
     *
     * @param index The zero-based index of the entry to hit.
     * @return The value at the given index.
     */
    public Object getObjectAt(int index) {
        pReensureConsistency();
        if (index >= 0 && index < count_) {
            return new Long(data_[index]);
        }

        throw new IndexOutOfBoundsException("Index is " + index);
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Retrieve whether the list raises its capacity automatically.
     *
     * @return Always true.
     */
    public boolean isAutoResizing() {
        return true;
    }

    /**
     * Main Method
     */
    public static void main(String[] args) {
        int initialAmount = 50000;
        int amount = initialAmount;
        int errorCount = 0;

        System.out.println("Testing SortedLongList...");
        System.out.println("Putting " + amount + " elements each into two lists ...");

        SortedLongList list1 = new SortedLongList(amount);
        SortedLongList list2 = new SortedLongList(amount);

        long currentTimeMillis = System.currentTimeMillis();

        for (int index = amount - 1; index > -1; --index) {
            // Random values below amount repeat often, so after sorting each list holds fewer than
            // 50000 elements.
            list1.append((int) (Math.random() * amount));
            list2.append((int) (Math.random() * amount));
        }

        long timeUsed = System.currentTimeMillis() - currentTimeMillis;

        System.out.println("Time used: " + timeUsed + " ms for both, that is " + timeUsed / 2 + " for each.");
        System.out.println("Sort lists by accessing 0th element...");

        currentTimeMillis = System.currentTimeMillis();

        list1.getLongAt(0);
        list2.getLongAt(0);

        timeUsed = System.currentTimeMillis() - currentTimeMillis;

        System.out.println("Time used: " + timeUsed + " ms for both, that is " + timeUsed / 2 + " for each.");

        // amount is reset to the count after duplicates are removed, so the check loop below stays
        // within range.
        amount = list1.count();

        System.out.println("Elements remaining in list_1: " + list1.count());
        System.out.println("Elements remaining in list_2: " + list2.count());
        System.out.println("Second access...");

        currentTimeMillis = System.currentTimeMillis();

        list1.getLongAt(0);

        timeUsed = System.currentTimeMillis() - currentTimeMillis;

        System.out.println("Time used: " + timeUsed + " ms");
        System.out.println("Checking sort order and contains()...");

        long iPrevVal = list1.getLongAt(0);

        currentTimeMillis = System.currentTimeMillis();

        for (int index = 1; index < amount; ++index) {
            long iActualVal = list1.getLongAt(index);

            // Strictly ascending order is required, because duplicates must be gone after the
            // first access.
            if (iActualVal <= iPrevVal) {
                System.err.println("Element #" + index + "(=" + iActualVal + ") <= previous(" + iPrevVal + ") !");
                ++errorCount;
            }

            if (!list1.contains(iActualVal)) {
                ++errorCount;
                System.err.println("Element #" + index + "(=" + iActualVal + ") has not been found!");
            }

            iPrevVal = iActualVal;
        }

        timeUsed = System.currentTimeMillis() - currentTimeMillis;

        System.out.println("Time used: " + timeUsed + " ms");

        if (list1.contains(-1)) {
            System.err.println("Checking for non existing element did return true!");
            ++errorCount;
        }

        System.out.println("Checking createCut()...");

        currentTimeMillis = System.currentTimeMillis();

        SortedLongList cut = list1.createCut(list2, null);

        timeUsed = System.currentTimeMillis() - currentTimeMillis;

        System.out.println("Time used to create cut :" + timeUsed + " ms. Cut contains " + cut.count() + " elements.");
        System.out.println("Checking cut contents ...");

        for (int index = 0; index < cut.count(); ++index) {
            long value = cut.getLongAt(index);

            if (!list1.contains(value) || !list2.contains(value)) {
                System.err.println("Cut contains an element thta is not contained of BOTH other lists, at index " + index + "/" + (cut.count() - 1));
                ++errorCount;
            }
        }

        System.out.println("checking wether all elements present in list_1 AND list_2 are also present in cut. ...");

        for (int index = 0; index < list1.count(); ++index) {
            long value = list1.getLongAt(index);

            if (list2.contains(value) && !cut.contains(value)) {
                System.err.println("Cut misses a common element of list_1 and list_2 at index " + index + "/" + (list1.count() - 1) + " of list_1.");
                ++errorCount;
            }
        }

        for (int index = 0; index < list2.count(); ++index) {
            long value = list2.getLongAt(index);

            if (list1.contains(value) && !cut.contains(value)) {
                System.err.println("Cut misses a common element of list_2 and list_1 at index " + index + "/" + (list2.count() - 1) + " of list_2.");
                ++errorCount;
            }
        }

        System.out.println();
        System.out.println(String.valueOf(errorCount) +
                " errors detected.");
    }

    /**
     * Make sure current capacity of the list is at least the parameterrized capacity.
     *
     * @param iCapacity Parameterrized capacity.
     * @return Capacity after the call.
     * @see #ensureCapacity(int)
     */
    private int pEnsureCapacity(int iCapacity) {
        // Never shrinks; a smaller requested capacity leaves the array as it is.
        // The list itself is the lock, as data_ is replaced here.
        synchronized (this) {
            if (iCapacity > data_.length) {
                long[] newData = new long[iCapacity];

                // Only the used part up to count_ is copied; the remaining slots of the new array
                // start at zero.
                System.arraycopy(data_, 0, newData, 0, count_);

                data_ = newData;
            }
        }

        return data_.length;
    }

    /**
     * Sorts the list and removes duplicate elements if values have been
     * appended since the last call.
     */
    private void pReensureConsistency() {
        // Zero or one element is already sorted and free of duplicates. When count_ is 1, dirty_
        // stays true, which is harmless.
        if (count_ > 1 && dirty_) {
            synchronized (this) {
                Arrays.sort(data_, 0, count_);
                long previousElement = data_[0];
                int subsequentIndex = 0;

                // Compacts in place: subsequentIndex is the last slot kept. For example, sorted
                // [2,2,5,5,5,7] becomes [2,5,7] with count_ 3.
                for (int i = 1; i < count_; ++i) {
                    // Remove each double entry.
                    long nextElement = data_[i];

                    if (previousElement != nextElement) {
                        ++subsequentIndex;
                        data_[subsequentIndex] = nextElement;
                    }
                    previousElement = nextElement;
                }

                count_ = subsequentIndex + 1;
                dirty_ = false;
            }
        }
    }

    /**
     * Remove all occurences of iToRemove.
     *
     * @param iToRemove Value to remove from this list.
     * @return true if the value was found and removed, false if it has not been present.
     * @see #append(long)
     */
    public boolean remove(long iToRemove) {
        boolean returnValue = false;

        if (count_ > 0) {
            synchronized (this) {
                // Scans from the end so shifting later elements left never skips an unchecked
                // slot; every occurrence is removed even in a dirty list that still holds
                // duplicates.
                for (int i = count_ - 1; i > -1; --i) {
                    if (data_[i] == iToRemove) {
                        returnValue = true;

                        if (i < (count_ - 1)) {
                            // Shifts the tail one slot left over the removed element; the sorted
                            // order of a clean list is kept.
                            System.arraycopy(data_, i + 1, data_, i, count_ - i - 1);
                        }

                        --count_;
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Set the delimiters for a list like "()" or "[]" to represent it in a string.
     *
     * @param strOpen      Open delimiter for list representation.
     * @param strDelimiter Divides list elements.
     * @param strClose     Closes list delimiter.
     */
    public void setListChars(String strOpen, String strDelimiter, String strClose) {
        openListChar_ = strOpen;
        listSeparatorChar_ = strDelimiter;
        closeListChar_ = strClose;
    }

    /**
     * Get the string representation of this list using the list chars set
     * by {@link #setListChars(String, String, String)}.
     */
    public String toString() {
        return toString(openListChar_, listSeparatorChar_, closeListChar_);
    }

    /**
     * Get individual string representation of the list.
     *
     * @param strOpen      Open delimiter for list representation.
     * @param strDelimiter Divides list elements.
     * @param strClose     Closes list delimiter.
     */
    public String toString(String strOpen, String strDelimiter, String strClose) {
        // Output always comes from the sorted, duplicate-free state.
        pReensureConsistency();

        StringBuffer returnValue = new StringBuffer();

        if (strOpen != null) {
            returnValue.append(strOpen);
        }

        synchronized (this) {
            if (count_ > 0) {
                for (int i = 0; i < count_; ++i) {
                    // Null delimiters are skipped, so null open, separator and close values give
                    // the bare digits run together.
                    if (i > 0 && strDelimiter != null) {
                        returnValue.append(strDelimiter);
                    }
                    returnValue.append(data_[i]);
                }
            }

            if (strClose != null) {
                returnValue.append(strClose);
            }
        }

        return returnValue.toString();
    }
}
