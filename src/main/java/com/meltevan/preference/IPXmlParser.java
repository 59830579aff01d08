/*
 * Reads an XML server list and fills an IPInfo with the endpoints set under the server element
 * whose ip and port match the caller's. The file and string overloads wrap their input in a stream
 * and pass it to the pull-parser variant. That variant walks events one by one and reads only the
 * ip, port, RTDA, ICS and DAUS settings. parseDOM builds the whole tree instead and also reads the
 * HTTP, LOG, DEMAND, NGINX, HLS and later sections into the same IPInfo. Each caught parse failure
 * returns the IPInfo as filled so far, with untouched fields at their defaults.
 */
package com.meltevan.preference;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IPXmlParser {

    static boolean isDebuging = true;
    /**
     * Element names compared with String.equals against parser and DOM node names, so matching is
     * case-sensitive: "RTDA" does not match "rtda".
     */
    private static final String TAG_NAME_SERVER = "server";
    private static final String TAG_NAME_IP = "ip";
    private static final String TAG_NAME_PORT = "port";
    private static final String TAG_NAME_RTDA = "RTDA";
    private static final String TAG_NAME_ICS = "ICS";
    private static final String TAG_NAME_DAUS = "DAUS";
    private static final String TAG_NAME_HTTP_SERVER = "HTTP";
    private static final String TAG_NAME_AD_CONFIG = "ADCONFIG";
    private static final String TAG_NAME_LOG = "LOG";    //打印日志路径
    private static final String TAG_NAME_LOG_2 = "LOG2";
    private static final String TAG_NAME_DEMAND = "DEMAND";              //点播下载信息
    private static final String TAG_NAME_NGINX = "NGINX";
    private static final String TAG_NAME_HLS = "HLS";
    private static final String TAG_NAME_REDIRECT_URL = "redirect";
    private static final String TAG_CLEAN_COOKIE = "CLEAN_COOKIE";
    private static final String TAG_WIFI_FACE = "AI";
    private static final String TAG_WRITE_LIST = "WRITELIST";
    private static final String TAG_ICS_DOWNLOAD = "ICSDOWNLOAD";   //  点播 ICS_ip,ICS_port
    /**
     * Looked for only in parseDOM, and only as the node at child index 3 of an ICS element.
     */
    private static final String TAG_NAME_ICS_FORPLAYER = "ForPlayer";
    private static final String TAG_FEIXIAN_DOWNLOAD = "FEIXIAN";

    // 调试日志已关闭
    private static void log(String msg) {
    }

    /**
     * Opens the file, hands the stream to the stream overload, and closes it afterwards. A missing
     * file returns an IPInfo with every field at its default, not null.
     */
    public static IPInfo parse(String ip, int port, File file) {
        IPInfo info;
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // IPInfo is an inner, non-static class, so it needs an enclosing instance; a throwaway
            // IPXmlParser provides one.
            info = new IPXmlParser().new IPInfo();
            return info;
        }
        // The stream overload never closes its input, so the stream this method opened is closed
        // here once parsing returns.
        info = IPXmlParser.parse(ip, port, is);
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A single flag, isMyServer, carries state between events. Each server start tag sets or
     * clears it, and the ip, port, RTDA, ICS and DAUS branches read only while it is set. Elements
     * are matched by name at any depth. END_TAG does not clear the flag, so elements after the
     * matching server closes, up to the next server tag, are still read. When two servers match,
     * values from the later one overwrite the earlier.
     */
    public static IPInfo parse(String ip, int port, InputStream is) {
        log("========= start parse ======");
        IPInfo info = new IPXmlParser().new IPInfo();
        try {
            boolean isMyServer = false;

            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // The stream's bytes are decoded as UTF-8.
            parser.setInput(is, "UTF-8");
            int type = parser.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        log("doc start");
                        break;
                    case XmlPullParser.START_TAG:
                        if (TAG_NAME_SERVER.equals(parser.getName())) {
                            // The server's attributes are read by position, not by name: the first
                            // is taken as the address and the second as the port. Attribute order
                            // in the XML therefore matters here, while parseDOM looks them up by
                            // name.
                            String tmpip = parser.getAttributeValue(0);
                            String tmpport = parser.getAttributeValue(1);
                            // The port is compared as text: 80 becomes "80", so "080" does not
                            // match.
                            // Each server element decides for itself, so a later one is not read as
                            // the matching one.
                            isMyServer = tmpip.equals(ip) && tmpport.equals("" + port);
                            log("<server>");
                        } else if (TAG_NAME_IP.equals(parser.getName())) {
                            if (isMyServer) {
                                log("<ip>");
                                // nextText returns the element's text and leaves the parser on its
                                // END_TAG. The next() at the bottom of the loop then steps past
                                // that tag.
                                info.ip = parser.nextText();
                                log("ip is " + info.ip);
                            }
                        } else if (TAG_NAME_PORT.equals(parser.getName())) {
                            if (isMyServer) {
                                info.port = parser.nextText();
                                log("<port>");
                                log("port is " + info.port);
                            }
                        } else if (TAG_NAME_RTDA.equals(parser.getName())) {
                            if (isMyServer) {
                                // getAttributeValue(null, name) yields null for an absent
                                // attribute, so the field becomes null instead of keeping its ""
                                // default.
                                info.rtdaip = parser.getAttributeValue(null, "HttpServer");
                                info.rtdaport = parser.getAttributeValue(null, "HttpPort");
                            }
                        } else if (TAG_NAME_ICS.equals(parser.getName())) {
                            if (isMyServer) {
                                info.icsip = parser.getAttributeValue(null, "HttpServer");
                                info.icsport = parser.getAttributeValue(null, "HttpPort");
                            }
                        } else if (TAG_NAME_DAUS.equals(parser.getName())) {
                            if (isMyServer) {
                                info.dausip = parser.getAttributeValue(null, "TcpServer");
                                info.dausport = parser.getAttributeValue(null, "TcpPort");
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }

                // Advances to the next event; the loop stops once END_DOCUMENT is reached.
                type = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Plain holder of string settings. Every field starts as "" except redirect_url, which has a
     * fixed default address. The pull parser writes only the fields from ip through dausport; the
     * others are written only by parseDOM.
     */
    public class IPInfo {
        public String ip = "", port = "";
        public String rtdaip = "", rtdaport = "";
        public String icsip = "", icsport = "";
        public String dausip = "", dausport = "";
        public String icsip2 = "", icsport2 = "";
        public String httpip = "", httpport = "", httpcdn = "";
        public String logip = "", logport = "", logservertype = "";
        public String logip2 = "", logport2 = "";
        public String demandip = "", demandport = "", isdownload = "", updatetime = "", demandtype = "";
        public String nginxip = "", nginxport = "", nginxLiveName = "";
        public String hlsip = "", hlsport = "", hlscdn = "";
        public String adjson = "";
        public String webIp = "";
        /**
         * Kept unless parseDOM finds a redirect element under the matching server.
         */
        public String redirect_url = "http://pv.sohu.com/cityjson?ie=utf-8";
        public String isCleanCookie = "";
        public String aiServer = "", aiPort = "";
        public String icsDownIP = "", icsDownPort = "";//点播
        public String feixianDownIP = "", feixianDownPort = "";

        @Override
        public String toString() {
            // Shows only the address and port; the other endpoints are left out.
            return "ipinfo: " + ip + ", " + port;
        }
    }

    /**
     * Blank or null input returns null, unlike the other overloads, which always return an IPInfo.
     * getBytes() uses the platform default charset, which on Android is UTF-8 and so matches the
     * stream overload's decoding.
     */
    public static IPInfo parse(String ip, int port, String xml) {
        if (xml == null || xml.trim().equals("")) {
            return null;
        }
        InputStream is = new ByteArrayInputStream(xml.getBytes());
        IPInfo info = parse(ip, port, is);
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Loads the whole document into a tree and checks every server element in document order. For
     * each one whose ip and port attributes match, it reads the server's direct children and picks
     * a branch by node name. A single catch of Exception covers all steps, so an exception at any
     * point, such as a missing attribute, ends the parse. What was set before that point is
     * returned.
     */
    public static IPInfo parseDOM(String ip, int port, InputStream is) {
        Log.i("parseDOM", "-------------------------------------------");
        IPInfo info = new IPXmlParser().new IPInfo();
        try {
            //1.DocumentBuilderFactory创建
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            //2.DocumentBuilder获取
            DocumentBuilder builder = factory.newDocumentBuilder();
            //3.Document模型的对象获取
            Document doc = builder.parse(is);
            //4.获取根节点对象
            Element root = doc.getDocumentElement();

            // Collects matching descendants at any depth below the root, not just its direct
            // children.
            NodeList nodelist = root.getElementsByTagName(TAG_NAME_SERVER);

            for (int i = 0; i < nodelist.getLength(); i++) {
                Node node = nodelist.item(i);
                NamedNodeMap attrs = node.getAttributes();
                // 属性
                String tmpip = attrs.getNamedItem(TAG_NAME_IP).getTextContent();
                Log.d("IPXmlParser", tmpip);
                String tmpport = attrs.getNamedItem(TAG_NAME_PORT).getTextContent();
                Log.d("IPXmlParser", tmpport);
                // The loop does not stop after a match, so when several servers match, later ones
                // overwrite fields set by earlier ones.
                if (tmpip.equals(ip) && tmpport.equals(port + "")) {
                    NodeList children = node.getChildNodes();

                    for (int k = 0; k < children.getLength(); k++) {
                        // Child nodes include the whitespace text nodes between elements. Their
                        // name is "#text", so they match no branch and are skipped.
                        Node child = children.item(k);  // RTDA  ICS  DAUS HTTP LOG DEMAND NGINX HLS LOG2 ADCONFIG WRITELIST br

                        if (child.getNodeName().equals(TAG_NAME_IP)) {
                            info.ip = child.getTextContent();
                        } else if (child.getNodeName().equals(TAG_NAME_PORT)) {
                            info.port = child.getTextContent();
                        } else if (child.getNodeName().equals(TAG_NAME_RTDA)) {
                            // Address and port are read by name, as the pull parser reads them.
                            info.rtdaip = child.getAttributes().getNamedItem("HttpServer").getTextContent();
                            info.rtdaport = child.getAttributes().getNamedItem("HttpPort").getTextContent();
                        } else if (child.getNodeName().equals(TAG_NAME_ICS)) {

                            // ICS may carry only children and no attributes. When it has any
                            // attributes, it needs both HttpServer and HttpPort.
                            if (child.getAttributes().getLength() > 0) {
                                info.icsip = child.getAttributes().getNamedItem("HttpServer").getTextContent();
                                info.icsport = child.getAttributes().getNamedItem("HttpPort").getTextContent();
                            }

                            // The layout below needs at least four children, ForPlayer at index 3.
                            if (child.getChildNodes().getLength() > 3) {
                                Node forPlayer = child.getChildNodes().item(3);
                                if (forPlayer.getNodeName().equals(TAG_NAME_ICS_FORPLAYER)) {
                                    // The indexes rely on whitespace text nodes between elements,
                                    // and the child names are not checked. For <ForPlayer> a
                                    // <x>h</x> b <y>p</y> </ForPlayer>, with a and b as
                                    // whitespace, node 0 is text, 1 is x, 2 is text and 3 is y. So
                                    // icsip2 gets h and icsport2 gets p.
                                    info.icsip2 = forPlayer.getChildNodes().item(1).getTextContent();
                                    info.icsport2 = forPlayer.getChildNodes().item(3).getTextContent();
                                }
                            }

                        } else if (child.getNodeName().equals(TAG_NAME_DAUS)) {
                            info.dausip = child.getAttributes().getNamedItem("TcpServer").getTextContent();
                            info.dausport = child.getAttributes().getNamedItem("TcpPort").getTextContent();
                        } else if (child.getNodeName().equals(TAG_NAME_HTTP_SERVER)) {
                            // Children are matched by name, so their order and the whitespace
                            // between them do not matter. Unknown names are ignored, and a
                            // repeated name keeps its last value.
                            NodeList http = child.getChildNodes();
                            int httplen = http.getLength();
                            for (int h = 0; h < httplen; h++) {
                                Node n = http.item(h);
                                switch (n.getNodeName()) {
                                    case "serverip":
                                        info.httpip = n.getTextContent();
                                        break;
                                    case "serverport":
                                        info.httpport = n.getTextContent();
                                        break;
                                    case "cdn":
                                        info.httpcdn = n.getTextContent();
                                        break;
                                }
                            }
                            Log.i("IPXmlParser", "httpip:" + info.httpip);
                            Log.i("IPXmlParser", "httpport:" + info.httpport);
                            Log.i("IPXmlParser", "httpcdn:" + info.httpcdn);
                        } else if (child.getNodeName().equals(TAG_NAME_LOG)) {       //打印日志
                            // Same named-child scan as HTTP, with logservertype in place of cdn.
                            NodeList log = child.getChildNodes();
                            int loglen = log.getLength();
                            for (int l = 0; l < loglen; l++) {
                                Node n = log.item(l);
                                switch (n.getNodeName()) {
                                    case "serverip":
                                        info.logip = n.getTextContent();
                                        break;
                                    case "serverport":
                                        info.logport = n.getTextContent();
                                        break;
                                    case "logservertype":
                                        info.logservertype = n.getTextContent();
                                        break;
                                }
                            }
                            Log.i("IPXmlParser", "logip:" + info.logip);
                            Log.i("IPXmlParser", "logport:" + info.logport);
                            Log.i("IPXmlParser", "logservertype:" + info.logservertype);

                        } else if (child.getNodeName().equals(TAG_NAME_DEMAND)) {    // 点播下载
                            // Five named children are read. The value of the demandservertype
                            // child is stored in demandtype.
                            NodeList demand = child.getChildNodes();
                            int demandlen = demand.getLength();
                            for (int d = 0; d < demandlen; d++) {
                                Node n = demand.item(d);
                                switch (n.getNodeName()) {
                                    case "serverip":
                                        info.demandip = n.getTextContent();
                                        break;
                                    case "serverport":
                                        info.demandport = n.getTextContent();
                                        break;
                                    case "isdownload":
                                        info.isdownload = n.getTextContent();
                                        break;
                                    case "updatetime":
                                        info.updatetime = n.getTextContent();
                                        break;
                                    case "demandservertype":
                                        info.demandtype = n.getTextContent();
                                        break;
                                }
                            }
                            Log.i("IPXmlParser", "demandip:" + info.demandip);
                            Log.i("IPXmlParser", "demandport:" + info.demandport);
                            Log.i("IPXmlParser", "isdownload:" + info.isdownload);
                            Log.i("IPXmlParser", "updatetime:" + info.updatetime);
                            Log.i("IPXmlParser", "demandservertype:" + info.demandtype);

                        } else if (TAG_ICS_DOWNLOAD.equals(child.getNodeName())) {
                            // This section names its children icsdownip and icsdownport rather
                            // than serverip and serverport.
                            NodeList ics_download = child.getChildNodes();
                            int loglen = ics_download.getLength();
                            for (int i1 = 0; i1 < loglen; i1++) {
                                Node n = ics_download.item(i1);
                                switch (n.getNodeName()) {
                                    case "icsdownip":
                                        info.icsDownIP = n.getTextContent();
                                        break;
                                    case "icsdownport":
                                        info.icsDownPort = n.getTextContent();
                                        break;
                                }
                            }
                            Log.i("IPXmlParser", "icsDownIP:" + info.icsDownIP);
                            Log.i("IPXmlParser", "icsDownPort:" + info.icsDownPort);
                        } else if (TAG_FEIXIAN_DOWNLOAD.equals(child.getNodeName())) {
                            NodeList fx_download = child.getChildNodes();
                            int loglen = fx_download.getLength();
                            for (int i1 = 0; i1 < loglen; i1++) {
                                Node n = fx_download.item(i1);
                                switch (n.getNodeName()) {
                                    case "serverip":
                                        info.feixianDownIP = n.getTextContent();
                                        break;
                                    case "serverport":
                                        info.feixianDownPort = n.getTextContent();
                                        break;
                                }
                            }
                            Log.i("IPXmlParser", "feixianDownIP:" + info.feixianDownIP);
                            Log.i("IPXmlParser", "feixianDownPort:" + info.feixianDownPort);
                        } else if (TAG_NAME_NGINX.equals(child.getNodeName())) { //NGINX IP PORT LIVE_NAME
                            // The values are read by position: nodes 1, 3 and 5 are the first
                            // three elements when whitespace separates them. With fewer nodes,
                            // item returns null, and the resulting exception ends the parse, so
                            // later sections stay unread.
                            info.nginxip = child.getChildNodes().item(1).getTextContent();
                            info.nginxport = child.getChildNodes().item(3).getTextContent();
                            info.nginxLiveName = child.getChildNodes().item(5).getTextContent();

                            Log.i("IPXmlParser", "nginxip:" + info.nginxip);
                            Log.i("IPXmlParser", "nginxport:" + info.nginxport);
                            Log.i("IPXmlParser", "nginxLiveName:" + info.nginxLiveName);
                        } else if (TAG_NAME_HLS.equals(child.getNodeName())) {
                            NodeList hls = child.getChildNodes();
                            int loglen = hls.getLength();
                            for (int i1 = 0; i1 < loglen; i1++) {
                                Node n = hls.item(i1);
                                switch (n.getNodeName()) {
                                    case "serverip":
                                        info.hlsip = n.getTextContent();
                                        break;
                                    case "serverport":
                                        info.hlsport = n.getTextContent();
                                        break;
                                    case "cdn":
                                        info.hlscdn = n.getTextContent();
                                        break;
                                }
                            }
                            Log.i("IPXmlParser", "hlsip:" + info.hlsip);
                            Log.i("IPXmlParser", "hlsport:" + info.hlsport);
                            Log.i("IPXmlParser", "hlscdn:" + info.hlscdn);

                        } else if (TAG_NAME_LOG_2.equals(child.getNodeName())) {
                            // Positional like NGINX: the first two elements give the address and
                            // port.
                            info.logip2 = child.getChildNodes().item(1).getTextContent();
                            info.logport2 = child.getChildNodes().item(3).getTextContent();
                        } else if (TAG_NAME_REDIRECT_URL.equals(child.getNodeName())) {
                            // The text of node 1, normally the first element, replaces the default
                            // redirect address.
                            info.redirect_url = child.getChildNodes().item(1).getTextContent();
                        } else if (TAG_NAME_AD_CONFIG.equals(child.getNodeName())) {
                            // Only an adjson child is kept, stored as raw text; other children are
                            // ignored.
                            NodeList adjson = child.getChildNodes();
                            int loglen = adjson.getLength();
                            for (int i1 = 0; i1 < loglen; i1++) {
                                Node n = adjson.item(i1);
                                switch (n.getNodeName()) {
                                    case "adjson":
                                        info.adjson = n.getTextContent();
                                        break;
                                }
                            }
                        } else if (TAG_WRITE_LIST.equals(child.getNodeName())) {
                            // Only webip children count, and when several are present the last one
                            // wins.
                            NodeList adjson = child.getChildNodes();
                            int loglen = adjson.getLength();
                            for (int i1 = 0; i1 < loglen; i1++) {
                                Node n = adjson.item(i1);
                                switch (n.getNodeName()) {
                                    case "webip":
                                        info.webIp = n.getTextContent();
                                        break;
                                }
                            }
                        } else if (TAG_CLEAN_COOKIE.equals(child.getNodeName())) {
                            //是否需要清理cookies
                            String content = child.getTextContent();
                            Log.i("IPXmlParser", "isCleanCookie: " + content);
                            info.isCleanCookie = content;
                        } else if (TAG_WIFI_FACE.equals(child.getNodeName())) {
                            // Positional: the first two elements give the server and the port.
                            String aiServer = child.getChildNodes().item(1).getTextContent();
                            String aiPort = child.getChildNodes().item(3).getTextContent();
                            info.aiServer = aiServer;
                            info.aiPort = aiPort;
                            Log.i("IPXmlParser", "aiServer:" + aiServer);
                            Log.i("IPXmlParser", "aiPort:" + aiPort);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.d("IPXmlParser", "NI MA B");
            e.printStackTrace();
        }

        return info;
    }
}
