package sqlclient;

import java.util.ArrayList;
import java.util.List;

final class StringHistory {

  private final List<String> list = new ArrayList<String>();
  private int pos;
  private String last = "";

  /**
   * Add a String to the list.
   * 
   * This also sets the position pointer to the end of the list.
   */
  public void add(String s) {
    // Consecutive duplicates are stored once; a string equal to the newest entry is skipped.
    if (list.isEmpty() || !s.equals(list.get(list.size() - 1))) {
      list.add(s);
    }
    // pos equal to size means past the newest entry, so the next prev returns the newest.
    pos = list.size();
  }

  /**
   * Return true if position pointer is less than the size of the list.
   */
  public boolean hasNext() {
    return pos < list.size();
  }

  /**
   * Return true if the position pointer remains greater than zero.
   */
  public boolean hasPrev() {
    return pos > 0;
  }

  /**
   * Increments and returns the next String in the list.
   * 
   * If the incremented position pointer is at or beyond the end of the list,
   * this simply returns the 'last' String.
   */
  public String next() {
    pos++;
    // Past the end, the string given to setLast comes back instead of a list entry.
    return pos < list.size() ? list.get(pos) : last;
  }

  /**
   * Decrements the position pointer and returns the String at that position.
   */
  public String prev() {
    // Check hasPrev first; at pos 0 the index becomes -1 and get throws.
    return list.get(--pos);
  }

  /**
   * Set the last String.
   */
  public void setLast(String last) {
    this.last = last;
  }
}
