package com.taltarix.st.io.tre;

/**
 * Tokenizer.java
 * <P>
 * Splits a line into the fields between single separator characters. Unlike
 * StringTokenizer it keeps empty fields, a trailing one included, since TRE
 * fields are positional: "R;;;;" gives five fields. An empty line gives none.
 * </P>
 */
class Tokenizer
{
    private char separator;
    private String string = "";
    /** Start of the next field, or past the end when none is left. */
    private int position;

    Tokenizer (char separator)
    {
        this.separator = separator;
    }

    void setString (String string)
    {
        this.string = string;
        // Position 1 past an empty string ends the tokens at once, so an empty line gives no field
        // rather than one empty field.
        position = string.length () == 0 ? 1 : 0;
    }

    boolean hasMoreTokens ()
    {
        return position <= string.length ();
    }

    String nextToken ()
    {
        int end = string.indexOf (separator, position);
        if (end < 0)
        {
            end = string.length ();
        }
        String token = string.substring (position, end);
        // Steps over the separator. "a;" gives "a", then "", and then hasMoreTokens is false.
        position = end + 1;
        return token;
    }
}
