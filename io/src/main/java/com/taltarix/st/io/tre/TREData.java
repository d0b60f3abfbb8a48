package com.taltarix.st.io.tre;

import java.util.Vector;

/**
 * TREData.java
 * <P>
 * A class for storing auxilliary data in nodes that use the TRE file format.
 * It may be added as either a text string or an integer, as will.
 * The index while retrieving data is the original index that the data was
 * added at, not the current index.  Data may be added at any non-negative
 * index, in any order.
 * </P>
 */
public class TREData
{
    /**
     * Slots stay null until first written; unset slots read back as null or 0, and the vector only
     * grows on set.
     */
    private Vector data = null;

    /**
     * Clear the node of any auxiliary data.
     */
    public void clearData ()
    {
        if (data != null)
        {
            // Keeps the vector but drops every slot, so getDataLength returns 0 until data is set
            // again.
            data.setSize (0);
        }
    }

    /**
     * Returns the number of data slots, which is one more than the highest
     * index that data was stored at.
     *
     * @return The data length.
     */
    public int getDataLength ()
    {
        // Length counts unset gaps too: setting only index 5 gives a length of 6.
        return data == null ? 0 : data.size ();
    }

    /**
     * Set string data for a specified index.
     *
     * @param value The string to store.
     * @param index The original index to store the data string at.
     * @exception IllegalArgumentException Thrown for a negative index.
     */
    public void setDataString (String value, int index)
    {
        if (index < 0)
        {
            throw new IllegalArgumentException ();
        }
        if (data == null)
        {
            // The initial capacity exactly fits the first index, so a first set at index 3 creates
            // four slots, three of them null.
            data = new Vector (index + 1);
            data.setSize (index + 1);
        }
        else
        {
            // Growing only when the index is past the end means earlier slots are never lost when
            // a lower index is set later.
            if (data.size () <= index)
            {
                data.setSize (index + 1);
            }
        }
        data.setElementAt (value, index);
    }

    /**
     * Get string data using the specified index.
     *
     * @param index The original index to retrieve data string from.
     * @return The string added at that index.
     */
    public String getDataString (int index)
    {
        // A negative index is not checked here and will make elementAt throw.
        if (data == null || data.size () <= index)
        {
            return null;
        }
        
        Object val = data.elementAt (index);
        if (val == null)
        {
            return null;
        }
        if (val instanceof String)
        {
            return (String) val;
        }

        // Anything that is not a String was stored by setDataValue, so it is an Integer.
        return ((Integer) val).toString ();
    }

    /**
     * Set integer data for a specified index.
     *
     * @param value The int to store.
     * @param index The original index to store the data int at.
     * @exception IllegalArgumentException Thrown for negative index.
     */
    public void setDataValue (int value, int index)
    {
        if (index < 0)
        {
            throw new IllegalArgumentException ();
        }
        if (data == null)
        {
            data = new Vector (index + 1);
            data.setSize (index + 1);
        }
        else
        {
            if (data.size () <= index)
            {
                data.setSize (index + 1);
            }
        }
        // Values are boxed so string and integer entries can share one vector; getDataString
        // renders this one back as text.
        data.setElementAt (new Integer (value), index);
    }

    /**
     * Get integer data using the specified index.
     *
     * @param index The original index to retrieve data from.
     * @return The int added at that index.
     */
    public int getDataValue (int index)
    {
        if (data == null || data.size () <= index)
        {
            return 0;
        }
        
        Integer nbr;
        Object val = data.elementAt (index);
        if (val == null)
        {
            return 0;
        }
        // A string slot is parsed on demand; text that is not a number reads as 0, the same as an
        // unset slot.
        if (val instanceof String)
        {
            try
            {
                nbr = new Integer ((String) val);
            }
            catch (NumberFormatException ex)
            {
                return 0;
            }
        }
        else
        {
            nbr = (Integer) val;
        }
        // Auto-unboxing turns the Integer back into an int.
        return nbr;
    }
}
