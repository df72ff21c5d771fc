/*
 * Describes one zone with seven Strings: colour code, name, duration, unit, valves, moisture
 * sensors and level sensors. The only constructor sets all of them, and setters replace them
 * individually. Nothing is parsed or validated.
 */
package com.smart.drip.model;

public class ZoneStatus {
   private String zoneColorCode;
    private String zoneName;
    /**
     * Duration and its unit are kept apart, so a caller showing or comparing durations must read
     * both. The class does no unit conversion.
     */
    private String zoneDuration;
    private String zoneUnit;
    /**
     * valves, moistureSensors and levelSensors are each a single String, not a list. Any splitting
     * into individual items is left to the caller.
     */
    private String valves;
    private String moistureSensors;
    private String levelSensors;

    /**
     * All seven parameters are Strings, so keep this order; swapped arguments still compile.
     */
    public ZoneStatus(String zoneColorCode, String zoneName, String zoneDuration, String zoneUnit,String valves, String moistureSensors, String levelSensors) {
        this.zoneColorCode = zoneColorCode;
        this.zoneName = zoneName;
        this.zoneDuration = zoneDuration;
        this.zoneUnit = zoneUnit;
        this.valves = valves;
        this.moistureSensors = moistureSensors;
        this.levelSensors = levelSensors;
    }

    public String getZoneColorCode() {
        return zoneColorCode;
    }

    public void setZoneColorCode(String zoneColorCode) {
        this.zoneColorCode = zoneColorCode;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneDuration() {
        return zoneDuration;
    }

    public void setZoneDuration(String zoneDuration) {
        this.zoneDuration = zoneDuration;
    }

    public String getZoneUnit() {
        return zoneUnit;
    }

    public void setZoneUnit(String zoneUnit) {
        this.zoneUnit = zoneUnit;
    }

    public String getValves() {
        return valves;
    }

    public void setValves(String valves) {
        this.valves = valves;
    }

    public String getMoistureSensors() {
        return moistureSensors;
    }

    public void setMoistureSensors(String moistureSensors) {
        this.moistureSensors = moistureSensors;
    }

    public String getLevelSensors() {
        return levelSensors;
    }

    public void setLevelSensors(String levelSensors) {
        this.levelSensors = levelSensors;
    }
}
