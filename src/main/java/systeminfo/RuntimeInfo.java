/*
 * Holder for memory and CPU frequency readings, each memory amount kept both as a raw long and as
 * a preformatted string.
 */
package systeminfo;

public class RuntimeInfo {
     public long ramSize;
     public long ramFree;

     public long appMemSize;
    public long appMemFree;

    public String ramSizeStr;
    public String ramFreeStr;

    public String appMemSizeStr;
    public String appMemFreeStr;

    public String cpuCurrFreq;
    public String cpuMinFreq;
    public String cpuMaxFreq;

    /**
     * Only the four memory strings are printed, with a blank line between RAM and app memory; raw
     * numbers and CPU frequencies are not included.
     */
    public String toString() {

        String out = "";

        out += "ramSize: " + ramSizeStr + "\n";
        out += "ramFree: " + ramFreeStr + "\n";
        out += "\n";
        out += "appMemSize: " + appMemSizeStr + "\n";
        out += "appMemFree: " + appMemFreeStr + "\n";

        return out;
    }



}
