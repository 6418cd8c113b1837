/*
 * A policy check that ignores the status code and response and returns the incoming decision
 * unchanged.
 */
package prirono;

public class PassThroughFilter implements PolicyCheck
    {
    PassThroughFilter() {}
    @Override
    public boolean check (boolean original,int statusCode,HttpResponse response) {return original;}
    }
