/*
 * Builds and sends requests from this device to a TSG portal server and returns either a URL
 * string or the raw reply stream. Each public entry point first calls organizehttpClientInfo,
 * which fills static caches with the server address (from the VOD content provider), the MAC
 * address (from a system property) and the IP and gateway (from DHCP). It then posts an XML body
 * with device headers through httpRequest. For time-shift, takeURLString parses the reply with SAX
 * and pulls out the access-url attribute. All of this state is static and shared, so the public
 * methods are synchronized on the class and the private helpers are only reached from them.
 */
package android.ccdt.vod.sihuaVod.utils;

import android.ccdt.net.EthernetHelper;
import android.ccdt.utils.DvbLog;
import android.ccdt.vod.sihuaVod.provider.VodContentProviderHelper;
import android.ccdt.vod.sihuaVod.provider.VodPrograms;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.DhcpInfoInternal;
import android.os.SystemProperties;
import android.text.format.DateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class TsgCommunicate {

	/** DvbLog **/
	private static final DvbLog sLog = new DvbLog(TsgCommunicate.class);

    /**
     * System property that must read exactly "ok" before httpRequest will open a connection.
     */
    private static final String DHCP_VALID_PROP = "dhcp.eth0.result";
	/** HTTP URL prefix **/
	private static final String mHttp = "http://";

	/** TSG Address **/
	private static String mTsgAddr = null;

	/** Response URL parsed from the server reply **/
	private static String mResponseURLString = null;

	/** Http client Object **/
	private static HttpClient mHttpClient = null;

    /**
     * System property holding the smart card serial; every reader drops its final character before
     * use.
     */
    private static final String SMART_CARD_NUMBER = "persist.sys.cas.serialnumber";

    private static final String INVAILD_ADDRESS = "0.0.0.0:0";

    private static final String PROP_MAC = "Mac";
    /**
     * Null default for the MAC lookup, so an unset property is seen as null by getLoaclMacAddress.
     */
    private static final String PROP_NUKNOW = null;

    /** Local host IP address **/
    private static String loaclHostIpAddr = null;

    /** Local host MAC address **/
    private static String localHostMacAddr = null;

    /** Local Gateway address **/
    private static String localGatewayAddr = null;

	/**
	 * Only formats a GET-style portal URL with device parameters and performs no network I/O; the
	 * result of organizehttpClientInfo is not checked, so any field not yet collected is
	 * concatenated as the text null.
	 */
	public static final synchronized String getIndexUrlString(final ContentResolver resolver, String indexAddr) {
		if ((indexAddr == null) || (resolver == null)) {
			sLog.LOGE("getIndexUrlString(), invalid indexAddr[" + indexAddr + "] resolver[" + resolver + "]");
			return null;
		}

		/** Collect TSG address and local MAC/IP info. **/
		organizehttpClientInfo(resolver);

        // Serial numbers have their last character removed, e.g. "123456" becomes "12345"; an
        // empty property stays empty.
        String socId = SystemProperties.get(SMART_CARD_NUMBER, "");
        if (socId.length() > 0) {
            socId = socId.substring(0, socId.length() - 1);
        }

        sLog.LOGD("getIndexUrlString(), serial number = " + socId);
        String requestUrl = mHttp + indexAddr + "/portal/" + "?&X-STB-MODE=BCM-7231" +
                            "&X-STB-IS-HD=1" +
                            "&X-STB-ID=00000000000000001" +
                            "&X-STB-MAC=" + localHostMacAddr +
                            "&X-STB-SC-SERIAL=" + socId +
                            "&X-STB-ACCOUNT=" + socId +
                            "&X-APP-BROWSER-VERSION=7.12" +
                            "&X-APP-BROWSER-SIZE=1280*720" +
                            "&X-APP-RTSP-VERSION=2.0" +
                            "&X-NET-ID=" + localGatewayAddr +
                            "&X-NET-IP=" + loaclHostIpAddr +
                            "&X-NET-SG=0" +
                            "&X-NET-TYPE=IP";
		sLog.LOGI("getIndexUrlString(), request url = " + requestUrl);
		return requestUrl;
	}

	/**
	 * Returns the reply body of a GetChannels request unparsed, or null when the resolver is null,
	 * the client info cannot be gathered or the network is down. The stream belongs to the shared
	 * HttpClient, so it must be fully read before the next request, because httpRequest shuts down
	 * the previous client's connection manager.
	 */
	public static final synchronized InputStream getProgramListStream(final ContentResolver resolver)
	        throws TsgCommunicateException {
	    InputStream inputStream = null;
	    String socId = null;

        if (resolver == null) {
            sLog.LOGE("getProgramList(), invalid resolver object!");
            return inputStream;
        }

        if (!organizehttpClientInfo(resolver)) {
            sLog.LOGE("getProgramList(), init http client info failed!");
            return inputStream;
        }

        socId = SystemProperties.get(SMART_CARD_NUMBER, "");
        sLog.LOGD("getProgramListStream(), ca card serial number = " + socId);
        if (socId.length() > 0) {
            socId = socId.substring(0, socId.length() - 1);
        }

        String requestUrl = mHttp + mTsgAddr + "/portal/" + "GetChannels";
        String xmlRequest = "<?xml version='1.0' encoding='UTF-8' ?>\r\n" +
                            "<GetChannels portalId='1' " +
                            "client='" + socId + "' " +
                            "account='" + socId + "' " +
                            "languageCode='zh-cn' " +
                            "regionCode='' " +
                            "startAt='' " +
                            "profile='' "+
                            "maxItems=''/>";


        inputStream = httpRequest(requestUrl, xmlRequest);
	    return inputStream;
	}

	/**
	 * Converts epoch milliseconds into the 14-character year-to-second text the XML request
	 * expects, then delegates to the String overload.
	 */
	public static final synchronized String timeShiftRequest(final ContentResolver resolver,
	                                                         int serviceId,
	                                                         long calendarMills)
	        throws TsgCommunicateException {
        CharSequence sb = DateFormat.format("yyyyMMddkkmmss", new Date(calendarMills));
        String sDate = String.valueOf(sb);
        sLog.LOGI("timeShiftRequest = " + sDate);
        return timeShiftRequest(resolver, serviceId, sDate);
	}

	/**
	 * Resolves serviceId to a channel ID through the program view, posts ChannelSelectionStart and
	 * returns the access-url attribute of the reply, or null on any lookup or parse failure.
	 * Network failures are thrown as TsgCommunicateException rather than returned as null.
	 */
	public static final synchronized String timeShiftRequest(final ContentResolver resolver,
	                                                         int serviceId,
	                                                         String startDateTime)
	        throws TsgCommunicateException {
	    String responseURLString = null;
	    InputStream inputStream = null;

        if (resolver == null) {
            sLog.LOGE("timeShiftRequest(), invalid resolver object!");
            return null;
        }

        if (!organizehttpClientInfo(resolver)) {
            sLog.LOGE("timeShiftRequest(), init http client info failed!");
            return null;
        }

        String socId = SystemProperties.get(SMART_CARD_NUMBER, "");
        if (socId.length() > 0) {
            socId = socId.substring(0, socId.length() - 1);
        }

        // Get channel ID from the program view.
        int channelID = -1;
        Cursor cur = null;
        try {
            String whereStr = "serviceId = ?";
            String[] selectionArgs = new String[] {
                serviceId + ""
            };
            // The serviceId is passed as a bound argument, so its decimal text is matched against
            // the serviceId column.
            cur = resolver.query(VodPrograms.ProviderUri.View_Programs, null, whereStr, selectionArgs, null);
            if ((cur != null) && cur.moveToFirst()) {
                // Only the first matching row is used; later rows with the same serviceId are
                // ignored.
                channelID = cur.getInt(cur.getColumnIndex("channelID"));
            }
        } catch (Exception e) {
            sLog.LOGE("timeShiftRequest(), query channel failed with exception! serviceId = "
                    + serviceId);
            // Returning inside catch still runs the finally block, so the cursor is closed on this
            // path too.
            return null;
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        if (channelID == -1) {
            sLog.LOGE("timeShiftRequest(), query channel failed! serviceId = "
                    + serviceId);
            return null;
        }

        String requestUrl = mHttp + mTsgAddr + "/portal/" + "ChannelSelectionStart";
        String xmlRequest = "<?xml version='1.0' encoding='UTF-8' ?>\r\n" +
                            "<ChannelSelectionStart portalId='1' " +
                            "client='" + socId + "' " +
                            "account='" + socId + "' " +
                            "channelId='" + channelID + "' " +
                            "startDateTime='" + startDateTime + "'/>";

        // A null stream (network not ready) is passed on; takeURLString then returns null.
        inputStream = httpRequest(requestUrl, xmlRequest);
        responseURLString = takeURLString(inputStream);

	    return responseURLString;
	}

	/**
	 * Posts xmlString to requestUrl and returns the response body stream, or null when an argument
	 * is null or DHCP has not reported "ok". Every transport error is wrapped in
	 * TsgCommunicateException, so callers see one exception type.
	 */
	private static final InputStream httpRequest(String requestUrl, String xmlString)
	        throws TsgCommunicateException {
	    InputStream inputStream = null;
        if ((requestUrl == null) || (xmlString == null)){
            sLog.LOGE("httpRequest(), invalid requestUrl[" + requestUrl + "] xmlString[" + "xmlString[" + xmlString + "]");
            return inputStream;
        }
        String valid = SystemProperties.get(DHCP_VALID_PROP, null);
        if ((valid == null) || (!valid.equals("ok"))) {
            sLog.LOGE("invalid network status!");
            return inputStream;
        }
        if (mHttpClient != null) {
            // Releases the client from the previous call before replacing it; this also ends any
            // stream still open from that call.
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }

        BasicHttpParams httpParams = new BasicHttpParams();
        // Connection attempts give up after 1000 ms and a blocked read after 2000 ms, so a dead
        // server fails within a few seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 2000);
        /**
         * Register schemes for http and https.
         */
        SchemeRegistry schreg = new SchemeRegistry();
        schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schreg.register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
        new ThreadSafeClientConnManager(httpParams, schreg);
        // The client is built from the same timeout parameters, so both limits apply to this
        // request.
        mHttpClient = new DefaultHttpClient(httpParams);
        try {
            sLog.LOGI("requestUrl = " + requestUrl);
            String socId = SystemProperties.get(SMART_CARD_NUMBER, "");
            if (socId.length() > 0) {
                socId = socId.substring(0, socId.length() - 1);
            }
            sLog.LOGD("httpRequest(), serial number = " + socId);

            HttpPost httpPost = new HttpPost(requestUrl);
            httpPost.addHeader(HttpHeaderInfo.X_STB_MODE, "NEC-61325");
            httpPost.addHeader(HttpHeaderInfo.X_STB_IS_HD, "1");
            httpPost.addHeader(HttpHeaderInfo.X_STB_ID, "00000000000000001");
            // These header values come from the static caches filled by organizehttpClientInfo, so
            // that call must run first.
            httpPost.addHeader(HttpHeaderInfo.X_STB_MAC, localHostMacAddr);
            httpPost.addHeader(HttpHeaderInfo.X_STB_SC_SERIAL, socId);
            httpPost.addHeader(HttpHeaderInfo.X_STB_ACCOUNT, socId);
            httpPost.addHeader(HttpHeaderInfo.X_APP_BROWSER_VERSION, "7.12");
            httpPost.addHeader(HttpHeaderInfo.X_APP_BROWSER_SIZE, "1280*720");
            httpPost.addHeader(HttpHeaderInfo.X_APP_RTSP_VERSION, "2.0");
            httpPost.addHeader(HttpHeaderInfo.X_NET_ID, localGatewayAddr);
            httpPost.addHeader(HttpHeaderInfo.X_NET_IP, loaclHostIpAddr);
            httpPost.addHeader(HttpHeaderInfo.X_NET_SG, "0");
            httpPost.addHeader(HttpHeaderInfo.X_NET_TYPE, "IP");
            httpPost.addHeader("Content-Type", "txt/xml");
            // getBytes() with no argument uses the platform default charset to encode the XML
            // body.
            HttpEntity entity = new ByteArrayEntity(xmlString.getBytes());
            httpPost.setEntity(entity);
            HttpResponse httpR = mHttpClient.execute(httpPost);
            System.out.println(httpR);
            // The stream is returned without checking the HTTP status code, so an error page is
            // handed to the caller like a normal reply.
            inputStream = httpR.getEntity().getContent();
        } catch (ClientProtocolException e) {
            throw new TsgCommunicateException("Network Error[ClientProtocolException]! " + e.getMessage());
        } catch (IOException e) {
            throw new TsgCommunicateException("Network Error[IOException] ! " + e.getMessage());
        } catch (Exception e) {
            throw new TsgCommunicateException("Network Error[Exception] ! " + e.getMessage());
        }

	    return inputStream;
	}

	/**
	 * Parses the reply with SAX and returns the first attribute named access-url on a
	 * ChannelSelectionStartResponse element, or null. The value goes through the static
	 * mResponseURLString, which startDocument resets for each parse. The stream is always closed
	 * in the finally block, whether or not parsing succeeds.
	 */
	private static final String takeURLString(final InputStream is) {
		if (is == null) {
			sLog.LOGE("takeURL(), invalid input stream!");
			return null;
		}
		try {
			// New instance of SAX.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is needed so localName, used to match element and attribute
			// names below, is filled in.
			spf.setNamespaceAware(true);
			InputStream inputStream = is;
			// Create SAX parser.
			SAXParser sp = spf.newSAXParser();

			// Parse XML file.
			sp.parse(inputStream, new DefaultHandler() {
			    private static final String Note_NavServerResponse = "NavServerResponse";
			    private static final String Note_ChannelSelectionStartResponse = "ChannelSelectionStartResponse";

				// Holds the attribute names to look for; startDocument seeds it with the single
				// key access-url.
				ContentValues values = new ContentValues();
				private String elementName = "";

				@Override
				public void characters(char[] ch, int start, int length)
						throws SAXException {
				}

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					elementName = localName;
					// A NavServerResponse element is the server's error reply; all of its
					// attributes are joined into one log line, e.g. "code: 500 message: busy ".
					if (Note_NavServerResponse.equals(elementName)) {
					    sLog.LOGE("takeURL(), http request failed!");
					    String strErrorMsg = "";
					    for (int i = 0; i < attributes.getLength(); i++) {
					        strErrorMsg += attributes.getLocalName(i) + ": " + attributes.getValue(i) + " ";
					    }
                        sLog.LOGE(strErrorMsg);
					}
					if (Note_ChannelSelectionStartResponse.equals(elementName)) {
						for (int i = 0; i < attributes.getLength(); i++) {
						    sLog.LOGI("name = " + attributes.getLocalName(i) + ", value = " + attributes.getValue(i));
						    // containsKey matches only names seeded in startDocument, so with the
						    // single key the first access-url attribute wins and later attributes
						    // are skipped.
						    if (values.containsKey(attributes.getLocalName(i))) {
						        mResponseURLString = attributes.getValue(i);
                                return;
						    }
						}
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					elementName = "";
				}

				@Override
				public void startDocument() throws SAXException {
				    values.clear();
					// putNull adds the key without a value; only the key's presence is used in
					// startElement.
					values.putNull("access-url");
					// Clears any URL left from an earlier parse, so a reply without access-url
					// yields null.
					mResponseURLString = null;
				}

				@Override
				public void endDocument() throws SAXException {
					// Closing here and again in the finally block means the stream is closed at
					// least once, even when parsing stops early.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					values.clear();
				}

			});
		} catch (Throwable t) {
			// Any parse or I/O failure is swallowed here; the method then returns whatever
			// mResponseURLString holds.
			t.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mResponseURLString == null) {
			sLog.LOGE("takeURL(), get response url failed!");
		}
		sLog.LOGI("mResponseURLString: " + mResponseURLString);
		return mResponseURLString;
	}

    /**
     * Header names sent on every portal POST, matching the query parameter names in
     * getIndexUrlString.
     */
    private static final class HttpHeaderInfo {
        public static final String X_STB_MODE = "X-STB-MODE";
        public static final String X_STB_IS_HD = "X-STB-IS-HD";
        public static final String X_STB_ID = "X-STB-ID";
        public static final String X_STB_MAC = "X-STB-MAC";
        public static final String X_STB_SC_SERIAL = "X-STB-SC-SERIAL";
        public static final String X_STB_ACCOUNT = "X-STB-ACCOUNT";
        public static final String X_APP_BROWSER_VERSION = "X-APP-BROWSER-VERSION";
        public static final String X_APP_BROWSER_SIZE = "X-APP-BROWSER-SIZE";
        public static final String X_APP_RTSP_VERSION = "X-APP-RTSP-VERSION";
        public static final String X_NET_ID = "X-NET-ID";
        public static final String X_NET_IP = "X-NET-IP";
        public static final String X_NET_SG = "X-NET-SG";
        public static final String X_NET_TYPE = "X-NET-TYPE";
    };

    /**
     * Runs the three lookups in order and stops at the first failure. Each lookup keeps its cached
     * value once valid, so only the first successful call does real work.
     */
    private static boolean organizehttpClientInfo(final ContentResolver resolver) {
        if (!getTsgServerAddress(resolver)) {
            return false;
        }
        if (!getLoaclMacAddress()) {
            return false;
        }
        if (!getLocalIpAddress(resolver)) {
            return false;
        }
        return true;
    }

    private static boolean getLocalIpAddress(final ContentResolver resolver) {
        try {
            if ((loaclHostIpAddr == null) ||
                (localGatewayAddr == null) ||
                loaclHostIpAddr.equals("0.0.0.0") ||
                localGatewayAddr.equals("0.0.0.0")) {
                DhcpInfoInternal dhcpInfo = null;
                // The DHCP server address, not a route, is stored as the gateway value.
                dhcpInfo = EthernetHelper.getDhcpInfo();
                if (dhcpInfo == null) {
                    sLog.LOGE("getLocalIpAddress(), get local etiernet info failed!");
                    return false;
                }
                if (dhcpInfo.ipAddress == null) {
                    sLog.LOGE("getLocalIpAddress(), get local ip address failed!");
                    // The placeholder makes the next call retry instead of reusing a bad value.
                    loaclHostIpAddr = "0.0.0.0";
                    return false;
                }
                try {
                    sLog.LOGI("getLocalIpAddress(), info.mIp = " + dhcpInfo.ipAddress);
                    loaclHostIpAddr = ipAddrToHexString(dhcpInfo.ipAddress);
                } catch (Exception e) {
                    sLog.LOGE("format local address failed! " + e.getMessage());
                    return false;
                }
                if (dhcpInfo.serverAddress == null) {
                    sLog.LOGE("getLocalIpAddress(), get local gateway address failed!");
                    localGatewayAddr = "0.0.0.0";
                    return false;
                }
                try {
                    sLog.LOGI("getLocalIpAddress(), info.mRoute = " + dhcpInfo.serverAddress);
                    localGatewayAddr = ipAddrToHexString(dhcpInfo.serverAddress);
                } catch (Exception e) {
                    sLog.LOGE("format default gateway failed! " + e.getMessage());
                    return false;
                }
            }
            sLog.LOGI("getLocalIpAddress(), ipaddress[" + loaclHostIpAddr + "] gateway[" + localGatewayAddr + "]");
        } catch (Exception e) {
            sLog.LOGE("get local ip address fail with exception!" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Reads the MAC only once; after success the cached value is reused.
     */
    private static boolean getLoaclMacAddress() {
        try {
            if (localHostMacAddr == null) {
                String macAddr = SystemProperties.get(PROP_MAC, PROP_NUKNOW);
                if (macAddr == null) {
                    sLog.LOGE("getLoaclMacAddress(), get mac address failed!");
                    return false;
                }
                // The address must split into exactly six colon-separated parts, e.g.
                // "00:11:22:33:44:55", which becomes "001122334455".
                String[] addressStr = macAddr.split("\\:");;
                if (addressStr.length != 6) {
                    sLog.LOGE("getLoaclMacAddress(), failed!");
                    return false;
                }
                localHostMacAddr = "";
                for (int i = 0; i < addressStr.length; i++) {
                    localHostMacAddr += addressStr[i];
                }
            }
            sLog.LOGI("getLoaclMacAddress(), localHostMacAddr:" + localHostMacAddr);
        } catch (Exception e) {
            sLog.LOGE("getLoaclMacAddress(), faild with exception!" + e.getMessage());
            return false;
        }
        return true;
    }

	/**
	 * Loads the server address from the VodInfo table only when none is cached or the cached value
	 * is the invalid one, and joins the IPv4 and port columns with a colon.
	 */
	private static boolean getTsgServerAddress(final ContentResolver resolver) {
		sLog.LOGD("getTsgServerAddress(), old TSG server address:" + mTsgAddr);
		if ((mTsgAddr == null) || mTsgAddr.equals(INVAILD_ADDRESS)) {
			Cursor cur = null;
			try {
                String whereStr = "_id = ?";
                String[] selectionArgs = new String[] {
                    "" + (VodContentProviderHelper.getVodConfigMode() + 1)
                }; 
				cur = resolver.query(VodPrograms.ProviderUri.Table_VodInfo,
						             null,
						             whereStr,
						             selectionArgs,
						             null);
				if ((cur != null) && cur.moveToFirst()) {
					mTsgAddr = cur.getString(cur.getColumnIndex("TsgAddr_Ipv4"))
								+ ":"
								+ cur.getString(cur.getColumnIndex("TsgProt"));
					// The invalid value stays cached, but the check at the top of this method sees
					// it and queries again on the next call.
					if (mTsgAddr.equals(INVAILD_ADDRESS)) {
	                    sLog.LOGE("getTsgServerAddress(), invalid address[" + mTsgAddr + "]");
		                return false;
		            }
				}
				else {
	                sLog.LOGW("getTsgServerAddress(), failed!");
	                return false;
				}
			} catch (Exception e) {
			    sLog.LOGE("getProgramList(), failed with exception!" + e.getMessage());
				return false;
			} finally {
                if (cur != null) {
                    cur.close();
                    cur = null;
                }
			}
		}
        sLog.LOGD("getTsgServerAddress(), new TSG server address:" + mTsgAddr);
		return true;
	}

    /**
     * Thrown only by the network path in httpRequest; the constructor is package-private, so only
     * code in this package can create one.
     */
    public static final class TsgCommunicateException extends Exception {
        private static final long serialVersionUID = 5909263576385831667L;

        TsgCommunicateException(String detailMessage) {
            super(detailMessage);
        }
    }

    private static String ipAddrToHexString(String ipStr) throws UnknownHostException {
        try {
            String[] addressStr = ipStr.split("\\.");
            if (addressStr.length != 4) {
                sLog.LOGE("ipAddrToHexString(), failed!");
                return null;
            }
            // Shifts bind tighter than |, so each octet lands in its own byte; a first octet of
            // 128 or more makes the int negative, but toHexString prints it as unsigned, e.g.
            // "c0a8010a".
            int ip = Integer.parseInt(addressStr[0]) << 24 |
                     Integer.parseInt(addressStr[1]) << 16 |
                     Integer.parseInt(addressStr[2]) << 8 |
                     Integer.parseInt(addressStr[3]);
            return Integer.toHexString(ip);
        } catch (NumberFormatException nfe) {
            // A part that is not a number is reported as UnknownHostException carrying the
            // original string.
            throw new UnknownHostException(ipStr);
        }
    }

}
