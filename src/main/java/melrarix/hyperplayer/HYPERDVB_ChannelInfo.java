package melrarix.hyperplayer;

/**
 * Channel description with public fields only.
 */
class HYPERDVB_ChannelInfo {
    public int channel_id; /* Channel ID */
    public int schannel; /* Broj kanala */
    public int freq; /* Frekvencija */
    public int bandw; /* Propusnost kanala */
    public int video_width; /* Širina videozapisa */
    public int video_height; /* Visina videozapisa */

    public String channel_name; // Naziv stanice
    public String provider_name; // Ime davatelja stanice
    public int dvb_mode; // Indeks načina DVB kanala
    public int encrypted; // Šifrirano
    public int audio_only; // Samo zvuk
    public int[] probe;
}
