/*
 * A setting whose isValid accepts exactly the objects that are SourceLocated; null is rejected.
 */
package prirono;

import prirono.util.SourceLocated;

public class IdMatcher extends Setting
    {
    IdMatcher(String name,int code) {super(name,code);}
    @Override
    public boolean isValid(Object request) {return request instanceof SourceLocated;}
    }
