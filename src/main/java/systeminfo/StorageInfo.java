/*
 * Holder for storage state: a mount flag plus total and available sizes as raw longs and
 * preformatted strings.
 */
package systeminfo;

public class StorageInfo {
    public boolean hasSDCard;

    public long totalSize;
    public long availableSize;

    public String totalSizeStr;
    public String availableSizeStr;



    public String toString() {

        String out = "";

        // The flag prints as MOUNTED or NOT MOUNTED, and the final line has no trailing newline.
        String sdCard = (hasSDCard) ? "MOUNTED" : "NOT MOUNTED";
        out += "SDcard: " + sdCard + "\n";

        out += "totalSize: " + totalSizeStr + "\n";
        out += "availableSize: " + availableSizeStr;


        return out;
    }
}
