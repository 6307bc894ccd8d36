/*
 * Programs the tuner's PLL, LNA band, filter bandwidth and IQ calibration through register reads
 * and writes on the chip index held in Afatech_SAMBA. samba_init must run first. It reads the
 * clock mode and a PLL readback, then sets the crystal frequency, the divider and the band
 * thresholds in c_fN_min that every frequency-code helper depends on. samba_setfreq reads back
 * current register values, computes each code, writes them one by one and ends with the
 * half-frequency writes. A nonzero long status is returned at the first failing call.
 */
package com.jallalin.tuner;

import android.os.SystemClock;

import com.jallalin.Receiver;

public class Samba {
    /**
     * These are set only by samba_init. samba_get_freq_code divides by g_fxtal_kHz, so calling the
     * frequency helpers before init divides by zero.
     */
    private static int g_fxtal_kHz;
    private static int g_fdiv;
    private static int g_clock_mode;

    private static final int SAMBA_IQIK_M_CAL_MID = 0x20;
    private static final int SAMBA_IQIK_M_CAL_MAX = 0x40;
    private static final int SAMBA_TUNER_INIT_POLL_INTERVAL = 2;
    private static final int SAMBA_TUNER_INIT_POLL_COUNTS = 50;
    /**
     * At or above this value, samba_setfreq sets bit 3 of register 0xec4c.
     */
    private static int c_fUHF_min = 312000;
    private static int[] c_fband_min = {392000, 440000, 484000, 533000, 587000, 645000, 710000, 782000, 860000, 1450000, 1492000, 1660000, 1685000};
    /**
     * samba_init overwrites entries 1 to 7 from the measured PLL frequency. Entries 0 and 8 keep
     * these values, and all of them persist in static state across calls.
     */
    private static int[] c_fN_min = {53000, 74000, 111000, 148000, 222000, 296000, 445000, 573000, 950000};

    /**
     * Both helpers act on whatever chip index Afatech_SAMBA holds at the moment of the call.
     */
    public static long samba_rmr(int reg, int length, int[] data) {
        return Receiver.readRegisters(Afatech_SAMBA.Afatech_SAMBA_chip, 8, reg, length, data);
    }

    public static long samba_wmr(int reg, int length, int[] data) {
        return Receiver.writeRegisters(Afatech_SAMBA.Afatech_SAMBA_chip, 8, reg, length, data);
    }

    /**
     * Maps a divider band index to a divider ratio, for example 3 gives 16. Index 8 and any
     * unlisted value give 2.
     */
    public static int samba_get_nv(int nc) {
        int res;

        switch (nc) {
            case 0:
                res = 48;
                break;
            case 1:
                res = 32;
                break;
            case 2:
                res = 24;
                break;
            case 3:
                res = 16;
                break;
            case 4:
                res = 12;
                break;
            case 5:
                res = 8;
                break;
            case 6:
                res = 6;
                break;
            case 7:
                res = 4;
                break;
            default:
                res = 2;
        }

        return res;
    }

    /**
     * Returns 0 for frequencies up to c_fN_min[1]. It returns 1 for the range (c_fN_min[1],
     * c_fN_min[2]], and k for the range (c_fN_min[k], c_fN_min[k+1]], up to 7. Anything above
     * gives 8. With the initial table, 100000 kHz lies in (74000, 111000] and gives 1, so its
     * divider ratio is 32.
     */
    public static int samba_get_nc(int fRF_kHz) {
        int res;

        if (fRF_kHz <= c_fN_min[1]) {
            res = 0;
        } else if (fRF_kHz <= c_fN_min[1] || fRF_kHz > c_fN_min[2]) {
            if (fRF_kHz > c_fN_min[2] && fRF_kHz <= c_fN_min[3]) {
                res = 2;
            } else if (fRF_kHz > c_fN_min[3] && fRF_kHz <= c_fN_min[4]) {
                res = 3;
            } else if (fRF_kHz > c_fN_min[4] && fRF_kHz <= c_fN_min[5]) {
                res = 4;
            } else if (fRF_kHz > c_fN_min[5] && fRF_kHz <= c_fN_min[6]) {
                res = 5;
            } else if (fRF_kHz > c_fN_min[6] && fRF_kHz <= c_fN_min[7]) {
                res = 6;
            } else if (fRF_kHz > c_fN_min[7] && fRF_kHz <= c_fN_min[8]) {
                res = 7;
            } else {
                res = 8;
            }
        } else {
            res = 1;
        }

        return res;
    }

    /**
     * Takes the bandwidth in kHz and returns a code. Any unlisted bandwidth gets 6, the same code
     * as 8000.
     */
    public static int samba_get_lpf_bw(int bandwidth) {
        int res;

        switch (bandwidth) {
            case 5000:
                res = 0;
                break;
            case 5500:
                res = 1;
                break;
            case 6000:
                res = 2;
                break;
            case 6500:
                res = 3;
                break;
            case 7000:
                res = 4;
                break;
            case 7500:
                res = 5;
                break;
            case 8000:
                res = 6;
                break;
            case 8500:
                res = 7;
                break;
            default:
                res = 6;
        }

        return res;
    }

    /**
     * Returns 0 up to 440000 kHz and 1 for (440000, 484000]. Each later c_fband_min interval adds
     * one, so 500000 gives 2. Anything above 782000 gives 7.
     */
    public static int samba_get_lna_cap_sel(int fRF_kHz) {
        int res;

        if (fRF_kHz <= c_fband_min[1]) {
            res = 0;
        } else if (fRF_kHz <= c_fband_min[1] || fRF_kHz > c_fband_min[2]) {
            if (fRF_kHz > c_fband_min[2] && fRF_kHz <= c_fband_min[3]) {
                res = 2;
            } else if (fRF_kHz > c_fband_min[3] && fRF_kHz <= c_fband_min[4]) {
                res = 3;
            } else if (fRF_kHz > c_fband_min[4] && fRF_kHz <= c_fband_min[5]) {
                res = 4;
            } else if (fRF_kHz > c_fband_min[5] && fRF_kHz <= c_fband_min[6]) {
                res = 5;
            } else if (fRF_kHz > c_fband_min[6] && fRF_kHz <= c_fband_min[7]) {
                res = 6;
            } else {
                res = 7;
            }
        } else {
            res = 1;
        }

        return res;
    }

    /**
     * Fills nc, nv and code through one-element arrays and returns nc placed in bits 13 to 15,
     * added to code. For example, take clock mode 0 (crystal 2000 kHz, divider 3), 100000 kHz and
     * nc 1, so nv is 32. The product is 100000·32·3 = 9,600,000, which divided by 2000 gives
     * exactly 4800. The result is 8192 + 4800 = 12992.
     */
    public static int samba_get_freq_code(int fRF_kHz, int[] nc, int[] nv, int[] code) {
        nc[0] = samba_get_nc(fRF_kHz);
        nv[0] = samba_get_nv(nc[0]);
        // This is the truncated quotient. The next line rounds up when the remainder is at least
        // half the crystal frequency.
        int fPFD = (fRF_kHz * nv[0] * g_fdiv) / g_fxtal_kHz;
        // round to the nearest code
        code[0] = ((((fRF_kHz * nv[0] * g_fdiv) - (fPFD * g_fxtal_kHz)) >= (g_fxtal_kHz >> 1)) ? fPFD + 1 : fPFD);
        int result = ((nc[0] & 0x07) << 13) + code[0];

        return result;
    }

    public static int samba_get_lo_freq(int fRF_kHz) {
        int[] nc = new int[1];
        int[] nv = new int[1];
        int[] code = new int[1];

        return samba_get_freq_code(fRF_kHz, nc, nv, code);
    }

    /**
     * Shifts the plain LO code by an offset that depends on m_cal. Below 32 it adds m_cal·nv·9/32
     * in clock mode 0, or m_cal·nv/2 in mode 1. Otherwise it subtracts the same terms using (64 −
     * m_cal). Any clock mode other than 0 and 1 falls into the last branch. For example, mode 0
     * with m_cal 16 and nv 32 gives 16·32·9 >> 5 = 144 added.
     */
    public static int samba_get_cal_freq_iqik(int fRF_kHz, int m_cal) {
        int[] nc = new int[1];
        int[] nv = new int[1];
        int[] code = new int[1];

        samba_get_freq_code(fRF_kHz, nc, nv, code);

        if ((g_clock_mode == 0) && m_cal < SAMBA_IQIK_M_CAL_MID) {
            code[0] += (((m_cal * nv[0]) * 9) >> 5);
        } else if ((g_clock_mode == 0) && m_cal >= SAMBA_IQIK_M_CAL_MID) {
            code[0] -= ((((SAMBA_IQIK_M_CAL_MAX - m_cal) * nv[0]) * 9) >> 5);
        } else if ((g_clock_mode == 1) && m_cal < SAMBA_IQIK_M_CAL_MID) {
            code[0] += ((m_cal * nv[0]) >> 1);
        } else {
            code[0] -= (((SAMBA_IQIK_M_CAL_MAX - m_cal) * nv[0]) >> 1);
        }

        int result;
        result = ((nc[0] & 7) << 13) + code[0];

        return result;
    }

    /**
     * Halves the input, so 600000 becomes 300000. It then writes the LNA capacitor band to 0x1e3
     * and the low and high LO code bytes to 0x1e1 and 0x1e2, stopping at the first nonzero status.
     */
    public static long samba_sethalffreq(int fRF_kHz) {
        int[] regs = new int[3];
        long res;
        fRF_kHz /= 2;

        regs[0] = samba_get_lna_cap_sel(fRF_kHz);
        int tmp = samba_get_lo_freq(fRF_kHz);

        regs[1] = (tmp & 0xFF);
        regs[2] = ((tmp >> 8) & 0xFF);

        int[] buf = new int[1];

        buf[0] = regs[0];
        res = samba_wmr(0x1e3, 1, buf);

        if (res != 0) {
            return res;
        }

        buf[0] = regs[1];
        res = samba_wmr(0x1e1, 1, buf);

        if (res != 0) {
            return res;
        }

        buf[0] = regs[2];
        res = samba_wmr(0x1e2, 1, buf);

        return res;
    }

    public static long samba_init() {
        int[] samba_g = new int[4];
        int[] buf = new int[2];
        int[] tDvbtOn = new int[1];
        int[] rfExist = new int[2];
        int[] dvbOn = new int[1];
        long ret, ret2, ret3;

        // Reads in this order: 0xec86 gives the clock mode, 0xed03 the divider band index, and
        // 0xed23 with the following byte the PLL readback.
        ret = samba_rmr(0xec86, 1, buf);

        if (ret != 0) {
            return ret;
        }

        samba_g[0] = buf[0];
        ret2 = samba_rmr(0xed03, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        samba_g[1] = buf[0];
        ret3 = samba_rmr(0xed23, 2, buf);

        if (ret3 != 0) {
            return ret3;
        }

        samba_g[2] = buf[0];
        samba_g[3] = buf[1];
        g_clock_mode = samba_g[0];

        int m_cal;

        // The clock mode sets the crystal kHz, the divider and m_cal. m_cal is later written to
        // 0xed81, where samba_setfreq reads it back.
        switch (g_clock_mode) {
            case 0:
                g_fxtal_kHz = 2000;
                g_fdiv = 3;
                m_cal = 16;
                break;
            case 1:
                g_fxtal_kHz = 20480;
                g_fdiv = 18;
                m_cal = 6;
                break;
            default:
                g_fxtal_kHz = 640;
                g_fdiv = 1;
                m_cal = 6;
        }

        int nv = samba_get_nv(samba_g[1]);
        // The readback is a 16-bit value, with the first byte low and the second byte high.
        int pll_freq = samba_g[3] << 8;

        pll_freq += samba_g[2];
        int cnt = 1;

        // While the readback is zero, it retries up to 49 times, 2 ms apart. If the readback is
        // still zero, the function returns 0x05000000.
        while ((pll_freq == 0) && (cnt < SAMBA_TUNER_INIT_POLL_COUNTS)) {
            SystemClock.sleep(SAMBA_TUNER_INIT_POLL_INTERVAL);
        	
            buf[0] = samba_g[2];
            buf[1] = samba_g[3];
            ret = samba_rmr(0xed23, 2, buf);

            if (ret != 0) {
                return ret;
            }

            pll_freq = (buf[1] << 8) + (buf[0]);
            cnt++;
        }

        if (pll_freq == 0) {
            return 0x05000000;
        }

        // Scales the readback by the crystal frequency and derives thresholds, each equal to the
        // PLL frequency divided by the divider and then by a ratio. In mode 0 a readback of 1000
        // gives 2,000,000 kHz, and 2,000,000 / 3 / 32 sets c_fN_min[1] = 20833. Entry 7 uses the
        // ratio of the band index read from 0xed03.
        pll_freq *= g_fxtal_kHz;
        c_fN_min[7] = pll_freq / (nv * g_fdiv);
        c_fN_min[6] = pll_freq / g_fdiv / 6;
        c_fN_min[5] = pll_freq / g_fdiv / 8;
        c_fN_min[4] = pll_freq / g_fdiv / 12;
        c_fN_min[3] = pll_freq / g_fdiv / 16;
        c_fN_min[2] = pll_freq / g_fdiv / 24;
        c_fN_min[1] = pll_freq / g_fdiv / 32;
        
        // These two reads use chip 0 and processor argument 0, not the Samba chip. The 16-bit
        // value is assembled low byte first.
        ret = Receiver.readRegisters(0, 0, 0x1222, 1, tDvbtOn);

        if (ret != 0) {
            return ret;
        }

        ret = Receiver.readRegisters(0, 0, 0x1223, 2, rfExist);

        if (ret != 0) {
            return ret;
        }

        rfExist[0] = (rfExist[1] << 8) | rfExist[0];

        // If that value is 0x9175 and 0x1222 reads 1, the code only waits 50 ms. Otherwise it
        // polls 0xec82 until the register is nonzero, with the same retry limit and error code.
        if ((rfExist[0] == 0x9175) && (tDvbtOn[0] == 1)) {
            SystemClock.sleep(50);
        } else {
            ret = samba_rmr(0xec82, 1, samba_g);
            int init_cnt = 1;

            if (ret != 0) {
                return ret;
            }

            while ((samba_g[0] == 0) && (init_cnt < SAMBA_TUNER_INIT_POLL_COUNTS)) {
                SystemClock.sleep(SAMBA_TUNER_INIT_POLL_INTERVAL);
                ret = samba_rmr(0xec82, 1, samba_g);

                if (ret != 0) {
                    return ret;
                }

                init_cnt++;
            }

            if (samba_g[0] == 0) {
                return 0x05000000;
            }
        }

        // Stores m_cal in 0xed81, where samba_setfreq reads it back as the calibration input.
        buf[0] = m_cal;
        samba_wmr(0xed81, 1, buf);
        ret = Receiver.readRegisters(Afatech_SAMBA.Afatech_SAMBA_chip, 8, 0x1dc, 1, dvbOn);

        if (ret != 0) {
            return ret;
        }

        // When 0x1dc reads 1, it also writes 0xd8d0 and 0xd8d1 through writeRegisterBits. The
        // returned status is that of the last call made.
        if (dvbOn[0] == 1) {
            ret = Receiver.writeRegisterBits(Afatech_SAMBA.Afatech_SAMBA_chip, 0, 0xd8d0, 0, 1, 1);

            if (ret != 0)
                return ret;

            ret = Receiver.writeRegisterBits(Afatech_SAMBA.Afatech_SAMBA_chip, 0, 0xd8d1, 0, 1, 1);
        }

        return ret;
    }

    public static long samba_setfreq(int bandwidth, int fRF_kHz) {
        long ret, ret2;
        int[] tmp = new int[2];
        int[] regs = new int[7];
        int[] buf = new int[1];
        int tDvbtOn[] = new int[1];

        // The current 0xec4c value is kept, so only bits 3 and 4 change. For example, 0xFF at
        // 500000 kHz becomes (0xFF & 0xE7) | 0x08 = 0xEF.
        ret = samba_rmr(0xec4c, 1, buf);

        if (ret != 0) {
            return ret;
        }

        tmp[0] = buf[0];
        // This holds the m_cal value that samba_init wrote.
        ret2 = samba_rmr(0xed81, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        tmp[1] = buf[0];
        regs[0] = samba_get_lna_cap_sel(fRF_kHz);
        regs[1] = samba_get_lpf_bw(bandwidth);

        if (fRF_kHz < c_fUHF_min) {
            regs[2] = tmp[0] & 0xE7;
        } else {
            regs[2] = (tmp[0] & 0xE7) | 0x08;
        }

        // The calibration code goes to 0xec4d and 0xec4e, and the plain LO code goes to 0x15e and
        // 0x15f, each split into low and high bytes.
        int iqik = samba_get_cal_freq_iqik(fRF_kHz, tmp[1]);

        regs[3] = (iqik & 0xFF);
        regs[4] = ((iqik >> 8) & 0xFF);

        iqik = samba_get_lo_freq(fRF_kHz);
        regs[5] = (iqik & 0xFF);
        regs[6] = ((iqik >> 8) & 0xFF);
        // The writes run in this order. The first nonzero status returns immediately and leaves
        // the later registers unwritten.
        buf[0] = regs[0];
        ret2 = Receiver.writeRegisters(Afatech_SAMBA.Afatech_SAMBA_chip, 8, 0x160, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        buf[0] = regs[1];
        ret2 = samba_wmr(0xec56, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        buf[0] = regs[2];
        ret2 = samba_wmr(0xec4c, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        buf[0] = regs[3];
        ret2 = samba_wmr(0xec4d, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        buf[0] = regs[4];
        ret2 = samba_wmr(0xec4e, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        buf[0] = regs[5];
        ret2 = Receiver.writeRegisters(Afatech_SAMBA.Afatech_SAMBA_chip, 8, 0x15e, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        buf[0] = regs[6];
        ret2 = Receiver.writeRegisters(Afatech_SAMBA.Afatech_SAMBA_chip, 8, 0x15f, 1, buf);

        if (ret2 != 0) {
            return ret2;
        }

        ret = Receiver.readRegisters(Afatech_SAMBA.Afatech_SAMBA_chip, 8, 0x1dc, 1, tDvbtOn);

        if (ret != 0) {
            return ret;
        }

        // When 0x1dc reads 1, bit 0 of 0xd8cf is cleared below 176143 kHz and set at or above it.
        if (tDvbtOn[0] == 1) {
            if (fRF_kHz < 176143) {	// VHF
                ret = Receiver.writeRegisterBits(Afatech_SAMBA.Afatech_SAMBA_chip, 0, 0xd8cf, 0, 1, 0);
            } else {
                ret = Receiver.writeRegisterBits(Afatech_SAMBA.Afatech_SAMBA_chip, 0, 0xd8cf, 0, 1, 1);
            }

            if (ret != 0)
                return ret;
        }

        // Passes the full frequency on, since samba_sethalffreq halves it itself. Its status
        // becomes the result.
        return samba_sethalffreq(fRF_kHz);
    }
}
