/*
 * Turns CiTV request fields into single-element XML text and pulls the fields of reply lists back
 * out of XML text. Every request goes through build, which writes one element with the given
 * attribute pairs. Every reader goes through read, which collects the attribute maps of all
 * elements with one name, and then copies named attributes into tag objects. No state is kept
 * between calls, and each reader parses the whole text again for the list it returns.
 */
package android.ccdt.vod.citvVod.xmlparse;

import android.ccdt.vod.citvVod.xmlparse.tag.BaseTag;
import android.ccdt.vod.citvVod.xmlparse.tag.UserInfoTag;
import android.ccdt.vod.citvVod.xmlparse.tag.channelTag;
import android.ccdt.vod.citvVod.xmlparse.tag.parameterTag;
import android.ccdt.vod.citvVod.xmlparse.tag.programVoTag;
import android.ccdt.vod.citvVod.xmlparse.tag.zoneFreqInfoTag;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the CiTV requests and reads the replies. A request is one element whose attributes carry
 * its fields, e.g. {@code <userInfo mac=".." password=".." stbProvider=".." version=".." alias=".."/>}.
 * A reply is a {@code <message>} element whose attributes are the base tag (userId, token, areaCode,
 * resultCode, resultMessage, ttvURL, timeStamp, random) and whose children are its lists: {@code <channel>},
 * {@code <parameter>}, {@code <zoneFreqInfo>} and {@code <programVo>}, their fields as attributes.
 */
public class XmlParser {

	/**
	 * Log tag for read's parse failures.
	 */
	private static final String tag = "XmlParser";

	/**
	 * Each request method passes name/value pairs to build; a null value drops that attribute, so
	 * a null ip yields a timestamp element that carries only mac.
	 */
	public String requestTimestampsString(String mac, String ip) throws IOException {
		return build("timestamp", "mac", mac, "ip", ip);
	}

	public String requestUserInfoString(UserInfoTag info) throws IOException {
		return build("userInfo", "mac", info.getMac(), "password", info.getPassword(),
				"stbProvider", info.getStbProvider(), "version", info.getVersion(), "alias", info.getAlias());
	}

	public String requestBaseInfoString(BaseTag base) throws IOException {
		return build("baseInfo", "userId", base.getUserId(), "token", base.getToken(),
				"userSign", base.getUserSign(), "version", base.getVersion());
	}

	public String requestTimeShiftURL(String userId, String channelId, String startTime, String ver) throws IOException {
		return build("timeShiftURL", "userId", userId, "channelId", channelId, "startTime", startTime, "version", ver);
	}

	public String requestTVPrograms(String userId, String channelId, String ver) throws IOException {
		return build("tvPrograms", "userId", userId, "channelId", channelId, "version", ver);
	}

	/** The reply's base element, or null when the text holds none. */
	public BaseTag readChannelXml_BaseTag(String xml) {
		// Only the first message element is used; if the text holds several, the later ones are
		// ignored.
		List<Map<String, String>> found = read(xml, "message");
		if (found.isEmpty()) {
			return null;
		}
		Map<String, String> a = found.get(0);
		BaseTag base = new BaseTag();
		// An attribute missing from the element gives null through Map.get, so the matching field
		// is set to null.
		base.setUserId(a.get("userId"));
		base.setToken(a.get("token"));
		base.setAreaCode(a.get("areaCode"));
		base.setResultCode(a.get("resultCode"));
		base.setResultMessage(a.get("resultMessage"));
		base.setTtvURL(a.get("ttvURL"));
		base.setTimeStamp(a.get("timeStamp"));
		base.setRandom(a.get("random"));
		return base;
	}

	public List<channelTag> readChannelXml_channelTag(String xml) {
		List<channelTag> list = new ArrayList<channelTag>();
		// One channelTag per channel element at any depth, in document order. Text that fails to
		// parse gives the channels read before the failure, or an empty list.
		for (Map<String, String> a : read(xml, "channel")) {
			channelTag ch = new channelTag();
			ch.setBroadcastIp(a.get("broadcastIp"));
			ch.setBroadcastPort(a.get("broadcastPort"));
			ch.setChannelId(a.get("channelId"));
			ch.setChannelName(a.get("channelName"));
			ch.setOrderFlag(a.get("orderFlag"));
			ch.setServiceId(a.get("serviceId"));
			ch.setTsid(a.get("tsid"));
			ch.setTtvFlag(a.get("ttvFlag"));
			list.add(ch);
		}
		return list;
	}

	public List<parameterTag> readChannelXml_parameterTag(String xml) {
		List<parameterTag> list = new ArrayList<parameterTag>();
		for (Map<String, String> a : read(xml, "parameter")) {
			parameterTag p = new parameterTag();
			p.setCode(a.get("code"));
			p.setGroupSeq(a.get("groupSeq"));
			p.setKey(a.get("key"));
			p.setValue(a.get("value"));
			list.add(p);
		}
		return list;
	}

	public List<zoneFreqInfoTag> readChannelXml_zoneFreqInfoTag(String xml) {
		List<zoneFreqInfoTag> list = new ArrayList<zoneFreqInfoTag>();
		for (Map<String, String> a : read(xml, "zoneFreqInfo")) {
			zoneFreqInfoTag z = new zoneFreqInfoTag();
			z.setFrequence(a.get("frequence"));
			z.setQamMode(a.get("qamMode"));
			z.setSymbolRate(a.get("symbolRate"));
			list.add(z);
		}
		return list;
	}

	public List<programVoTag> readChannelXml_programVoTag(String xml) {
		List<programVoTag> list = new ArrayList<programVoTag>();
		for (Map<String, String> a : read(xml, "programVo")) {
			programVoTag p = new programVoTag();
			p.setChannelId(a.get("channelId"));
			p.setProgramId(a.get("programId"));
			p.setProgramName(a.get("programName"));
			p.setStartTime(a.get("startTime"));
			p.setEndTime(a.get("endTime"));
			list.add(p);
		}
		return list;
	}

	/** One element named name with the given attribute name/value pairs; null values are left out. */
	private static String build(String name, String... attributes) throws IOException {
		XmlSerializer out = Xml.newSerializer();
		StringWriter text = new StringWriter();
		out.setOutput(text);
		// The declaration names UTF-8, and the null standalone argument leaves the standalone
		// attribute out.
		out.startDocument("UTF-8", null);
		out.startTag(null, name);
		// attributes must have an even length, each name followed by its value; an odd length
		// makes attributes[i + 1] run past the end on the last name.
		for (int i = 0; i < attributes.length; i += 2) {
			if (attributes[i + 1] != null) {
				out.attribute(null, attributes[i], attributes[i + 1]);
			}
		}
		out.endTag(null, name);
		out.endDocument();
		return text.toString();
	}

	/** The attributes of every element named name in xml, in document order; none when xml does not parse. */
	private static List<Map<String, String>> read(String xml, String name) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		try {
			XmlPullParser in = Xml.newPullParser();
			in.setInput(new StringReader(xml));
			// Every event is walked to the end of the document, so matching elements are found at
			// any depth, whether nested in each other or not.
			for (int ev = in.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = in.next()) {
				if (ev == XmlPullParser.START_TAG && name.equals(in.getName())) {
					Map<String, String> a = new HashMap<String, String>();
					for (int i = 0; i < in.getAttributeCount(); i++) {
						a.put(in.getAttributeName(i), in.getAttributeValue(i));
					}
					found.add(a);
				}
			}
		} catch (Exception e) {
			// Any parse or I/O exception is logged and ends the walk. Maps already collected are
			// still returned, so a reply cut off midway yields its leading elements.
			Log.e(tag, "reply is not readable: " + e.getMessage());
		}
		return found;
	}
}
