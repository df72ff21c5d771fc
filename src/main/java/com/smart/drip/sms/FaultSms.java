/*
 * Maps a three-character numeric code string to a fixed uppercase status text, and separately
 * tells whether that code belongs to a chosen subset. smsMessage writes its result into a shared
 * static field and then returns that field. checkFault keeps its answer in a local variable and
 * touches no shared state, so the two methods can be called in either order. Both match the key
 * exactly with a string switch, so "1" or " 001" falls to the default branch, and a null key
 * throws NullPointerException. Every key for which checkFault returns true has non-empty text in
 * smsMessage, but many keys with text, such as "001", return false.
 */
package com.smart.drip.sms;

/**
 * Holds only static members, so no instance is needed, and the single static field is the only
 * state kept between calls.
 */
public class FaultSms {

    /**
     * One static field shared by every call. Each call overwrites it, and the method
     * returns it. Any caller that reads it directly sees the text of the most recent call,
     * not of its own.
     */
    static String smsMessage = "";

    /**
     * Gets its result by assigning the matching case's literal to the shared field and then
     * returning that field. Many keys give "": 000, 044, 045, 059, 060, 063 through 120 except 101
     * to 114, and any unlisted key. A caller therefore cannot tell an unlisted code from a listed
     * one whose text is empty.
     */
    public static String smsMessage(String smsKey) {
        // A Java string switch calls hashCode on the key, so a null key throws
        // NullPointerException before any case runs. Matching is exact and case-sensitive, with no
        // trimming or zero-padding, so "1" or "001 " reaches default.
        switch (smsKey) {
            // Code 000 yields the empty string. It resets the shared field to "" on purpose.
            case "000":
                smsMessage = "";
                break;
            // 001 and 002 differ only in the closing "3 PHASE" or "2 PHASE". Each pair from
            // 004/005 through 018/019 follows the same pattern; for example "004" ends in 3 PHASE
            // and "005" in 2 PHASE.
            case "001":
                smsMessage = "AUTO ON POWER ON MOTOR ON MOTOR STARTED WITH 3 PHASE";
                break;
            case "002":
                smsMessage = "AUTO ON POWER ON MOTOR ON MOTOR STARTED WITH 2 PHASE";
                break;
            case "003":
                smsMessage = "AUTO ON POWER OF MOTOR OF";
                break;
            case "004":
                smsMessage = "MOTOR ON BECAUSE OF CYCLIC ON TIME MOTOR STARTED WITH 3 PHASE";
                break;
            case "005":
                smsMessage = "MOTOR ON BECAUSE OF CYCLIC ON TIME MOTOR STARTED WITH 2 PHASE";
                break;
            case "006":
                smsMessage = "MOTOR ON BECAUSE OF AUTO MOBILE SWITCH MOTOR STARTED WITH 3 PHASE";
                break;
            case "007":
                smsMessage = "MOTOR ON BECAUSE OF AUTO MOBILE SWITCH MOTOR STARTED WITH 2 PHASE";
                break;
            case "008":
                smsMessage = "MOTOR ON BECAUSE OF GREEN RTC  MOTOR STARTED WITH 3 PHASE";
                break;
            case "009":
                smsMessage = "MOTOR ON BECAUSE OF GREEN RTC  MOTOR STARTED WITH 2 PHASE";
                break;
            case "010":
                smsMessage = "MOTOR ON BECAUSE OF RTC ON TIME MOTOR STARTED WITH 3 PHASE";
                break;
            case "011":
                smsMessage = "MOTOR ON BECAUSE OF RTC ON TIME MOTOR STARTED WITH 2 PHASE";
                break;
            case "012":
                smsMessage = "MOTOR ON BECAUSE OF UPPER TANK EMPTY MOTOR STARTED WITH 3 PHASE";
                break;
            case "013":
                smsMessage = "MOTOR ON BECAUSE OF UPPER TANK EMPTY MOTOR STARTED WITH 2 PHASE";
                break;
            case "014":
                smsMessage = "MOTOR ON BECAUSE OF SUMP TANK FULL MOTOR STARTED WITH 3 PHASE";
                break;
            case "015":
                smsMessage = "MOTOR ON BECAUSE OF SUMP TANK FULL MOTOR STARTED WITH 2 PHASE";
                break;
            case "016":
                smsMessage = "MOTOR ON BECAUSE OF RESTART TIMER MOTOR STARTED WITH 3 PHASE";
                break;
            case "017":
                smsMessage = "MOTOR ON BECAUSE OF RESTART TIMER MOTOR STARTED WITH 2 PHASE";
                break;
            case "018":
                smsMessage = "MOTOR ON BECAUSE OF TARGET MOTOR STARTED WITH 3 PHASE";
                break;
            case "019":
                smsMessage = "MOTOR ON BECAUSE OF TARGET MOTOR STARTED WITH 2 PHASE";
                break;
            case "020":
                smsMessage = "AUTO OF POWER ON MOTOR OF";
                break;
            case "021":
                smsMessage = "AUTO OF POWER OF MOTOR OF";
                break;
            case "022":
                smsMessage = "MOTOR OF BECAUSE OF UPPER TANK FULL";
                break;
            case "023":
                smsMessage = "MOTOR OF BECAUSE OF LOWER TANK EMPTY";
                break;
            case "024":
                smsMessage = "MOTOR OF BECAUSE OF MOBILE AUTO SWITCH";
                break;
            // 025 and 026 are again split only by the 3 PHASE or 2 PHASE ending. So are 101/102,
            // 105/106, 110/111 and 112/113.
            case "025":
                smsMessage = "MOTOR OF BECAUSE OF DRY RUN MOTOR STARTED WITH 3 PHASE";
                break;
            case "026":
                smsMessage = "MOTOR OF BECAUSE OF DRY RUN MOTOR STARTED WITH 2 PHASE";
                break;
            case "027":
                smsMessage = "MOTOR OF BECAUSE OF  CYCLIC TRIP";
                break;
            case "028":
                smsMessage = "MOTOR OF BECAUSE OF  ZONE CYCLLE COMPLETED";
                break;
            case "029":
                smsMessage = "MOTOR OF BECAUSE OF GRTC PROGRAM TIME REACHED,";
                break;
            case "030":
                smsMessage = "MOTOR OF BECAUSE OF RTC PROGRAM";
                break;
            // Codes 031 to 033 and 034 to 036 form matching sets that differ only in 3 PHASE
            // versus 2 PHASE, so 031 pairs with 034, 032 with 035, and 033 with 036.
            case "031":
                smsMessage = "POWER ON AUTO ON POWER ON WITH 3 PHASE";
                break;
            case "032":
                smsMessage = "POWER ON AUTO OF POWER ON WITH 3 PHASE AUTO RESTART OFF";
                break;
            case "033":
                smsMessage = "POWER ON AUTO OF POWER ON WITH 3 PHASE";
                break;
            case "034":
                smsMessage = "POWER ON AUTO ON POWER ON WITH 2 PHASE";
                break;
            case "035":
                smsMessage = "POWER ON AUTO OF POWER ON WITH 2 PHASE AUTO RESTART OFF";
                break;
            case "036":
                smsMessage = "POWER ON AUTO OF POWER ON WITH 2 PHASE";
                break;
            case "037":
                smsMessage = "POWER OF AUTO ON MOTOR OFF";
                break;
            case "038":
                smsMessage = "POWER OF AUTO OF MOTOR OFF AUTO RESET OFF";
                break;
            case "039":
                smsMessage = "POWER OF AUTO OF MOTOR OFF";
                break;
            case "040":
                smsMessage = "AUTO ON POWER ON MOTOR OF";
                break;
            case "041":
                smsMessage = "AUTO ON POWER OF MOTOR OF";
                break;
            case "042":
                smsMessage = "MOTOR OF POWER ON";
                break;
            case "043":
                smsMessage = "MOTOR OF POWER OF";
                break;
            // 044 and 045 are listed but produce "", the same result as the default branch.
            case "044":
                smsMessage = "";
                break;
            case "045":
                smsMessage = "";
                break;
            case "046":
                smsMessage = "FERTILIZER PUMP";
                break;
            case "047":
                smsMessage = "NIGHT LIGHT ON";
                break;
            case "048":
                smsMessage = "NIGHT LIGHT OFF";
                break;
            // 049 repeats the text of 048, and 053 repeats 052, so the returned text alone cannot
            // tell which of the two codes was sent.
            case "049":
                smsMessage = "NIGHT LIGHT OFF";
                break;
            case "050":
                smsMessage = "GREEN LIGHT OFF";
                break;
            case "051":
                smsMessage = "GREEN LIGHT ON BECAUSE OF CYCLIC TIMER,DT";
                break;
            case "052":
                smsMessage = "GREEN LIGHT OFF BECAUSE OF CYCLIC TIMER,DT";
                break;
            case "053":
                smsMessage = "GREEN LIGHT OFF BECAUSE OF CYCLIC TIMER,DT";
                break;
            case "054":
                smsMessage = "GREEN FAN OFF BECAUSE OF RTC,DT";
                break;
            case "055":
                smsMessage = "GREEN FAN ON BECAUSE OF CYCLIC TIMER,DT";
                break;
            case "056":
                smsMessage = "GREEN FAN OFF BECAUSE OF CYCLIC TIMER,DT";
                break;
            case "057":
                smsMessage = "GREEN FOG ON BECAUSE OF RTC,DT";
                break;
            case "058":
                smsMessage = "GREEN FOG OFF BECAUSE OF RTC,DT";
                break;
            // 059 and 060 also give "", so the green fog texts stop at 058 and resume at 061.
            case "059":
                smsMessage = "";
                break;
            case "060":
                smsMessage = "";
                break;
            case "061":
                smsMessage = "GREEN FOG CYCLE COMPLETED";
                break;
            case "062":
                smsMessage = "GREEN FOG CYCLE RESET BACAUSE OF CYCLIC TIMER,DT";
                break;
            // Every code from 063 through 100 assigns "", so each one behaves here exactly like an
            // unlisted key. checkFault has no case for any of them either, so they return false
            // there as well.
            case "063":
                smsMessage = "";
                break;
            case "064":
                smsMessage = "";
                break;
            case "065":
                smsMessage = "";
                break;
            case "066":
                smsMessage = "";
                break;
            case "067":
                smsMessage = "";
                break;
            case "068":
                smsMessage = "";
                break;
            case "069":
                smsMessage = "";
                break;
            case "070":
                smsMessage = "";
                break;
            case "071":
                smsMessage = "";
                break;
            case "072":
                smsMessage = "";
                break;
            case "073":
                smsMessage = "";
                break;
            case "074":
                smsMessage = "";
                break;
            case "075":
                smsMessage = "";
                break;
            case "076":
                smsMessage = "";
                break;
            case "077":
                smsMessage = "";
                break;
            case "078":
                smsMessage = "";
                break;
            case "079":
                smsMessage = "";
                break;
            case "080":
                smsMessage = "";
                break;
            case "081":
                smsMessage = "";
                break;
            case "082":
                smsMessage = "";
                break;
            case "083":
                smsMessage = "";
                break;
            case "084":
                smsMessage = "";
                break;
            case "085":
                smsMessage = "";
                break;
            case "086":
                smsMessage = "";
                break;
            case "087":
                smsMessage = "";
                break;
            case "088":
                smsMessage = "";
                break;
            case "089":
                smsMessage = "";
                break;
            case "090":
                smsMessage = "";
                break;
            case "091":
                smsMessage = "";
                break;
            case "092":
                smsMessage = "";
                break;
            case "093":
                smsMessage = "";
                break;
            case "094":
                smsMessage = "";
                break;
            case "095":
                smsMessage = "";
                break;
            case "096":
                smsMessage = "";
                break;
            case "097":
                smsMessage = "";
                break;
            case "098":
                smsMessage = "";
                break;
            case "099":
                smsMessage = "";
                break;

            case "100":
                smsMessage = "";
                break;
            case "101":
                smsMessage = "MOTOR OF BECAUSE OF STARTER TRIP MOTOR STARTED WITH 3 PHASE";
                break;
            case "102":
                smsMessage = "MOTOR OF BECAUSE OF STARTER TRIP MOTOR STARTED WITH 2 PHASE";
                break;
            case "103":
                smsMessage = "MOTOR OF BECAUSE OF PRESSURE SWITCH OPEN";
                break;

            case "104":
                smsMessage = "MOTOR OF BECAUSE OF MAXIMUM RUN TIME REACHED";
                break;
            case "105":
                smsMessage = "MOTOR OF BECAUSE OF OVER LOAD MOTOR STARTED WITH 3 PHASE";
                break;
            case "106":
                smsMessage = "MOTOR OF BECAUSE OF OVER LOAD MOTOR STARTED WITH 2 PHASE";
                break;
            case "107":
                smsMessage = "MOTOR OF BECAUSE OF SINGLE PHASEING";
                break;
            case "108":
                smsMessage = "MOTOR OF BECAUSE OF REVERSE PHASEING";
                break;
            case "109":
                smsMessage = "MOTOR OF BECAUSE OF  CURRENT SENSING SPP";
                break;
            case "110":
                smsMessage = "MOTOR OF BECAUSE OF  LOW VOLTAGE MOTOR STARTED WITH 3 PHASE";
                break;
            case "111":
                smsMessage = "MOTOR OF BECAUSE OF  LOW VOLTAGE MOTOR STARTED WITH 2 PHASE";
                break;
            case "112":
                smsMessage = "MOTOR OF BECAUSE OF  HIGH VOLTAGE MOTOR STARTED WITH 3 PHASE";
                break;
            case "113":
                smsMessage = "MOTOR OF BECAUSE OF  HIGH VOLTAGE MOTOR STARTED WITH 2 PHASE";
                break;
            // The text for 114 is returned exactly as written. The method takes only the key, so
            // no part of the text is filled in from the call.
            case "114":
                smsMessage = "ZONE NO = 999 SKIPPED BECAUSE OF NO FEEDBACK";
                break;
            // 115 to 120 give "" here and hit break-only cases in checkFault that return false, so
            // in both methods they act like unlisted keys.
            case "115":
                smsMessage = "";
                break;
            case "116":
                smsMessage = "";
                break;
            case "117":
                smsMessage = "";
                break;
            case "118":
                smsMessage = "";
                break;
            case "119":
                smsMessage = "";
                break;
            case "120":
                smsMessage = "";
                break;
            // An unmatched key, such as "121" or "abc", sets the shared field to "", so the
            // method returns no text for it.
            default:
                smsMessage = "";
                break;

        }
        // Two threads calling at once can overwrite the field between each other's assignment
        // and return.
        return smsMessage;
    }

    // Tells whether the given code is treated as a fault
    public static Boolean checkFault(String smsKey) {
        // Starts false, so these all return false: every case that only breaks, every code missing
        // from the switch such as 032 to 036, and the default. Autoboxing makes the result
        // Boolean.FALSE or Boolean.TRUE, never null.
        Boolean isSMS = false;
        // As in smsMessage, a null key throws NullPointerException here before any case is tested.
        switch (smsKey) {

            // Cases that only break leave the initial false in place and return the same value as
            // the default. Removing one would not change any result.
            case "000":
                break;

            case "001":
                break;
            case "002":
                break;
            // 003 is the only code below 021 that returns true; its text in smsMessage is "AUTO ON
            // POWER OF MOTOR OF".
            case "003":
                isSMS = true;
                break;
            case "004":
                break;
            case "005":
                break;
            case "006":
                break;
            case "007":
                break;
            case "008":
                break;
            case "009":
                break;
            case "010":
                break;
            case "011":
                break;
            case "012":
                break;
            case "013":
                break;
            case "014":
                break;
            case "015":
                break;
            case "016":
                break;


            case "017":
                break;
            case "018":
                break;
            case "019":
                break;
            case "020":
                break;
            case "021":
                isSMS = true;
                break;
            case "022":
                isSMS = true;
                break;
            // 023 stays false even though it sits between the true codes 022 and 024. So "023"
            // returns false while "022" and "024" return true.
            case "023":
                break;
            case "024":
                isSMS = true;
                break;
            case "025":
                isSMS = true;
                break;
            case "026":
                isSMS = true;
                break;
            case "027":
                isSMS = true;
                break;
            case "028":
                isSMS = true;
                break;
            case "029":
                isSMS = true;
                break;
            case "030":
                isSMS = true;
                break;
            // 031 only breaks, and 032 to 036 have no case at all, so all six return false through
            // different branches.
            case "031":
                break;
            case "037":
                isSMS = true;
                break;
            case "038":
                isSMS = true;
                break;
            case "039":
                isSMS = true;
                break;
            // 040 to 043 fall through to one shared assignment, so each of the four returns true.
            // A case label inserted among them would get true as well.
            case "040":
            case "041":
            case "042":
            case "043":
                isSMS = true;
                break;
            // Each code from 101 through 114 returns true, matching the run of non-empty texts in
            // smsMessage that ends at 114.
            case "101":
                isSMS = true;
                break;
            case "102":
                isSMS = true;
                break;
            case "103":
                isSMS = true;
                break;
            case "104":
                isSMS = true;
                break;
            case "105":
                isSMS = true;
                break;
            case "106":
                isSMS = true;
                break;
            case "107":
                isSMS = true;
                break;
            case "108":
                isSMS = true;
                break;
            case "109":
                isSMS = true;
                break;
            case "110":
                isSMS = true;
                break;
            case "111":
                isSMS = true;
                break;
            case "112":
                isSMS = true;
                break;
            case "113":
                isSMS = true;
                break;
            case "114":
                isSMS = true;
                break;
            case "115":
                break;
            case "116":
                break;
            case "117":
                break;
            case "118":
                break;
            case "119":
                break;
            case "120":
                break;
            // Codes missing from the switch land here and keep the initial false. These include
            // 032 to 036, 044 to 100, and anything above 120.
            default:
                break;

        }
        // For example, "022" gives true and "023" gives false. This method never reads or writes
        // the smsMessage field, so its answer does not depend on earlier calls or on other
        // threads.
        return isSMS;
    }

}
