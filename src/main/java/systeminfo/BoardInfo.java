/*
 * Plain holder of device build properties in public fields, filled in by callers. toString renders
 * one "label: value" line per field in declaration order, each ending in a newline, so the result
 * can be logged or shown as a block.
 */
package systeminfo;

public class BoardInfo {
    public String product;
    public String cpu_abi;
    public String tags;
    public String version_code_base;
    public String model;
    /**
     * The only numeric field; it prints as 0 when never set.
     */
    public int sdk;
    public String version_release;
    public String device;
    public String display;
    public String brand;
    public String board;
    public String fingerprint;
    public String id;
    public String manufacturer;
    public String user;

    public String toString() {

        // Fields left null print as the text "null" through string concatenation.
        String out = "";

        out += "product: " + product + "\n";
        out += "cpu_abi: " + cpu_abi + "\n";
        out += "tags: " + tags + "\n";
        // This label uses spaces instead of the field name, unlike its neighbours.
        out += "version code base: " + version_code_base + "\n";
        out += "model: " + model + "\n";
        out += "sdk: " + sdk + "\n";
        out += "version_release: " + version_release + "\n";
        out += "device: " + device + "\n";
        out += "display: " + display + "\n";
        out += "brand: " + brand + "\n";
        out += "board: " + board + "\n";
        out += "fingerprint: " + fingerprint + "\n";
        out += "id: " + id + "\n";
        out += "manufacturer: " + manufacturer + "\n";
        out += "user: " + user + "\n";

        return out;
    }
}
