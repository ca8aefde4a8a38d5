/*
 * Fetches a DVB service list over HTTP and rewrites the program database from it. onCheckUpdate
 * posts the stored NIT version to a URL held in system settings and hands the response stream to
 * XmlParserAndDbSaver. That object's SAX callbacks buffer one row per element in per-table
 * vectors. Then, while the program database lock is held, saveData deletes and refills the tables
 * in dependency order: transponders first, then programs and bouquets, then mapping, NVOD and icon
 * rows that point at their generated keys. Icons missing from the local folder are downloaded, and
 * their paths are written back. parserData must run before saveData on the same instance, because
 * the vectors are the only state they share.
 */
package android.ccdt.dowloader;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.StServiceIdent;
import android.ccdt.dvb.provider.DvbSystem;
import android.ccdt.dvb.provider.Program;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Downloader whose update check is a single HTTP POST; the prepare and reset hooks only log and
 * return 0.
 */
class ServiceListDownloader_CCDT extends ServiceListDownloader {

	public ServiceListDownloader_CCDT(Context content) {
		super(content);
	}

	@Override
	protected int onPrepare() {
		sLog.LOGD("onPrepare(), enter.");
		return 0;
	}

	@Override
	protected int onReset() {
		sLog.LOGD("onReset(), enter.");
		return 0;
	}

	/**
	 * Runs one full update: post the version, parse the reply, then save under the database lock.
	 * It always returns 0, so the outcome reaches callers only through the listener callbacks:
	 * LinkError for a missing URL or any exception, Failed when saveData returns nonzero, and
	 * success when it returns 0.
	 */
	@Override
	protected int onCheckUpdate() {
		sLog.LOGD("onCheckUpdate(), enter.");

		// A null URL means no download entry is configured, so the method reports LinkError and
		// returns before opening any connection.
		String url = getEntryUrl();
		if (url == null) {
			sLog.LOGE("onCheckUpdate(), get entry url failed!");
			getListener().onUpdateFailed(FailReason.LinkError);
			return 0;
		}

		// Is -1 when the networks row cannot be read; the value is sent as it is, for example as
		// the field NitVersion=-1.
		int nitVersion = getNitVersionFromDB();
		sLog.LOGD("onCheckUpdate(), NitVersion=" + nitVersion);

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = null;
		if(httpclient != null)
		{
			httpPost = new HttpPost(url);
		}
		HttpResponse response = null;
		InputStream stream = null;
		
		// Records whether the lock was actually taken, so the finally block releases only a lock
		// that this call holds.
		boolean bLockDb = false;
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("NitVersion", Integer.toString(nitVersion)));
			
			// The body is form encoded with one field; a stored version of 5 produces the body
			// NitVersion=5.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response = httpclient.execute(httpPost);
			final int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode == 200)
			{
				stream = response.getEntity().getContent();
				XmlParserAndDbSaver psrSaver = new XmlParserAndDbSaver();
				if (psrSaver != null)
				{
					// Parsing finishes before the lock is requested, so the download and the XML
					// work happen outside the locked region. A parse exception skips the save
					// entirely and leaves the database untouched.
					psrSaver.parserData(getContext(), stream, nitVersion);
					
					// saveData runs only when lockDbProgram(3000) returns true; if it returns
					// false, neither listener callback is made.
					if(lockDbProgram(3000))
					{
						bLockDb = true;
						if (psrSaver.saveData(getContext()) == 0) {
							getListener().onUpdateSuccess();
						} else {
							sLog.LOGE("onCheckUpdate(), update db failed!!!");
							getListener().onUpdateFailed(FailReason.Failed);
						}
					}
				}
			}
			else
			{
				sLog.LOGE("onCheckUpdate(), http request failed! statusCode="+ statusCode);
			}
		}
		catch(XmlParserAndDbSaver.ExpVersionNotChange exp)
		{
			// ExpVersionNotChange is a subclass of SAXException and therefore of Exception, so
			// this handler must come before the generic one to be reached. This case is treated as
			// "nothing to update" and makes no listener callback.
			sLog.LOGD("Version not change, ignore check! desc=" + exp.getMessage());
		}
		catch (Exception e) {
			// Every other failure lands here and is reported as LinkError, including provider
			// errors thrown from saveData and SAXExceptions from the handler, such as a
			// transponder without a TsId.
			sLog.LOGD("onCheckUpdate(), catch exception!");
			getListener().onUpdateFailed(FailReason.LinkError);
			e.printStackTrace();
		}
		finally
		{
			if(bLockDb)
			{
				// The lock is released first, so it does not stay held while the stream and
				// connection are torn down.
				unlockDbProgram();
			}
			if(stream != null)
			{
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(httpclient != null)
			{
				// Aborting the request and shutting down the connection manager releases the
				// connection whether the request succeeded, failed or was never sent.
				httpPost.abort();
				httpclient.getConnectionManager().shutdown();
			}
		}

		return 0;
	}

	private String getEntryUrl() {
		String url = null;

		final ContentResolver resolver = getContext().getContentResolver();
		// The setting key is used exactly as spelled here; a missing setting gives null, which
		// onCheckUpdate treats as a link error.
		url = DvbSystem.getString(resolver, "DVB.Service.Downlad.Url");
		return url;
	}

	private int getNitVersionFromDB()
	{
		// Reads the NitVersion column from the networks row whose _id is 1. It returns -1 when the
		// query gives no cursor or no row, and the cursor is closed on both paths.
		int nVersion = -1;
		String []selectArgs = {String.valueOf(1)};
		String []projection = {"NitVersion"};
		final ContentResolver resolver = getContext().getContentResolver();
		Cursor cursor = resolver.query(Program.URI.TABLE_NETWORKS, projection, "_id = ? ", selectArgs, null);
		if(cursor != null && cursor.moveToFirst())
		{
			nVersion = cursor.getInt(cursor.getColumnIndex("NitVersion"));
			cursor.close();
		}
		else
		{
			sLog.LOGE("getNitVersionFromDB(), query nit version failed!");
			if(cursor != null)cursor.close();
		}
		return nVersion;
	}

	
	/**
	 * Opens an HTTP connection with 30 second connect and read timeouts and returns its input
	 * stream. It returns null on a malformed URL or an I/O failure, and the caller owns the
	 * stream.
	 */
	private InputStream getInputStreamFromURL(String urlStr, int startPosition) {
		sLog.LOGD("getInputStreamFromURL(), enter! urlStr=" + urlStr
				+ ", startPosition=" + startPosition);

		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn == null) {
				return null;
			}

			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			// A nonzero start position asks the server to resume; for example, 2048 sends the
			// header RANGE: bytes=2048-.
			if (startPosition != 0) {
				conn.setRequestProperty("RANGE", "bytes=" + startPosition + "-");
			}

			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * SAX handler that turns the attributes of each recognised element into a row in one of its
	 * vectors. saveData then writes those rows through the program provider and resolves the links
	 * between tables by looking up the generated _id values.
	 */
	private class XmlParserAndDbSaver extends DefaultHandler {
		/**
		 * Extending SAXException lets this be thrown from handler callbacks and pass out of
		 * SAXParser.parse unchanged; a null description becomes "<n/a>".
		 */
		public class ExpVersionNotChange extends SAXException {
			private static final long serialVersionUID = 1L;
			public ExpVersionNotChange(String desc)
			{
				super(desc == null ? "<n/a>" : desc);
			}
		}
		
		/**
		 * These column sets act as whitelists: an attribute is copied only if its exact name is a
		 * key in the set. Only key presence is used, never the values.
		 */
		private final ContentValues transponderColumns;
		private final ContentValues programColumns;
		private final ContentValues bouquetColumns;
		
		/**
		 * Each vector holds the parsed rows for one table until saveData consumes and clears them.
		 * The HD vector holds identifiers used for updates rather than rows to insert.
		 */
		private Vector<ContentValues> programVector = new Vector<ContentValues>();
		private Vector<ContentValues> transponderVector = new Vector<ContentValues>();
		private Vector<ContentValues> bouquetVector = new Vector<ContentValues>();
		private Vector<ContentValues> bouquetMappingVector = new Vector<ContentValues>();
		private Vector<ContentValues> nvodMappingVector = new Vector<ContentValues>();
		private Vector<ContentValues> iconVector = new Vector<ContentValues>();
		private Vector<StServiceIdent> HDProgramVector = new Vector<StServiceIdent>();

		public XmlParserAndDbSaver() {
			transponderColumns = Program.getTableTranspondersColumnSet(null);
			programColumns = Program.getTableProgramsColumnSet(null);
			bouquetColumns = Program.getTableBouquetsColumnSet(null);
		}

		/**
		 * Parses the whole stream synchronously with this object as the handler, so all vectors
		 * are filled when the call returns. A SAXException or runtime exception from startElement
		 * aborts the parse and propagates to the caller.
		 */
		public int parserData(Context context, InputStream is, int nitVersion) throws Exception {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities of the downloaded document
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// A parser that rejects these feature names only has the failure logged, and
				// parsing continues with the factory defaults.
				e.printStackTrace();
			}
			SAXParser sp = spf.newSAXParser();
			sp.parse(is, this);
			
			return 0;
		}

		/**
		 * Replaces the program tables with the buffered rows. It returns -1 when there is no
		 * resolver, when no transponders exist after the insert, when the program and bouquet
		 * batch is empty, or when link rows need program keys and no programs exist; otherwise it
		 * returns 0. Provider exceptions propagate.
		 */
		public int saveData(Context context) throws Exception {
			sLog.LOGD("saveData(), enter");
			final ContentResolver resolver = context != null ? context
					.getContentResolver() : null;
			if (resolver == null) {
				sLog.LOGE("saveData(), get resolver failed! context=" + context);
				return -1;
			}

			sLog.LOGD("saveData(), delete database content about program");
			// A table is cleared only when new rows for it were parsed, so a document with no
			// ProgramIcon elements leaves the existing icon rows in place. Dependent tables are
			// deleted before the tables they reference.
			if (!nvodMappingVector.isEmpty()) {
				resolver.delete(Program.URI.TABLE_NVOD, null, null);
			}
			
			if (!bouquetMappingVector.isEmpty()) {
				resolver.delete(Program.URI.TABLE_BOUQUET_MAPPING, null, null);
			}
			if (!programVector.isEmpty()) {
				resolver.delete(Program.URI.TABLE_PROGRAMS, null, null);
			}
			if (!bouquetVector.isEmpty()) {
				resolver.delete(Program.URI.TABLE_BOUQUETS, null, null);
			}
			if (!transponderVector.isEmpty()) {
				resolver.delete(Program.URI.TABLE_TRANSPONDERS, null, null);
			}
			
			if (!iconVector.isEmpty()) {
				resolver.delete(Program.URI.TABLE_PROGRAM_ICON, null, null);
			}

			ContentProviderOperation ops = null;
			ArrayList<ContentProviderOperation> OpsList = new ArrayList<ContentProviderOperation>();
			ContentValues cvs = null;

			// Transponders are applied in their own batch first, because program rows need the
			// transponder _id values the provider generates on insert.
			if (!transponderVector.isEmpty()) {
				sLog.LOGD("saveData(), build db's batch action for transponder");
				for (ContentValues contentValues : transponderVector) {
					cvs = contentValues;
					ops = ContentProviderOperation
							.newInsert(Program.URI.TABLE_TRANSPONDERS)
							.withValues(cvs).build();
					OpsList.add(ops);
				}
			}
			
			if (!OpsList.isEmpty()) {
				sLog.LOGD("saveData(), apply current batch actions to database");
				resolver.applyBatch("android.ccdt.dvb.provider.ProgramProvider", OpsList);
				OpsList.clear();
			} else {
				sLog.LOGW("saveData(), batch actions is empty for transponder!");
			}

			cvs = null;
			Map<String, String> transponderKeyMap = new HashMap<String, String>();			
			Cursor cursor = null;
			final String[] columnsTransponder = { "_id", "LogicNumber" };
			// Maps each LogicNumber (the parsed TsId) to its _id. For example, a transponder
			// inserted with TsId 3 that receives _id 17 gives programs with TsId "3" the
			// TransponderId "17". If two rows share a TsId, the later one wins.
			cursor = resolver.query(Program.URI.TABLE_TRANSPONDERS,	columnsTransponder, null, null, null);			
			if (cursor != null && cursor.getCount() > 0) 
			{
				sLog.LOGD("saveData(), lookup transponder's mapping between TsId and Tpkey");
				int TsIdColumn = cursor.getColumnIndex("LogicNumber");
				int TpkeyColumn = cursor.getColumnIndex("_id");
				while (cursor.moveToNext()) 
				{
					String tsId = cursor.getString(TsIdColumn);
					String tpkey = cursor.getString(TpkeyColumn);
					transponderKeyMap.put(tsId, tpkey);
				}
				cursor.close();
			}
			else
			{
				sLog.LOGE("saveData(), transponder is empty in database!");
				if (cursor != null) 
				{
					cursor.close();
				}
				return -1;
			}

			sLog.LOGD("saveData(), build db's batch action for program");
			if (!programVector.isEmpty()) 
			{
				// A program whose TsId matches no transponder is logged and not inserted.
				for (ContentValues contentValues : programVector) {
					cvs = contentValues;
					String tsId = cvs.getAsString("TsId");
					String tpkey = transponderKeyMap.get(tsId);
					if(tpkey != null && !"".equals(tpkey))
					{
						cvs.put("TransponderId", tpkey);

						ops = ContentProviderOperation
								.newInsert(Program.URI.TABLE_PROGRAMS)
								.withValues(cvs).build();
						OpsList.add(ops);
					}
					else
					{
						sLog.LOGE("saveData(), can not find tpKey for program. servicId=" 
									+ cvs.getAsString("ServiceId"));
					}
				}
			}
			
			sLog.LOGD("saveData(), build db's batch action for update program HD");
			// Each identifier becomes an update that sets HdSdFLAG to "1". An identifier with TS
			// id 0xFFFF matches on ServiceId alone; any other value also requires the TsId to
			// match. These updates follow the program inserts in the same list.
			if(!HDProgramVector.isEmpty())
			{
				String whereWithTsId = "ServiceId=? and TsId = ?";
				String where1 = "ServiceId=? ";
				String where;
				String where_args[];
				
				Iterator<StServiceIdent> iter = HDProgramVector.iterator();
				while (iter.hasNext()) 
				{
					StServiceIdent Ident = iter.next();
					if (Ident.transportStreamId != 0xFFFF)
					{
						where_args = new String[2];
						where_args[0] = String.valueOf(Ident.serviceId);
						where_args[1] = String	.valueOf(Ident.transportStreamId);
						where = whereWithTsId;
					}
					else 
					{
						where = where1;
						where_args = new String[1];
						where_args[0] = String.valueOf(Ident.serviceId);
					}
					cvs = new ContentValues();
					cvs.put("HdSdFLAG", "1");
					ops = ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAMS)
							.withSelection(where, where_args)
								.withValues(cvs)
								.build();
					OpsList.add(ops);
				}
			}
			
			sLog.LOGD("saveData(), build db's batch action for bouquet");
			if (!bouquetVector.isEmpty()) {
				for (ContentValues contentValues : bouquetVector) {
					cvs = contentValues;
					ops = ContentProviderOperation
							.newInsert(Program.URI.TABLE_BOUQUETS)
							.withValues(cvs).build();
					OpsList.add(ops);
				}
			}
			sLog.LOGD("saveData(), apply current batch actions to database");
			// Program inserts, HD updates and bouquet inserts go in one batch; a document with
			// neither programs nor bouquets makes saveData return -1 here.
			if (!OpsList.isEmpty()) {
				resolver.applyBatch("android.ccdt.dvb.provider.ProgramProvider", OpsList);
				OpsList.clear();
			} else {
				sLog.LOGE("saveData(), batch actions is empty for program & bouquet!");
				return -1;
			}

			Map<String, String> programKeyMap = new HashMap<String, String>();
			// Program keys are needed only when bouquet mapping, NVOD or icon rows exist. The map
			// goes from ServiceId to _id, and if two programs share a ServiceId the later row
			// overwrites the earlier.
			if(!bouquetMappingVector.isEmpty()|| 
				!nvodMappingVector.isEmpty() ||
				!iconVector.isEmpty()) 
			{
				sLog.LOGD("saveData(), query and store all program's primary key");
				final String[] columnsProgram = { "_id", "ServiceId" };
				cursor = resolver.query(Program.URI.TABLE_PROGRAMS,	columnsProgram, null, null, null);
				if(cursor != null && cursor.getCount() > 0)
				{
					int servid = cursor.getColumnIndex("ServiceId");
					int servkey =cursor.getColumnIndex("_id");
					while(cursor.moveToNext())
					{
						String serviceId = cursor.getString(servid);
						String serviceKey = cursor.getString(servkey);
						programKeyMap.put(serviceId, serviceKey);
					}
					cursor.close();
				}
				else
				{
					sLog.LOGE("saveData(), program is empty in database!");
					if (cursor != null) 
					{
						cursor.close();
					}
					return -1;
				}
			}

			Map<String, String> bouquetKeyMap = new HashMap<String, String>();
			
			// Maps BouquetId to _id. An empty bouquet table only logs a warning, and every mapping
			// row is then skipped because its lookup gives null.
			if (!bouquetMappingVector.isEmpty()) {
				sLog.LOGD("saveData(), query and store all bouquet's primary key");
				final String[] columns = { "BouquetId", "_id" };
				cursor = resolver.query(Program.URI.TABLE_BOUQUETS, columns,	null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					int bouquetId = cursor.getColumnIndex("BouquetId");
					int bouquetKey = cursor.getColumnIndex("_id");
					while (cursor.moveToNext()) {
						String id = cursor.getString(bouquetId);
						String key = cursor.getString(bouquetKey);

						bouquetKeyMap.put(id, key);
					}
					cursor.close();
				} else {
					if (cursor != null) {
						cursor.close();
					}
					sLog.LOGW("saveData(), bouquet mapping is empty in database!");
				}
			}
			
			sLog.LOGD("saveData(), build db's batch action for bouquet mapping");
			// In the parsed row, BouquetKey holds the bouquet's BouquetId and is replaced here by
			// the table _id. For example, ServiceId 101 resolving to program _id 5 and BouquetKey
			// "2" resolving to bouquet _id 9 give ProgramKey=5 and BouquetKey=9. Rows where either
			// lookup fails are dropped without a log.
			if(!bouquetMappingVector.isEmpty()) 
			{
				// bouquet_mapping
				for (ContentValues contentValues : bouquetMappingVector) {
					cvs = contentValues;
					String serviceId = cvs.getAsString("ServiceId");
					String programKey = programKeyMap.get(serviceId);
					String bouquetId = cvs.getAsString("BouquetKey");
					String bouquetKey = bouquetKeyMap.get(bouquetId);
					if(programKey != null &&
						bouquetKey != null &&
						!"".equals(programKey) &&
						!"".equals(bouquetKey)) 
					{
						cvs.put("ProgramKey", programKey);
						cvs.put("BouquetKey",bouquetKey);
						ops = ContentProviderOperation.newInsert(Program.URI.TABLE_BOUQUET_MAPPING)	
								.withValues(cvs).build();
						OpsList.add(ops);
					}
				}
			}

			// nvod
			sLog.LOGD("saveData(), build db's batch action for nvod mapping");
			if(!nvodMappingVector.isEmpty()) 
			{
				// Only the two resolved program keys are inserted. A service id with no matching
				// program puts a null value for that column.
				for (ContentValues contentValues : nvodMappingVector) {
					cvs = contentValues;
					ContentValues nvodCvs = new ContentValues();
					String key = programKeyMap.get(cvs.getAsString("ReferenceServiceId"));
					nvodCvs.put("ReferenceIdent", key);
					key = programKeyMap.get(cvs.getAsString("TimeShiftedServiceId"));
					nvodCvs.put("TimeShiftedIdent", key);
					ops = ContentProviderOperation
							.newInsert(Program.URI.TABLE_NVOD)
							.withValues(nvodCvs).build();
					OpsList.add(ops);
				}
			}
			
			//program icon
			sLog.LOGD("saveData(), build db's batch action for program icon");
			if(!iconVector.isEmpty()) 
			{
				// Icon rows start with only ProgramId and Hashcode; the local PictureUrl is filled
				// in by the update batch further down.
				for (ContentValues contentValues : iconVector) {
					cvs = contentValues;
					ContentValues iconCvs = new ContentValues();
					String key = programKeyMap.get(cvs.getAsString("ServiceId"));
					iconCvs.put("ProgramId", key);
					iconCvs.put("Hashcode", cvs.getAsString("Hashcode"));
					ops = ContentProviderOperation
							.newInsert(Program.URI.TABLE_PROGRAM_ICON)
							.withValues(iconCvs).build();
					OpsList.add(ops);
				}
			}

			sLog.LOGD("saveData(), apply current batch actions to database");
			if (!OpsList.isEmpty()) {
				resolver.applyBatch("android.ccdt.dvb.provider.ProgramProvider", OpsList);
				OpsList.clear();
			} else {
				sLog.LOGW("saveData(), batch actions is empty!");
			}

			//start icon update process
			sLog.LOGD("saveData(), check to download program icon");
			// Each icon's local file name is ServiceId_Hashcode plus the URL's extension; for
			// example, ServiceId 101, Hashcode abc and ".../logo.png" give "101_abc.png". An
			// existing file is used directly; otherwise the icon is queued for download. Both maps
			// are keyed by ServiceId, so the last icon for a service wins.
			if (!iconVector.isEmpty()) {
				//download icon
				ContentValues tempCvs = null;
				Map<String, ContentValues> programIconPathMap = new HashMap<String, ContentValues>();
				Map<String, ContentValues> needDownLoadIcon = new HashMap<String, ContentValues>();
				Config config = Config.getInstance();
				String iconFolderPath = String.valueOf(config.getPrivateDatas("ProgramIconFilePath"));
				//check if the icons are existed
				File file = new File(iconFolderPath);
				if (file != null) {
					// list() returns null when the path is not a readable directory, which leaves
					// the set empty so every icon is queued for download.
					String[] programIcons =file.list();
					Set<String> programIconSet = new HashSet<String>();
					if(programIcons != null && programIcons.length > 0)
					{
						for (String string : programIcons) {
							programIconSet.add(string);
						}
					}
					Iterator<ContentValues> iter = iconVector.iterator();
					while (iter.hasNext()) 
					{
						cvs = iter.next();
						String url = cvs.getAsString("PictureUrl");
						// The extension runs from the last dot in the URL; a URL with no dot makes
						// substring throw, and that exception propagates out of saveData.
						String end = url.substring(url.lastIndexOf("."));
						String name = cvs.getAsString("ServiceId") + "_" +
								cvs.getAsString("Hashcode") + end;
						if(programIconSet.contains(name))
						{
							tempCvs = new ContentValues();
							tempCvs.put("PictureUrl", iconFolderPath + "/" + name);
							programIconPathMap.put(cvs.getAsString("ServiceId"), tempCvs);
						}
						else
						{
							tempCvs = new ContentValues();
							tempCvs.put("IconName", name);
							tempCvs.put("PictureUrl", cvs.getAsString("PictureUrl"));
							needDownLoadIcon.put(cvs.getAsString("ServiceId"), tempCvs);
						}
					}
				}
			
				if (!needDownLoadIcon.isEmpty()) {
					sLog.LOGD("saveData(), ================>>>>>>> before download icon");
					
					Set<String> keySet = needDownLoadIcon.keySet();
					/**
					 * after icon has downloaded,save the local path into programIconPathMap
					 */
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = null;
					HttpGet req = null;
					// Each queued icon is fetched with one shared client. Only a 200 response
					// yields a stream, and a failed fetch skips to the next icon, so that icon row
					// gets no local path.
					for (String key : keySet) {
						ContentValues values = needDownLoadIcon.get(key);
						String PictureUrl = values.getAsString("PictureUrl");
						sLog.LOGD("saveData(), url = " + PictureUrl);
						InputStream is = null;
						
						try {
							req = new HttpGet(PictureUrl);
							response = client.execute(req);
							boolean bConnected = (response.getStatusLine()
									.getStatusCode() == 200);
							if(bConnected)
							{
								is = response.getEntity().getContent();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						if(is == null)
						{
							if(req != null)
							{
								req.abort();
							}
							continue;
						}	
						
						FileOutputStream fos = null;
						try {
							String path = iconFolderPath + "/" + values.getAsString("IconName");
							sLog.LOGD("saveData(), path = " + path);
							// The file name is built from document attributes; if it resolves
							// outside the icon folder (for example "../x.png"), the icon is
							// skipped without opening a file.
							if (!isInFolder(iconFolderPath, path)) {
								sLog.LOGE("saveData(), icon path is outside icon folder! path = " + path);
								continue;
							}
							fos = new FileOutputStream(path);	             
							byte buffer[] = new byte[1024];
							int number = 0;
							
							//download icon
							while ((number = is.read(buffer)) != -1) 
							{
								fos.write(buffer, 0, number);
							}
							// The local path is recorded only after the whole body has been
							// copied, so an exception during the copy leaves no path update for
							// this icon.
							tempCvs = new ContentValues();
							tempCvs.put("PictureUrl", path);
							programIconPathMap.put(key, tempCvs);
							fos.flush();
							fos.close();
							is.close();
									
						} catch (Exception e) {
							sLog.LOGE("saveData(), Exception:" + e);
							e.printStackTrace();
						}
						finally
						{
							if(is != null)
							{
								try {
									is.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if(fos != null)
							{
								try {
									fos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if(client != null)
							{
								req.abort();
							}
						}
					}
					// The shared client is shut down once, after every queued icon has been tried.
					client.getConnectionManager().shutdown();
					sLog.LOGD("saveData(), <<<<=================== after download icon");
				}
				//After download update program icon db
				if (!programIconPathMap.isEmpty()) {
					// Each icon row is located through the program _id for its ServiceId, and its
					// PictureUrl is set to the local file path.
					Set<String> keySet = programIconPathMap.keySet();
					String where = "ProgramId = ?";
					for (String key : keySet) {
						String[] where_args = new String[1];
						where_args[0] = programKeyMap.get(key);
						ops = ContentProviderOperation.newUpdate(Program.URI.TABLE_PROGRAM_ICON).withSelection(where, where_args)
								.withValues(programIconPathMap.get(key)).build();
						OpsList.add(ops);
					}
				}
				sLog.LOGD("saveData(), update program icon data!");
				if (!OpsList.isEmpty()) {
					resolver.applyBatch("android.ccdt.dvb.provider.ProgramProvider", OpsList);
					OpsList.clear();
				 } else {
					sLog.LOGE("ContentProviderOperation List size = " + OpsList.size());
				 }
			}
	
			sLog.LOGD("saveData(), all done");
			// clear all vector
			programVector.clear();
			transponderVector.clear();
			bouquetVector.clear();
			bouquetMappingVector.clear();
			nvodMappingVector.clear();
			HDProgramVector.clear();
			iconVector.clear();

			return 0;
		}

		/**
		 * Canonical paths resolve ".." and symbolic links before the comparison. Adding the
		 * separator stops a sibling folder from matching: with folder /data/icons, the path
		 * /data/icons2/a.png fails against the prefix "/data/icons/". The length check rejects the
		 * folder itself.
		 */
		private boolean isInFolder(String folder, String path) throws IOException {
			String base = new File(folder + "/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		}

		@Override
		public void startDocument() throws SAXException {
			sLog.LOGD("startDocument(), start xml parser");
		}

		@Override
		public void endDocument() throws SAXException {
			sLog.LOGD("endDocument(), end xml parser");
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {

			// Any element without attributes is only logged and stored nowhere, and this check
			// runs before the name is tested.
			if (atts == null || atts.getLength() == 0) {
				
				sLog.LOGE("startElement(), localName = " + localName + ",attributes = " + atts);				
			}
			else if (localName.equalsIgnoreCase("ProgramBaseInfo"))
			{
				// root element, nothing to store
			} else if (localName.equalsIgnoreCase("Transponder")) {
			
				// Every transponder gets the DVB-C network key, and its TsId is stored as
				// LogicNumber. TsId is matched ignoring case, while other attributes must match a
				// column name exactly. A missing TsId aborts the whole parse.
				String tsId = null;
				ContentValues cvs = new ContentValues();
				cvs.put("NetworksId", String.valueOf(Program.DefaultNetwork.DVB_C.getKey()));
				for (int i = 0; i < atts.getLength(); i++) {
					if (atts.getLocalName(i).equalsIgnoreCase("TsId")) {
						tsId = atts.getValue(i);
					}
					else if (transponderColumns.containsKey(atts.getLocalName(i)))
					{
						cvs.put(atts.getLocalName(i), atts.getValue(i));
					}
				}
				if (tsId == null) {
					sLog.LOGE("startElement(), transponder has no TsId");
					throw new SAXException("transponder has no TsId");
				}
				cvs.put("LogicNumber", tsId);
				transponderVector.add(cvs);
			} else if (localName.equalsIgnoreCase("Program")) {
				ContentValues cvs = new ContentValues();
				for (int i = 0; i < atts.getLength(); i++) {
					if (programColumns.containsKey(atts.getLocalName(i))) {
						cvs.put(atts.getLocalName(i), atts.getValue(i));
					}
				}

				// For this one project name, a service name containing "高清" or "HD" sets HdSdFLAG
				// to "1" and any other name sets "2"; other projects leave the flag unset.
				String project = Config.getInstance().getProjectName();
				if ("V200R303GuangXi".equalsIgnoreCase(project)) 
				{
					String servName = cvs.getAsString("ServiceName");
					if (servName.contains("高清") 
							|| servName.contains("HD")) 
					{
						cvs.put("HdSdFLAG", "1");
					} 
					else 
					{
						cvs.put("HdSdFLAG", "2");
					}
				}
				
				programVector.add(cvs);
			} else if (localName.equalsIgnoreCase("Bouquet")) {
				ContentValues cvs = new ContentValues();
				for (int i = 0; i < atts.getLength(); i++) {
					if (bouquetColumns.containsKey(atts.getLocalName(i))) {
						cvs.put(atts.getLocalName(i), atts.getValue(i));
					}
				}
				bouquetVector.add(cvs);
			} else if (localName.equalsIgnoreCase("BouquetMapping"))
			{
				ContentValues cvs = new ContentValues();
				// Attributes are read by position, not by name: index 0 is ServiceId, index 1 is
				// TsId (kept only when not empty) and index 2 is BouquetKey. Fewer than three
				// attributes aborts the parse.
				if(atts.getLength() < 3)
				{
					throw new SAXException("BouquetMapping length unvalid,getLength="
					+ atts.getLength());
				}
				
				cvs.put("ServiceId", atts.getValue(0));
				if (atts.getValue(1) != null && !"".equals(atts.getValue(1))) {
					cvs.put("TsId", atts.getValue(1));
				}
				cvs.put("BouquetKey", atts.getValue(2));
				bouquetMappingVector.add(cvs);
			} else if (localName.equalsIgnoreCase("NvodMapping")) 
			{
				// All attributes are copied unfiltered; saveData reads only ReferenceServiceId and
				// TimeShiftedServiceId from them.
				ContentValues cvs = new ContentValues();
				for (int i = 0; i < atts.getLength(); i++) {
					cvs.put(atts.getLocalName(i), atts.getValue(i));
				}
				nvodMappingVector.add(cvs);
			} 
			else if (localName.equalsIgnoreCase("ProgramIcon")) {
				// Every attribute is copied except the one at index 1, which is dropped when it is
				// empty.
				ContentValues cvs = new ContentValues();
				for (int i = 0; i < atts.getLength(); i++) 
				{
					if(i == 1)
					{
						if (atts.getValue(1) != null && !"".equals(atts.getValue(1)))
						{
							cvs.put(atts.getLocalName(i), atts.getValue(i));
						}
					}
					else
					{
						cvs.put(atts.getLocalName(i), atts.getValue(i));
					}
				}
				iconVector.add(cvs);
			}
			else if(localName.equalsIgnoreCase("HDProgram"))
			{
				// Index 0 is parsed as the service id, and a non-numeric value throws out of the
				// parse. Index 1 becomes the TS id only when it lies in 0 to 0xFFFF; otherwise the
				// field keeps the value StServiceIdent is created with.
				StServiceIdent Ident = new StServiceIdent();
				
				Ident.serviceId = Integer.parseInt(atts.getValue(0));
				String servValue = atts.getValue(1);
				if(servValue != null && !"".equals(servValue))
				{
					int tmvalue = Integer.parseInt(servValue);
					if( (tmvalue >= 0) && (tmvalue <= 0xFFFF))
					{
						Ident.transportStreamId = tmvalue;
					}
				}
				HDProgramVector.add(Ident);
			}
			else 
			{
				sLog.LOGE("startElement(), unknown element! localName="
						+ localName);
			}
		}

		/**
		 * Rows are built only from attributes, so element ends and text content are ignored.
		 */
		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
	}
}
