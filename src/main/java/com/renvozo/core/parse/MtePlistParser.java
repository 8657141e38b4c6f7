/*
 * Parses an XML property list into a tree of MteDict nodes, reading from a file path or, when no
 * such file exists, from app assets. openPlist first tries the bytes as plain XML; if that fails
 * it decrypts the same path through CryptUtil and parses the result. The parsed DOM is held in
 * static fields shared by every instance, so parse must run openPlist before it reads xmlDocument,
 * and concurrent parses share one builder and one document. Arrays become maps named item0, item1
 * and so on, dicts become maps by key, and leaf tags become Strings, Integers, Booleans or Dates.
 */
package com.renvozo.core.parse;

import android.content.res.AssetManager;

import com.renvozo.core.types.NDebug;
import com.renvozo.core.util.CryptUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MtePlistParser {
    public static final String TAG_ARRAY = "array";
    public static final String TAG_DICT = "dict";
    public static final String TAG_KEY = "key";
    public static final String TAG_INTEGER = "integer";
    public static final String TAG_STRING = "string";
    public static final String TAG_TRUE = "true";
    public static final String TAG_FALSE = "false";
    public static final String TAG_REAL = "real";
    public static final String TAG_DATA = "data";
    public static final String TAG_ITEM = "item";
    public static final String TAG_DATE = "date";

    private static final String END_LINE = "\r";

    /**
     * Created on first use and reused by every later parse.
     */
    private static DocumentBuilder xmlBuilder = null;
    /**
     * Holds the most recently parsed document; detectCrypt or openPlist set it and the private
     * parse reads it.
     */
    private static Document xmlDocument = null;

    public MteDict parse(String plistPath, AssetManager assetsManager) {
        MteDict result = null;
        InputStream in = null;
        boolean fromAssets = false;
        // A path that exists on disk wins over an asset with the same name.
        File f = new File(plistPath);
        if (f.exists()) {
            fromAssets = false;
            try {
                in = new FileInputStream(plistPath);
            } catch (FileNotFoundException e) {
                // in stays null after a failed open; the plain XML attempt then counts as failed,
                // and decryption from the path is tried.
                e.printStackTrace();
            }
        } else {
            fromAssets = true;
            if (assetsManager != null) {
                try {
                    in = assetsManager.open(plistPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without an AssetManager, a missing disk file ends here with null.
                NDebug.e("ERROR: parse plist file: " + plistPath + " failed; file is notexist or assetsManager is null.");
                return result;
            }
        }

        try {
            // A ParserConfigurationException while building the XML parser is printed and gives
            // null.
            result = parse(in, plistPath, assetsManager, fromAssets);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return result;
    }

    private MteDict parse(InputStream in, String plistPath, AssetManager assetsManager, boolean fromAssets) throws ParserConfigurationException {
        MteDict result = null;
        in = openPlist(in, plistPath, assetsManager, fromAssets);
        // openPlist returns null when neither the plain nor the decrypted parse worked.
        if (in == null || xmlDocument == null) {
            return null;
        }
        try {
            xmlDocument.normalize();
            Element rootElement = xmlDocument.getDocumentElement();
            NodeList nodeRoot = rootElement.getChildNodes();
            if (nodeRoot != null) {
                int childCount = nodeRoot.getLength();
                Node childNode = null;
                int itemIndex = 0;
                for (int i=0; i<childCount; i++) {
                    childNode = nodeRoot.item(i);
                    String tagName = childNode.getNodeName();
                    // Only element children of the root are used; text and whitespace nodes
                    // between them are skipped.
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        // A top-level array replaces whatever result holds so far, including items
                        // gathered from earlier dicts.
                        if (tagName.equals(TAG_ARRAY)) {
                            result = (MteDict) parseArray(childNode);
                        } else if (tagName.equals(TAG_DICT)) {
                            // Top-level dicts are collected into a synthetic "array" node, so two
                            // dicts under the root read back as item0 and item1 through
                            // objectForIndex.
                            if (result == null) {
                                result = new MteDict();
                                result.key = "array";
                                result.keyValue = new HashMap<String, Object>();
                            }
                            HashMap<String, Object> list = (HashMap<String, Object>)result.keyValue;
                            list.put("item" + itemIndex, parseDict(childNode));
                            itemIndex++;
                        }
                    }
                }
            }
        } finally {
            try {
                // The stream returned by openPlist is closed here whether or not the walk
                // succeeds.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Each element child gets the next itemN name, so indexes follow document order among element
     * children only; a null or non-element node yields an empty array node.
     */
    private final static Object parseArray(Node array) {
        MteDict result = null;
        HashMap<String, Object> list = new HashMap<String, Object>();
        if (array != null && array.getNodeType() == Node.ELEMENT_NODE) {
            NodeList subList = array.getChildNodes();
            int childCount = subList.getLength();
            Node childNode = null;
            int itemIndex = 0;
            for (int i=0; i<childCount; i++) {
                childNode = subList.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    String tagName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if (tagName.equals(TAG_DICT)) {
                        list.put("item" + itemIndex, parseDict(childNode));
                        itemIndex++;
                    } else if (tagName.equals(TAG_ARRAY)) {
                        list.put("item" + itemIndex, parseArray(childNode));
                        itemIndex++;
                    } else {
                        list.put("item" + itemIndex, parseCustomValue(tagName, textContent));
                        itemIndex++;
                    }
                }
            }
        }
        // Keyed with TAG_ARRAY, whose value "array" is what MteDict.objectForIndex tests for.
        result = new MteDict(TAG_ARRAY, list);
        return result;
    }

    /**
     * Values are stored under the text of the most recent key element. A value that comes before
     * any key goes under a null key, and a repeated key keeps only its last value.
     */
    private final static Object parseDict(Node dict) {
        MteDict result = null;
        NodeList subList = dict.getChildNodes();
        int childCount = subList.getLength();
        Node childNode = null;
        String key = null;
        HashMap<String, Object> list = new HashMap<String, Object>();
        if (childCount > 0) {
            for (int i=0; i<childCount; i++) {
                childNode = subList.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    String tagName = childNode.getNodeName();
                    String textContent = childNode.getTextContent();
                    if (tagName.equals(TAG_ARRAY)) {
                        list.put(key, parseArray(childNode));
                    } else if (tagName.equals(TAG_KEY)) {
                        // A key only names the next value; a key with no following value adds
                        // nothing.
                        key = textContent;
                    } else if (tagName.equals(TAG_DICT)) {
                        list.put(key, parseDict(childNode));
                    } else {
                        list.put(key, parseCustomValue(tagName, textContent));
                    }
                }
            }
        }
        // TAG_DICT gives the node key "dict", which makes MteDict.type() report TYPE_DICT.
        result = new MteDict(TAG_DICT, list);
        return result;
    }

    private static Object parseCustomValue(String tagName, final String textTontent) {
        Object value = null;
        // An empty tag name, or one that is a single space, gives null.
        if (isTextEmpty(tagName)) return null;
        String text = textTontent;
        if (tagName.equals(TAG_STRING)) {
            value = text;
        } else if (tagName.equals(TAG_INTEGER)) {
            try {
                // Integer.decode accepts a sign and hex or octal prefixes, so "0x10" gives 16 and
                // "010" gives 8; text that does not decode leaves null.
                value = Integer.decode(text);
            } catch (Exception e) {}
        } else if (tagName.equals(TAG_TRUE)) {
            value = new Boolean(true);
        } else if (tagName.equals(TAG_FALSE)) {
            value = new Boolean(false);
        } else if (tagName.equals(TAG_REAL)) {
            // Reals stay Strings; MteDict's float getters parse them when read.
            value = text;
        } else if (tagName.equals(TAG_DATA)) {
            // data类型不支持
        } else if (tagName.equals(TAG_DATE)) {
            value = strToDate(text);
        }
        // Any tag not matched above returns null.
        return value;
    }

    private static Date strToDate(String dateString) {
        // A trailing Z marks UTC. Removing T and Z turns the plist form yyyy-MM-ddTHH:mm:ssZ into
        // the pattern below. Without Z the default time zone is used, and text that does not match
        // gives null.
        boolean utc = dateString != null && dateString.endsWith("Z");
        if (dateString != null) {
            dateString = dateString.replace("T", " ");
            dateString = dateString.replace("Z", "");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        Date d = null;
        try {
            d = format.parse(dateString);
        } catch (ParseException e) {}
        return d;
    }

    private static boolean isTextEmpty(String str) {
        boolean result = false;
        // A single space counts as empty, but longer runs of whitespace do not.
        if (str == null || str.length() <= 0 || str.equals(" ")) {
            result = true;
        }
        return result;
    }

    private static boolean detectCrypt(InputStream inputStream) {
        // Starts as true, so a null stream, or one that is not parsable XML, is reported as
        // needing decryption.
        boolean result = true;
        if (inputStream != null) {
            try {
                // On success the document goes into the shared static field rather than being
                // returned.
                xmlDocument = xmlBuilder.parse(inputStream);
                result = false;
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // a successfully parsed stream stays open for the caller
                if (result) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private static InputStream openPlist(InputStream in, String plistPath, AssetManager assetsManager, boolean fromAssets) throws ParserConfigurationException {
        InputStream retInput = in;
        // The builder is built once. The feature flags turn off external entity and external DTD
        // loading, and a parser that lacks a feature just skips it.
        if (xmlBuilder == null) {
            DocumentBuilderFactory documentBuilderFactory = null;
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            xmlBuilder = documentBuilderFactory.newDocumentBuilder();

            documentBuilderFactory.setIgnoringComments(true);
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);
            documentBuilderFactory.setValidating(false);
        }

        // true means the plain XML attempt failed, and detectCrypt has already closed the stream.
        boolean isCrypt = detectCrypt(in);
        if (isCrypt) {
            String buffer = "";
            //解密读取plist文件
            try {
                if (fromAssets) {
                    // 读取assets中的plist文件
                    buffer = CryptUtil.deCryptFile2StringFromAssets(plistPath, false, assetsManager);
                } else {
                    // Decryption reads the file again by path rather than using the stream.
                    buffer = CryptUtil.deCryptFile2String(plistPath, false);
                }
                // A null or empty decrypted text leaves retInput as the original stream.
                if (buffer != null && buffer.length() > 0) {
                    retInput = new ByteArrayInputStream(buffer.getBytes("UTF-8"));
                }

                if (retInput != null) {
                    try {
                        // The document parsed from the decrypted text, encoded as UTF-8, replaces
                        // xmlDocument. A parse error closes the stream and returns null, and an
                        // IOException anywhere in decryption also gives null.
                        xmlDocument = xmlBuilder.parse(retInput);
                    } catch (SAXException e) {
                        e.printStackTrace();
                        retInput.close();
                        return null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return retInput;
    }
}
