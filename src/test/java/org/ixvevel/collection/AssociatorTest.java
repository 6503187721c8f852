/*
 * Checks Associator in one-way and two-way mode. Associating adds a value to a key's list once, in
 * insertion order. Looking up an unknown key gives an empty list, remove reports whether anything
 * went, and toString shows each key with its values.
 */
package org.ixvevel.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AssociatorTest {

    @Test
    public void oneWayKeepsInsertionOrderAndStoresEachValueOnce() {
        Associator a = new Associator();
        a.associate("k", "v1");
        a.associate("k", "v2");
        // The repeated v1 must not be stored twice, so the list below holds only v1 and v2.
        a.associate("k", "v1");

        assertEquals(Arrays.asList("v1", "v2"), a.getAssociations("k"));
        // In one-way mode a value is not a key of its own, so looking it up gives an empty list.
        assertTrue(a.getAssociations("v1").isEmpty());
        assertTrue(a.getAssociations("unknown").isEmpty());
        assertTrue(a.toString(), a.toString().contains("k=>[v1, v2]"));

        assertTrue(a.remove("k", "v1"));
        assertFalse(a.remove("k", "v1"));
        assertEquals(Arrays.asList("v2"), a.getAssociations("k"));
    }

    @Test
    public void twoWayStoresAndRemovesBothDirections() {
        Associator a = new Associator(true);
        a.associate("a", "b");

        assertEquals(Arrays.asList("b"), a.getAssociations("a"));
        assertEquals(Arrays.asList("a"), a.getAssociations("b"));
        assertTrue(a.toString(), a.toString().contains("<=>"));

        // Removing with the arguments reversed still takes the pair out in both directions, which
        // the next two checks and the failing second remove confirm.
        assertTrue(a.remove("b", "a"));
        assertTrue(a.getAssociations("a").isEmpty());
        assertTrue(a.getAssociations("b").isEmpty());
        assertFalse(a.remove("a", "b"));
    }
}
