package com.jalralin.instashou.tracker;

/**
 * What ActivityTracker recorded of the last run: whether an activity was still in front when it
 * ended, the process id it ran in, and that activity's name.
 */
public final class CrashInfo {

    public boolean crashed;
    public int pid;
    public String location;

    CrashInfo(boolean crashed, int pid, String location) {
        this.crashed = crashed;
        this.pid = pid;
        this.location = location;
    }
}
