/*
 * Holds one log record as a plain bean: an int id and eight string fields, each read and written
 * by a getter and setter that do no checking or conversion.
 */
package melrarix.hyperplayer;

public class LogInfo
{

    private int id;
    private String imei;
    private String code;
    private String page;
    private String logType;
    private String time;
    /**
     * Length and time are strings like the other fields, so nothing here parses them.
     */
    private String len;
    private String ad;
    private String live;

    /**
     * Leaves every field at its default until a setter runs: 0 for id and null for the strings.
     */
    public LogInfo()
    {
    }

    public String getAd()
    {
        return ad;
    }

    public String getCode()
    {
        return code;
    }

    public int getId()
    {
        return id;
    }

    public String getImei()
    {
        return imei;
    }

    public String getLen()
    {
        return len;
    }

    public String getLive()
    {
        return live;
    }

    public String getLogType()
    {
        return logType;
    }

    public String getPage()
    {
        return page;
    }

    public String getTime()
    {
        return time;
    }

    public void setAd(String ad)
    {
        this.ad = ad;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public void setLen(String len)
    {
        this.len = len;
    }

    public void setLive(String live)
    {
        this.live = live;
    }

    public void setLogType(String logType)
    {
        this.logType = logType;
    }

    public void setPage(String page)
    {
        this.page = page;
    }

    public void setTime(String time)
    {
        this.time = time;
    }
}
