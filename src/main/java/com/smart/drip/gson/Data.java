/*
 * Holds one record of controller readings and settings parsed from JSON with Gson, plus a getter
 * and setter for each field. Gson fills the private fields directly through reflection, matching
 * each JSON key to the name given in @SerializedName, so the Java field names don't have to match
 * the keys. Nearly every value is kept as a String exactly as received, and only programId is
 * typed as a number. Nothing is validated or converted, so callers must parse numeric text
 * themselves and must handle null for any key the JSON left out.
 */
package com.smart.drip.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A plain mutable holder with no constructor of its own, so every field starts as null until Gson
 * or a setter fills it in.
 */
public class Data {

    @SerializedName("liveDisplay1")
    @Expose
    private String liveDisplay1;
    @SerializedName("liveDisplay2")
    @Expose
    private String liveDisplay2;

    /**
     * Key matching is case-sensitive, so only the exact key "RVoltage" fills rVoltage; a key
     * "rVoltage" would be ignored and the field would stay null.
     */
    @SerializedName("RVoltage")
    @Expose
    private String rVoltage;
    @SerializedName("YVoltage")
    @Expose
    private String yVoltage;
    @SerializedName("BVoltage")
    @Expose
    private String bVoltage;
    @SerializedName("RYVoltage")
    @Expose
    private String rYVoltage;
    @SerializedName("YBVoltage")
    @Expose
    private String yBVoltage;
    @SerializedName("BRVoltage")
    @Expose
    private String bRVoltage;
    /**
     * Gson's String adapter also accepts JSON numbers and booleans, so a value such as 12.5 is
     * stored as the text "12.5" rather than causing a parse error.
     */
    @SerializedName("RCurrent")
    @Expose
    private String rCurrent;
    @SerializedName("YCurrent")
    @Expose
    private String yCurrent;
    @SerializedName("BCurrent")
    @Expose
    private String bCurrent;

    /**
     * JSON keys that have no matching field here are skipped without an error, so extra keys from
     * the server don't break parsing.
     */
    @SerializedName("modeOfOperation")
    @Expose
    private String modeOfOperation;
    @SerializedName("programNoCtrl")
    @Expose
    private String programNoCtrl;
    @SerializedName("zoneNo")
    @Expose
    private String zoneNo;
    @SerializedName("zoneDuration")
    @Expose
    private String zoneDuration;
    @SerializedName("zoneRemainingTime")
    @Expose
    private String zoneRemainingTime;
    /**
     * The value is kept as text, so arithmetic on it needs a parse step by the caller, for example
     * Double.parseDouble on "40.0", and an empty or non-numeric string will make that parse throw.
     */
    @SerializedName("setFlow")
    @Expose
    private String setFlow;
    @SerializedName("remainingFlow")
    @Expose
    private String remainingFlow;
    @SerializedName("moisture")
    @Expose
    private String moisture;
    @SerializedName("level")
    @Expose
    private String level;
    /**
     * The four fields fert1 to fert4 are separate keys; parsing never turns them into an array, so
     * each getter is read on its own.
     */
    @SerializedName("fert1")
    @Expose
    private String fert1;
    @SerializedName("fert2")
    @Expose
    private String fert2;
    @SerializedName("fert3")
    @Expose
    private String fert3;
    @SerializedName("fert4")
    @Expose
    private String fert4;
    @SerializedName("pressure")
    @Expose
    private String pressure;

    /**
     * A JSON null and a missing key give the same result here: the field stays null.
     */
    @SerializedName("totalMeterFlow")
    @Expose
    private String totalMeterFlow;
    @SerializedName("flowRate")
    @Expose
    private String flowRate;
    @SerializedName("flowPrevDay")
    @Expose
    private String flowPrevDay;
    @SerializedName("flowTdy")
    @Expose
    private String flowTdy;
    @SerializedName("energy")
    @Expose
    private String energy;
    @SerializedName("powerFactor")
    @Expose
    private String powerFactor;
    /**
     * These keys sit beside the single-valued moisture and level keys, and each is filled on its
     * own, so a payload may set one group and leave the other null.
     */
    @SerializedName("moisture1")
    @Expose
    private String moisture1;
    @SerializedName("moisture2")
    @Expose
    private String moisture2;
    @SerializedName("level1")
    @Expose
    private String level1;
    @SerializedName("level2")
    @Expose
    private String level2;
    @SerializedName("levelSet1")
    @Expose
    private String levelSet1;
    @SerializedName("levelSet2")
    @Expose
    private String levelSet2;
    @SerializedName("lowerTank")
    @Expose
    private String lowerTank;
    @SerializedName("upperTank")
    @Expose
    private String upperTank;
    @SerializedName("wellLevel")
    @Expose
    private String wellLevel;


    @Expose
    @SerializedName("signalStrength")
    private String signalStrength;
    @Expose
    @SerializedName("extraData")
    private String extraData;

    /**
     * The Java name differs from the JSON key: the key "runtimetoday" fills run_time_today, and
     * toJson writes it back as "runtimetoday".
     */
    @Expose
    @SerializedName("runtimetoday")
    private String run_time_today;

    /**
     * Read from the key "runtimeprevious"; renaming this field does not change the key as long as
     * the annotation stays.
     */
    @Expose
    @SerializedName("runtimeprevious")
    private String run_time_previous;

    /**
     * Time and date arrive as two separate strings and are never combined or parsed into a date
     * type.
     */
    @SerializedName("lastSyncTime")
    @Expose
    private String lastSyncTime;

    @SerializedName("lastSyncDate")
    @Expose
    private String lastSyncDate;

    /**
     * These identifiers are text too, so comparing them needs equals, not ==.
     */
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("controllerId")
    @Expose
    private String controllerId;
    @SerializedName("programName")
    @Expose
    private String programName;
    @SerializedName("programNameDefault")
    @Expose
    private String programNameDefault;
    /**
     * Unlike the other fields this one is parsed as a number: 7 or "7" gives 7, while a value such
     * as "abc" makes Gson throw JsonSyntaxException, so the whole record fails to parse.
     */
    @SerializedName("programId")
    @Expose
    private Integer programId;

    /**
     * Gson never calls getters or setters while parsing; these accessors only serve the app's own
     * code.
     */
    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public String getLiveDisplay1() {
        return liveDisplay1;
    }

    public void setLiveDisplay1(String liveDisplay1) {
        this.liveDisplay1 = liveDisplay1;
    }

    public String getLiveDisplay2() {
        return liveDisplay2;
    }

    public void setLiveDisplay2(String liveDisplay2) {
        this.liveDisplay2 = liveDisplay2;
    }

    /**
     * The odd getter names come from the field names; Gson doesn't care about them, since it maps
     * by field.
     */
    public String getrVoltage() {
        return rVoltage;
    }

    public void setrVoltage(String rVoltage) {
        this.rVoltage = rVoltage;
    }

    public String getyVoltage() {
        return yVoltage;
    }

    public void setyVoltage(String yVoltage) {
        this.yVoltage = yVoltage;
    }

    public String getbVoltage() {
        return bVoltage;
    }

    public void setbVoltage(String bVoltage) {
        this.bVoltage = bVoltage;
    }

    public String getrYVoltage() {
        return rYVoltage;
    }

    public void setrYVoltage(String rYVoltage) {
        this.rYVoltage = rYVoltage;
    }

    public String getyBVoltage() {
        return yBVoltage;
    }

    public void setyBVoltage(String yBVoltage) {
        this.yBVoltage = yBVoltage;
    }

    public String getbRVoltage() {
        return bRVoltage;
    }

    public void setbRVoltage(String bRVoltage) {
        this.bRVoltage = bRVoltage;
    }

    public String getrCurrent() {
        return rCurrent;
    }

    public void setrCurrent(String rCurrent) {
        this.rCurrent = rCurrent;
    }

    public String getyCurrent() {
        return yCurrent;
    }

    public void setyCurrent(String yCurrent) {
        this.yCurrent = yCurrent;
    }

    public String getbCurrent() {
        return bCurrent;
    }

    public void setbCurrent(String bCurrent) {
        this.bCurrent = bCurrent;
    }

    /**
     * Returns the mode text exactly as received; no set of allowed values is checked anywhere.
     */
    public String getModeOfOperation() {
        return modeOfOperation;
    }

    public void setModeOfOperation(String modeOfOperation) {
        this.modeOfOperation = modeOfOperation;
    }

    public String getProgramNoCtrl() {
        return programNoCtrl;
    }

    public void setProgramNoCtrl(String programNoCtrl) {
        this.programNoCtrl = programNoCtrl;
    }

    public String getZoneNo() {
        return zoneNo;
    }

    public void setZoneNo(String zoneNo) {
        this.zoneNo = zoneNo;
    }

    public String getZoneDuration() {
        return zoneDuration;
    }

    public void setZoneDuration(String zoneDuration) {
        this.zoneDuration = zoneDuration;
    }

    public String getZoneRemainingTime() {
        return zoneRemainingTime;
    }

    public void setZoneRemainingTime(String zoneRemainingTime) {
        this.zoneRemainingTime = zoneRemainingTime;
    }

    public String getSetFlow() {
        return setFlow;
    }

    public void setSetFlow(String setFlow) {
        this.setFlow = setFlow;
    }

    public String getRemainingFlow() {
        return remainingFlow;
    }

    public void setRemainingFlow(String remainingFlow) {
        this.remainingFlow = remainingFlow;
    }

    public String getMoisture() {
        return moisture;
    }

    public void setMoisture(String moisture) {
        this.moisture = moisture;
    }

    /**
     * Null when the key is absent, so callers should check before calling String methods on it.
     */
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getFert1() {
        return fert1;
    }

    public void setFert1(String fert1) {
        this.fert1 = fert1;
    }

    public String getFert2() {
        return fert2;
    }

    public void setFert2(String fert2) {
        this.fert2 = fert2;
    }

    public String getFert3() {
        return fert3;
    }

    public void setFert3(String fert3) {
        this.fert3 = fert3;
    }

    public String getFert4() {
        return fert4;
    }

    public void setFert4(String fert4) {
        this.fert4 = fert4;
    }

    /**
     * Every getter returns the stored reference directly; Strings are immutable, so callers can't
     * change the record through it.
     */
    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getTotalMeterFlow() {
        return totalMeterFlow;
    }

    public void setTotalMeterFlow(String totalMeterFlow) {
        this.totalMeterFlow = totalMeterFlow;
    }

    public String getFlowRate() {
        return flowRate;
    }

    public void setFlowRate(String flowRate) {
        this.flowRate = flowRate;
    }

    public String getFlowPrevDay() {
        return flowPrevDay;
    }

    public void setFlowPrevDay(String flowPrevDay) {
        this.flowPrevDay = flowPrevDay;
    }

    public String getFlowTdy() {
        return flowTdy;
    }

    public void setFlowTdy(String flowTdy) {
        this.flowTdy = flowTdy;
    }

    /**
     * No unit or number format is applied here, so display code must format the raw text.
     */
    public String getEnergy() {
        return energy;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public String getPowerFactor() {
        return powerFactor;
    }

    public void setPowerFactor(String powerFactor) {
        this.powerFactor = powerFactor;
    }

    public String getMoisture1() {
        return moisture1;
    }

    public void setMoisture1(String moisture1) {
        this.moisture1 = moisture1;
    }

    public String getMoisture2() {
        return moisture2;
    }

    public void setMoisture2(String moisture2) {
        this.moisture2 = moisture2;
    }

    /**
     * Like level2 below, this is independent of the single level field above.
     */
    public String getLevel1() {
        return level1;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public String getLevel2() {
        return level2;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    public String getLevelSet1() {
        return levelSet1;
    }

    public void setLevelSet1(String levelSet1) {
        this.levelSet1 = levelSet1;
    }

    public String getLevelSet2() {
        return levelSet2;
    }

    public void setLevelSet2(String levelSet2) {
        this.levelSet2 = levelSet2;
    }

    public String getLowerTank() {
        return lowerTank;
    }

    public void setLowerTank(String lowerTank) {
        this.lowerTank = lowerTank;
    }

    public String getUpperTank() {
        return upperTank;
    }

    public void setUpperTank(String upperTank) {
        this.upperTank = upperTank;
    }

    public String getWellLevel() {
        return wellLevel;
    }

    public void setWellLevel(String wellLevel) {
        this.wellLevel = wellLevel;
    }

    /**
     * Signal strength stays text; mapping it to a bar count or similar is up to the caller.
     */
    public String getSignalStrength() {
        return signalStrength;
    }

    /**
     * Setters accept null and store it, which toJson then leaves out by default unless the Gson
     * instance was built with serializeNulls.
     */
    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * The getter keeps the underscore field name even though the JSON key has none.
     */
    public String getRun_time_today() {
        return run_time_today;
    }

    public void setRun_time_today(String run_time_today) {
        this.run_time_today = run_time_today;
    }

    public String getRun_time_previous() {
        return run_time_previous;
    }

    public void setRun_time_previous(String run_time_previous) {
        this.run_time_previous = run_time_previous;
    }

    /**
     * Returns the user id from this payload, not from local preferences.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getControllerId() {
        return controllerId;
    }

    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramNameDefault() {
        return programNameDefault;
    }

    public void setProgramNameDefault(String programNameDefault) {
        this.programNameDefault = programNameDefault;
    }

    /**
     * Returns a boxed Integer that is null when the key was missing; unboxing it straight into an
     * int throws NullPointerException.
     */
    public Integer getProgramId() {
        return programId;
    }

    /**
     * Accepts null, which clears the id for a later toJson call.
     */
    public void setProgramId(Integer programId) {
        this.programId = programId;
    }
}
