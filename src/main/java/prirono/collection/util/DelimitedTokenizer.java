package prirono.collection.util;

import java.util.NoSuchElementException;

import prirono.OperationException;

/**
 * A simple tokenizer to break a String into tokens separated by
 * a single delimiter character. <p>
 *
 * Similar to {@link java.util.StringTokenizer} but does not recognize
 * Strings as delimiters.
 */

public final class DelimitedTokenizer implements Cursor {
    //****************************************************************************************
    // DATA
    //****************************************************************************************

    /** The source string and delimiter. */
    private final String source;  private final char delimiter;

    /** Bounds of the most recently returned token. */
    private int lastStart = -1, lastEnd = -1;

    /** This many tokens have been returned so far. */
    private int count = 0;

    /** The total number of tokens, or <i>-1</i> if not yet counted. */
    private int tokenTotal = -1;

    /** If scanned, holds results of search for the next token. */
    private int tokenStart = 0, tokenEnd = 0;

    /** If hasNext() has been called since the previous nextToken().    */
    private boolean scanned = false;

    /** True if the next token has been found as a result of scanning. */
    private boolean found = false;

    /** Cleared whenever a token is returned. */
    private boolean returned = false;

    //****************************************************************************************
    // FRAMEWORK
    //****************************************************************************************

    /** Constructs an instance to enumerate the tokens separated by the delimiter. */
    public DelimitedTokenizer(String string, char delimiter) {
        // A null source is rejected here rather than on the first scan.
        if (string == null) throw new NullPointerException();
        this.delimiter = delimiter;  source = string;
    }
    //****************************************************************************************
    // OPERATIONS
    //****************************************************************************************
    /** Scans for the next token, placing the results in the above fields. */
    private boolean findNext() {
        // Scanning resumes one past the end of the last token, which is the delimiter that ended
        // it; before any token, lastEnd is -1, so the scan starts at 0.
        scanned = true;  int index, start = lastEnd + 1;
        while (true) {
            index = source.indexOf(delimiter, start);
            // Ends only when no delimiter remains and nothing is left, so "a," yields just "a".
            if (index < 0 && start >= source.length()) return found = false;
            // Delimiters sitting at the scan position are skipped one by one, so ",,a" yields only
            // "a" and empty tokens are never returned.
            if (index < 0 || index != start) break;
            start++;
        }
        tokenStart = start;
        // With no further delimiter, the token runs to the end of the source.
        tokenEnd = (index < 0) ? source.length() : index;
        return found = true;
    }

    /** Counts the total number of tokens, and stores it in 'tokenTotal'. */
    private void computeTokenCount() {

        // adjacent delimiters do not produce empty tokens
        int start = 0, count = 0, index;
        while (true) {
            index = source.indexOf(delimiter, start);
            if (index < 0) break;
            if (index != start) ++count;  start = index + 1;
        }
        // For "a,,b", delimiters at 1 and 2 give count 1 and start 3; text remains after start, so
        // the total is 2. For "a," it is 1, and for "" it is 0.
        tokenTotal = start != source.length() ? count + 1 : count;
    }

    /** Returns the next token. */
    public String nextToken() {
        // Reuses the result of a preceding hasMoreTokens() so the search is not repeated.
        if (!scanned) findNext();
        if (!found) throw new NoSuchElementException();
        // Clearing 'scanned' makes the next call search past this token instead of returning it
        // again.
        returned = false;  scanned = false;
        lastStart = tokenStart;  lastEnd = tokenEnd;
        count++;  return source.substring(lastStart, lastEnd);
    }
    @Override
    public Object next() {
        return nextToken();
    }
    /** Throws {@link OperationException}. */
    @Override
    public Object current() {
        throw new OperationException();
    }

    /** Returns true if there are more tokens to be returned. */
    public boolean hasMoreTokens() {
        // Repeated calls do not advance; only nextToken() consumes the scanned token.
        return scanned ? found : findNext();
    }
    @Override
    public boolean hasNext() {
        return hasMoreTokens();
    }
    /** Returns the total number of tokens. */
    @Override
    public int size() {
        // Computed once and cached; the source is final, so the count cannot go stale, and it
        // ignores how many tokens were already returned.
        if (tokenTotal == -1) computeTokenCount();  return tokenTotal;
    }
}
