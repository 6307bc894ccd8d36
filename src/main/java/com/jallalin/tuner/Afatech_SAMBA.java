/*
 * Wraps the Samba tuner routines for one chip index. Opening and tuning first store the chip index
 * in a shared static field, because Samba's register helpers read that field. They then call
 * Samba's init or frequency routine and return its status unchanged. The config method points the
 * script fields at the static Samba register tables.
 */
package com.jallalin.tuner;

import com.jallalin.Type;

public class Afatech_SAMBA {
    /**
     * This is static, so it is shared by every instance. Samba addresses whichever chip index was
     * stored last, so it must be set before any Samba call.
     */
    public static int Afatech_SAMBA_chip = 0;
    public int ifFrequency = 0;
    public boolean inversion = false;
    public Type.ValueSet[] tunerScript;
    public int[] tunerScriptSets;
    public int tunerId = TunerID.Tuner_Afatech_SAMBA;

    public static class TunerID {
        public static final int Tuner_Afatech_SAMBA = 0x70;
        public static final int Tuner_Afatech_SAMBA_Config_1 = 0x71;
        public int value;

        public TunerID(int val) {
            this.value = val;
        }
    }

    public enum SAMBA_LNA {
        SAMBA_NORMAL, SAMBA_LNA_Config_1
    }

    public long SAMBA_open(int chip) {
        Afatech_SAMBA_chip = chip;

        return Samba.samba_init();
    }

    public long SAMBA_set(int chip, int bandwidth, int frequencyKHz) {
        Afatech_SAMBA_chip = chip;
        return Samba.samba_setfreq(bandwidth, frequencyKHz);
    }

    public long SAMBA_close(int chip) {
        return 0;
    }

    /**
     * For SAMBA_NORMAL, this points tunerScript and tunerScriptSets at the static
     * Firmware_Afa_Samba_Script tables and returns 0. Every other value returns a nonzero code and
     * leaves the fields as they were.
     */
    public long SAMBA_setConfig(SAMBA_LNA lna) {
        long res;

        switch (lna) {
            case SAMBA_NORMAL:
                tunerScript = Firmware_Afa_Samba_Script.SAMBA_scripts;
                tunerScriptSets = Firmware_Afa_Samba_Script.SAMBA_scriptSets;
                tunerId = TunerID.Tuner_Afatech_SAMBA;
                res = 0;
                break;
            case SAMBA_LNA_Config_1:
                res = 0x48;
                break;
            default:
                res = 8;
        }

        return res;
    }
}
