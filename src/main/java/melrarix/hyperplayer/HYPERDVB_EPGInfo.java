package melrarix.hyperplayer;

/**
 * One EPG event as the native player reports it: time (seconds since the epoch) and duration
 * (seconds) are filled by field name, name and description by Native.getEpgInfo.
 */
class HYPERDVB_EPGInfo {
    public int time;
    public int duration;
    public String name;
    public String description;
}
