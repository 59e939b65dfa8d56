/*
 * Holds a DOM of one manifest, parsed in the constructor. The getters read attributes of the root
 * element, and the add methods append component elements to the DOM in memory. Nothing reaches the
 * file until save() writes the whole document back through an identity Transformer. format() is
 * separate and static: it reads the file as text, rebuilds it in formatXml with a single
 * pull-parser pass, and writes the result back. formatXml holds text between tags in a buffer.
 * When the next tag or comment arrives, it decides whether that text goes on the open tag's line
 * or on a line of its own.
 */
package com.s1243808733.aide.util;

import android.content.Context;
import android.util.Xml;

import com.blankj.utilcode.util.FileIOUtils;
import com.s1243808733.util.EscapeUtils;
import com.s1243808733.util.Toasty;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A project's AndroidManifest.xml, read into memory: its package and version, and the components
 * of its application, which save() writes back. format() lays out a manifest file: one element a
 * line, indented by four spaces, the attributes of an element with more than one attribute each on
 * its own line.
 */
public class AndroidManifestRead {

    private final File mFile;
    private final Document mDocument;

    /**
     * Parsing throws for a missing or malformed file, so a built instance always holds a document.
     */
    public AndroidManifestRead(File file) throws Exception {
        mFile = file;
        mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    public String getPackage() {
        // DOM getAttribute gives "" when the attribute is missing, so a manifest with no package
        // yields "".
        return mDocument.getDocumentElement().getAttribute("package");
    }

    /**
     * Null when the manifest has no android:versionName.
     */
    public String getVersionName() {
        // The default factory is not namespace-aware, so "android:versionName" matches the
        // attribute by its name as written.
        String versionName = mDocument.getDocumentElement().getAttribute("android:versionName");
        return versionName.length() == 0 ? null : versionName;
    }

    /**
     * 0 when the manifest has no android:versionCode.
     */
    public long getVersionCode() {
        String versionCode = mDocument.getDocumentElement().getAttribute("android:versionCode");
        // Spaces around the number are tolerated. A value that is not a number makes parseLong
        // throw NumberFormatException.
        return versionCode.length() == 0 ? 0 : Long.parseLong(versionCode.trim());
    }

    public void addActivity(ManifestComponent info) {
        addComponent("activity", info);
    }

    public void addService(ManifestComponent info) {
        addComponent("service", info);
    }

    public void addReceiver(ManifestComponent info) {
        addComponent("receiver", info);
    }

    /**
     * Appends the component to the application element, which is made when the manifest has none.
     */
    private void addComponent(String tag, ManifestComponent info) {
        // getElementsByTagName searches all descendants in document order, so item(0) is the first
        // application element anywhere under the root.
        Element manifest = mDocument.getDocumentElement();
        NodeList applications = manifest.getElementsByTagName("application");
        Element application;
        if (applications.getLength() == 0) {
            application = mDocument.createElement("application");
            manifest.appendChild(application);
        } else {
            application = (Element) applications.item(0);
        }
        Element component = mDocument.createElement(tag);
        // Only android:name is set on the new element.
        component.setAttribute("android:name", info.name);
        application.appendChild(component);
    }

    public void save() throws Exception {
        // No indent property is set, so the document is written out as it stands. format() is what
        // lays it out.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        transformer.transform(new DOMSource(mDocument), new StreamResult(mFile));
    }

    /**
     * Lays out the manifest file in place; with showToast a toast says so.
     */
    public static void format(Context context, File file, boolean showToast) throws Exception {
        // A failed read throws before anything is written, so the file is never replaced with
        // empty text.
        String xml = FileIOUtils.readFile2String(file);
        if (xml == null) {
            throw new IOException("Cannot read " + file);
        }
        FileIOUtils.writeFileFromString(file, formatXml(xml));
        if (showToast) {
            Toasty.success(Utils.isCN() ? "已格式化" : "Formatted").show();
        }
    }

    static String formatXml(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Names are kept as written ("android:name"), and xmlns declarations as attributes.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        // The output always starts with this declaration. The input's own declaration, doctype and
        // processing instructions are left out by the event filter below.
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        StringBuilder text = new StringBuilder();
        // Number of elements currently open; each level indents by four spaces.
        int depth = 0;
        // tagOpen: a start tag is written up to its attributes; inline: text follows it on its line.
        boolean tagOpen = false;
        boolean inline = false;
        // nextToken is used instead of next so that comments, entity references, CDATA and
        // whitespace are reported as their own events.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.nextToken()) {
            if (event == XmlPullParser.TEXT || event == XmlPullParser.IGNORABLE_WHITESPACE) {
                // getText gives the characters unescaped, so they are escaped again before output.
                text.append(EscapeUtils.XML.escapeText(parser.getText()));
                continue;
            }
            if (event == XmlPullParser.ENTITY_REF) {
                // An entity reference is written back as the same &name; and is not expanded.
                text.append('&').append(parser.getName()).append(';');
                continue;
            }
            if (event == XmlPullParser.CDSECT) {
                text.append("<![CDATA[").append(parser.getText()).append("]]>");
                continue;
            }
            // Other events are skipped, and any buffered text waits for the next tag.
            if (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG && event != XmlPullParser.COMMENT) {
                continue;
            }
            // Text since the last tag is trimmed. Text that is only whitespace disappears, which
            // drops the source's own indentation.
            String content = text.toString().trim();
            text.setLength(0);
            if (content.length() > 0) {
                // Text right after a start tag shares its line. For <string name="a">Hi</string>,
                // the tag waits as <string name="a", the text closes it with '>' and sets inline,
                // and the end tag follows on the same line.
                if (tagOpen) {
                    out.append('>');
                    tagOpen = false;
                    inline = true;
                } else {
                    // Text after a child element or a comment goes on its own line at the current
                    // depth.
                    newLine(out, depth);
                }
                out.append(content);
            }
            if (event == XmlPullParser.END_TAG) {
                // Depth drops before the end tag is written, so the end tag lines up with its
                // start tag.
                depth--;
                if (tagOpen) {
                    // An element with no content closes itself, e.g. <uses-permission
                    // android:name="x" />.
                    out.append(" />");
                } else {
                    if (!inline) {
                        newLine(out, depth);
                    }
                    out.append("</").append(parser.getName()).append('>');
                }
                tagOpen = false;
                inline = false;
                continue;
            }
            // A start tag still waiting is closed before a child or comment is written.
            if (tagOpen) {
                out.append('>');
            }
            tagOpen = false;
            inline = false;
            newLine(out, depth);
            if (event == XmlPullParser.COMMENT) {
                out.append("<!--").append(parser.getText()).append("-->");
                continue;
            }
            out.append('<').append(parser.getName());
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                // A single attribute stays on the tag's line. With two or more, each goes on its
                // own line one level deeper than the tag.
                if (count > 1) {
                    newLine(out, depth + 1);
                } else {
                    out.append(' ');
                }
                out.append(parser.getAttributeName(i)).append("=\"").append(EscapeUtils.XML.escapeText(parser.getAttributeValue(i))).append('"');
            }
            tagOpen = true;
            depth++;
        }
        // The output ends with a newline.
        return out.append('\n').toString();
    }

    /**
     * Writes a newline, then four spaces per depth level; depth 2 gives eight spaces.
     */
    private static void newLine(StringBuilder out, int depth) {
        out.append('\n');
        for (int i = 0; i < depth; i++) {
            out.append("    ");
        }
    }
}
