/*
 * Declares one check: whether a point hits a given symbol cell.
 */
package app.chartui;

interface HitTest {
  boolean doCheck(SymbolCell dc, double x, double y);
}
