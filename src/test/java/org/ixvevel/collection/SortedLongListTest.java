/*
 * Checks SortedLongList, a list of longs filled by append that the tests expect to read back in
 * ascending order with duplicates dropped. The helper passes 2 to the constructor and appends
 * values one at a time. The tests cover index lookup, contains, min and max, remove, cuts of two
 * lists, independent clones, custom toString delimiters and appends from two threads at once.
 */
package org.ixvevel.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SortedLongListTest {

    private static SortedLongList pListOf(long... values) {
        SortedLongList returnValue = new SortedLongList(2);
        for (long value : values) {
            returnValue.append(value);
        }
        return returnValue;
    }

    @Test
    public void appendedValuesComeBackSortedWithoutDuplicates() {
        // 5, 1, 5, 3 together with the appended 9, 1 hold the distinct values 1, 3, 5, 9, so the
        // count is four.
        SortedLongList list = pListOf(5, 1, 5, 3);
        list.append(pListOf(9, 1));

        assertEquals(4, list.count());
        assertEquals(1, list.getLongAt(0));
        assertEquals(9, list.getLongAt(3));
        assertEquals("(1,3,5,9)", list.toString());
        // The three strings replace the opening, separator and closing text of toString, which
        // before this were (, comma and ).
        list.setListChars("[", ";", "]");
        assertEquals("[1;3;5;9]", list.toString());
    }

    @Test
    public void containsFindsEndsAndMiddleOnly() {
        // Values go in descending order, so contains must find the first, last and a middle value,
        // and reject both 4, which falls between values, and 10, which lies above them all.
        SortedLongList list = pListOf(9, 7, 5, 3, 1);

        assertTrue(list.contains(1));
        assertTrue(list.contains(9));
        assertTrue(list.contains(7));
        assertFalse(list.contains(4));
        assertFalse(list.contains(10));
    }

    @Test
    public void minMaxBeforeAndAfterSortingAndRemove() {
        SortedLongList list = pListOf(4, -2, 8);
        assertEquals(8, list.getMax());
        assertEquals(-2, list.getMin());

        // The count is dropped; the call only separates the two rounds of max and min checks.
        list.count();
        assertEquals(8, list.getMax());
        assertEquals(-2, list.getMin());

        assertTrue(list.remove(4));
        assertFalse(list.remove(4));
        assertEquals("(-2,8)", list.toString());
    }

    @Test
    public void createCutAndIndependentClone() {
        SortedLongList a = pListOf(4, 3, 2, 1);
        SortedLongList b = pListOf(5, 4, 3);

        // createCut keeps the values found in both lists, here 3 and 4. With null it returns a new
        // list; a given list comes back itself with the common values added to what it held,
        // giving (3,4,10).
        assertEquals("(3,4)", a.createCut(b, null).toString());
        SortedLongList given = pListOf(10);
        assertSame(given, a.createCut(b, given));
        assertEquals("(3,4,10)", given.toString());

        // The copy must not share storage: 99 added to the copy and 1 removed from the original
        // each show up only in their own list.
        SortedLongList copy = (SortedLongList) a.cloneList();
        copy.append(99);
        a.remove(1);
        assertEquals("(1,2,3,4,99)", copy.toString());
        assertEquals("(2,3,4)", a.toString());
    }

    @Test
    public void growsFromAZeroGrowthStep() {
        // With 0 passed to the constructor the list must still accept appends and sort them.
        SortedLongList list = new SortedLongList(0);
        list.append(7);
        list.append(3);

        assertEquals("(3,7)", list.toString());
    }

    @Test
    public void concurrentAppendsWhileGrowingLoseNothing() throws InterruptedException {
        // Two threads append 10000 values each from disjoint ranges, 0 to 9999 and 100000 to
        // 109999. No value repeats, so all 20000 must survive.
        final SortedLongList list = new SortedLongList(1);
        final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread[] threads = new Thread[2];
        for (int i = 0; i < threads.length; i++) {
            final long offset = i * 100000L;
            threads[i] = new Thread() {
                public void run() {
                    try {
                        for (long value = 0; value < 10000; value++) {
                            list.append(offset + value);
                        }
                    } catch (Throwable t) {
                        // Failures are gathered here because an exception in a worker thread would
                        // not fail the test by itself.
                        errors.add(t);
                    }
                }
            };
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }

        assertEquals(Collections.emptyList(), errors);
        assertEquals(20000, list.count());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void indexOutOfRangeThrows() {
        // The duplicate 1 is dropped, leaving one element, so index 1 is already out of range.
        pListOf(1, 1).getLongAt(1);
    }

    @Test(expected = IllegalStateException.class)
    public void maxOfEmptyListThrows() {
        // An empty list has no maximum, so getMax must throw instead of returning a value.
        new SortedLongList().getMax();
    }
}
