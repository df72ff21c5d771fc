/*
 * Immutable value object with two constructors that differ only in whether a row number is given;
 * every field is then read through a getter.
 */
package com.smart.drip.model;

/**
 * One program of a controller as listed in the program pickers. id is the 1-based row number the
 * graph and status screens give it (0 when built from name and programId only); programId is the
 * server's program id, kept as the String it arrives as.
 */
public class Program {
    private int id;
    private String programName;
    /**
     * A String, so an id such as "01" keeps its leading zero and must be compared with equals.
     */
    private String programId;

    public Program(String programName, String programId) {
        this.programName = programName;
        this.programId = programId;
    }

    public Program(int id, String programName, String programId) {
        this.id = id;
        this.programName = programName;
        this.programId = programId;
    }

    public int getId() {
        return id;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramId() {
        return programId;
    }
}
