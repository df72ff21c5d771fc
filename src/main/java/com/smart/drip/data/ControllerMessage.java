/*
 * Defines a fixed catalogue of controller message codes and the English status text for each code,
 * as public static final constants. Codes MESSAGE_CODE_0 through MESSAGE_CODE_64 and
 * MESSAGE_CODE_101 through MESSAGE_CODE_115 each hold the number in their own name. Each has a
 * matching MESSAGE_DESCRIPTION constant with the same suffix. The class has no methods, instances
 * or mutable state. A code is linked to its text only by that shared suffix, so any lookup from a
 * received number to its description must be written by the code that uses these constants.
 */
package com.smart.drip.data;

/**
 * Only static constants live here, so nothing needs to be created or initialised in order before
 * use. Because every field is a compile-time constant, Java copies its value into each class that
 * references it. Changing a number or a text here therefore requires recompiling those callers
 * too, or they keep the old value.
 */
public class ControllerMessage {
	/**
	 * Each code constant equals the number in its name, for example MESSAGE_CODE_17 is 17. Keep
	 * that rule when adding codes so the name and the value never disagree, since descriptions are
	 * matched by suffix.
	 */
	public static final int MESSAGE_CODE_0 = 0;
	public static final int MESSAGE_CODE_1 = 1;
	public static final int MESSAGE_CODE_2 = 2;
	public static final int MESSAGE_CODE_3 = 3;
	public static final int MESSAGE_CODE_4 = 4;
	public static final int MESSAGE_CODE_5 = 5;
	public static final int MESSAGE_CODE_6 = 6;
	public static final int MESSAGE_CODE_7 = 7;
	public static final int MESSAGE_CODE_8 = 8;
	public static final int MESSAGE_CODE_9 = 9;
	public static final int MESSAGE_CODE_10 = 10;
	public static final int MESSAGE_CODE_11 = 11;
	public static final int MESSAGE_CODE_12 = 12;
	public static final int MESSAGE_CODE_13 = 13;
	public static final int MESSAGE_CODE_14 = 14;
	public static final int MESSAGE_CODE_15 = 15;
	public static final int MESSAGE_CODE_16 = 16;
	public static final int MESSAGE_CODE_17 = 17;
	public static final int MESSAGE_CODE_18 = 18;
	public static final int MESSAGE_CODE_19 = 19;
	public static final int MESSAGE_CODE_20 = 20;
	public static final int MESSAGE_CODE_21 = 21;
	public static final int MESSAGE_CODE_22 = 22;
	public static final int MESSAGE_CODE_23 = 23;
	public static final int MESSAGE_CODE_24 = 24;
	public static final int MESSAGE_CODE_25 = 25;
	public static final int MESSAGE_CODE_26 = 26;
	public static final int MESSAGE_CODE_27 = 27;
	public static final int MESSAGE_CODE_28 = 28;
	public static final int MESSAGE_CODE_29 = 29;
	public static final int MESSAGE_CODE_30 = 30;
	public static final int MESSAGE_CODE_31 = 31;
	public static final int MESSAGE_CODE_32 = 32;
	public static final int MESSAGE_CODE_33 = 33;
	public static final int MESSAGE_CODE_34 = 34;
	public static final int MESSAGE_CODE_35 = 35;
	public static final int MESSAGE_CODE_36 = 36;
	public static final int MESSAGE_CODE_37 = 37;
	public static final int MESSAGE_CODE_38 = 38;
	public static final int MESSAGE_CODE_39 = 39;
	public static final int MESSAGE_CODE_40 = 40;
	public static final int MESSAGE_CODE_41 = 41;
	public static final int MESSAGE_CODE_42 = 42;
	public static final int MESSAGE_CODE_43 = 43;
	public static final int MESSAGE_CODE_44 = 44;
	public static final int MESSAGE_CODE_45 = 45;
	public static final int MESSAGE_CODE_46 = 46;
	public static final int MESSAGE_CODE_47 = 47;
	public static final int MESSAGE_CODE_48 = 48;
	public static final int MESSAGE_CODE_49 = 49;
	public static final int MESSAGE_CODE_50 = 50;
	public static final int MESSAGE_CODE_51 = 51;
	public static final int MESSAGE_CODE_52 = 52;
	public static final int MESSAGE_CODE_53 = 53;
	public static final int MESSAGE_CODE_54 = 54;
	public static final int MESSAGE_CODE_55 = 55;
	public static final int MESSAGE_CODE_56 = 56;
	public static final int MESSAGE_CODE_57 = 57;
	public static final int MESSAGE_CODE_58 = 58;
	public static final int MESSAGE_CODE_59 = 59;
	public static final int MESSAGE_CODE_60 = 60;
	public static final int MESSAGE_CODE_61 = 61;
	public static final int MESSAGE_CODE_62 = 62;
	public static final int MESSAGE_CODE_63 = 63;
	/**
	 * The run of codes stops at 64 and resumes at 101, so 65 to 100 have no constant here. A
	 * lookup over these names must not assume the codes are contiguous.
	 */
	public static final int MESSAGE_CODE_64 = 64;
	/**
	 * Codes 101 to 115 form a separate block; all but 114 describe the motor being switched off
	 * for a stated cause, such as starter trip, pressure switch, overload, phasing or voltage.
	 */
	public static final int MESSAGE_CODE_101 = 101;
	public static final int MESSAGE_CODE_102 = 102;
	public static final int MESSAGE_CODE_103 = 103;
	public static final int MESSAGE_CODE_104 = 104;
	public static final int MESSAGE_CODE_105 = 105;
	public static final int MESSAGE_CODE_106 = 106;
	public static final int MESSAGE_CODE_107 = 107;
	public static final int MESSAGE_CODE_108 = 108;
	public static final int MESSAGE_CODE_109 = 109;
	public static final int MESSAGE_CODE_110 = 110;
	public static final int MESSAGE_CODE_111 = 111;
	public static final int MESSAGE_CODE_112 = 112;
	public static final int MESSAGE_CODE_113 = 113;
	public static final int MESSAGE_CODE_114 = 114;
	public static final int MESSAGE_CODE_115 = 115;

	/**
	 * Descriptions mirror the codes one to one, with MESSAGE_DESCRIPTION_n belonging to
	 * MESSAGE_CODE_n. Renumbering one side without the other breaks that pairing silently, since
	 * nothing here checks it.
	 */
	public static final String MESSAGE_DESCRIPTION_0 = "";
	/**
	 * Codes 1 and 2 differ only in the phase count at start, 3 phase for 1 and 2 phase for 2. The
	 * same split repeats through 19.
	 */
	public static final String MESSAGE_DESCRIPTION_1 = "AUTO ON POWER ON MOTOR ON MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_2 = "AUTO ON POWER ON MOTOR ON MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_3 = "AUTO ON POWER OF MOTOR OF";
	/**
	 * From 4 to 19 each start reason appears twice, with the even code reading 3 phase and the
	 * next odd code reading 2 phase. For example, 12 and 13 both describe an upper tank empty
	 * start, with 3 and 2 phase respectively.
	 */
	public static final String MESSAGE_DESCRIPTION_4 = "MOTOR ON BECAUSE OF CYCLIC ON TIME MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_5 = "MOTOR ON BECAUSE OF CYCLIC ON TIME MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_6 = "MOTOR ON BECAUSE OF AUTO MOBILE SWITCH MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_7 = "MOTOR ON BECAUSE OF AUTO MOBILE SWITCH MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_8 = "MOTOR ON BECAUSE OF GREEN RTC  MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_9 = "MOTOR ON BECAUSE OF GREEN RTC  MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_10 = "MOTOR ON BECAUSE OF RTC ON TIME MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_11 = "MOTOR ON BECAUSE OF RTC ON TIME MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_12 = "MOTOR ON BECAUSE OF UPPER TANK EMPTY MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_13 = "MOTOR ON BECAUSE OF UPPER TANK EMPTY MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_14 = "MOTOR ON BECAUSE OF SUMP TANK FULL MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_15 = "MOTOR ON BECAUSE OF SUMP TANK FULL MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_16 = "MOTOR ON BECAUSE OF RESTART TIMER MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_17 = "MOTOR ON BECAUSE OF RESTART TIMER MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_18 = "MOTOR ON BECAUSE OF TARGET MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_19 = "MOTOR ON BECAUSE OF TARGET MOTOR STARTED WITH 2 PHASE";
	/**
	 * Codes 20 to 30 hold the motor-off texts. They mix general power and auto states with
	 * specific stop causes such as a full upper tank, an empty lower tank or dry run.
	 */
	public static final String MESSAGE_DESCRIPTION_20 = "AUTO OF POWER ON MOTOR OF";
	public static final String MESSAGE_DESCRIPTION_21 = "AUTO OF POWER OF MOTOR OF";
	public static final String MESSAGE_DESCRIPTION_22 = "MOTOR OF BECAUSE OF UPPER TANK FULL";
	public static final String MESSAGE_DESCRIPTION_23 = "MOTOR OF BECAUSE OF LOWER TANK EMPTY";
	public static final String MESSAGE_DESCRIPTION_24 = "MOTOR OF BECAUSE OF MOBILE AUTO SWITCH";
	/**
	 * Dry run is the one stop cause in this range that is split by phase count, with 25 reading 3
	 * phase and 26 reading 2 phase, matching the pairing used for the start codes.
	 */
	public static final String MESSAGE_DESCRIPTION_25 = "MOTOR OF BECAUSE OF DRY RUN MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_26 = "MOTOR OF BECAUSE OF DRY RUN MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_27 = "MOTOR OF BECAUSE OF  CYCLIC TRIP";
	public static final String MESSAGE_DESCRIPTION_28 = "";
	public static final String MESSAGE_DESCRIPTION_29 = "MOTOR OF BECAUSE OF GRTC PROGRAM TIME REACHED";
	public static final String MESSAGE_DESCRIPTION_30 = "MOTOR OF BECAUSE OF RTC PROGRAM";
					
	/**
	 * Codes 31 to 39 report power state changes combined with the auto setting. Within 31 to 36,
	 * the first three read 3 phase and the next three repeat them for 2 phase.
	 */
	public static final String MESSAGE_DESCRIPTION_31 = "POWER ON AUTO ON POWER ON WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_32 = "POWER ON AUTO OF POWER ON WITH 3 PHASE AUTO RESTART OFF";
	public static final String MESSAGE_DESCRIPTION_33 = "POWER ON AUTO OF POWER ON WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_34 = "POWER ON AUTO ON POWER ON WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_35 = "POWER ON AUTO OF POWER ON WITH 2 PHASE AUTO RESTART OFF";
	public static final String MESSAGE_DESCRIPTION_36 = "POWER ON AUTO OF POWER ON WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_37 = "POWER OF AUTO ON MOTOR OFF";
	public static final String MESSAGE_DESCRIPTION_38 = "POWER OF AUTO OF MOTOR OFF AUTO RESET OFF";
	public static final String MESSAGE_DESCRIPTION_39 = "POWER OF AUTO OF MOTOR OFF";
	/**
	 * Codes 40 to 43 give summary states of auto, power and motor without stating a cause.
	 */
	public static final String MESSAGE_DESCRIPTION_40 = "AUTO ON POWER ON MOTOR OF";
	public static final String MESSAGE_DESCRIPTION_41 = "AUTO ON POWER OF MOTOR OF";
	public static final String MESSAGE_DESCRIPTION_42 = "MOTOR OF POWER ON";
	public static final String MESSAGE_DESCRIPTION_43 = "MOTOR OF POWER OF";
	/**
	 * These texts contain fixed numerals and 00:00:00 time fields inside the constant itself. The
	 * class has no method that alters them, so reading the constant always yields exactly this
	 * text.
	 */
	public static final String MESSAGE_DESCRIPTION_44 = "ZONE= 999 CLOSE ZONE= 999 OPEN TIM=00:00:00";
	public static final String MESSAGE_DESCRIPTION_45 = "ZONE= 999 OPEN REMAINING TIME=00:00:00";
	/**
	 * Code 46 concerns the fertilizer pumps, and its text lists four pump states in one line.
	 */
	public static final String MESSAGE_DESCRIPTION_46 = "FERTILIZER PUMP,(MSG)(FERT 1 ON FERT 2 ON FERT 3 OFF FERT 4 ON DT)";
	/**
	 * From 47 to 58 the codes alternate on then off for the same device and cause. For example, 49
	 * turns the green light on and 50 turns it off, and 57 and 58 do the same for fog through RTC.
	 */
	public static final String MESSAGE_DESCRIPTION_47 = "NIGHT LIGHT ON";
	public static final String MESSAGE_DESCRIPTION_48 = "NIGHT LIGHT OFF";
	public static final String MESSAGE_DESCRIPTION_49 = "GREEN LIGHT ON";
	public static final String MESSAGE_DESCRIPTION_50 = "GREEN LIGHT OFF";
	public static final String MESSAGE_DESCRIPTION_51 = "GREEN LIGHT ON BECAUSE OF CYCLIC TIMER,DT";
	public static final String MESSAGE_DESCRIPTION_52 = "GREEN LIGHT OFF BECAUSE OF CYCLIC TIMER,DT";
	public static final String MESSAGE_DESCRIPTION_53 = "GREEN FAN ON BECAUSE OF  RTC ,DT";
	public static final String MESSAGE_DESCRIPTION_54 = "GREEN FAN OFF BECAUSE OF RTC,DT";
	public static final String MESSAGE_DESCRIPTION_55 = "GREEN FAN ON BECAUSE OF CYCLIC TIMER,DT";
	public static final String MESSAGE_DESCRIPTION_56 = "GREEN FAN OFF BECAUSE OF CYCLIC TIMER";
	public static final String MESSAGE_DESCRIPTION_57 = "GREEN FOG ON BECAUSE OF RTC";
	public static final String MESSAGE_DESCRIPTION_58 = "GREEN FOG OFF BECAUSE OF RTC";
	/**
	 * Codes 59 to 62 follow the fog valve sequence: valve open, valve switch, cycle completed,
	 * then cycle reset by the cyclic timer.
	 */
	public static final String MESSAGE_DESCRIPTION_59 = "GREEN FOG VALVE =999 OPEN (IF HUM AND TEMP ON  MEANS ) HUM=0 TEMP=0";
	public static final String MESSAGE_DESCRIPTION_60 = "GREEN FOG VALVE=999 CLOSE 999 OPEN(IF HUM AND TEMP ON  MEANS ) HUM=0 TEMP=0";
	public static final String MESSAGE_DESCRIPTION_61 = "GREEN FOG CYCLE COMPLETED";
	public static final String MESSAGE_DESCRIPTION_62 = "GREEN FOG CYCLE RESET BACAUSE OF CYCLIC TIMER";
	/**
	 * Codes 63 and 64 cover standalone zone operation. Code 63 is a zone opening, and code 64 is a
	 * switch from one zone to another together with the previous zone's run time.
	 */
	public static final String MESSAGE_DESCRIPTION_63 = "STANDALONE ZONE NO = 999 OPEN DT";
	public static final String MESSAGE_DESCRIPTION_64 = "STANDALONE ZONE = 999 CLOSE ZONE = 999 OPEN PREVIOUSE ZONE RUN TIME:00:00:00";
	public static final String MESSAGE_DESCRIPTION_101 = "MOTOR OF BECAUSE OF STARTER TRIP MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_102 = "MOTOR OF BECAUSE OF STARTER TRIP MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_103 = "MOTOR OF BECAUSE OF PRESSURE SWITCH OPEN";
	public static final String MESSAGE_DESCRIPTION_104 = "MOTOR OF BECAUSE OF MAXIMUM RUN TIME REACHED";
	public static final String MESSAGE_DESCRIPTION_105 = "MOTOR OF BECAUSE OF OVER LOAD MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_106 = "MOTOR OF BECAUSE OF OVER LOAD MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_107 = "MOTOR OF BECAUSE OF SINGLE PHASEING";	
	public static final String MESSAGE_DESCRIPTION_108 = "MOTOR OF BECAUSE OF REVERSE PHASEING";
	public static final String MESSAGE_DESCRIPTION_109 = "MOTOR OF BECAUSE OF  CURRENT SENSING SPP";
	public static final String MESSAGE_DESCRIPTION_110 = "MOTOR OF BECAUSE OF  LOW VOLTAGE MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_111 = "MOTOR OF BECAUSE OF  LOW VOLTAGE MOTOR STARTED WITH 2 PHASE";
	public static final String MESSAGE_DESCRIPTION_112 = "MOTOR OF BECAUSE OF  HIGH VOLTAGE MOTOR STARTED WITH 3 PHASE";
	public static final String MESSAGE_DESCRIPTION_113 = "MOTOR OF BECAUSE OF  HIGH VOLTAGE MOTOR STARTED WITH 2 PHASE";
	/**
	 * Code 114 is the only entry in the 101 to 115 block that is not a motor stop. Its text
	 * reports a zone skipped for lack of feedback.
	 */
	public static final String MESSAGE_DESCRIPTION_114 = "ZONE SKIPPED BECAUSE OF NO FEEDBACK, ZONE NUMBER...";
	/**
	 * Code 115 closes the catalogue. Any new code must get both a MESSAGE_CODE and a
	 * MESSAGE_DESCRIPTION constant with the same suffix to keep the pairing intact.
	 */
	public static final String MESSAGE_DESCRIPTION_115 = "MOTOR OF BECAUSE OF  ZONE CYCLE COMPLETED";
	
}
