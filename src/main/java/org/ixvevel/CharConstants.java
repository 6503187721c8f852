package org.ixvevel;

/**
 * Marker interface for character constants; OracleSqlFactory implements it and reads none of
 * its members, so it declares none.
 */
public interface CharConstants {
}
