/*
 * Calls shutdown on each element of a collection or array, in order. Every element must be
 * Finishable; a failed cast or a thrown exception stops the remaining elements from being shut
 * down.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectCollection;

public final class ResourceCloser
{ public static void closeAll(ObjectCollection obj)
    { Cursor iter=obj.iterator();
        while (iter.hasNext())
        { Finishable out= (Finishable) iter.next();
            out.shutdown();
        }
    }
    public static void closeAll(Object[] obj)
    { Finishable out;
        for (int i = 0; i < obj.length; i++)
        { out = (Finishable) obj[i];
            out.shutdown();
        }
    }
}
