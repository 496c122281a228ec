/*
 * Compares boxed values so that nulls are handled and the sign flips when sortOrder is true;
 * sortFieldID is held here but not read.
 */
package com.rsa.transguip.model;

public class ListComparator {

    public int sortFieldID = -1;
    public boolean sortOrder = false;
    
    /**
     * Dispatches on o1's type and casts o2 to that type, so both must share it; other types
     * compare as 0. A non-null value sorts after null, e.g. (5L, null) gives 1, and -1 when
     * sortOrder is true.
     */
    protected int compareObjects(Object o1,Object o2)
    {
        int t=0;
        if(o1!=null && o2!=null)
        {
            if(o1 instanceof Long)
                t=((Long)o1).compareTo((Long)o2);
            else if(o1 instanceof String)
                t=((String)o1).compareTo((String)o2);
            else if(o1 instanceof Boolean)
                t=((Boolean)o1).compareTo((Boolean)o2);
            else if(o1 instanceof Double)
                t=((Double)o1).compareTo((Double)o2);
        }
        else if(o1!=null)
            t=1;
        else if(o2!=null)
            t=-1;
        if(sortOrder)
            t=-t;
        return t;
    }

}
