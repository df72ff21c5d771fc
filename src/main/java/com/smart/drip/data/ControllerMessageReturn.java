/*
 * Maps a numeric status code from a controller to a fixed English description of the motor, power,
 * zone, light, fan or fog state it reports. A single static method runs a switch over the code,
 * stores the chosen text in a shared static field and returns that field, so no instance is
 * needed. Codes 0 to 64 and 101 to 115 have entries. Code 0, code 28 and every code outside those
 * ranges return the empty string, and all texts are returned exactly as written.
 */
package com.smart.drip.data;

public class ControllerMessageReturn {
    /**
     * Holds the text chosen by the most recent call to controllerMessage. Every call overwrites it
     * before returning it, so it only reflects the last lookup, and it starts out empty before any
     * call.
     */
    static String controllerMessage ="";

    /**
     * Looks up the text for controllerMessageNumber and accepts any int without throwing; unknown
     * values such as 65, 100, 116 or negative numbers fall to the default and return "". Callers
     * can treat an empty result as no message to show.
     */
    public static String controllerMessage(int controllerMessageNumber){

        switch (controllerMessageNumber){
            // Code 0 yields an empty string, the same as unknown codes, so the result alone cannot
            // tell it apart from an unmapped code.
            case 0:controllerMessage ="";
                break;
            // Codes 1 and 2 form a pair that differs only in phase count: 1 reports a three-phase
            // start and 2 a two-phase start.
            case 1:controllerMessage ="AUTO ON POWER ON MOTOR ON MOTOR STARTED WITH 3 PHASE";
                break;
            case 2:controllerMessage ="AUTO ON POWER ON MOTOR ON MOTOR STARTED WITH 2 PHASE";
                break;
            case 3:controllerMessage ="AUTO ON POWER OF MOTOR OF";
                break;
            // From code 4 through 19 the start reasons come in pairs, where the lower code of each
            // pair means three phase and the next code two phase. For example, 10 gives the RTC
            // on-time start with 3 phase and 11 the same start with 2 phase.
            case 4:controllerMessage ="MOTOR ON BECAUSE OF CYCLIC ON TIME MOTOR STARTED WITH 3 PHASE";
                break;
            case 5:controllerMessage ="MOTOR ON BECAUSE OF CYCLIC ON TIME MOTOR STARTED WITH 2 PHASE";
                break;
            case 6:controllerMessage ="MOTOR ON BECAUSE OF AUTO MOBILE SWITCH MOTOR STARTED WITH 3 PHASE";
                break;
            case 7:controllerMessage ="MOTOR ON BECAUSE OF AUTO MOBILE SWITCH MOTOR STARTED WITH 2 PHASE";
                break;
            case 8:controllerMessage ="MOTOR ON BECAUSE OF GREEN RTC  MOTOR STARTED WITH 3 PHASE";
                break;
            case 9:controllerMessage ="MOTOR ON BECAUSE OF GREEN RTC  MOTOR STARTED WITH 2 PHASE";
                break;
            case 10:controllerMessage ="MOTOR ON BECAUSE OF RTC ON TIME MOTOR STARTED WITH 3 PHASE";
                break;
            case 11:controllerMessage ="MOTOR ON BECAUSE OF RTC ON TIME MOTOR STARTED WITH 2 PHASE";
                break;
            case 12:controllerMessage ="MOTOR ON BECAUSE OF UPPER TANK EMPTY MOTOR STARTED WITH 3 PHASE";
                break;
            case 13:controllerMessage ="MOTOR ON BECAUSE OF UPPER TANK EMPTY MOTOR STARTED WITH 2 PHASE";
                break;
            case 14:controllerMessage ="MOTOR ON BECAUSE OF SUMP TANK FULL MOTOR STARTED WITH 3 PHASE";
                break;
            case 15:controllerMessage ="MOTOR ON BECAUSE OF SUMP TANK FULL MOTOR STARTED WITH 2 PHASE";
                break;
            case 16:controllerMessage ="MOTOR ON BECAUSE OF RESTART TIMER MOTOR STARTED WITH 3 PHASE";
                break;
            case 17:controllerMessage ="MOTOR ON BECAUSE OF RESTART TIMER MOTOR STARTED WITH 2 PHASE";
                break;
            case 18:controllerMessage ="MOTOR ON BECAUSE OF TARGET MOTOR STARTED WITH 3 PHASE";
                break;
            case 19:controllerMessage ="MOTOR ON BECAUSE OF TARGET MOTOR STARTED WITH 2 PHASE";
                break;
            // Codes 20 to 30 describe auto-off states and the reasons the motor stopped.
            case 20:controllerMessage ="AUTO OF POWER ON MOTOR OF";
                break;
            case 21:controllerMessage ="AUTO OF POWER OF MOTOR OF";
                break;
            case 22:controllerMessage ="MOTOR OF BECAUSE OF UPPER TANK FULL";
                break;
            case 23:controllerMessage ="MOTOR OF BECAUSE OF LOWER TANK EMPTY";
                break;
            case 24:controllerMessage ="MOTOR OF BECAUSE OF MOBILE AUTO SWITCH";
                break;
            // Codes 25 and 26 keep the same pairing for the dry-run stop: 25 is three phase and 26
            // is two phase.
            case 25:controllerMessage ="MOTOR OF BECAUSE OF DRY RUN MOTOR STARTED WITH 3 PHASE";
                break;
            case 26:controllerMessage ="MOTOR OF BECAUSE OF DRY RUN MOTOR STARTED WITH 2 PHASE";
                break;
            case 27:controllerMessage ="MOTOR OF BECAUSE OF  CYCLIC TRIP";
                break;
            // Code 28 has no text, so it returns the empty string like code 0 and the default.
            case 28:controllerMessage ="";
                break;
            case 29:controllerMessage ="MOTOR OF BECAUSE OF GRTC PROGRAM TIME REACHED";
                break;
            case 30:controllerMessage ="MOTOR OF BECAUSE OF RTC PROGRAM";
                break;
            // Codes 31 to 36 report power-on states, the first three for three phase and the last
            // three for two phase. Both groups follow the same order: auto on, auto off with auto
            // restart off, then auto off.
            case 31:controllerMessage ="POWER ON AUTO ON POWER ON WITH 3 PHASE";
                break;
            case 32:controllerMessage ="POWER ON AUTO OF POWER ON WITH 3 PHASE AUTO RESTART OFF";
                break;
            case 33:controllerMessage ="POWER ON AUTO OF POWER ON WITH 3 PHASE";
                break;
            case 34:controllerMessage ="POWER ON AUTO ON POWER ON WITH 2 PHASE";
                break;
            case 35:controllerMessage ="POWER ON AUTO OF POWER ON WITH 2 PHASE AUTO RESTART OFF";
                break;
            case 36:controllerMessage ="POWER ON AUTO OF POWER ON WITH 2 PHASE";
                break;
            // Codes 37 to 43 report power-off and motor-off states with no phase count.
            case 37:controllerMessage ="POWER OF AUTO ON MOTOR OFF";
                break;
            case 38:controllerMessage ="POWER OF AUTO OF MOTOR OFF AUTO RESET OFF";
                break;
            case 39:controllerMessage ="POWER OF AUTO OF MOTOR OFF";
                break;
            case 40:controllerMessage ="AUTO ON POWER ON MOTOR OF";
                break;
            case 41:controllerMessage ="AUTO ON POWER OF MOTOR OF";
                break;
            case 42:controllerMessage ="MOTOR OF POWER ON";
                break;
            case 43:controllerMessage ="MOTOR OF POWER OF";
                break;
            // The numbers and times inside texts 44, 45, 59, 60, 63 and 64 are fixed characters of
            // the string. This method never puts real zone numbers, times or readings into them.
            case 44:controllerMessage ="ZONE= 999 CLOSE ZONE= 999 OPEN TIM=00:00:00";
                break;
            case 45:controllerMessage ="ZONE= 999 OPEN REMAINING TIME=00:00:00";
                break;
            case 46:controllerMessage ="FERTILIZER PUMP,(MSG)(FERT 1 ON FERT 2 ON FERT 3 OFF FERT 4 ON DT)";
                break;
            case 47:controllerMessage ="NIGHT LIGHT ON";
                break;
            case 48:controllerMessage ="NIGHT LIGHT OFF";
                break;
            case 49:controllerMessage ="GREEN LIGHT ON";
                break;
            case 50:controllerMessage ="GREEN LIGHT OFF";
                break;
            case 51:controllerMessage ="GREEN LIGHT ON BECAUSE OF CYCLIC TIMER,DT";
                break;
            case 52:controllerMessage ="GREEN LIGHT OFF BECAUSE OF CYCLIC TIMER,DT";
                break;
            case 53:controllerMessage ="GREEN FAN ON BECAUSE OF  RTC ,DT";
                break;
            case 54:controllerMessage ="GREEN FAN OFF BECAUSE OF RTC,DT";
                break;
            case 55:controllerMessage ="GREEN FAN ON BECAUSE OF CYCLIC TIMER,DT";
                break;
            case 56:controllerMessage ="GREEN FAN OFF BECAUSE OF CYCLIC TIMER";
                break;
            case 57:controllerMessage ="GREEN FOG ON BECAUSE OF RTC";
                break;
            case 58:controllerMessage ="GREEN FOG OFF BECAUSE OF RTC";
                break;
            case 59:controllerMessage ="GREEN FOG VALVE =999 OPEN (IF HUM AND TEMP ON  MEANS ) HUM=0 TEMP=0";
                break;
            case 60:controllerMessage ="GREEN FOG VALVE=999 CLOSE 999 OPEN(IF HUM AND TEMP ON  MEANS ) HUM=0 TEMP=0";
                break;
            case 61:controllerMessage ="GREEN FOG CYCLE COMPLETED";
                break;
            case 62:controllerMessage ="GREEN FOG CYCLE RESET BACAUSE OF CYCLIC TIMER";
                break;
            case 63:controllerMessage ="STANDALONE ZONE NO = 999 OPEN DT";
                break;
            case 64:controllerMessage ="STANDALONE ZONE = 999 CLOSE ZONE = 999 OPEN PREVIOUSE ZONE RUN TIME:00:00:00";
                break;

            // Codes 65 to 100 have no case and return the empty string through the default. Codes
            // 101 to 115 continue the stop reasons, and where a phase is named, the lower code of
            // each pair is three phase and the next code two phase, as with 101 and 102 or 112 and
            // 113.
            case 101:controllerMessage ="MOTOR OF BECAUSE OF STARTER TRIP MOTOR STARTED WITH 3 PHASE";
                break;
            case 102:controllerMessage ="MOTOR OF BECAUSE OF STARTER TRIP MOTOR STARTED WITH 2 PHASE";
                break;
            case 103:controllerMessage ="MOTOR OF BECAUSE OF PRESSURE SWITCH OPEN";
                break;
            case 104:controllerMessage ="MOTOR OF BECAUSE OF MAXIMUM RUN TIME REACHED";
                break;
            case 105:controllerMessage ="MOTOR OF BECAUSE OF OVER LOAD MOTOR STARTED WITH 3 PHASE";
                 break;
            case 106:controllerMessage ="MOTOR OF BECAUSE OF OVER LOAD MOTOR STARTED WITH 2 PHASE";
                break;
            case 107:controllerMessage ="MOTOR OF BECAUSE OF SINGLE PHASEING";
                    break;
            case 108:controllerMessage ="MOTOR OF BECAUSE OF REVERSE PHASEING";
                break;
            case 109:controllerMessage ="MOTOR OF BECAUSE OF  CURRENT SENSING SPP";
                break;
            case 110:controllerMessage ="MOTOR OF BECAUSE OF  LOW VOLTAGE MOTOR STARTED WITH 3 PHASE";
                break;
            case 111:controllerMessage ="MOTOR OF BECAUSE OF  LOW VOLTAGE MOTOR STARTED WITH 2 PHASE";
                break;
            case 112:controllerMessage ="MOTOR OF BECAUSE OF  HIGH VOLTAGE MOTOR STARTED WITH 3 PHASE";
                break;
            case 113:controllerMessage ="MOTOR OF BECAUSE OF  HIGH VOLTAGE MOTOR STARTED WITH 2 PHASE";
                break;
            // Text 114 ends with a literal ellipsis; no zone number is appended here.
            case 114:controllerMessage ="ZONE SKIPPED BECAUSE OF NO FEEDBACK, ZONE NUMBER...";
                break;
            case 115:controllerMessage ="MOTOR OF BECAUSE OF  ZONE CYCLE COMPLETED";
                break;
            // Any code not listed above ends here with the empty string, including 65 to 100,
            // anything above 115 and negatives.
            default:controllerMessage ="";
                break;

        }

        // Returns the static field rather than a local, so the value returned is the one this call
        // just assigned.
        return controllerMessage;
    }
}
