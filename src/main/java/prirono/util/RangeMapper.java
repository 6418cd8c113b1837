/*
 * PositionListener that also maps a start and end position to an int.
 */
package prirono.util;

public interface RangeMapper extends PositionListener {

    int map(int newStartPos, int newEndPos);

}
