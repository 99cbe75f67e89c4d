// Stand-in for the Hikvision player SDK's time type (not served by any registry).
package hik.common.isms.hpsclient;

public class AbsTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
