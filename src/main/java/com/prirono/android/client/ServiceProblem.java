/*
 * Reports a client-side service failure as a Problem: a specific id (bind, conn or shutdown) plus
 * at most one argument, such as the component name of a lost connection.
 */
package com.prirono.android.client;

import android.content.ComponentName;

import prirono.osa.Problem;

public class ServiceProblem implements Problem {
  private static String serviceId = "service";
  private String id;
  private String arg;

  public ServiceProblem(String id, String arg) {
    this.id = id;
    this.arg = arg;
  }
  
  @Override public String getArgument(String n, int id) {
    // Only the specific id matches, so asking with the shared "service" id returns null; the int
    // parameter is ignored.
    return this.id.equals(n) ? arg : null;
  }

  @Override public boolean hasProblemId(String id) {
    // Every ServiceProblem also answers to "service", so a listener can match all of them with one
    // check.
    return this.id.equals(id) || serviceId.equals(id);
  }

  @Override public boolean isEmpty() {
    return false;
  }

  @Override public int numArguments(String id) {
    return arg == null ? 0 : 1;
  }
  
  @Override public String toString() {
    return serviceId+", "+id+(arg == null ? "" : "{"+arg+"}");
  }
  
  public static Problem bindError() {
    return new ServiceProblem("bind", null);
  }
  public static Problem connectionLost(ComponentName n) {
    return new ServiceProblem("conn", n.toString());
  }
  public static Problem octoClientShutdown() {
    return new ServiceProblem("shutdown", null);
  }
}
