package com.jallalin.tuner;

import com.jallalin.Type;

public class Firmware_Afa_Samba_Script {
    public static final int VERSION1 = 3;
    public static final int VERSION2 = 0;
    public static final int VERSION3 = 4;
    public static final int VERSION4 = 9;

    /**
     * Holds one entry, matching SAMBA_SCRIPTSETLENGTH = 1, so SAMBA_scripts is treated as a single
     * set.
     */
    public static final int[] SAMBA_scriptSets = {147};

    public static final int SAMBA_ADDRESS = 0x9e;	// afatech samba address is 0x9e (158)

    /**
     * Must equal the number of elements in SAMBA_scriptSets.
     */
    public static final int SAMBA_SCRIPTSETLENGTH = 1;

    /**
     * Address/value pairs, written in the order listed. Addresses run past 0xFF, up to 0xF273, so
     * an address does not fit in one byte. Values stay within 0x00..0xFF. Keep the order, because
     * later entries may depend on earlier ones already being written.
     */
    public static final Type.ValueSet[] SAMBA_scripts = {
        new Type.ValueSet(0x43, 0),
        new Type.ValueSet(0x46, 0x70),
        
        new Type.ValueSet(0x5F, 0x00),//IFGAIN = 0 
        new Type.ValueSet(0x60, 0x00),// bandwidth = 6u bandwidth. //=6000 , 6MHZ
        new Type.ValueSet(0x68, 0x20), //D8_dnrang0
        new Type.ValueSet(0x6A, 0x03), //DA_minagc
        new Type.ValueSet(0x71, 0x05), //E2_RFON_SNR1
        new Type.ValueSet(0x72, 0x02), //E4_RFON_SNR2
        new Type.ValueSet(0x75, 0x8C), //ea_blindlimit
        new Type.ValueSet(0x76, 0x8C), //EC_peakcntlimit
        new Type.ValueSet(0x77, 0x8C), //EE_missagclimit
        new Type.ValueSet(0x78, 0x8C), //F0_longdurlimit
        new Type.ValueSet(0x79, 0x01), //F2_snrnorthres
        new Type.ValueSet(0x82, 0x13), //110
        new Type.ValueSet(0x84, 0x0A),
        new Type.ValueSet(0x85, 0x33),
        new Type.ValueSet(0x86, 0xBE),
        new Type.ValueSet(0x87, 0x94), //118
        new Type.ValueSet(0x88, 0xC6),
        new Type.ValueSet(0x89, 0xA0),
        new Type.ValueSet(0x93, 0x00), //160
        new Type.ValueSet(0x94, 0x00),
        new Type.ValueSet(0x95, 0x00),
        new Type.ValueSet(0x96, 0x00), //168
        new Type.ValueSet(0x9B, 0x3C), //172
        new Type.ValueSet(0x9C, 0x28), //174
        new Type.ValueSet(0xA4, 0x5A), //180
        new Type.ValueSet(0xB3, 0x02), //190
        new Type.ValueSet(0xB4, 0x6A), //192
        new Type.ValueSet(0xB6, 0x14), //194
        new Type.ValueSet(0xC0, 0x11), //1a0
        new Type.ValueSet(0xC1, 0x00), //1a2
        new Type.ValueSet(0xC3, 0x01), //1a4
        new Type.ValueSet(0xC4, 0x00), //1a6
        new Type.ValueSet(0xC7, 0x00), //1ae
        new Type.ValueSet(0xCC, 0x2C), //1B0
        new Type.ValueSet(0xCD, 0x4F), //1B2
        new Type.ValueSet(0xCE, 0x30), //1B4
        new Type.ValueSet(0x138, 0x01), //uhftvmodeB0
        new Type.ValueSet(0x13B, 0x05), //rfar_init_step //1bA
        new Type.ValueSet(0x13C, 0xA0), //rfhj_trig_thr //1bC
        new Type.ValueSet(0x13D, 0x8c), //rfhj_release_thr //1bE
        new Type.ValueSet(0x140, 0x03), //14 //gating112_cntmx //1c8
        new Type.ValueSet(0x141, 0x06), //12 //waitcnt //1cA
        new Type.ValueSet(0x142, 0x06), //1e //updnstep //1cC
        new Type.ValueSet(0x144, 0x03), //18 //rfon_min_SNR //1CE
        new Type.ValueSet(0x145, 0x03), //250 //rfon_dnch_agc //1D0
        new Type.ValueSet(0x146, 0x02), //aa //coe //1d2
        new Type.ValueSet(0x147, 0x08), //9c //mpyloe //1d4
        new Type.ValueSet(0x148, 0x50), //8c //mpygate //1d6
        new Type.ValueSet(0x149, 0x6E), //92 //lcoe //1d8
        new Type.ValueSet(0x14A, 0x8C), //7c //onoe //1dA
        new Type.ValueSet(0x14B, 0x02), //1E //onofst //1dC
        new Type.ValueSet(0x14C, 0xBE), //100 //rfhj_snr_thr //1dE
        new Type.ValueSet(0x14D, 0x00), //0 //inc //1e0
        new Type.ValueSet(0x14F, 0x02), //rfhj_init_step //1E6
        new Type.ValueSet(0x15B, 0x0A), //50 //MIN_gating_val //1F6
        new Type.ValueSet(0x15C, 0x03), //1D //add_global_agc //1F8
        new Type.ValueSet(0x161, 0xA0), //192 //FB_dynamicamp_thr2FB  start 46.9
        new Type.ValueSet(0x164, 0x00), //blind_BG_range //200  //NXP misssnr_cnt_thr
        new Type.ValueSet(0x167, 0x50), //82 //dnagc_snr_thrdyn_RFagc //20e
        new Type.ValueSet(0x168, 0x50), //gatingrangestep //210
        new Type.ValueSet(0x169, 0x47),
        new Type.ValueSet(0x16A, 0x42),
        new Type.ValueSet(0x177, 0x03),
        new Type.ValueSet(0x17A, 0x5B), //2E9 BF_nlimit //244
        new Type.ValueSet(0x17B, 0x59), //2eb fast_attack //246
        new Type.ValueSet(0x17C, 0xF9), //2ED L/H_protect //248
        new Type.ValueSet(0x17D, 0x59), //59//2ef  H sudden//24a
        new Type.ValueSet(0x17E, 0x59), //2f1 IDLE //24C
        new Type.ValueSet(0x17F, 0x8C), //2f3 void dB //24E
        new Type.ValueSet(0x180, 0x8C), //2f5 UHF_attack//250
        new Type.ValueSet(0x181, 0x8C), //2f7 VHF_attack//252
        new Type.ValueSet(0x182, 0x6E), //f9//UHF_far_snr_thr//254
        new Type.ValueSet(0x183, 0x8C), //fb//VHF_far_snr_thr//256
        new Type.ValueSet(0x184, 0x50), //fd//VHF_decay_periodnor//258
        new Type.ValueSet(0x185, 0x8C), //51 //VHF_decay_periodfar//25a
        new Type.ValueSet(0x186, 0x8C), //301 FAGC_dec_fast//25c
        new Type.ValueSet(0x187, 0xAC), //f9 FAGC_dec_slow//25e
        new Type.ValueSet(0x188, 0xC6), //turbolna//260
        new Type.ValueSet(0x189, 0x33), //30b derotor_en_nor//262
        new Type.ValueSet(0x18B, 0x28),
        new Type.ValueSet(0x18D, 0xBC),
        new Type.ValueSet(0x18E, 0x00), //315 MRC_big_ampl_adj1//26c
        new Type.ValueSet(0x18F, 0x01),
        new Type.ValueSet(0x190, 0x00),
        new Type.ValueSet(0x192, 0x5E),
        new Type.ValueSet(0x194, 0x09),
        new Type.ValueSet(0x197, 0x00), //324 snrwrong_fastdec //276
        new Type.ValueSet(0x198, 0x00), //0 U/V large MRC//278
        new Type.ValueSet(0x199, 0x94), //148           //27a  //38/40 LNA
        new Type.ValueSet(0x19A, 0x6E), //70  VHFLowBand//27c  //0/2 LNA
        new Type.ValueSet(0x19B, 0x02), //20 //27e  //40/41RX LNA 
        new Type.ValueSet(0x19C, 0xEE), //E6 //280 //BB/BC
        new Type.ValueSet(0x19D, 0x32), //34 //282
        new Type.ValueSet(0x19E, 0x01), //iway_on_off //284
        new Type.ValueSet(0x19F, 0x46), //iway_delay //286
        new Type.ValueSet(0x1A0, 0x0E), //MRC_decay_adj1 //288
        new Type.ValueSet(0x1A1, 0x05), //MRC_decay_range //28A
        new Type.ValueSet(0x1A2, 0x06), //dynamic_coe_1 //28C
        new Type.ValueSet(0x1B3, 0x02), //DCloop_coe_a_1 //2A6
        new Type.ValueSet(0x1B4, 0x00), //DCloop_coe_a_2 //2A8
        new Type.ValueSet(0x1B7, 0x01), //oneshot_enable_dc //2AE
        new Type.ValueSet(0x1B8, 0x07), //oneroundgate //2B0
        new Type.ValueSet(0x1B9, 0x05), //DCLoop_gain_b_1 //2B2
        new Type.ValueSet(0x1BA, 0x03), //DCLoop_gain_b_2 //2B4
        new Type.ValueSet(0x1BB, 0x03), //dcshcyc //2B6
        new Type.ValueSet(0x1BC, 0x01), //dc_update_info_2 //2B8
        new Type.ValueSet(0x1BD, 0x05), //DCLoop_gain_out_1 //2BA
        new Type.ValueSet(0x1BE, 0x27), //avoiddiv_gatecntlmt //2BC
        new Type.ValueSet(0x1BF, 0x01), //acprotect_gating //2BE
        new Type.ValueSet(0x1C0, 0x3F), //ac_protect //2C0
        new Type.ValueSet(0x1C1, 0x02), //s_peta //2C2
        new Type.ValueSet(0x1C2, 0x1F), //gs_limit //2C4
        new Type.ValueSet(0x1D4, 0x01), //phjump_100_cnt //2F8
        new Type.ValueSet(0x1D5, 0x05), //monitor_time_lmt //2FA
        new Type.ValueSet(0x1D6, 0x05), //MON_SNR_blind //2FC
        new Type.ValueSet(0x1D7, 0x05), //MON_SW_wait //2FE
        new Type.ValueSet(0x1D8, 0x03), //MON_maxgain //300
        new Type.ValueSet(0x1D9, 0x05), //ROLL_cntlimit //302
        new Type.ValueSet(0xED1D, 0x06),
        new Type.ValueSet(0xED1E, 0x06),
        new Type.ValueSet(0xED1F, 0x06),
        new Type.ValueSet(0xED20, 0x06),
        new Type.ValueSet(0xF01F, 0x8C),
        new Type.ValueSet(0xF020, 0x00),
        new Type.ValueSet(0xF029, 0x8C),
        new Type.ValueSet(0xF02A, 0x00),
        new Type.ValueSet(0xF077, 0x01),
        new Type.ValueSet(0xF246, 0x01),
        new Type.ValueSet(0xF247, 0x03),
        new Type.ValueSet(0xF248, 0x01),
        new Type.ValueSet(0xF24C, 0x88),
        new Type.ValueSet(0xF24D, 0x95),
        new Type.ValueSet(0xF24E, 0x9A),
        new Type.ValueSet(0xF24F, 0x90),
        new Type.ValueSet(0xF250, 0x09),
        new Type.ValueSet(0xF25A, 0x07),
        new Type.ValueSet(0xF25B, 0xE8),
        new Type.ValueSet(0xF25C, 0x03),
        new Type.ValueSet(0xF25D, 0xB0),
        new Type.ValueSet(0xF25E, 0x04),
        new Type.ValueSet(0xF269, 0x07),
        new Type.ValueSet(0xF270, 0x01),
        new Type.ValueSet(0xF271, 0x02),
        new Type.ValueSet(0xF272, 0x01),
        new Type.ValueSet(0xF273, 0x02),
    };
}
